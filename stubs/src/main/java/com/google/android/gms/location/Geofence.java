/*
 * Stand-in for Google Play services' Geofence (com.google.android.gms.location).
 * Why: the location part of Play services (and the location hardware behind it) cannot run here,
 * and the client library is not served in the API the app calls. A Geofence here is a plain
 * value: a request id and a circle, the transitions it reports, and its expiry. GeofencingApi
 * (this package) checks reported locations against it.
 */
package com.google.android.gms.location;

public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private boolean hasRegion;
        private long expirationDuration = Long.MIN_VALUE;
        private int transitionTypes = -1;
        private int loiteringDelay;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.hasRegion = true;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            this.loiteringDelay = loiteringDelayMs;
            return this;
        }

        /** Like the real builder, a geofence needs an id, a region, an expiry and transitions. */
        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("stand-in Geofence: setRequestId was not called");
            }
            if (!hasRegion) {
                throw new IllegalArgumentException("stand-in Geofence: setCircularRegion was not called");
            }
            if (expirationDuration == Long.MIN_VALUE) {
                throw new IllegalArgumentException("stand-in Geofence: setExpirationDuration was not called");
            }
            if (transitionTypes == -1) {
                throw new IllegalArgumentException("stand-in Geofence: setTransitionTypes was not called");
            }
            return new Geofence(requestId, latitude, longitude, radius, expirationDuration,
                    transitionTypes, loiteringDelay);
        }
    }

    // Read by GeofencingApi and GeofencingEvent in this package.
    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int transitionTypes;
    final int loiteringDelay;

    Geofence(String requestId, double latitude, double longitude, float radius,
             long expirationDuration, int transitionTypes, int loiteringDelay) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
        this.loiteringDelay = loiteringDelay;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " (" + latitude + "," + longitude + ") r=" + radius
                + "m transitions=" + transitionTypes + "]";
    }
}
