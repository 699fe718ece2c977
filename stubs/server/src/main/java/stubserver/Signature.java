// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The CMS signing scheme. Headers: {@code App-Authorization: <hmac_key>} and
 * {@code App-Signature: Base64(HmacSHA1(key = hmac_secret bytes, data))}. For a GET, data is the
 * path plus "?query" as sent; for a request with a body it is that followed by
 * {@code &bodyhash=<lowercase hex SHA-1 of the body bytes>} (the sent URL has no bodyhash).
 */
public final class Signature {

    private Signature() {
    }

    /** The string the app signs for this request. */
    public static String signedData(Request r) {
        String data = r.pathAndQuery();
        if (!"GET".equals(r.method()) && !"HEAD".equals(r.method())) {
            data = data + "&bodyhash=" + sha1Hex(r.body());
        }
        return data;
    }

    /** Base64 of HmacSHA1(secret, data), without a line break. */
    public static String sign(String data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA1 unavailable", e);
        }
    }

    public static String sha1Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the request is signed right, otherwise why not (for the 401 and the log). */
    public static String problem(Request r, Content content) {
        String key = content.hmacKey();
        String auth = r.header("App-Authorization");
        String sig = r.header("App-Signature");
        if (auth == null || sig == null) {
            return "missing " + (auth == null ? "App-Authorization" : "App-Signature") + " header";
        }
        if (!key.equals(auth.trim())) {
            return "App-Authorization is not the known key";
        }
        String apikey = r.query("apikey");
        if (apikey != null && !key.equals(apikey)) {
            return "apikey query value is not the known key";
        }
        String data = signedData(r);
        String expected = sign(data, content.hmacSecret());
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
                sig.trim().getBytes(StandardCharsets.US_ASCII))) {
            return "bad App-Signature (expected " + expected + " over \"" + data + "\")";
        }
        return null;
    }
}
