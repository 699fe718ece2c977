/*
 * Stand-in for Google Analytics v3's MapBuilder (com.google.analytics.tracking.android).
 * Why: the v3 SDK the app calls is not served as a Maven package. Builds the parameter map of a
 * hit, with Measurement Protocol parameter names: an event is &t=event, &ec (category),
 * &ea (action), &el (label), &ev (value); a timing is &t=timing, &utc (category), &utt (time in
 * ms), &utv (name), &utl (label). A null argument leaves its parameter out.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> map = new HashMap<String, String>();

    private MapBuilder() {
    }

    public static MapBuilder createEvent(String category, String action, String label,
                                         Long value) {
        MapBuilder b = new MapBuilder();
        b.put("&t", "event");
        b.put("&ec", category);
        b.put("&ea", action);
        b.put("&el", label);
        b.put("&ev", value == null ? null : value.toString());
        return b;
    }

    public static MapBuilder createTiming(String category, Long intervalInMilliseconds,
                                          String name, String label) {
        MapBuilder b = new MapBuilder();
        b.put("&t", "timing");
        b.put("&utc", category);
        b.put("&utt", intervalInMilliseconds == null ? null : intervalInMilliseconds.toString());
        b.put("&utv", name);
        b.put("&utl", label);
        return b;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }

    private void put(String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
