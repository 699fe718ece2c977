/*
 * Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android).
 * Why: the analytics service cannot be reached here, and the v3 SDK the app calls is not served
 * as a Maven package. One tracker per process (getInstance). send/set come from Tracker and
 * only record (see Tracker.getSentHits). activityStart records a screen-view hit naming the
 * activity's class; activityStop records nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "appview");
        hit.put("&cd", activity.getClass().getCanonicalName());
        send(hit);
    }

    public void activityStop(Activity activity) {
    }
}
