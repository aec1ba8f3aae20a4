/*
 * Answers three device questions from the context alone, each by reading a system value at call
 * time with no cached state: the screen size class, the smallest width in dp, and whether the
 * active network is connected.
 */
package com.midatix.android.parkingmanijak.logging;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Screen size and connectivity checks used before choosing orientation or starting network work.
 */
public class DeviceUtils {

    /**
     * True for screens of the large or xlarge size class.
     */
    public static boolean isLargeScreen(Context context) {
        // Masking keeps only the size bits. The size constants rise from small through normal and
        // large to xlarge, so >= LARGE accepts both large and xlarge, while an undefined size
        // fails.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the shorter side of the screen is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the device is treated as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
