// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web pages, the link shortener and the waste-collection address search.
 * <ul>
 * <li>{@code GET /pages/<file>}: the pages of the url, urls and html buttons (content/pages).</li>
 * <li>{@code GET /v3/shorten?login=..&apiKey=..&longUrl=<url>&format=json} (BitlyAndroid):
 * stores the long URL and answers
 * {@code {"status_code":200,"status_txt":"OK","data":{"url":"<base>/s/<hash>","hash":..,"long_url":..}}};
 * a longUrl that is missing or not http(s) gets {@code status_code} 500 (INVALID_URI).</li>
 * <li>{@code GET /s/<hash>}: 301 to the stored long URL (kept in memory and in
 * target/stub-server/short-links.txt), else 404.</li>
 * <li>{@code GET /api/app/<client_id>/zone/<zone>/search/?n=<number>&s=<street>&lang=..&apikey=..&m=1&v=..},
 * signed: {@code {"addresses":[{"number","street","zone_name","zone_image_url"}]}}, the addresses
 * of that zone in content/waste/addresses.json whose number equals n and whose street contains s
 * (case ignored). Zone images are served from {@code /waste/images/<file>}.</li>
 * </ul>
 */
final class WebEndpoints {

    private static final Map<String, String> SHORT_LINKS = new ConcurrentHashMap<String, String>();

    private WebEndpoints() {
    }

    static void register(Routes routes, final Content content) {
        routes.get("/pages/{file*}", Routes.OPEN, r -> StaticFiles.serve(content.file("pages"), r.param("file")));
        routes.get("/v3/shorten", Routes.OPEN, r -> shorten(r, content));
        routes.get("/s/{hash}", Routes.OPEN, r -> expand(r, content));
        routes.get("/api/app/{client}/zone/{zone}/search/", Routes.SIGNED, r -> wasteSearch(r, content));
        routes.get("/waste/images/{file}", Routes.OPEN, r -> StaticFiles.serve(content.file("waste/images"), r.param("file")));
    }

    static Reply shorten(Request r, Content c) throws IOException {
        Reply missing = Reply.ifQueryMissing(r, "login", "apiKey", "format");
        if (missing != null) {
            return missing;
        }
        String longUrl = r.query("longUrl");
        if (longUrl == null || !(longUrl.startsWith("http://") || longUrl.startsWith("https://"))) {
            return Reply.json(200, Json.obj("status_code", 500, "status_txt", "INVALID_URI", "data", new ArrayList<Object>()))
                    .note("not a link: " + longUrl);
        }
        String hash = Signature.sha1Hex(longUrl.getBytes(StandardCharsets.UTF_8)).substring(0, 7);
        boolean isNew = SHORT_LINKS.put(hash, longUrl) == null && load(c).get(hash) == null;
        if (isNew) {
            OutputStream out = new FileOutputStream(new File(c.workDir(), "short-links.txt"), true);
            try {
                out.write((hash + " " + longUrl + "\n").getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        }
        String shortUrl = StubServer.baseUrl() + "/s/" + hash;
        return Reply.json(200, Json.obj("status_code", 200, "status_txt", "OK", "data",
                Json.obj("url", shortUrl, "hash", hash, "long_url", longUrl, "new_hash", isNew ? 1 : 0)))
                .note(shortUrl + " -> " + longUrl);
    }

    static Reply expand(Request r, Content c) throws IOException {
        String hash = r.param("hash");
        String longUrl = SHORT_LINKS.get(hash);
        if (longUrl == null) {
            longUrl = load(c).get(hash);
        }
        if (longUrl == null) {
            return Reply.error(404, "no short link " + hash);
        }
        return new Reply(301, "text/plain; charset=utf-8", longUrl.getBytes(StandardCharsets.UTF_8))
                .header("Location", longUrl).note("to " + longUrl);
    }

    /** The links stored by earlier runs of the server. */
    private static Map<String, String> load(Content c) throws IOException {
        Map<String, String> links = new ConcurrentHashMap<String, String>();
        File f = new File(c.workDir(), "short-links.txt");
        if (f.isFile()) {
            for (String line : new String(Content.readAll(f), StandardCharsets.UTF_8).split("\n")) {
                int sp = line.indexOf(' ');
                if (sp > 0) {
                    links.put(line.substring(0, sp), line.substring(sp + 1));
                }
            }
        }
        return links;
    }

    static Reply wasteSearch(Request r, Content c) throws IOException {
        Reply missing = Reply.ifQueryMissing(r, "n", "s", "lang", "apikey", "v");
        if (missing != null) {
            return missing;
        }
        String zone = r.param("zone");
        String number = r.query("n").trim().toLowerCase(Locale.ROOT);
        String street = r.query("s").trim().toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<Object>();
        boolean zoneKnown = false;
        for (Object z : Json.asList(c.jsonObject("waste/addresses.json").get("zones"))) {
            Map<String, Object> area = Json.asMap(z);
            if (area == null || !zone.equals(Json.asText(area.get("zone")))) {
                continue;
            }
            zoneKnown = true;
            for (Object a : Json.asList(area.get("addresses"))) {
                Map<String, Object> address = Json.asMap(a);
                String n = Json.asText(address.get("number"));
                String s = Json.asText(address.get("street"));
                if (n.toLowerCase(Locale.ROOT).equals(number) && !street.isEmpty()
                        && s.toLowerCase(Locale.ROOT).contains(street)) {
                    found.add(Json.obj("number", n, "street", s,
                            "zone_name", Json.asText(address.get("zone_name")),
                            "zone_image_url", StubServer.baseUrl() + "/waste/images/" + Json.asText(address.get("zone_image"))));
                }
            }
        }
        if (!zoneKnown) {
            return Reply.error(404, "no zone " + zone + " in content/waste/addresses.json");
        }
        return Reply.json(200, Json.obj("addresses", found))
                .note("zone " + zone + ", \"" + r.query("n") + "\" \"" + r.query("s") + "\": " + found.size() + " found");
    }
}
