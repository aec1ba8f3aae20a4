/*
 * Asks for a location using a Context and delivers it to a LocationReceiver.
 */
package com.midatix.android.parkingmanijak.network.location;

import android.content.Context;

public interface LocationRequestCallback {
    void requestLocation(LocationReceiver callback, Context context);
}
