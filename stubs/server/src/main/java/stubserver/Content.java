// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Where the server's data lives. The content directory is {@code stubs/server/content} under the
 * working directory (the repo root), or under one of its parents, or the directory named by the
 * system property {@code stubserver.content}. Files built at run time go to
 * {@code target/stub-server} under the working directory (property {@code stubserver.work}).
 * Files are read on each use, so edits show at the next request.
 */
public final class Content {

    private final File serverDir;
    private final File contentDir;
    private final File workDir;

    Content(File contentDir, File workDir) {
        this.contentDir = contentDir.getAbsoluteFile();
        this.serverDir = this.contentDir.getParentFile();
        this.workDir = workDir.getAbsoluteFile();
    }

    static Content locate() {
        String prop = System.getProperty("stubserver.content");
        File content = null;
        if (prop != null && !prop.isEmpty()) {
            content = new File(prop);
        } else {
            File dir = new File("").getAbsoluteFile();
            while (dir != null) {
                File c = new File(dir, "stubs/server/content");
                if (c.isDirectory()) {
                    content = c;
                    break;
                }
                dir = dir.getParentFile();
            }
        }
        if (content == null || !content.isDirectory()) {
            throw new IllegalStateException("stub server: no content directory found (looked for "
                    + "stubs/server/content from " + new File("").getAbsolutePath()
                    + " upwards; set -Dstubserver.content=<dir> to name one)");
        }
        String work = System.getProperty("stubserver.work");
        File workDir = work != null && !work.isEmpty() ? new File(work) : new File("target/stub-server");
        return new Content(content, workDir);
    }

    /** stubs/server (holds build_db.py and the sources). */
    public File serverDir() {
        return serverDir;
    }

    /** stubs/server/content. */
    public File dir() {
        return contentDir;
    }

    /** A file under the content directory, e.g. file("media/logo.png"). */
    public File file(String relative) {
        return new File(contentDir, relative);
    }

    /** target/stub-server under the working directory (created on demand). */
    public File workDir() {
        if (!workDir.isDirectory() && !workDir.mkdirs() && !workDir.isDirectory()) {
            throw new IllegalStateException("cannot create " + workDir);
        }
        return workDir;
    }

    public byte[] bytes(String relative) throws IOException {
        return readAll(file(relative));
    }

    public String text(String relative) throws IOException {
        return new String(bytes(relative), StandardCharsets.UTF_8);
    }

    /** A content file that must hold a JSON object. */
    public Map<String, Object> jsonObject(String relative) throws IOException {
        try {
            return Json.parseObject(text(relative));
        } catch (IllegalArgumentException e) {
            throw new IOException("content/" + relative + ": " + e.getMessage(), e);
        }
    }

    private final Map<String, String> overrides = new java.util.concurrent.ConcurrentHashMap<String, String>();

    /** Makes setting(name) answer value instead of content/server.json's (null: back to the file), e.g. another secret. */
    public void override(String name, String value) {
        if (value == null) {
            overrides.remove(name);
        } else {
            overrides.put(name, value);
        }
    }

    /** A value of content/server.json (client_id, hmac_key, hmac_secret, ...). */
    public String setting(String name) {
        if (overrides.containsKey(name)) {
            return overrides.get(name);
        }
        try {
            String v = Json.asText(jsonObject("server.json").get(name));
            if (v == null) {
                throw new IllegalStateException("content/server.json has no \"" + name + "\"");
            }
            return v;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read content/server.json: " + e.getMessage(), e);
        }
    }

    public String clientId() {
        return setting("client_id");
    }

    public String hmacKey() {
        return setting("hmac_key");
    }

    public String hmacSecret() {
        return setting("hmac_secret");
    }

    static byte[] readAll(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
