// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Serves files of a content folder, e.g. for a route
 * {@code routes.get("/feeds/{file*}", Routes.OPEN, r -> StaticFiles.serve(content.file("feeds"), r.param("file")));}
 * Paths that leave the folder, folders and missing files give 404.
 */
public final class StaticFiles {

    private StaticFiles() {
    }

    public static Reply serve(File folder, String relative) throws IOException {
        if (relative == null || relative.isEmpty()) {
            return Reply.error(404, "no file named");
        }
        File base = folder.getCanonicalFile();
        File f = new File(base, relative).getCanonicalFile();
        if (!f.getPath().startsWith(base.getPath() + File.separator)) {
            return Reply.error(404, "outside " + base.getName() + "/: " + relative);
        }
        if (!f.isFile()) {
            return Reply.error(404, "no file " + base.getName() + "/" + relative);
        }
        return Reply.bytes(contentType(f.getName()), Content.readAll(f)).note(base.getName() + "/" + relative);
    }

    public static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "pdf": return "application/pdf";
            case "json": return "application/json; charset=utf-8";
            case "xml":
            case "rss": return "application/rss+xml; charset=utf-8";
            case "kml": return "application/vnd.google-earth.kml+xml; charset=utf-8";
            case "html":
            case "htm": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }
}
