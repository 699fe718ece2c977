// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** What an endpoint answers: status, content type, body bytes, extra headers and a log note. */
public final class Reply {

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    String note = "";

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** A JSON reply; {@code value} is written with {@link Json#write(Object)}. */
    public static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8",
                Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** A reply whose body is JSON text already (sent byte for byte). */
    public static Reply jsonBytes(byte[] body) {
        return new Reply(200, "application/json; charset=utf-8", body);
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** An error reply with a JSON body {"status":"error","error":why}; the reason is also logged. */
    public static Reply error(int status, String why) {
        return json(status, Json.obj("status", "error", "error", why)).note(why);
    }

    /**
     * A 400 naming the query parameters the request lacks, or null when it has them all. Use:
     * {@code Reply missing = Reply.ifQueryMissing(r, "v", "lang"); if (missing != null) return missing;}
     */
    public static Reply ifQueryMissing(Request r, String... names) {
        StringBuilder b = new StringBuilder();
        for (String n : names) {
            if (r.query(n) == null) {
                b.append(b.length() == 0 ? "" : ", ").append(n);
            }
        }
        return b.length() == 0 ? null : error(400, "missing query parameter(s): " + b);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Adds a short text to the log line of this reply. */
    public Reply note(String text) {
        this.note = text == null ? "" : text;
        return this;
    }

    public int status() {
        return status;
    }
}
