/*
 * Stand-in for Google Play services' PolylineOptions (com.google.android.gms.maps.model).
 * Why: the Maps part of Play services is not served in the API the app calls. A plain, chainable
 * holder of points, width (pixels, default 10) and colour (ARGB, default black); the app builds
 * it on worker threads.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();
    private float width = 10f;
    private int color = 0xff000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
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
}
