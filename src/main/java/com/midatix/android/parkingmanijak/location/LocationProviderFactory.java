/*
 * Returns a new GeofenceRegistrar built from the given activity on every call, typed only as a
 * Registrar.
 */
package com.midatix.android.parkingmanijak.location;

import android.app.Activity;

import com.midatix.android.parkingmanijak.utility.gps.GeofenceRegistrar;
import com.midatix.android.parkingmanijak.utility.gps.Registrar;

public class LocationProviderFactory {
    public Registrar createProvider(Activity activity) {
        return new GeofenceRegistrar(activity);
    }
}
