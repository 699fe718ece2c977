/*
 * Stand-in for Crashlytics 1.x (com.crashlytics.android.Crashlytics).
 * Why: the crash-reporting service cannot be reached here and this SDK is not served as a Maven
 * package. start(Context) does nothing and records nothing; it never fails.
 */
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
    }
}
