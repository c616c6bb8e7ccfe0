/*
 * Stand-in for Google Play services' Geofence: a circle with a request id.
 */
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;

    Geofence(String requestId, int transitionTypes, double latitude, double longitude, float radius) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            // The stand-in keeps every fence until it is removed.
            return this;
        }

        /**
         * No checks here; the real builder throws if the id, transitions, region or expiration is
         * unset.
         */
        public Geofence build() {
            return new Geofence(requestId, transitionTypes, latitude, longitude, radius);
        }
    }
}
