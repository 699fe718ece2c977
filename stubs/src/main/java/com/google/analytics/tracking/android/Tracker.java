/*
 * Stand-in for Google Analytics v3's Tracker (com.google.analytics.tracking.android).
 * Why: the analytics service cannot be reached here, and the v3 SDK the app calls is not served
 * as a Maven package. This tracker sends nothing anywhere: each hit is recorded in one static,
 * process-wide list that a test can read (getSentHits) and empty (clearSentHits). A recorded hit
 * is a copy of the fields set on the tracker with set(...), overlaid by the map that was sent.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final List<Map<String, String>> SENT = new ArrayList<Map<String, String>>();

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker() {
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (this) {
            hit = new LinkedHashMap<String, String>(fields);
        }
        if (params != null) {
            hit.putAll(params);
        }
        synchronized (SENT) {
            SENT.add(Collections.unmodifiableMap(hit));
        }
    }

    /** Every hit sent so far in this process, oldest first (stand-in only, for tests). */
    public static List<Map<String, String>> getSentHits() {
        synchronized (SENT) {
            return new ArrayList<Map<String, String>>(SENT);
        }
    }

    /** Forgets the recorded hits (stand-in only, for tests). */
    public static void clearSentHits() {
        synchronized (SENT) {
            SENT.clear();
        }
    }
}
