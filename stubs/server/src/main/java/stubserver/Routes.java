// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The route table. An area class adds its routes in its {@code register(Routes, Content)}:
 * <pre>
 *   routes.get("/api/app/{client}/map/{map_id}/", Routes.SIGNED, MapInfoEndpoints::mapInfo);
 *   routes.get("/media/{file*}", Routes.OPEN, ...);
 * </pre>
 * A template matches the raw (still %-encoded) path. {@code {name}} matches one path segment,
 * {@code {name*}} the rest of the path; the values reach the handler decoded through
 * {@link Request#param(String)}. A {@code {client}} segment must equal the client_id of
 * content/server.json (else 404). SIGNED routes check the App-Signature first (else 401).
 * A HEAD request is answered by the GET route, without the body.
 */
public final class Routes {

    public static final boolean SIGNED = true;
    public static final boolean OPEN = false;

    /** Answers one request. Exceptions become a 500 reply. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    static final class Route {
        final String method;
        final String template;
        final Pattern pattern;
        final List<String> names;
        final boolean signed;
        final Handler handler;

        Route(String method, String template, Pattern pattern, List<String> names, boolean signed, Handler handler) {
            this.method = method;
            this.template = template;
            this.pattern = pattern;
            this.names = names;
            this.signed = signed;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<Route>();

    public void get(String template, boolean signed, Handler handler) {
        add("GET", template, signed, handler);
    }

    public void post(String template, boolean signed, Handler handler) {
        add("POST", template, signed, handler);
    }

    public void put(String template, boolean signed, Handler handler) {
        add("PUT", template, signed, handler);
    }

    public synchronized void add(String method, String template, boolean signed, Handler handler) {
        List<String> names = new ArrayList<String>();
        StringBuilder re = new StringBuilder();
        Matcher m = Pattern.compile("\\{([A-Za-z_][A-Za-z0-9_]*)(\\*?)\\}").matcher(template);
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(template.substring(last, m.start())));
            re.append(m.group(2).isEmpty() ? "([^/]+)" : "(.+)");
            names.add(m.group(1));
            last = m.end();
        }
        re.append(Pattern.quote(template.substring(last)));
        routes.add(new Route(method.toUpperCase(), template, Pattern.compile(re.toString()), names, signed, handler));
    }

    /** Finds the route for a request, fills its path parameters; null when no template matches. */
    synchronized Route find(Request r) {
        for (Route route : routes) {
            boolean headOnGet = "HEAD".equals(r.method()) && "GET".equals(route.method);
            if (!route.method.equals(r.method()) && !headOnGet) {
                continue;
            }
            Matcher m = route.pattern.matcher(r.rawPath());
            if (m.matches()) {
                for (int k = 0; k < route.names.size(); k++) {
                    r.putParam(route.names.get(k), Request.decode(m.group(k + 1).replace("+", "%2B")));
                }
                return route;
            }
        }
        return null;
    }

    /** True when some route has this path under another method (for a 405). */
    synchronized boolean pathKnown(Request r) {
        for (Route route : routes) {
            if (route.pattern.matcher(r.rawPath()).matches()) {
                return true;
            }
        }
        return false;
    }

    /** "GET /media/{file*}" lines, for the start-up log. */
    synchronized List<String> describe() {
        List<String> out = new ArrayList<String>();
        for (Route route : routes) {
            out.add(String.format("%-5s %s%s", route.method, route.template, route.signed ? "  (signed)" : ""));
        }
        return out;
    }
}
