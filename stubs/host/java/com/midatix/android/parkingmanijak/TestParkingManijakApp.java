/*
 * Host stand-in (Robolectric is the Android host here). Robolectric creates this class in place of
 * ParkingManijakApp because it is named "Test" + the manifest's application class. A device installs
 * every package with its signing certificate; Robolectric's package has none, so before the app's
 * own onCreate runs this gives it one, a debug certificate (any bytes that are not the release one).
 */
package com.midatix.android.parkingmanijak;

import android.content.pm.Signature;

import static org.robolectric.Shadows.shadowOf;

public class TestParkingManijakApp extends ParkingManijakApp {
    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("308201d7")};
        super.onCreate();
    }
}
