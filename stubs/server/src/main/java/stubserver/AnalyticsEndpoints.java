// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics upload: {@code POST /api/app/<client_id>/lytics/?v=..&lang=..&apikey=..}, signed with
 * the bodyhash, body {@code {"user":..,"platform":..,"events":[{"action","subaction","value","when"}]}}.
 * Keeps each upload ({@link #uploads()}) and each event with its user ({@link #events()}), and
 * answers {@code {"status":"ok"}}.
 */
public final class AnalyticsEndpoints {

    private static final List<Map<String, Object>> UPLOADS =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private static final List<Map<String, Object>> EVENTS =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private AnalyticsEndpoints() {
    }

    static void register(Routes routes, final Content content) {
        routes.post("/api/app/{client}/lytics/", Routes.SIGNED, AnalyticsEndpoints::store);
    }

    static Reply store(Request r) {
        Reply missing = Reply.ifQueryMissing(r, "v", "lang", "apikey");
        if (missing != null) {
            return missing;
        }
        Map<String, Object> body;
        try {
            body = r.bodyJson();
        } catch (IllegalArgumentException e) {
            return Reply.error(400, "body is not a JSON object: " + e.getMessage());
        }
        if (!(body.get("events") instanceof List)) {
            return Reply.error(400, "body has no \"events\" array");
        }
        List<Object> events = Json.asList(body.get("events"));
        synchronized (EVENTS) {
            UPLOADS.add(Collections.unmodifiableMap(body));
            for (Object e : events) {
                Map<String, Object> event = new LinkedHashMap<String, Object>();
                event.put("user", body.get("user"));
                event.put("platform", body.get("platform"));
                Map<String, Object> fields = Json.asMap(e);
                if (fields != null) {
                    event.putAll(fields);
                } else {
                    event.put("value", e);
                }
                EVENTS.add(Collections.unmodifiableMap(event));
            }
        }
        return Reply.json(200, Json.obj("status", "ok"))
                .note(events.size() + " event(s) from user " + Json.asText(body.get("user")));
    }

    /** Every upload body, oldest first. */
    public static List<Map<String, Object>> uploads() {
        synchronized (UPLOADS) {
            return new ArrayList<Map<String, Object>>(UPLOADS);
        }
    }

    /** Every event received, each with the "user" and "platform" of its upload added. */
    public static List<Map<String, Object>> events() {
        synchronized (EVENTS) {
            return new ArrayList<Map<String, Object>>(EVENTS);
        }
    }

    public static void clear() {
        synchronized (EVENTS) {
            UPLOADS.clear();
            EVENTS.clear();
        }
    }
}
