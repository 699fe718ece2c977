// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Watson QA service, from content/watson/services.json (one entry per watson_id) and the FAQ
 * file each entry names.
 * <ul>
 * <li>Credentials: {@code GET /api/app/<client_id>/watson/<watson_id>/info/?v&lang&apikey}, signed:
 * {@code {"qaapi_url": <this server>/watson/<watson_id>/qa/, "qaapi_username", "qaapi_password",
 * "filters": [..]}}.</li>
 * <li>Questions: {@code POST /watson/<watson_id>/qa/} with Basic auth (401 when it is not the
 * service's login), body {@code {"question":{"questionText","formattedAnswer","filters"?}}}. Each
 * FAQ entry (kept only when one of its tags is among the filters, if any are sent) scores the
 * share of words it has in common with the question (stop words left out, Dice coefficient); the
 * answers come best first, {@code {"id","text","formattedText","confidence"}}, or one
 * {@code ${noAnswer}} answer when no word matches.</li>
 * <li>Feedback: {@code POST /api/app/<client_id>/watson/<watson_id>/feedback/?v&lang&store&platform&apikey},
 * signed with the bodyhash, body {@code {"question_id","question","answer","answer_is_good","comment"?}}:
 * kept ({@link #feedback()}) and appended to watson-feedback.jsonl in the work directory.</li>
 * </ul>
 */
public final class WatsonEndpoints {

    private static final List<Map<String, Object>> FEEDBACK =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private static final Set<String> STOP_WORDS = new LinkedHashSet<String>(java.util.Arrays.asList(
            "a", "an", "the", "is", "are", "am", "my", "i", "me", "we", "our", "to", "of", "do", "does",
            "how", "what", "when", "where", "which", "who", "can", "could", "for", "in", "on", "at", "it",
            "you", "your", "be", "with", "and", "or", "there", "any", "get", "please"));

    private WatsonEndpoints() {
    }

    static void register(Routes routes, final Content content) {
        routes.get("/api/app/{client}/watson/{watson_id}/info/", Routes.SIGNED, r -> info(r, content));
        routes.post("/watson/{watson_id}/qa/", Routes.OPEN, r -> question(r, content));
        routes.post("/api/app/{client}/watson/{watson_id}/feedback/", Routes.SIGNED, r -> feedback(r, content));
    }

    private static Map<String, Object> service(Content content, String watsonId) throws IOException {
        return Json.asMap(content.jsonObject("watson/services.json").get(watsonId));
    }

    static Reply info(Request r, Content content) throws IOException {
        Reply missing = Reply.ifQueryMissing(r, "v", "lang", "apikey");
        if (missing != null) {
            return missing;
        }
        String id = r.param("watson_id");
        Map<String, Object> service = service(content, id);
        if (service == null) {
            return Reply.error(404, "no Watson service '" + id + "'");
        }
        String host = r.header("Host") == null ? "localhost:" + StubServer.port() : r.header("Host");
        return Reply.json(200, Json.obj(
                "qaapi_url", "http://" + host + "/watson/" + id + "/qa/",
                "qaapi_username", Json.asText(service.get("username")),
                "qaapi_password", Json.asText(service.get("password")),
                "filters", service.get("filters")));
    }

    static Reply question(Request r, Content content) throws IOException {
        String id = r.param("watson_id");
        Map<String, Object> service = service(content, id);
        if (service == null) {
            return Reply.error(404, "no Watson service '" + id + "'");
        }
        String login = Json.asText(service.get("username")) + ":" + Json.asText(service.get("password"));
        String expected = "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(r.header("Authorization"))) {
            return Reply.error(401, r.header("Authorization") == null ? "no Basic auth" : "wrong Basic auth")
                    .header("WWW-Authenticate", "Basic realm=\"watson\"");
        }
        Map<String, Object> q;
        try {
            q = Json.asMap(r.bodyJson().get("question"));
        } catch (IllegalArgumentException e) {
            return Reply.error(400, "body is not a JSON object: " + e.getMessage());
        }
        String text = q == null ? null : Json.asText(q.get("questionText"));
        if (text == null) {
            return Reply.error(400, "body has no question.questionText");
        }
        Set<String> filters = new LinkedHashSet<String>();
        if (q.get("filters") != null) {
            for (Object f : Json.asList(q.get("filters"))) {
                filters.add(Json.asText(f));
            }
        }

        Set<String> asked = words(text);
        List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
        for (Object o : Json.asList(Json.parse(content.text(Json.asText(service.get("faq")))))) {
            Map<String, Object> faq = Json.asMap(o);
            if (!filters.isEmpty() && Collections.disjoint(filters, tags(faq))) {
                continue;
            }
            Set<String> known = words(Json.asText(faq.get("question")));
            Set<String> common = new LinkedHashSet<String>(known);
            common.retainAll(asked);
            if (common.isEmpty()) {
                continue;
            }
            double confidence = Math.round(200.0 * common.size() / (asked.size() + known.size())) / 100.0;
            String html = Json.asText(faq.get("answer"));
            answers.add(Json.obj("id", faq.get("id"), "text", html.replaceAll("<[^>]*>", ""),
                    "formattedText", html, "confidence", confidence));
        }
        answers.sort((a, b) -> Double.compare((Double) b.get("confidence"), (Double) a.get("confidence")));
        if (answers.isEmpty()) {
            answers.add(Json.obj("id", "no-answer", "text", "${noAnswer}", "formattedText", "${noAnswer}",
                    "confidence", 0.0));
        }
        return Reply.json(200, Json.obj("question", Json.obj("questionText", text, "answers", answers)))
                .note("best: " + answers.get(0).get("id") + " " + answers.get(0).get("confidence"));
    }

    static Reply feedback(Request r, Content content) throws IOException {
        Reply missing = Reply.ifQueryMissing(r, "v", "lang", "store", "platform", "apikey");
        if (missing != null) {
            return missing;
        }
        String id = r.param("watson_id");
        if (service(content, id) == null) {
            return Reply.error(404, "no Watson service '" + id + "'");
        }
        Map<String, Object> body;
        try {
            body = r.bodyJson();
        } catch (IllegalArgumentException e) {
            return Reply.error(400, "body is not a JSON object: " + e.getMessage());
        }
        for (String k : new String[] {"question_id", "question", "answer"}) {
            if (Json.asText(body.get(k)) == null) {
                return Reply.error(400, "body lacks " + k);
            }
        }
        if (!(body.get("answer_is_good") instanceof Boolean)) {
            return Reply.error(400, "body lacks a boolean answer_is_good");
        }
        Map<String, Object> stored = new LinkedHashMap<String, Object>(body);
        stored.put("watson_id", id);
        stored.put("store", r.query("store"));
        stored.put("platform", r.query("platform"));
        FEEDBACK.add(Collections.unmodifiableMap(stored));
        try (OutputStream out = new FileOutputStream(new java.io.File(content.workDir(), "watson-feedback.jsonl"), true)) {
            out.write((Json.write(stored) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return Reply.json(200, Json.obj("status", "ok"))
                .note("feedback on " + body.get("question_id") + ": " + (Boolean.TRUE.equals(body.get("answer_is_good")) ? "good" : "bad"));
    }

    private static Set<String> words(String text) {
        Set<String> out = new LinkedHashSet<String>();
        for (String w : text.toLowerCase(java.util.Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty() && !STOP_WORDS.contains(w)) {
                out.add(w);
            }
        }
        return out;
    }

    private static Set<String> tags(Map<String, Object> faq) {
        Set<String> out = new LinkedHashSet<String>();
        if (faq.get("tags") != null) {
            for (Object t : Json.asList(faq.get("tags"))) {
                out.add(Json.asText(t));
            }
        }
        return out;
    }

    /** Every feedback received, oldest first (with watson_id, store and platform added). */
    public static List<Map<String, Object>> feedback() {
        synchronized (FEEDBACK) {
            return new ArrayList<Map<String, Object>>(FEEDBACK);
        }
    }

    public static void clear() {
        FEEDBACK.clear();
    }
}
