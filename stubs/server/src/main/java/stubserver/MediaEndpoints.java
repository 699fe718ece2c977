// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

/** CMS media: {@code GET /media/<file>} gives the bytes of content/media/<file> (404 if missing). */
final class MediaEndpoints {

    private MediaEndpoints() {
    }

    static void register(Routes routes, final Content content) {
        routes.get("/media/{file*}", Routes.OPEN, r -> StaticFiles.serve(content.file("media"), r.param("file")));
    }
}
