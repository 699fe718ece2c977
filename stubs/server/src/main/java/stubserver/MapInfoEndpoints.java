// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Map info for a {@code map} button with a map_id:
 * {@code GET /api/app/<client_id>/map/<map_id>/?lang=..&v=..&apikey=..}, signed, answers
 * {@code {"levels":[{"hires":"/media/<image>"}]}} from content/maps.json
 * ({@code {"maps":[{"map_id":"7","name":..,"image":"town_map.png"}]}}; a map may list
 * {@code "levels":["a.png","b.png"]} instead of one image).
 */
final class MapInfoEndpoints {

    private MapInfoEndpoints() {
    }

    static void register(Routes routes, final Content content) {
        routes.get("/api/app/{client}/map/{map_id}/", Routes.SIGNED, r -> mapInfo(r, content));
    }

    static Reply mapInfo(Request r, Content c) throws Exception {
        Reply missing = Reply.ifQueryMissing(r, "lang", "v", "apikey");
        if (missing != null) {
            return missing;
        }
        String id = r.param("map_id");
        for (Object o : Json.asList(c.jsonObject("maps.json").get("maps"))) {
            Map<String, Object> map = Json.asMap(o);
            if (map == null || !id.equals(Json.asText(map.get("map_id")))) {
                continue;
            }
            List<Object> images = Json.asList(map.get("levels"));
            if (images.isEmpty() && map.get("image") != null) {
                images.add(map.get("image"));
            }
            List<Object> levels = new ArrayList<Object>();
            StringBuilder absent = new StringBuilder();
            for (Object img : images) {
                String name = Json.asText(img);
                levels.add(Json.obj("hires", "/media/" + name));
                if (!c.file("media/" + name).isFile()) {
                    absent.append(" media/").append(name);
                }
            }
            return Reply.json(200, Json.obj("levels", levels)).note("map " + id
                    + (absent.length() > 0 ? "; WARNING: content lacks" + absent : ""));
        }
        return Reply.error(404, "no map " + id + " in content/maps.json");
    }
}
