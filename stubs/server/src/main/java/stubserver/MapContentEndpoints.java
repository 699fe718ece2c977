// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The map buttons' outside servers, from content/maps:
 * <ul>
 * <li>{@code GET /maps/kml/<file>}, {@code /maps/webcams/<file>}, {@code /maps/xy/<file>},
 * {@code /maps/info/<file>}: files of maps/kml, maps/webcams (camera images), maps/xy (directory
 * location maps), maps/info (pages the map toolbar links to).</li>
 * <li>{@code GET /maps/districts}: the snow-route districts of districts.json as
 * {@code [{"district","url"}]}; {@code GET /maps/paths/<district>}: that district's paths as
 * {@code [{"ll":["lat","lng",...],"c":"key"}]}.</li>
 * <li>{@code GET /maps/cameras}: cameras.json as {@code [{"name","url","icon","lat","lng","id"}]}.</li>
 * <li>{@code GET /maps/plows}: plows.json as a vehicles document.</li>
 * <li>{@code GET /maps/api/directions/xml?origin=..&destination=..&mode=..}: a directions service.
 * Each end is "lat,lng" or a place of places.json; the route runs from the origin along its
 * latitude to the destination's longitude, then to the destination (two steps, encoded polylines),
 * with its bounds. An unknown place gives status NOT_FOUND.</li>
 * </ul>
 * URLs in replies point back at the host the request was sent to.
 */
final class MapContentEndpoints {

    private MapContentEndpoints() {
    }

    static void register(Routes routes, final Content content) {
        routes.get("/maps/kml/{file*}", Routes.OPEN, r -> StaticFiles.serve(content.file("maps/kml"), r.param("file")));
        routes.get("/maps/webcams/{file*}", Routes.OPEN, r -> StaticFiles.serve(content.file("maps/webcams"), r.param("file")));
        routes.get("/maps/xy/{file*}", Routes.OPEN, r -> StaticFiles.serve(content.file("maps/xy"), r.param("file")));
        routes.get("/maps/info/{file*}", Routes.OPEN, r -> StaticFiles.serve(content.file("maps/info"), r.param("file")));
        routes.get("/maps/districts", Routes.OPEN, r -> districts(r, content));
        routes.get("/maps/paths/{district}", Routes.OPEN, r -> paths(r, content));
        routes.get("/maps/cameras", Routes.OPEN, r -> cameras(r, content));
        routes.get("/maps/plows", Routes.OPEN, r -> plows(content));
        routes.get("/maps/api/directions/xml", Routes.OPEN, r -> directions(r, content));
    }

    private static String base(Request r) {
        String host = r.header("Host");
        return "http://" + (host == null ? "localhost:" + StubServer.port() : host);
    }

    private static List<Object> list(Content c, String file, String key) throws Exception {
        return Json.asList(c.jsonObject("maps/" + file).get(key));
    }

    static Reply districts(Request r, Content c) throws Exception {
        List<Object> out = new ArrayList<Object>();
        for (Object o : list(c, "districts.json", "districts")) {
            String name = Json.asText(Json.asMap(o).get("district"));
            String url = base(r) + "/maps/paths/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            out.add(Json.obj("district", name, "url", url));
        }
        return Reply.json(200, out).note(out.size() + " districts");
    }

    static Reply paths(Request r, Content c) throws Exception {
        String wanted = r.param("district");
        for (Object o : list(c, "districts.json", "districts")) {
            Map<String, Object> d = Json.asMap(o);
            if (!wanted.equals(Json.asText(d.get("district")))) {
                continue;
            }
            List<Object> out = new ArrayList<Object>();
            for (Object p : Json.asList(d.get("paths"))) {
                Map<String, Object> path = Json.asMap(p);
                List<Object> ll = new ArrayList<Object>();
                for (Object pt : Json.asList(path.get("points"))) {
                    for (Object v : Json.asList(pt)) {
                        ll.add(Json.asText(v)); // the app reads ll only as strings
                    }
                }
                out.add(Json.obj("ll", ll, "c", Json.asText(path.get("c"))));
            }
            return Reply.json(200, out).note(out.size() + " paths of " + wanted);
        }
        return Reply.error(404, "no district " + wanted + " in content/maps/districts.json");
    }

    static Reply cameras(Request r, Content c) throws Exception {
        List<Object> out = new ArrayList<Object>();
        for (Object o : list(c, "cameras.json", "cameras")) {
            Map<String, Object> cam = Json.asMap(o);
            out.add(Json.obj("name", cam.get("name"), "url", base(r) + "/maps/webcams/" + Json.asText(cam.get("image")),
                    "icon", "", "lat", Json.asText(cam.get("lat")), "lng", Json.asText(cam.get("lng")),
                    "id", Json.asText(cam.get("id"))));
        }
        return Reply.json(200, out).note(out.size() + " cameras");
    }

    static Reply plows(Content c) throws Exception {
        List<Object> marks = new ArrayList<Object>();
        for (Object o : list(c, "plows.json", "vehicles")) {
            Map<String, Object> v = Json.asMap(o);
            marks.add(Json.obj(
                    "description", Json.obj("unitType", v.get("unit"), "LastUpdate", v.get("updated"), "Velocity", v.get("speed")),
                    "Point", Json.obj("coordinates", Json.asText(v.get("lat")) + "," + Json.asText(v.get("lng")))));
        }
        return Reply.json(200, Json.obj("Document", Json.obj("Placemark", marks))).note(marks.size() + " vehicles");
    }

    static Reply directions(Request r, Content c) throws Exception {
        Reply missing = Reply.ifQueryMissing(r, "origin", "destination", "mode");
        if (missing != null) {
            return missing;
        }
        Map<String, Object> places = Json.asMap(c.jsonObject("maps/places.json").get("places"));
        double[] from = place(r.query("origin"), places);
        double[] to = place(r.query("destination"), places);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
        if (from == null || to == null) {
            x.append(" <status>NOT_FOUND</status>\n</DirectionsResponse>\n");
            return Reply.bytes("application/xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8))
                    .note("unknown place: " + (from == null ? r.query("origin") : r.query("destination")));
        }
        double[] corner = {from[0], to[1]};
        x.append(" <status>OK</status>\n <route>\n  <summary>").append(r.query("mode")).append("</summary>\n  <leg>\n");
        step(x, from, corner);
        step(x, corner, to);
        x.append("  </leg>\n  <overview_polyline><points>").append(encode(from, corner, to)).append("</points></overview_polyline>\n");
        x.append("  <bounds>\n   <southwest>").append(latLng(Math.min(from[0], to[0]), Math.min(from[1], to[1])))
                .append("</southwest>\n   <northeast>").append(latLng(Math.max(from[0], to[0]), Math.max(from[1], to[1])))
                .append("</northeast>\n  </bounds>\n </route>\n</DirectionsResponse>\n");
        return Reply.bytes("application/xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8))
                .note("route " + from[0] + "," + from[1] + " -> " + to[0] + "," + to[1]);
    }

    /** "lat,lng" or a place name of places.json (case and spaces ignored); null when unknown. */
    private static double[] place(String text, Map<String, Object> places) {
        String t = text.trim();
        String[] parts = t.split(",");
        if (parts.length == 2) {
            try {
                return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            } catch (NumberFormatException e) {
                // a name with a comma
            }
        }
        String key = t.replace(" ", "").toLowerCase(Locale.ROOT);
        for (Map.Entry<String, Object> e : places.entrySet()) {
            if (e.getKey().replace(" ", "").toLowerCase(Locale.ROOT).equals(key)) {
                List<Object> ll = Json.asList(e.getValue());
                return new double[] {((Number) ll.get(0)).doubleValue(), ((Number) ll.get(1)).doubleValue()};
            }
        }
        return null;
    }

    private static void step(StringBuilder x, double[] a, double[] b) {
        x.append("   <step>\n    <travel_mode>DRIVING</travel_mode>\n    <start_location>").append(latLng(a[0], a[1]))
                .append("</start_location>\n    <end_location>").append(latLng(b[0], b[1]))
                .append("</end_location>\n    <polyline><points>").append(encode(a, b)).append("</points></polyline>\n   </step>\n");
    }

    private static String latLng(double lat, double lng) {
        return "<lat>" + lat + "</lat><lng>" + lng + "</lng>";
    }

    /** The encoded polyline format: zig-zag deltas of lat/lng times 1e5 in 5-bit chunks. */
    private static String encode(double[]... points) {
        StringBuilder b = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            chunk(b, lat - lastLat);
            chunk(b, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return b.toString();
    }

    private static void chunk(StringBuilder b, long delta) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }
}
