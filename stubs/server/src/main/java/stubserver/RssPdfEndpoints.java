// Stand-in for the outside servers the app calls (news feeds, PDF files, the CMS's signed
// document request): part of the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Feeds and PDFs:
 * <ul>
 * <li>{@code GET /rss/<name>.xml}: content/rss/&lt;name&gt;.xml (RSS 2.0), with each
 * {@code ${base}} replaced by http://&lt;Host of the request&gt;, so item links and images point
 * back here;</li>
 * <li>{@code GET /rss/images/<file>}: the item images, content/rss/images;</li>
 * <li>{@code GET /rss/story/<feed>/<guid>}: the page an item links to, an HTML page made from that
 * item (title and description) of content/rss/&lt;feed&gt;.xml;</li>
 * <li>{@code GET /pdf/<file>}: the PDF files, content/pdf;</li>
 * <li>{@code GET /api/app/<client_id>/cmsdr/<id>/?v=..&lang=..&apikey=..}, signed: the document
 * with that id in content/pdf/remotedocs.json, as application/pdf (404 for an unknown id).</li>
 * </ul>
 */
final class RssPdfEndpoints {

    private static final Pattern ITEM = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL);

    private RssPdfEndpoints() {
    }

    static void register(Routes routes, final Content content) {
        routes.get("/rss/images/{file}", Routes.OPEN, r -> StaticFiles.serve(content.file("rss/images"), r.param("file")));
        routes.get("/rss/story/{feed}/{guid}", Routes.OPEN, r -> story(r, content));
        routes.get("/rss/{file}", Routes.OPEN, r -> feed(r, content));
        routes.get("/pdf/{file}", Routes.OPEN, r -> StaticFiles.serve(content.file("pdf"), r.param("file")));
        routes.get("/api/app/{client}/cmsdr/{id}/", Routes.SIGNED, r -> remoteDoc(r, content));
    }

    private static String base(Request r) {
        String host = r.header("Host");
        return "http://" + (host == null ? "localhost:" + StubServer.port() : host);
    }

    static Reply feed(Request r, Content c) throws Exception {
        String name = r.param("file");
        File f = c.file("rss/" + name);
        if (!name.endsWith(".xml") || !f.isFile()) {
            return Reply.error(404, "no feed rss/" + name);
        }
        String xml = c.text("rss/" + name).replace("${base}", base(r));
        int items = 0;
        for (Matcher m = ITEM.matcher(xml); m.find(); ) {
            items++;
        }
        return Reply.bytes(StaticFiles.contentType(name), xml.getBytes(StandardCharsets.UTF_8))
                .note("rss/" + name + ", " + items + " items");
    }

    static Reply story(Request r, Content c) throws Exception {
        String feed = r.param("feed");
        if (!feed.matches("[A-Za-z0-9_-]+") || !c.file("rss/" + feed + ".xml").isFile()) {
            return Reply.error(404, "no feed rss/" + feed + ".xml");
        }
        String xml = c.text("rss/" + feed + ".xml").replace("${base}", base(r));
        for (Matcher m = ITEM.matcher(xml); m.find(); ) {
            String item = m.group(1);
            if (r.param("guid").equals(element(item, "guid"))) {
                String html = "<html><head><title>" + element(item, "title") + "</title></head><body><h1>"
                        + element(item, "title") + "</h1>" + element(item, "description") + "</body></html>";
                return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8))
                        .note("item " + r.param("guid") + " of rss/" + feed + ".xml");
            }
        }
        return Reply.error(404, "no item " + r.param("guid") + " in rss/" + feed + ".xml");
    }

    /** The text of the first such element of an item, CDATA unwrapped ("" when absent). */
    private static String element(String item, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(item);
        if (!m.find()) {
            return "";
        }
        String v = m.group(1).trim();
        return v.startsWith("<![CDATA[") ? v.substring(9, v.length() - 3) : v;
    }

    static Reply remoteDoc(Request r, Content c) throws Exception {
        Reply missing = Reply.ifQueryMissing(r, "v", "lang", "apikey");
        if (missing != null) {
            return missing;
        }
        Map<String, Object> doc = Json.asMap(c.jsonObject("pdf/remotedocs.json").get(r.param("id")));
        if (doc == null) {
            return Reply.error(404, "no document " + r.param("id") + " in pdf/remotedocs.json");
        }
        String file = Json.asText(doc.get("file"));
        Reply reply = StaticFiles.serve(c.file("pdf"), file);
        if (reply.status() == 200) {
            reply.header("Content-Disposition", "attachment; filename=\"" + file + "\"")
                    .note("document " + r.param("id") + " (" + Json.asText(doc.get("name")) + "): pdf/" + file);
        }
        return reply;
    }
}
