/*
 * Stand-in for Google Play services' OnMapReadyCallback (com.google.android.gms.maps).
 * Why: the Maps part of Play services is not served in the API the app calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
