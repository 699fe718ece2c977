// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The CMS config: {@code GET /api/app/<client_id>/json/?v=<app_version>&lang=<locale>&updated=<n>&apikey=<key>},
 * signed. Answers content/candidate.json, or {@code {"updated":-1}} when the app's copy is as new
 * (its {@code updated} >= the content's).
 */
final class CmsConfigEndpoints {

    private CmsConfigEndpoints() {
    }

    static void register(Routes routes, final Content content) {
        routes.get("/api/app/{client}/json/", Routes.SIGNED, r -> config(r, content));
    }

    static Reply config(Request r, Content c) throws Exception {
        Reply missing = Reply.ifQueryMissing(r, "v", "lang", "updated", "apikey");
        if (missing != null) {
            return missing;
        }
        long appUpdated;
        try {
            appUpdated = Long.parseLong(r.query("updated").trim());
        } catch (NumberFormatException e) {
            return Reply.error(400, "updated is not a number: " + r.query("updated"));
        }
        byte[] bytes = c.bytes("candidate.json");
        Map<String, Object> config = Json.parseObject(new String(bytes, StandardCharsets.UTF_8));
        Long served = Json.asLong(config.get("updated"));
        if (served == null) {
            return Reply.error(500, "content/candidate.json has no whole-number \"updated\"");
        }
        String about = "app v=" + r.query("v") + " lang=" + r.query("lang") + " has updated=" + appUpdated
                + ", content has " + served;
        if (appUpdated >= served) {
            return Reply.json(200, Json.obj("updated", -1)).note(about + ": current");
        }
        return Reply.jsonBytes(bytes).note(about + ": sent the config");
    }
}
