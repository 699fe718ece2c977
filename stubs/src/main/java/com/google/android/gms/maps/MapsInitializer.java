/*
 * Stand-in for Google Play services' MapsInitializer (com.google.android.gms.maps).
 * Why: the Maps part of Play services is not served in the API the app calls; there is nothing
 * to initialise here, so initialize always reports ConnectionResult.SUCCESS.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
