// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Push registration: {@code POST /api/app/<client_id>/notification/<install uuid>/?apikey=<key>},
 * signed with the bodyhash, body {@code {"lang","app_version","token","platform"}}. Keeps the
 * latest registration per install id ({@link #registrations()}) and answers {@code {"status":"ok"}}.
 */
public final class PushEndpoints {

    private static final Map<String, Map<String, Object>> REGISTRATIONS =
            Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>());

    private PushEndpoints() {
    }

    static void register(Routes routes, final Content content) {
        routes.post("/api/app/{client}/notification/{install_id}/", Routes.SIGNED, PushEndpoints::store);
    }

    static Reply store(Request r) {
        Map<String, Object> body;
        try {
            body = r.bodyJson();
        } catch (IllegalArgumentException e) {
            return Reply.error(400, "body is not a JSON object: " + e.getMessage());
        }
        StringBuilder absent = new StringBuilder();
        for (String k : new String[] {"lang", "app_version", "token", "platform"}) {
            if (Json.asText(body.get(k)) == null) {
                absent.append(absent.length() == 0 ? "" : ", ").append(k);
            }
        }
        if (absent.length() > 0) {
            return Reply.error(400, "body lacks " + absent);
        }
        String id = r.param("install_id");
        REGISTRATIONS.put(id, Collections.unmodifiableMap(body));
        return Reply.json(200, Json.obj("status", "ok"))
                .note("install " + id + " registered token " + Json.asText(body.get("token")));
    }

    /** Install id to the last body it sent, in the order first seen. */
    public static Map<String, Map<String, Object>> registrations() {
        synchronized (REGISTRATIONS) {
            return new LinkedHashMap<String, Map<String, Object>>(REGISTRATIONS);
        }
    }

    public static void clear() {
        REGISTRATIONS.clear();
    }
}
