/*
 * Stand-in for Google Play services' GeofencingEvent (com.google.android.gms.location).
 * Why: the location part of Play services cannot run here and the client library is not served
 * in the API the app calls. GeofencingApi.reportLocation (this package) fires a geofence's
 * PendingIntent with the extras below; fromIntent reads them back. An intent that does not carry
 * them (not sent by GeofencingApi) counts as an error: hasError() is true, and there is no
 * transition (-1) and no triggering geofence (empty list).
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeofencingEvent {

    // Extra names used between GeofencingApi.reportLocation and fromIntent (stand-in only).
    static final String EXTRA_TRANSITION = "gms.standin.geofence.TRANSITION";
    static final String EXTRA_IDS = "gms.standin.geofence.IDS";
    static final String EXTRA_LATS = "gms.standin.geofence.LATS";
    static final String EXTRA_LNGS = "gms.standin.geofence.LNGS";
    static final String EXTRA_RADII = "gms.standin.geofence.RADII";
    static final String EXTRA_TYPES = "gms.standin.geofence.TYPES";

    private final boolean error;
    private final int transition;
    private final List<Geofence> triggering;

    private GeofencingEvent(boolean error, int transition, List<Geofence> triggering) {
        this.error = error;
        this.transition = transition;
        this.triggering = triggering;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        double[] lats = intent.getDoubleArrayExtra(EXTRA_LATS);
        double[] lngs = intent.getDoubleArrayExtra(EXTRA_LNGS);
        float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
        int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
        if (transition == -1 || ids == null || lats == null || lngs == null || radii == null
                || types == null) {
            return new GeofencingEvent(true, -1, Collections.<Geofence>emptyList());
        }
        List<Geofence> list = new ArrayList<Geofence>();
        for (int i = 0; i < ids.length; i++) {
            list.add(new Geofence(ids[i], lats[i], lngs[i], radii[i], Geofence.NEVER_EXPIRE,
                    types[i], 0));
        }
        return new GeofencingEvent(false, transition, list);
    }

    public boolean hasError() {
        return error;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }
}
