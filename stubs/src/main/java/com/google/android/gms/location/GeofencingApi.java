/*
 * Stand-in for Google Play services' GeofencingApi (com.google.android.gms.location), reached as
 * LocationServices.GeofencingApi.
 * Why: the location part of Play services and the location hardware cannot run here, and the
 * client library is not served in the API the app calls.
 *
 * addGeofences / removeGeofences keep the registered geofences in one static store (for the
 * whole process, like the system service does for the device); a geofence added again with the
 * same request id replaces the old one. Both answer with a PendingResult that hands a success
 * Status to its ResultCallback at once.
 *
 * The device's part is reportLocation(Context, lat, lng), called by a test or a launcher: for
 * each registered geofence it works out whether the point is inside the circle (great-circle
 * distance <= radius), and on a transition (outside -> inside: ENTER, inside -> outside: EXIT,
 * if the geofence asked for that transition type) it fires the geofence's PendingIntent with
 * PendingIntent.send(context, 0, fillIn), one send per PendingIntent and transition carrying
 * all its triggering geofences; GeofencingEvent.fromIntent reads the fill-in extras back.
 * A geofence's first reading, and a geofence added after a location was reported, follow the
 * request's initial trigger: with INITIAL_TRIGGER_ENTER a point already inside gives ENTER.
 * Geofences whose expiration has passed are dropped.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofencingApi {

    private static final int INITIAL_TRIGGER_EXIT_BIT = 2;
    private static final double EARTH_RADIUS_M = 6371008.8;

    /** One registered geofence. inside is null until the first location is checked. */
    private static final class Registration {
        final Geofence geofence;
        final PendingIntent intent;
        final int initialTrigger;
        final long addedAt;
        Boolean inside;

        Registration(Geofence geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
            this.addedAt = System.currentTimeMillis();
        }
    }

    /** A PendingIntent to send with its transition and triggering geofences. */
    private static final class Firing {
        final PendingIntent intent;
        final int transition;
        final List<Geofence> geofences = new ArrayList<Geofence>();

        Firing(PendingIntent intent, int transition) {
            this.intent = intent;
            this.transition = transition;
        }
    }

    private static final Object LOCK = new Object();
    private static final List<Registration> STORE = new ArrayList<Registration>();
    private static Context lastContext;
    private static boolean hasLocation;
    private static double lastLat;
    private static double lastLng;

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        if (request == null || pendingIntent == null) {
            throw new IllegalArgumentException("stand-in GeofencingApi: request and intent needed");
        }
        List<Firing> firings;
        Context context;
        synchronized (LOCK) {
            List<Registration> added = new ArrayList<Registration>();
            for (Geofence g : request.geofences) {
                removeById(g.requestId);
                Registration r = new Registration(g, pendingIntent, request.initialTrigger);
                STORE.add(r);
                added.add(r);
            }
            context = lastContext;
            firings = hasLocation ? evaluate(added, lastLat, lastLng)
                    : new ArrayList<Firing>();
        }
        send(context, firings);
        return success();
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client,
                                                 PendingIntent pendingIntent) {
        synchronized (LOCK) {
            for (Iterator<Registration> it = STORE.iterator(); it.hasNext(); ) {
                if (it.next().intent.equals(pendingIntent)) {
                    it.remove();
                }
            }
        }
        return success();
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client,
                                                 List<String> geofenceRequestIds) {
        synchronized (LOCK) {
            if (geofenceRequestIds != null) {
                for (String id : geofenceRequestIds) {
                    removeById(id);
                }
            }
        }
        return success();
    }

    // ---- the device's part (stand-in only) ----

    /**
     * Reports that the device is now at (lat, lng): fires the PendingIntent of every registered
     * geofence that this point enters or leaves (see the class comment). Returns the number of
     * PendingIntent sends made.
     */
    public static int reportLocation(Context context, double lat, double lng) {
        List<Firing> firings;
        synchronized (LOCK) {
            lastContext = context;
            hasLocation = true;
            lastLat = lat;
            lastLng = lng;
            firings = evaluate(new ArrayList<Registration>(STORE), lat, lng);
        }
        return send(context, firings);
    }

    /** The geofences now registered, in the order they were added (for tests). */
    public static List<Geofence> getRegisteredGeofences() {
        synchronized (LOCK) {
            dropExpired();
            List<Geofence> out = new ArrayList<Geofence>();
            for (Registration r : STORE) {
                out.add(r.geofence);
            }
            return out;
        }
    }

    /** Forgets every geofence and the last reported location (for tests). */
    public static void reset() {
        synchronized (LOCK) {
            STORE.clear();
            lastContext = null;
            hasLocation = false;
        }
    }

    // ---- internals ----

    private static PendingResult<Status> success() {
        return new PendingResult<Status>(new Status(0));
    }

    private static void removeById(String id) {
        for (Iterator<Registration> it = STORE.iterator(); it.hasNext(); ) {
            if (it.next().geofence.requestId.equals(id)) {
                it.remove();
            }
        }
    }

    private static void dropExpired() {
        long now = System.currentTimeMillis();
        for (Iterator<Registration> it = STORE.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            long d = r.geofence.expirationDuration;
            if (d >= 0 && now - r.addedAt > d) {
                it.remove();
            }
        }
    }

    /** Updates the inside state of the given registrations and collects the sends (under LOCK). */
    private static List<Firing> evaluate(List<Registration> regs, double lat, double lng) {
        dropExpired();
        List<Firing> firings = new ArrayList<Firing>();
        for (Registration r : regs) {
            if (!STORE.contains(r)) {
                continue;
            }
            Geofence g = r.geofence;
            boolean nowInside = distanceMeters(lat, lng, g.latitude, g.longitude) <= g.radius;
            int transition = 0;
            if (r.inside == null) {
                if (nowInside && (r.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!nowInside && (r.initialTrigger & INITIAL_TRIGGER_EXIT_BIT) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
            } else if (nowInside && !r.inside) {
                transition = Geofence.GEOFENCE_TRANSITION_ENTER;
            } else if (!nowInside && r.inside) {
                transition = Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            r.inside = nowInside;
            if (transition != 0 && (g.transitionTypes & transition) != 0) {
                Firing f = null;
                for (Firing x : firings) {
                    if (x.transition == transition && x.intent.equals(r.intent)) {
                        f = x;
                    }
                }
                if (f == null) {
                    f = new Firing(r.intent, transition);
                    firings.add(f);
                }
                f.geofences.add(g);
            }
        }
        return firings;
    }

    /** Sends the collected firings (outside LOCK); a cancelled PendingIntent loses its geofences. */
    private static int send(Context context, List<Firing> firings) {
        int sent = 0;
        if (context == null) {
            return 0;
        }
        for (Firing f : firings) {
            int n = f.geofences.size();
            String[] ids = new String[n];
            double[] lats = new double[n];
            double[] lngs = new double[n];
            float[] radii = new float[n];
            int[] types = new int[n];
            for (int i = 0; i < n; i++) {
                Geofence g = f.geofences.get(i);
                ids[i] = g.requestId;
                lats[i] = g.latitude;
                lngs[i] = g.longitude;
                radii[i] = g.radius;
                types[i] = g.transitionTypes;
            }
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, f.transition);
            fillIn.putExtra(GeofencingEvent.EXTRA_IDS, ids);
            fillIn.putExtra(GeofencingEvent.EXTRA_LATS, lats);
            fillIn.putExtra(GeofencingEvent.EXTRA_LNGS, lngs);
            fillIn.putExtra(GeofencingEvent.EXTRA_RADII, radii);
            fillIn.putExtra(GeofencingEvent.EXTRA_TYPES, types);
            try {
                f.intent.send(context, 0, fillIn);
                sent++;
            } catch (PendingIntent.CanceledException e) {
                synchronized (LOCK) {
                    for (Iterator<Registration> it = STORE.iterator(); it.hasNext(); ) {
                        if (it.next().intent == f.intent) {
                            it.remove();
                        }
                    }
                }
            }
        }
        return sent;
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
