/*
 * Stand-in for Google Play services' ResultCallback (com.google.android.gms.common.api).
 * Why: the Play services client library is not served in the API the app calls.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
