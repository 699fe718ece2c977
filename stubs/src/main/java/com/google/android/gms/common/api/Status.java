/*
 * Stand-in for Google Play services' Status (com.google.android.gms.common.api).
 * Why: the Play services client library is not served in the API the app calls. Status code 0
 * means success, as ConnectionResult.SUCCESS does.
 */
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
