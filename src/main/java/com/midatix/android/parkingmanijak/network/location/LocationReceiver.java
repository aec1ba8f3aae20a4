/*
 * Callback that receives the single Location a LocationRequestCallback delivers.
 */
package com.midatix.android.parkingmanijak.network.location;

import android.location.Location;

public interface LocationReceiver {
    void onLocationReceived(Location location);
}
