// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The directory DB.
 * <ul>
 * <li>{@code GET /api/app/<client_id>/directory/<db_id>/?lang=..&v=..&apikey=..}, signed, answers
 * {@code {"version":n,"db_id":n,"updated":n,"url":"http://<host>/directory/directory.db.gz"}}.</li>
 * <li>{@code GET /directory/directory.db.gz}: the gzip of the SQLite DB (no Content-Encoding).</li>
 * </ul>
 * The DB is built from content/directory.sql by stubs/server/build_db.py (python3's sqlite3; the
 * JDK has none) into target/stub-server/ when the built file is missing or older than the SQL or
 * the script. version, db_id and updated come from the SQL's directory row (data_version, db_id,
 * updated), which build_db.py writes to directory.info.json next to the DB.
 */
final class DirectoryEndpoints {

    static final String DB_GZ = "directory.db.gz";
    static final String INFO = "directory.info.json";

    private DirectoryEndpoints() {
    }

    static void register(Routes routes, final Content content) {
        routes.get("/api/app/{client}/directory/{db_id}/", Routes.SIGNED, r -> info(r, content));
        routes.get("/directory/" + DB_GZ, Routes.OPEN, r -> database(content));
    }

    /** Called once the server listens: builds the DB if needed, logging instead of failing. */
    static void prepare(Content c) {
        try {
            ensureBuilt(c);
        } catch (IOException e) {
            StubServer.log("directory DB not built: " + e.getMessage());
        }
    }

    static Reply info(Request r, Content c) throws Exception {
        Reply missing = Reply.ifQueryMissing(r, "lang", "v", "apikey");
        if (missing != null) {
            return missing;
        }
        Map<String, Object> info = builtInfo(c);
        String dbId = Json.asText(info.get("db_id"));
        if (!r.param("db_id").equals(dbId)) {
            return Reply.error(404, "no directory DB " + r.param("db_id") + " (content/directory.sql has db_id " + dbId + ")");
        }
        String host = r.header("Host");
        if (host == null || host.isEmpty()) {
            host = "localhost:" + StubServer.port();
        }
        return Reply.json(200, Json.obj(
                "version", info.get("version"),
                "db_id", info.get("db_id"),
                "updated", info.get("updated"),
                "url", "http://" + host + "/directory/" + DB_GZ)).note("directory version " + info.get("version"));
    }

    static Reply database(Content c) throws Exception {
        ensureBuilt(c);
        File gz = new File(c.workDir(), DB_GZ);
        return Reply.bytes("application/octet-stream", Content.readAll(gz)).note("directory DB from " + gz);
    }

    static Map<String, Object> builtInfo(Content c) throws IOException {
        ensureBuilt(c);
        File info = new File(c.workDir(), INFO);
        return Json.parseObject(new String(Content.readAll(info), StandardCharsets.UTF_8));
    }

    /** Runs build_db.py when the gzip or its info file is missing or older than the sources. */
    static synchronized void ensureBuilt(Content c) throws IOException {
        File sql = c.file("directory.sql");
        File script = new File(c.serverDir(), "build_db.py");
        File gz = new File(c.workDir(), DB_GZ);
        File info = new File(c.workDir(), INFO);
        long newestSource = Math.max(sql.lastModified(), script.lastModified());
        if (gz.isFile() && info.isFile() && gz.lastModified() >= newestSource && info.lastModified() >= newestSource) {
            return;
        }
        if (!sql.isFile() || !script.isFile()) {
            throw new IOException("missing " + (sql.isFile() ? script : sql));
        }
        String python = System.getProperty("stubserver.python", "python3");
        List<String> cmd = new ArrayList<String>();
        cmd.add(python);
        cmd.add(script.getPath());
        cmd.add(sql.getPath());
        cmd.add(c.workDir().getPath());
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        Process p;
        try {
            p = pb.start();
        } catch (IOException e) {
            throw new IOException("cannot run " + python + " (needed to build the directory DB): " + e.getMessage(), e);
        }
        String output = new String(Content.readAll(p.getInputStream()), StandardCharsets.UTF_8).trim();
        try {
            if (!p.waitFor(120, TimeUnit.SECONDS)) {
                p.destroy();
                throw new IOException("build_db.py took too long");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while building the directory DB", e);
        }
        if (p.exitValue() != 0) {
            throw new IOException("build_db.py failed (exit " + p.exitValue() + "): " + output);
        }
        StubServer.log("built the directory DB: " + output);
    }
}
