/*
 * Stand-in for Google Play services' UiSettings (com.google.android.gms.maps).
 * Why: the Maps part of Play services is not served in the API the app calls. It only keeps the
 * flag the app sets.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private volatile boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
