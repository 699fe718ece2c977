/*
 * Stand-in for Google Play services' Polyline (com.google.android.gms.maps.model).
 * Why: the Maps part of Play services is not served in the API the app calls. A line held by the
 * stand-in GoogleMap; getPoints/getColor/getWidth let the MapView draw it and a test read it.
 * The public constructor and isRemoved() are stand-in plumbing for GoogleMap (another package).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final String id;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final Runnable onChange;
    private volatile boolean removed;

    /** Stand-in plumbing: made by GoogleMap.addPolyline; onChange redraws the map. */
    public Polyline(String id, PolylineOptions options, Runnable onChange) {
        this.id = id;
        this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
        this.width = options.getWidth();
        this.color = options.getColor();
        this.onChange = onChange;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        removed = true;
        if (onChange != null) {
            onChange.run();
        }
    }

    /** Stand-in plumbing: true once remove() was called or the map was cleared. */
    public boolean isRemoved() {
        return removed;
    }

    @Override
    public String toString() {
        return "Polyline{" + id + " points=" + points.size() + " width=" + width
                + " color=#" + Integer.toHexString(color) + "}";
    }
}
