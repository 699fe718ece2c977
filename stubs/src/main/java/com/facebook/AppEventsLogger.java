/*
 * Stand-in for the Facebook SDK 3.x AppEventsLogger (com.facebook.AppEventsLogger).
 * Why: the Facebook service cannot be reached here and this SDK version is not served in the API
 * the app calls. Nothing is sent: each call is recorded as text ("activateApp",
 * "activateApp <applicationId>", "deactivateApp") in a static list a test can read.
 */
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    private static final List<String> EVENTS = new ArrayList<String>();

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        record("activateApp");
    }

    public static void activateApp(Context context, String applicationId) {
        record("activateApp " + applicationId);
    }

    public static void deactivateApp(Context context) {
        record("deactivateApp");
    }

    /** The calls recorded so far, oldest first (stand-in only, for tests). */
    public static List<String> getRecordedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<String>(EVENTS);
        }
    }

    /** Forgets the recorded calls (stand-in only, for tests). */
    public static void clearRecordedEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }

    private static void record(String event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }
}
