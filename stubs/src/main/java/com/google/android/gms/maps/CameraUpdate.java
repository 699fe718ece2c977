/*
 * Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps).
 * Why: the Maps part of Play services is not served in the API the app calls. An opaque change
 * of camera, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 * A camera moved to bounds targets the middle of the box and keeps its zoom (the stand-in
 * MapView fits all its content anyway).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;          // null: keep the target
    private final Float zoom;             // null: keep the zoom
    private final CameraPosition position; // non-null: replace the whole position
    private final LatLngBounds bounds;    // non-null: centre on these bounds

    CameraUpdate(LatLng target, Float zoom, CameraPosition position, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.position = position;
        this.bounds = bounds;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        LatLng t = current.target;
        float z = current.zoom;
        if (bounds != null) {
            t = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        }
        if (target != null) {
            t = target;
        }
        if (zoom != null) {
            z = zoom;
        }
        return CameraPosition.fromLatLngZoom(t, z);
    }
}
