/*
 * Local stand-in, test plumbing: the HTTP hosts other than the REST API. The upload storage
 * (storage.devel.service.example: the S3-style multipart POST of an upload slot, stored in memory
 * and served back; /fb/<file>.png photos for the Facebook stand-in), the web pages
 * (www.devel.service.example: /privacy, /terms, /faq and the Instagram authorisation page that
 * redirects to the host the app's OAuthWebViewClient intercepts), and the GIF service
 * (api.giphy.com /v1/gifs/search over the local set in /localserver/gifs.json with offset/limit
 * paging; media2.giphy.com /media/{id}/100.gif, 200.gif).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the hosts other than the REST API from memory and class path files. Storage parses a
 * multipart POST, passes its fields to the shared backend under LocalServer.LOCK, and serves the
 * stored bytes back by path. The www host answers fixed HTML pages and finishes the Instagram link
 * by redirecting with the token the backend binds to the given state. The GIF part loads gifs.json
 * once, pairs every mood with every file, and pages search results whose widths and heights are
 * read from each GIF's header.
 */
final class Pages {

    static final String REDIRECT_HOST = "redirect.example";

    private Pages() {
    }

    // ---- storage -----------------------------------------------------------------------------

    static void storage(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(method) && path.equals("/")) {
            upload(ex);
            return;
        }
        if (!"GET".equals(method)) {
            LocalServer.send(ex, 405, "text/plain", null);
            return;
        }
        if (path.startsWith("/fb/")) {
            byte[] png = fbPhoto(path.substring(4));
            LocalServer.send(ex, png == null ? 404 : 200, "image/png", png);
            return;
        }
        byte[] data;
        String type;
        synchronized (LocalServer.LOCK) {
            Backend.Upload up = LocalServer.backend.uploadByPath(path.substring(1));
            data = up == null ? null : up.data;
            type = up == null ? null : up.contentType;
        }
        if (data == null) {
            // A missing key is answered here with plain text, while Amazon S3 answers with an XML
            // error document carrying the code NoSuchKey.
            LocalServer.send(ex, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
        } else {
            LocalServer.send(ex, 200, type, data);
        }
    }

    /** A named file from the data folder, or one of them chosen by the name's hash. */
    static byte[] fbPhoto(String name) {
        byte[] png = name.matches("[A-Za-z0-9_.-]+") ? LocalServer.resource("fb/" + name) : null;
        return png != null ? png : LocalServer.resource("fb/fb" + (1 + Math.abs(name.hashCode() % 6)) + ".png");
    }

    /** The S3-style form: key, AWSAccessKeyId, acl, policy, signature, Content-Type, file. */
    private static void upload(HttpExchange ex) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int b = ct == null ? -1 : ct.indexOf("boundary=");
        if (b < 0) {
            LocalServer.send(ex, 400, "text/plain", "multipart expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundary = ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // Parts are accepted in any order and all are kept, unlike Amazon S3's POST upload, which
        // ignores any form field that comes after the file.
        Map<String, byte[]> parts = multipart(LocalServer.body(ex), boundary);
        int status;
        synchronized (LocalServer.LOCK) {
            status = LocalServer.backend.store(str(parts.get("key")), str(parts.get("AWSAccessKeyId")),
                    str(parts.get("policy")), str(parts.get("signature")), str(parts.get("Content-Type")), parts.get("file"));
        }
        LocalServer.send(ex, status, "text/plain", status == 204 ? null : ("upload refused " + status).getBytes(StandardCharsets.UTF_8));
    }

    private static String str(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** Part name to body bytes. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> res = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (m.find()) {
                byte[] value = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                res.put(m.group(1), value);
            }
            pos = next + 2;
        }
        return res;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- web pages ---------------------------------------------------------------------------

    static void www(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = LocalServer.query(ex);
        if (path.equals("/privacy")) {
            page(ex, "Privacy policy", "<p>This local service keeps what you enter in memory only, for as long as it runs.</p>"
                    + "<p>Nothing is sent to anyone else.</p>");
        } else if (path.equals("/terms")) {
            page(ex, "Terms of use", "<p>Be kind to the people you meet.</p><p>Report anyone who is not.</p>");
        } else if (path.equals("/faq")) {
            page(ex, "Help", "<h2>How do I get more profiles?</h2><p>Invite friends or rate the app.</p>"
                    + "<h2>What is a wink?</h2><p>A date request with a short message.</p>");
        } else if (path.equals("/instagram/oauth")) {
            String state = q.get("state");
            page(ex, "Link Instagram", "<p>Allow the app to show your photos?</p>"
                    + "<p><a id=\"allow\" href=\"/instagram/authorize?state=" + state + "\">Allow</a></p>"
                    + "<p><a id=\"deny\" href=\"http://" + REDIRECT_HOST + "/?error=access_denied\">Deny</a></p>");
        } else if (path.equals("/instagram/authorize")) {
            String token;
            synchronized (LocalServer.LOCK) {
                token = LocalServer.backend.bindInstagram(q.get("state"));
            }
            if (token == null) {
                page(ex, "Link Instagram", "<p>This link has expired.</p>");
            } else {
                ex.getResponseHeaders().set("Location", "http://" + REDIRECT_HOST + "/?access_token=" + token);
                LocalServer.send(ex, 302, "text/plain", null);
            }
        } else {
            LocalServer.send(ex, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        LocalServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- GIF service -------------------------------------------------------------------------

    static final class Gif {
        String id, file, title;
        List<String> tags = new ArrayList<>();
    }

    private static List<Gif> gifs;

    static synchronized List<Gif> gifs() {
        if (gifs == null) {
            List<Gif> res = new ArrayList<>();
            JsonObject o = JsonParser.parseString(new String(LocalServer.resource("gifs.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement m : o.getAsJsonArray("moods")) {
                for (JsonElement f : o.getAsJsonArray("files")) {
                    JsonObject fo = f.getAsJsonObject();
                    Gif g = new Gif();
                    g.file = fo.get("file").getAsString();
                    g.id = m.getAsString() + g.file.substring(1);
                    g.title = m.getAsString() + " " + fo.get("color").getAsString() + " " + fo.get("shape").getAsString();
                    g.tags.add(m.getAsString());
                    g.tags.add(fo.get("color").getAsString());
                    g.tags.add(fo.get("shape").getAsString());
                    res.add(g);
                }
            }
            gifs = res;
        }
        return gifs;
    }

    static Gif gif(String id) {
        for (Gif g : gifs()) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** GET /v1/gifs/search?q=&offset=&limit= ; an empty query (or "trending") matches all. */
    static void giphySearch(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/v1/gifs/search")) {
            LocalServer.json(ex, 404, error(404, "Not Found"));
            return;
        }
        // No api_key parameter is read, so a request without one succeeds here, while the Giphy
        // API rejects it.
        Map<String, String> q = LocalServer.query(ex);
        String query = q.containsKey("q") ? q.get("q").trim().toLowerCase(Locale.ROOT) : "";
        int offset = parse(q.get("offset"), 0), limit = Math.min(parse(q.get("limit"), 25), 50);
        if (offset < 0 || limit <= 0) {
            LocalServer.json(ex, 400, error(400, "Bad Request"));
            return;
        }
        List<Gif> found = new ArrayList<>();
        for (Gif g : gifs()) {
            if (query.isEmpty() || query.equals("trending") || matches(g, query)) {
                found.add(g);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            Gif g = found.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("type", "gif");
            o.addProperty("id", g.id);
            o.addProperty("title", g.title);
            JsonObject images = new JsonObject();
            images.add("fixed_height_small", image(g, 100));
            images.add("original", image(g, 200));
            o.add("images", images);
            data.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("data", data);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", found.size());
        pagination.addProperty("count", data.size());
        pagination.addProperty("offset", offset);
        res.add("pagination", pagination);
        JsonObject meta = new JsonObject();
        meta.addProperty("status", 200);
        meta.addProperty("msg", "OK");
        res.add("meta", meta);
        LocalServer.json(ex, 200, res);
    }

    private static boolean matches(Gif g, String query) {
        for (String word : query.split("\\s+")) {
            boolean hit = g.title.contains(word);
            for (String t : g.tags) {
                hit |= t.startsWith(word);
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject image(Gif g, int height) {
        byte[] data = LocalServer.resource("gifs/" + g.file + "_" + height + ".gif");
        JsonObject o = new JsonObject();
        o.addProperty("url", "http://" + LocalServer.GIPHY_MEDIA_HOST + "/media/" + g.id + "/" + height + ".gif");
        // GIF header: logical screen width and height, little-endian, at bytes 6..9.
        o.addProperty("width", String.valueOf((data[6] & 0xff) | (data[7] & 0xff) << 8));
        o.addProperty("height", String.valueOf((data[8] & 0xff) | (data[9] & 0xff) << 8));
        o.addProperty("size", String.valueOf(data.length));
        return o;
    }

    private static JsonObject error(int status, String msg) {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        return o;
    }

    private static int parse(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** GET /media/{id}/100.gif, 200.gif (giphy.gif: the 200 one). */
    static void giphyMedia(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        Gif g = p.length == 4 && p[1].equals("media") ? gif(p[2]) : null;
        String size = p.length == 4 ? p[3] : "";
        byte[] data = g == null ? null : size.equals("100.gif") ? LocalServer.resource("gifs/" + g.file + "_100.gif")
                : size.equals("200.gif") || size.equals("giphy.gif") ? LocalServer.resource("gifs/" + g.file + "_200.gif") : null;
        if (data == null) {
            LocalServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            ex.getResponseHeaders().set("Cache-Control", "public, max-age=86400");
            LocalServer.send(ex, 200, "image/gif", data);
        }
    }
}
