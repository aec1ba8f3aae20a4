/*
 * Listener notified with a Location whenever an update is passed on.
 */
package com.midatix.android.parkingmanijak.network.location;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocationUpdate(Location location);
}
