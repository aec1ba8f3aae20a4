package com.midatix.android.parkingmanijak.location;

import android.app.Activity;

/**
 * Hands out the location provider as a Registrar.
 */
public class LocationProviderFactory {
    public com.midatix.android.parkingmanijak.utility.gps.Registrar createProvider(Activity activity) {
        // Each call builds a new GeofenceRegistrar bound to the given activity.
        return new com.midatix.android.parkingmanijak.utility.gps.GeofenceRegistrar(activity);
    }
}
