/*
 * Stand-in for Google Play services' LocationRequest: interval, fastest interval and priority
 * of a FusedLocationProviderClient request.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 3600000;
    long fastestInterval = 600000;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Setters check nothing, while Play services rejects negative intervals and unknown priorities
     * with IllegalArgumentException.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
