/*
 * Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api).
 * Why: the Play services client library is not served in the API the app calls. Here every
 * result is ready at once: setResultCallback hands it to the callback straight away, on the
 * calling thread.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
