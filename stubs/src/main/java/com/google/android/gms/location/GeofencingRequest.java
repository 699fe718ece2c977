/*
 * Stand-in for Google Play services' GeofencingRequest (com.google.android.gms.location).
 * Why: the location part of Play services cannot run here and the client library is not served
 * in the API the app calls. A request is the list of geofences to add plus the initial trigger
 * (INITIAL_TRIGGER_ENTER: a device already inside a new geofence gets an enter event at once).
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeofencingRequest {

    public static final int INITIAL_TRIGGER_ENTER = 1;

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<Geofence>();
        private int initialTrigger = INITIAL_TRIGGER_ENTER;

        public Builder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            if (geofences != null) {
                for (Geofence g : geofences) {
                    if (g != null) {
                        this.geofences.add(g);
                    }
                }
            }
            return this;
        }

        /** Like the real builder, an empty request is refused. */
        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("stand-in GeofencingRequest: no geofences to add");
            }
            return new GeofencingRequest(geofences, initialTrigger);
        }
    }

    // Read by GeofencingApi in this package.
    final List<Geofence> geofences;
    final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = Collections.unmodifiableList(new ArrayList<Geofence>(geofences));
        this.initialTrigger = initialTrigger;
    }
}
