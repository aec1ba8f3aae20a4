/*
 * Stand-in for Google Play services' GeofencingEvent: reads back the extras that
 * GeofencingClient puts on the Intent it sends through the registered PendingIntent.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.GEOFENCE_TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.extra.GEOFENCE_REQUEST_IDS";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.extra.GEOFENCE_ERROR_CODE";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                triggeringGeofences.add(new Geofence.Builder().setRequestId(requestId).build());
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** A Geofence.GEOFENCE_TRANSITION_* value, -1 when the event is an error. */
    public int getGeofenceTransition() {
        return transition;
    }

    /** The geofences of the transition, holding their request ids. */
    public List<Geofence> getTriggeringGeofences() {
        // Never null here, and an empty list for an error event; Play services returns null when
        // hasError() is true.
        return triggeringGeofences;
    }
}
