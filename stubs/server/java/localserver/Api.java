/*
 * Local stand-in for the app's REST backend (http://api.devel.service.example/v3.1), test
 * plumbing: routes the 22 endpoints the app calls to Backend, checks "Authorization: Token" on
 * each of them (401 {"detail"} on a bad one; 403 {"detail":"user_banned"} for a banned user), and
 * serves the user, chat and group image URLs the app builds under the API host.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class Api {

    /** A status and an optional JSON body. */
    static final class Res {
        final int status;
        final JsonElement body;

        Res(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    static Res detail(int status, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        return new Res(status, o);
    }

    private Api() {
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (!path.startsWith("/v3.1/")) {
            LocalServer.json(ex, 404, detail(404, "not_found").body);
            return;
        }
        path = path.substring(5);
        if ("GET".equals(method) && image(ex, path)) {
            return;
        }
        JsonObject body = "GET".equals(method) || "DELETE".equals(method) ? new JsonObject() : LocalServer.jsonBody(ex);
        Map<String, String> q = LocalServer.query(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Token ") ? auth.substring(6).trim() : null;
        Res res;
        synchronized (LocalServer.LOCK) {
            try {
                res = route(method, path, body, q, token);
            } catch (RuntimeException e) {
                // A value of the wrong kind (a non-number cursor, a string where a list goes, ...).
                res = detail(400, String.valueOf(e.getMessage()));
            }
        }
        LocalServer.json(ex, res.status, res.body);
    }

    private static Res route(String m, String path, JsonObject body, Map<String, String> q, String token) {
        Backend b = LocalServer.backend;
        if (m.equals("POST") && path.equals("/users")) {
            return b.login(body);
        }
        Backend.U u = b.byToken(token);
        if (u == null) {
            return detail(401, "invalid_token");
        }
        if (u.banned) {
            return detail(403, "user_banned");
        }
        String[] p = path.split("/");
        // p[0] is "" since the path starts with "/".
        if (p.length >= 3 && p[1].equals("users") && p[2].startsWith("user-")) {
            String id = p[2].substring(5);
            Backend.U target = id.equals("me") ? u : b.users.get(id);
            if (p.length == 3) {
                if (id.equals("me") && m.equals("PATCH")) {
                    return b.patch(u, body);
                }
                if (id.equals("me") && m.equals("DELETE")) {
                    b.delete(u, q);
                    return new Res(204, null);
                }
                if (m.equals("GET")) {
                    return target == null || target.deleted ? detail(404, "not_found") : new Res(200, b.profileJson(target, u));
                }
            } else if (p.length == 4 && m.equals("POST") && p[3].equals("rate")) {
                return b.rate(u, target, String.valueOf(Backend.s(body, "rate")), Backend.s(body, "text"));
            } else if (p.length == 4 && m.equals("POST") && p[3].equals("report")) {
                if (target == null || target == u) {
                    return detail(404, "not_found");
                }
                body.addProperty("profile", target.id);
                b.record("report", u, body);
                return new Res(201, new JsonObject());
            } else if (id.equals("me") && p.length == 4 && m.equals("POST") && p[3].equals("reward")) {
                return b.reward(u, body);
            } else if (id.equals("me") && p.length == 4 && m.equals("POST") && p[3].equals("medias")) {
                return b.addMedia(u, body);
            } else if (id.equals("me") && p.length == 5 && m.equals("POST") && p[3].equals("medias") && p[4].equals("reorder")) {
                return b.moveMedia(u, body);
            } else if (id.equals("me") && p.length == 5 && m.equals("DELETE") && p[3].equals("medias") && p[4].startsWith("media-")) {
                return b.deleteMedia(u, p[4].substring(6));
            }
        } else if (m.equals("GET") && path.equals("/users/suggest")) {
            return new Res(200, b.suggest(u));
        } else if (m.equals("GET") && path.equals("/users/collection")) {
            return new Res(200, b.collection(u, q.get("rate"), q.get("cursor")));
        } else if (m.equals("GET") && path.equals("/users/datereq")) {
            String filter = q.get("filter");
            if (!"given".equals(filter) && !"received".equals(filter)) {
                return detail(400, "filter");
            }
            return new Res(200, b.winks(u, filter, q.get("cursor")));
        } else if (m.equals("POST") && path.equals("/users/logout")) {
            b.record("logout", u, new JsonObject());
            b.logout(token);
            return new Res(204, null);
        } else if (m.equals("POST") && path.equals("/invitations")) {
            return new Res(201, b.invitation(u, body));
        } else if (m.equals("POST") && path.equals("/feedback")) {
            String action = Backend.s(body, "action");
            if (!"feedback".equals(action) && !"rateapp".equals(action)) {
                return detail(400, "action");
            }
            b.record("feedback", u, body);
            return new Res(201, body);
        } else if (m.equals("GET") && p.length == 4 && path.startsWith("/track/push/")) {
            JsonObject o = new JsonObject();
            o.addProperty("track", p[3]);
            b.record("track_push", u, o);
            return new Res(200, new JsonObject());
        } else if (m.equals("GET") && path.equals("/instagram/oauth_url")) {
            JsonObject o = new JsonObject();
            o.addProperty("url", b.instagramUrl(u));
            return new Res(200, o);
        } else if (m.equals("POST") && path.equals("/instagram/unbind")) {
            b.unbindInstagram(u);
            return new Res(200, b.userJson(u));
        } else if (m.equals("GET") && path.equals("/medias/upload")) {
            String type = q.get("upload_type");
            if (q.get("content_type") == null || !("profile".equals(type) || "chat".equals(type)
                    || "secure_chat".equals(type) || "voice_message".equals(type))) {
                return detail(400, "upload_type");
            }
            return new Res(200, b.uploadSlot(u, q));
        } else if (m.equals("POST") && path.equals("/sync_contacts")) {
            return new Res(200, b.friends(u, body));
        }
        return detail(404, "not_found");
    }

    /** The image URLs under the API host: user thumbnails and group images (no token needed). */
    private static boolean image(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        byte[] data = null;
        String type = "image/png";
        boolean matched = false;
        synchronized (LocalServer.LOCK) {
            if (p.length == 4 && p[1].equals("users") && p[2].startsWith("user-") && p[3].equals("thumbnail")) {
                matched = true;
                data = LocalServer.backend.userThumbnail(p[2].substring(5));
            } else if ((p.length == 4 && p[1].equals("chats") && p[2].startsWith("chat-") && p[3].equals("thumbnail"))
                    || (p.length == 3 && p[1].equals("medias") && p[2].startsWith("chat-"))) {
                matched = true;
                ChatServer.Chat c = LocalServer.chat.chats.get(p[2].substring(5));
                Backend.Upload up = c == null || c.uploadId == null ? null : LocalServer.backend.uploads.get(c.uploadId);
                data = up == null ? null : up.data;
                type = up == null ? type : up.contentType;
            }
        }
        if (!matched) {
            return false;
        }
        if (data == null) {
            LocalServer.json(ex, 404, detail(404, "not_found").body);
        } else {
            ex.getResponseHeaders().set("Cache-Control", "private, max-age=3600");
            LocalServer.send(ex, 200, type, data);
        }
        return true;
    }
}
