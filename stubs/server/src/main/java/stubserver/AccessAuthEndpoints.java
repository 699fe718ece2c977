// Stand-in for the outside servers the app calls (CMS, media, directory, analytics...): part of
// the local test server in stubs/server, never shipped with the app.
package stubserver;

import java.util.Map;

/**
 * Member login for buttons with registration_required:
 * {@code POST /api/app/<client_id>/accessauth/<accessauth_id>/?apikey=<key>}, signed with the
 * bodyhash, body {@code {"username":..,"password":..}}. Checks content/users.json
 * ({@code {"accessauth":[{"accessauth_id":12,"users":[{"username","password","display_one","display_two"}]}]}})
 * and answers {@code {"status":"ok","member":true,"display_one":..,"display_two":..}} for a right
 * password, {@code {"status":"ok","member":false}} otherwise. An unknown accessauth_id gives 404.
 */
final class AccessAuthEndpoints {

    private AccessAuthEndpoints() {
    }

    static void register(Routes routes, final Content content) {
        routes.post("/api/app/{client}/accessauth/{accessauth_id}/", Routes.SIGNED, r -> login(r, content));
    }

    static Reply login(Request r, Content c) throws Exception {
        Map<String, Object> body;
        try {
            body = r.bodyJson();
        } catch (IllegalArgumentException e) {
            return Reply.error(400, "body is not a JSON object: " + e.getMessage());
        }
        String username = Json.asText(body.get("username"));
        String password = Json.asText(body.get("password"));
        if (username == null || password == null) {
            return Reply.error(400, "body needs \"username\" and \"password\"");
        }
        String setId = r.param("accessauth_id");
        for (Object o : Json.asList(c.jsonObject("users.json").get("accessauth"))) {
            Map<String, Object> set = Json.asMap(o);
            if (set == null || !setId.equals(Json.asText(set.get("accessauth_id")))) {
                continue;
            }
            for (Object u : Json.asList(set.get("users"))) {
                Map<String, Object> user = Json.asMap(u);
                if (user != null && username.equals(Json.asText(user.get("username")))) {
                    if (password.equals(Json.asText(user.get("password")))) {
                        return Reply.json(200, Json.obj("status", "ok", "member", true,
                                "display_one", Json.asText(user.get("display_one")),
                                "display_two", Json.asText(user.get("display_two"))))
                                .note("user '" + username + "' logged in");
                    }
                    return Reply.json(200, Json.obj("status", "ok", "member", false))
                            .note("wrong password for '" + username + "'");
                }
            }
            return Reply.json(200, Json.obj("status", "ok", "member", false)).note("unknown user '" + username + "'");
        }
        return Reply.error(404, "no accessauth_id " + setId + " in content/users.json");
    }
}
