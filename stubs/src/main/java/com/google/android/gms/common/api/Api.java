/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api).
 * Why: the Play services client library is not served in the API the app calls. The app only
 * passes LocationServices.API to GoogleApiClient.Builder.addApi, so this is a named token.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
