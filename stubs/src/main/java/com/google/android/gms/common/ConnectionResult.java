/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common).
 * Why: the Play services client library is not served in the version whose API the app calls,
 * and the Play services app it talks to cannot run here. Only what the app uses is given:
 * the SUCCESS code and getErrorCode().
 */
package com.google.android.gms.common;

public class ConnectionResult {

    /** The status code meaning "all is well". */
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
