/*
 * Part of the stand-in for Google Play services location: what both clients need from the
 * platform LocationManager (permission, providers, last known fix).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

final class PlatformLocation {
    private PlatformLocation() {
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Throws SecurityException unless one of the permissions is granted. */
    static void requirePermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        throw new SecurityException("Location permission not granted");
    }

    /** The device's network provider, and with gps its GPS provider too. */
    static List<String> providers(LocationManager manager, boolean gps) {
        List<String> known = manager.getAllProviders();
        List<String> providers = new ArrayList<>();
        if (gps && known.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (known.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    /** The newest last known location of the providers, or null. */
    static Location lastKnown(LocationManager manager, List<String> providers) {
        Location newest = null;
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
