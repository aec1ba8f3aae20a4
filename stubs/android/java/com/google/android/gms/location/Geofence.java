/*
 * Stand-in for Google Play services' Geofence: a circular region watched by GeofencingClient.
 */
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radiusMeters;
    final int loiteringDelay;
    final int transitionTypes;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radiusMeters = builder.radiusMeters;
        loiteringDelay = builder.loiteringDelay;
        transitionTypes = builder.transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radiusMeters;
        private int loiteringDelay;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radiusMeters = radiusMeters;
            return this;
        }

        /** Only NEVER_EXPIRE is asked for: geofences here stay until they are removed. */
        public Builder setExpirationDuration(long durationMillis) {
            // The argument is ignored, unlike Play services, where a geofence is removed once a
            // positive duration has passed.
            return this;
        }

        /** Milliseconds inside the region before a dwell transition. */
        public Builder setLoiteringDelay(int delayMillis) {
            this.loiteringDelay = delayMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * A missing request id, region or set of transition types is not checked here, unlike Play
         * services, whose build throws IllegalArgumentException.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
