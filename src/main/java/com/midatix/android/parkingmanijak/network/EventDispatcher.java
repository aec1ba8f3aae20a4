/*
 * Holds one process-wide listener and forwards named events to it. Both dispatch methods do
 * nothing while no listener is set.
 */
package com.midatix.android.parkingmanijak.network;

import android.os.Bundle;

public class EventDispatcher {
    private EventListener listener;
    private static EventDispatcher instance;

    public enum GeofenceEvent {
        HU_GEOFENCE_ACTION,
        HU_GEOFENCE_TRIGGERED
    }

    public enum NotificationEvent {
        HU_BORDER_NOTIFICATION_SHOW,HU_VIGNETTE_PURCHASED
    }

    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public EventDispatcher(){
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    // using dispatch models with parameters
    public void dispatchEvent(String eventName,Bundle details) {
        // The local copy makes the null check and the call use the same reference, even if
        // setListener replaces it in between.
        EventListener l = this.listener;
        if (l != null) {
            l.onEventWithBundle(eventName,details);
        }
    }

    public void logEvent(String eventName,String description) {
        EventListener l = this.listener;
        if (l != null) {
            l.onEvent(eventName,description);
        }
    }
}
