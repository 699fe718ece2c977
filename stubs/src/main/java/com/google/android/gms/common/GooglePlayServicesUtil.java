/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common).
 * Why: the Play services app cannot run here and the client library is not served in the API
 * the app calls. Here Play services are always "available": isGooglePlayServicesAvailable
 * returns ConnectionResult.SUCCESS, so the map and find-my-car screens open.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** Always SUCCESS: the stand-in services are always present. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error is ever user-recoverable here (no error is ever reported). */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** There is no Play store to send the user to, so no dialog is offered (null). */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
