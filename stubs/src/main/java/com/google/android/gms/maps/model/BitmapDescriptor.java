/*
 * Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model).
 * Why: the Maps part of Play services is not served in the API the app calls. An opaque marker
 * icon; here it only remembers where it came from (for toString). The stand-in MapView draws
 * every marker as a plain dot.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final String source;

    BitmapDescriptor(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{" + source + "}";
    }
}
