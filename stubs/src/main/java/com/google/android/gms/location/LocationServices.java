/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location).
 * Why: the location part of Play services cannot run here and the client library is not served
 * in the API the app calls. Only API (for GoogleApiClient.Builder.addApi) and GeofencingApi are
 * used by the app.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
