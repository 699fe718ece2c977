// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request the server received, as tests read it from {@link StubServer#requests()}: the
 * method, the raw path and query exactly as sent, the headers, the body, the route parameters and,
 * once answered, the reply status.
 */
public final class Request {

    private final long time = System.currentTimeMillis();
    private final String method;
    private final String rawPath;
    private final String rawQuery;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private final Map<String, String> query;
    private final Map<String, String> pathParams = new LinkedHashMap<String, String>();
    private volatile int status = -1;
    private volatile String note = "";

    Request(String method, String rawPath, String rawQuery, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.rawPath = rawPath;
        this.rawQuery = rawQuery;
        Map<String, List<String>> h = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        h.putAll(headers);
        this.headers = Collections.unmodifiableMap(h);
        this.body = body == null ? new byte[0] : body;
        this.query = Collections.unmodifiableMap(parseQuery(rawQuery));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Milliseconds since the epoch when the request arrived. */
    public long time() {
        return time;
    }

    public String method() {
        return method;
    }

    /** The path as sent (still %-encoded), e.g. {@code /api/app/demo/json/}. */
    public String rawPath() {
        return rawPath;
    }

    /** The decoded path. */
    public String path() {
        return decode(rawPath.replace("+", "%2B"));
    }

    /** The query as sent (no leading '?'), or null when there was none. */
    public String rawQuery() {
        return rawQuery;
    }

    /** Path plus "?query" exactly as sent: the string the app signs (URL.getFile()). */
    public String pathAndQuery() {
        return rawQuery == null ? rawPath : rawPath + "?" + rawQuery;
    }

    /** Decoded query parameters (the last one wins when a name repeats). */
    public Map<String, String> query() {
        return query;
    }

    /** One decoded query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    /** The first value of a header (name case-insensitive), or null. */
    public String header(String name) {
        List<String> v = headers.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    public byte[] body() {
        return body.clone();
    }

    /** The body decoded as UTF-8. */
    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body parsed as a JSON object; throws IllegalArgumentException when it is not one. */
    public Map<String, Object> bodyJson() {
        return Json.parseObject(bodyText());
    }

    /** A parameter named in the route template, e.g. "client" for {client}; decoded. */
    public String param(String name) {
        return pathParams.get(name);
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(pathParams);
    }

    void putParam(String name, String value) {
        pathParams.put(name, value);
    }

    /** The status of the reply sent, or -1 while the request is being handled. */
    public int status() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    /** What the server noted about the request (e.g. why it refused it). */
    public String note() {
        return note;
    }

    void setNote(String note) {
        this.note = note == null ? "" : note;
    }

    @Override
    public String toString() {
        return method + " " + pathAndQuery() + " -> " + status + (note.isEmpty() ? "" : " (" + note + ")");
    }
}
