/*
 * Local stand-in for the app's backend, test plumbing: the state and rules behind the REST API,
 * all in memory. Seeded from /localserver/seed.json (users with photos, rates) and the Facebook
 * stand-in's accounts (/facebook/graph.json: a login token is checked against them, and their
 * friends are app users). Users, tokens, rates, matches, quotas, upload slots and stored files,
 * Instagram links and recorded requests (feedback, reports, invitations, ...) live here; JSON is
 * written with the keys the app's models read. Every method runs under LocalServer.LOCK.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds the whole app state in maps and lists filled from seed resources when the object is built;
 * handlers resolve the caller through byToken, change that caller's U record and answer with JSON
 * built by profileJson or userJson. Rates are only ever appended, and the newest rate for each
 * from-to pair decides matches, suggestions, collections and date-request lists. winkInfo and
 * suggestInfo restart a user's quota window once it has expired, so reading them can also change
 * state. Photos flow from newUpload (a slot with a policy and signature) through store (the bytes)
 * and addMedia (a photo) to image, which serves the bytes back by URL path.
 */
final class Backend {

    static final String ACCESS_KEY = "LOCALSTORAGEKEY";
    private static final String SECRET = "local-storage-secret";
    static final long MAX_UPLOAD = 10L * 1024 * 1024;
    static final int MIN_PHOTOS = 2, INVISIBLE_COOLDOWN = 3600;

    static final class M {
        String id, url, thumbnail;

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("type", 0);
            o.addProperty("url", url);
            o.addProperty("thumbnail", thumbnail);
            return o;
        }
    }

    static final class U {
        String id, fbId, firstName, lastName, gender, birthday, description, jobTitle, education, pushToken;
        String instagramId, units = "metric", suggestGender = "both";
        List<String> hashtags = new ArrayList<>();
        List<M> photos = new ArrayList<>();
        List<M> instagram = new ArrayList<>();
        Set<String> fbFriends = new HashSet<>();
        Set<String> knownFriends = new HashSet<>();
        boolean isDating = true, ageLocked, banned, deleted, rateAppRewarded;
        boolean pushMatch = true, pushMessage = true, pushNewFriend = true, pushDateRequest = true, showMutual = true;
        double lat = -1, lon = -1;
        int seedDistance = 10, distMax = 100, ageMin = 18, ageMax = 60;
        long invisibleAllowedAt, suggestWindow, dateWindow;
        int suggestUsed, dateUsed;

        String name() {
            return lastName == null ? firstName : firstName + " " + lastName;
        }
    }

    static final class Rate {
        final String from, to, rate, text;
        final long at;

        Rate(String from, String to, String rate, String text, long at) {
            this.from = from;
            this.to = to;
            this.rate = rate;
            this.text = text;
            this.at = at;
        }

        boolean likes() {
            return rate.equals("flirt") || rate.equals("date_request");
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("from", from);
            o.addProperty("to", to);
            o.addProperty("rate", rate);
            o.addProperty("text", text);
            o.addProperty("at", at);
            return o;
        }
    }

    static final class Upload {
        String id, owner, path, contentType, fileName, uploadType, policy, signature;
        byte[] data;

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("owner", owner);
            o.addProperty("path", path);
            o.addProperty("content_type", contentType);
            o.addProperty("upload_type", uploadType);
            o.addProperty("stored", data != null);
            o.addProperty("size", data == null ? 0 : data.length);
            return o;
        }
    }

    final Map<String, U> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();
    final List<Rate> rates = new ArrayList<>();
    final List<JsonObject> records = new ArrayList<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, String> instagramStates = new LinkedHashMap<>();
    private final List<JsonObject> fbAccounts = new ArrayList<>();
    private final List<String[]> pendingRates = new ArrayList<>();
    int suggestLimit = 50, dateRequestLimit = 3, window = 12 * 3600, page = 5;
    String minVersion;
    private int userSeq = 3000, mediaSeq, uploadSeq;

    Backend() {
        byte[] graph = LocalServer.resource("/facebook/graph.json");
        if (graph != null) {
            for (JsonElement e : JsonParser.parseString(new String(graph, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("accounts")) {
                fbAccounts.add(e.getAsJsonObject());
            }
        }
        JsonObject seed = JsonParser.parseString(new String(LocalServer.resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            U u = new U();
            u.id = o.get("id").getAsString();
            u.fbId = s(o, "fb_id");
            u.firstName = s(o, "first_name");
            u.lastName = s(o, "last_name");
            u.gender = s(o, "gender");
            u.birthday = s(o, "birthday");
            JsonObject fb = u.fbId == null ? null : fbAccount(u.fbId, null);
            if (fb != null) {
                fromFacebook(u, fb);
            }
            u.description = s(o, "description");
            u.jobTitle = s(o, "job_title");
            u.education = s(o, "education");
            u.seedDistance = o.get("distance").getAsInt();
            u.suggestGender = s(o, "suggest_gender") != null ? s(o, "suggest_gender") : "both";
            for (JsonElement h : o.getAsJsonArray("hashtags")) {
                u.hashtags.add(h.getAsString());
            }
            for (JsonElement p : o.getAsJsonArray("photos")) {
                String name = p.getAsString();
                Upload up = newUpload(u.id, "image/png", name + ".png", "profile");
                up.path = "seed/" + name + ".png";
                up.data = LocalServer.resource("photos/" + name + ".png");
                u.photos.add(media(up));
            }
            users.put(u.id, u);
        }
        // Rates on a Facebook id ("fb:<id>") wait until that account signs in.
        for (JsonElement e : seed.getAsJsonArray("rates")) {
            JsonObject o = e.getAsJsonObject();
            pendingRates.add(new String[]{s(o, "from"), s(o, "to"), s(o, "rate"), s(o, "text"), s(o, "hours_ago")});
        }
        applyPendingRates();
    }

    /** Real epoch seconds: java.time, since a Robolectric sandbox fakes System.currentTimeMillis. */
    static long now() {
        return Instant.now().getEpochSecond();
    }

    static String s(JsonObject o, String key) {
        return ChatServer.str(o, key);
    }

    /** A Facebook account by id, or by token when id is null. */
    JsonObject fbAccount(String id, String token) {
        for (JsonObject a : fbAccounts) {
            if (id != null ? id.equals(s(a, "id")) : token != null && token.equals(s(a, "token"))) {
                return a;
            }
        }
        return null;
    }

    private void fromFacebook(U u, JsonObject fb) {
        u.fbId = s(fb, "id");
        if (s(fb, "first_name") != null) {
            u.firstName = s(fb, "first_name");
            u.lastName = s(fb, "last_name");
        }
        if (s(fb, "gender") != null) {
            u.gender = s(fb, "gender");
        }
        String bd = s(fb, "birthday");
        if (bd != null && bd.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
            String[] p = bd.split("/");
            u.birthday = Integer.parseInt(p[2]) + "-" + Integer.parseInt(p[0]) + "-" + Integer.parseInt(p[1]);
        }
        if (fb.has("friends")) {
            for (JsonElement f : fb.getAsJsonArray("friends")) {
                u.fbFriends.add(f.getAsString());
            }
        }
    }

    private void applyPendingRates() {
        for (java.util.Iterator<String[]> it = pendingRates.iterator(); it.hasNext(); ) {
            String[] r = it.next();
            U from = resolve(r[0]), to = resolve(r[1]);
            if (from != null && to != null) {
                rates.add(new Rate(from.id, to.id, r[2], r[3], now() - 3600 * (r[4] == null ? 0 : Long.parseLong(r[4]))));
                it.remove();
            }
        }
    }

    private U resolve(String ref) {
        return ref.startsWith("fb:") ? byFb(ref.substring(3)) : users.get(ref);
    }

    U byFb(String fbId) {
        for (U u : users.values()) {
            if (fbId.equals(u.fbId) && !u.deleted) {
                return u;
            }
        }
        return null;
    }

    boolean exists(String id) {
        U u = users.get(id);
        return u != null && !u.deleted;
    }

    String firstName(String id) {
        U u = users.get(id);
        return u == null ? "" : u.firstName;
    }

    String photoEtag(String id) {
        U u = users.get(id);
        return u == null || u.photos.isEmpty() ? "noimage" : u.photos.get(0).id;
    }

    // ---- sessions ----------------------------------------------------------------------------

    String issueToken(U u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    List<String> tokensOf(U u) {
        List<String> res = new ArrayList<>();
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(u.id)) {
                res.add(e.getKey());
            }
        }
        return res;
    }

    U byToken(String token) {
        U u = token == null ? null : users.get(tokens.get(token));
        return u == null || u.deleted ? null : u;
    }

    void logout(String token) {
        tokens.remove(token);
    }

    /**
     * POST /users: status and body. A known Facebook token signs in (200) or creates the account
     * (201); an unknown one is refused with 401.
     */
    Api.Res login(JsonObject body) {
        record("login", null, body);
        JsonObject fb = fbAccount(null, s(body, "fb_access_token"));
        if (fb == null) {
            return Api.detail(401, "invalid_fb_token");
        }
        if (minVersion != null && olderThan(s(body, "app_version"), minVersion)) {
            return Api.detail(403, "invalid_version");
        }
        U u = byFb(s(fb, "id"));
        int status = 200;
        if (u == null) {
            u = new U();
            u.id = String.valueOf(++userSeq);
            fromFacebook(u, fb);
            if (age(u) >= 0 && age(u) < 18) {
                return Api.detail(403, "age_restricted");
            }
            u.suggestGender = "male".equals(u.gender) ? "female" : "female".equals(u.gender) ? "male" : "both";
            M m = new M();
            m.id = "m" + (++mediaSeq);
            // The first photo of the first Facebook album, as a sign-up would import it.
            JsonArray albums = fb.has("albums") ? fb.getAsJsonArray("albums") : new JsonArray();
            m.url = albums.size() > 0 && albums.get(0).getAsJsonObject().getAsJsonArray("photos").size() > 0
                    ? albums.get(0).getAsJsonObject().getAsJsonArray("photos").get(0).getAsString()
                    : LocalServer.STORAGE_BASE + "/fb/profile_" + u.fbId + ".png";
            m.thumbnail = m.url;
            u.photos.add(m);
            users.put(u.id, u);
            applyPendingRates();
            status = 201;
        }
        if (u.banned) {
            return Api.detail(403, "user_banned");
        }
        applyFields(u, body);
        JsonObject res = userJson(u);
        res.addProperty("auth_token", issueToken(u));
        return new Api.Res(status, res);
    }

    private static boolean olderThan(String version, String min) {
        if (version == null) {
            return true;
        }
        String[] a = version.split("[^0-9]+"), b = min.split("[^0-9]+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    /** PATCH /users/user-me. */
    Api.Res patch(U u, JsonObject body) {
        if (body.has("birthday") && !body.get("birthday").getAsString().equals(u.birthday)) {
            if (u.ageLocked) {
                return Api.detail(400, "age_locked");
            }
            String old = u.birthday;
            u.birthday = body.get("birthday").getAsString();
            int age = age(u);
            if (age < 0) {
                u.birthday = old;
                return Api.detail(400, "birthday");
            }
            if (age < 18) {
                u.birthday = old;
                return Api.detail(403, "age_restricted");
            }
            u.ageLocked = true;
        }
        if (body.has("is_dating")) {
            boolean dating = body.get("is_dating").getAsBoolean();
            if (!dating && u.isDating && now() < u.invisibleAllowedAt) {
                return Api.detail(400, "invisible_not_allowed_yet");
            }
            if (dating && !u.isDating) {
                u.invisibleAllowedAt = now() + INVISIBLE_COOLDOWN;
            }
            u.isDating = dating;
        }
        applyFields(u, body);
        if (u.ageMin > u.ageMax || u.distMax <= 0) {
            return Api.detail(400, "suggest_range");
        }
        return new Api.Res(200, userJson(u));
    }

    private static void applyFields(U u, JsonObject b) {
        if (b.has("lat") && b.has("lon")) {
            u.lat = b.get("lat").getAsDouble();
            u.lon = b.get("lon").getAsDouble();
        }
        if (b.has("hashtags")) {
            u.hashtags.clear();
            for (JsonElement e : b.getAsJsonArray("hashtags")) {
                u.hashtags.add(e.getAsString());
            }
        }
        u.description = b.has("description") ? s(b, "description") : u.description;
        u.jobTitle = b.has("job_title") ? s(b, "job_title") : u.jobTitle;
        u.education = b.has("education") ? s(b, "education") : u.education;
        u.units = b.has("units") ? s(b, "units") : u.units;
        u.pushToken = b.has("push_token") ? s(b, "push_token") : u.pushToken;
        u.suggestGender = b.has("suggest_gender") ? s(b, "suggest_gender") : u.suggestGender;
        u.distMax = b.has("suggest_distance_max") ? b.get("suggest_distance_max").getAsInt() : u.distMax;
        u.ageMin = b.has("suggest_age_min") ? b.get("suggest_age_min").getAsInt() : u.ageMin;
        u.ageMax = b.has("suggest_age_max") ? b.get("suggest_age_max").getAsInt() : u.ageMax;
        u.pushMatch = b.has("push_match") ? b.get("push_match").getAsBoolean() : u.pushMatch;
        u.pushMessage = b.has("push_message") ? b.get("push_message").getAsBoolean() : u.pushMessage;
        u.pushNewFriend = b.has("push_newfriend") ? b.get("push_newfriend").getAsBoolean() : u.pushNewFriend;
        u.pushDateRequest = b.has("push_daterequest") ? b.get("push_daterequest").getAsBoolean() : u.pushDateRequest;
        u.showMutual = b.has("show_mutual_friends") ? b.get("show_mutual_friends").getAsBoolean() : u.showMutual;
    }

    /** Age in years from a "year-month-day" birthday (real date); -1 when unknown. */
    static int age(U u) {
        if (u.birthday == null || !u.birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return -1;
        }
        String[] p = u.birthday.split("-");
        try {
            return Period.between(LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])), LocalDate.now()).getYears();
        } catch (java.time.DateTimeException e) {
            return -1;
        }
    }

    void delete(U u, Map<String, String> query) {
        JsonObject o = new JsonObject();
        o.addProperty("reason", query.get("reason"));
        o.addProperty("message", query.get("message"));
        record("delete", u, o);
        u.deleted = true;
        tokens.values().removeIf(id -> id.equals(u.id));
        LocalServer.chat.userDeleted(u.id);
    }

    // ---- JSON --------------------------------------------------------------------------------

    String thumbnailUrl(U u) {
        return LocalServer.API_BASE + "/users/user-" + u.id + "/thumbnail?etag=" + photoEtag(u.id);
    }

    JsonObject profileJson(U p, U viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", p.id);
        o.addProperty("first_name", p.firstName);
        o.addProperty("age", Math.max(age(p), 0));
        o.addProperty("gender", p.gender);
        o.addProperty("description", p.description);
        o.addProperty("job_title", p.jobTitle);
        o.addProperty("education", p.education);
        JsonArray tags = new JsonArray();
        for (String h : p.hashtags) {
            tags.add(h);
        }
        o.add("hashtags", tags);
        o.addProperty("thumbnail", thumbnailUrl(p));
        o.add("photos", medias(p.photos));
        if (p.instagramId != null) {
            o.addProperty("instagram_id", p.instagramId);
            o.add("instagram_medias", medias(p.instagram));
        }
        o.addProperty("distance", distance(viewer, p));
        JsonArray mutual = new JsonArray();
        if (viewer != p) {
            for (String fb : p.fbFriends) {
                U f = byFb(fb);
                if (viewer.fbFriends.contains(fb) && f != null) {
                    JsonObject mf = new JsonObject();
                    mf.addProperty("name", f.firstName);
                    mf.addProperty("picture", thumbnailUrl(f));
                    mutual.add(mf);
                }
            }
        }
        o.add("mutual_friends", mutual);
        Rate r = latest(viewer.id, p.id);
        if (r != null) {
            o.addProperty("rate", r.rate);
        }
        o.addProperty("shareable", viewer != p);
        o.addProperty("can_receive_datereq", viewer != p && p.isDating && (r == null || !r.rate.equals("date_request")));
        return o;
    }

    private static JsonArray medias(List<M> list) {
        JsonArray a = new JsonArray();
        for (M m : list) {
            a.add(m.toJson());
        }
        return a;
    }

    JsonObject userJson(U u) {
        JsonObject o = profileJson(u, u);
        o.remove("distance");
        o.addProperty("push_token", u.pushToken);
        o.addProperty("is_dating", u.isDating);
        o.addProperty("lat", u.lat);
        o.addProperty("lon", u.lon);
        o.addProperty("birthday", u.birthday);
        o.addProperty("age_locked", u.ageLocked);
        o.addProperty("units", u.units);
        o.addProperty("suggest_gender", u.suggestGender);
        o.addProperty("suggest_distance_max", u.distMax);
        o.addProperty("suggest_age_min", u.ageMin);
        o.addProperty("suggest_age_max", u.ageMax);
        o.addProperty("push_match", u.pushMatch);
        o.addProperty("push_message", u.pushMessage);
        o.addProperty("push_newfriend", u.pushNewFriend);
        o.addProperty("push_daterequest", u.pushDateRequest);
        o.addProperty("show_mutual_friends", u.showMutual);
        o.add("datereq_info", winkInfo(u));
        o.addProperty("min_photos", MIN_PHOTOS);
        o.addProperty("invisible_allowed_at", u.invisibleAllowedAt);
        return o;
    }

    /** Kilometres: from both locations when known, else the seeded distance. */
    static int distance(U a, U b) {
        if (a == b) {
            return 0;
        }
        if (a.lat != -1 && a.lon != -1 && b.lat != -1 && b.lon != -1) {
            double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
            return (int) Math.round(6371 * 2 * Math.asin(Math.sqrt(h)));
        }
        return b.seedDistance;
    }

    private JsonArray rewardActions(U u) {
        JsonArray a = new JsonArray();
        a.add("invite");
        if (!u.rateAppRewarded) {
            a.add("rate_app");
        }
        return a;
    }

    JsonObject winkInfo(U u) {
        if (now() - u.dateWindow >= window) {
            u.dateWindow = now();
            u.dateUsed = 0;
        }
        int available = Math.max(0, dateRequestLimit - u.dateUsed);
        JsonObject o = new JsonObject();
        o.addProperty("available", available);
        long last = 0;
        for (Rate r : rates) {
            if (r.to.equals(u.id) && r.rate.equals("date_request")) {
                last = Math.max(last, r.at);
            }
        }
        o.addProperty("last", last);
        o.addProperty("wait", available > 0 ? 0 : Math.max(1, window - (now() - u.dateWindow)));
        o.add("reward_actions", rewardActions(u));
        return o;
    }

    JsonObject suggestInfo(U u) {
        if (now() - u.suggestWindow >= window) {
            u.suggestWindow = now();
            u.suggestUsed = 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("wait", u.suggestUsed < suggestLimit ? 0 : Math.max(1, window - (now() - u.suggestWindow)));
        o.add("reward_actions", rewardActions(u));
        return o;
    }

    // ---- discovery and rates -----------------------------------------------------------------

    Rate latest(String from, String to) {
        Rate res = null;
        for (Rate r : rates) {
            if (r.from.equals(from) && r.to.equals(to)) {
                res = r;
            }
        }
        return res;
    }

    /** Profiles the user has not rated or reported, within their gender, age and distance wishes. */
    JsonObject suggest(U u) {
        JsonObject info = suggestInfo(u);
        JsonArray results = new JsonArray();
        if (u.isDating && info.get("wait").getAsInt() == 0) {
            Set<String> reported = new HashSet<>();
            for (JsonObject r : records) {
                if (r.get("kind").getAsString().equals("report") && u.id.equals(s(r, "user"))) {
                    reported.add(s(r, "profile"));
                }
            }
            for (U p : users.values()) {
                int age = age(p);
                boolean genderOk = "both".equals(u.suggestGender) || u.suggestGender == null || u.suggestGender.equals(p.gender);
                if (p != u && !p.deleted && p.isDating && latest(u.id, p.id) == null && !reported.contains(p.id) && genderOk
                        && age >= u.ageMin && age <= u.ageMax && distance(u, p) <= u.distMax && results.size() < 10) {
                    results.add(profileJson(p, u));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.add("suggest_info", info);
        return o;
    }

    /** Records a rate; a like both ways is a match with a date chat (owned by this rater). */
    Api.Res rate(U u, U p, String rate, String text) {
        if (p == null || p.deleted || p == u) {
            return Api.detail(404, "not_found");
        }
        if (!rate.equals("flirt") && !rate.equals("pass") && !rate.equals("date_request")) {
            return Api.detail(400, "rate");
        }
        JsonObject info = winkInfo(u);
        if (rate.equals("date_request")) {
            if (info.get("available").getAsInt() <= 0) {
                return Api.detail(429, "date_request_exhausted");
            }
            u.dateUsed++;
        } else {
            suggestInfo(u);
            u.suggestUsed++;
        }
        Rate r = new Rate(u.id, p.id, rate, text, now());
        rates.add(r);
        JsonObject o = new JsonObject();
        Rate back = latest(p.id, u.id);
        boolean match = r.likes() && back != null && back.likes();
        o.addProperty("match", match);
        if (match && LocalServer.chat != null) {
            o.addProperty("chat", LocalServer.chat.dateChat(u.id, p.id).cid);
        }
        o.add("datereq_info", winkInfo(u));
        return new Api.Res(200, o);
    }

    /** Latest rate per rated user, newest first; "flirt" also lists date requests. */
    JsonObject collection(U u, String filter, String cursor) {
        List<Rate> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int i = rates.size() - 1; i >= 0; i--) {
            Rate r = rates.get(i);
            if (r.from.equals(u.id) && seen.add(r.to) && exists(r.to)
                    && (filter == null || r.rate.equals(filter) || (filter.equals("flirt") && r.rate.equals("date_request")))) {
                list.add(r);
            }
        }
        int from = cursor == null ? 0 : Integer.parseInt(cursor);
        JsonArray results = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + page); i++) {
            U p = users.get(list.get(i).to);
            JsonObject o = new JsonObject();
            o.addProperty("first_name", p.firstName);
            o.addProperty("user_id", p.id);
            o.addProperty("age", Math.max(age(p), 0));
            o.addProperty("thumbnail", thumbnailUrl(p));
            o.addProperty("rate", list.get(i).rate);
            if (LocalServer.chat != null && LocalServer.chat.isOnline(p.id)) {
                o.addProperty("status", "online");
            }
            results.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("cursor", from + page < list.size() ? String.valueOf(from + page) : null);
        return o;
    }

    /** Date requests given, or received and not yet answered, newest first. */
    JsonObject winks(U u, String filter, String cursor) {
        boolean given = "given".equals(filter);
        List<Rate> list = new ArrayList<>();
        long last = 0;
        for (int i = rates.size() - 1; i >= 0; i--) {
            Rate r = rates.get(i);
            if (!r.rate.equals("date_request") || r != latest(r.from, r.to)) {
                continue;
            }
            if (given ? r.from.equals(u.id) && exists(r.to)
                    : r.to.equals(u.id) && exists(r.from) && (latest(u.id, r.from) == null || latest(u.id, r.from).at < r.at)) {
                list.add(r);
                last = Math.max(last, r.at);
            }
        }
        int from = cursor == null ? 0 : Integer.parseInt(cursor);
        JsonArray results = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + page); i++) {
            Rate r = list.get(i);
            U p = users.get(given ? r.to : r.from);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", p.id);
            o.addProperty("first_name", p.firstName);
            o.addProperty("age", Math.max(age(p), 0));
            o.addProperty("rated_at", r.at);
            o.addProperty("text", r.text);
            o.addProperty("photo", p.photos.isEmpty() ? null : p.photos.get(0).url);
            o.addProperty("thumbnail", thumbnailUrl(p));
            o.addProperty("distance", distance(u, p));
            results.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("cursor", from + page < list.size() ? String.valueOf(from + page) : null);
        o.addProperty("count", list.size());
        o.addProperty("last", last);
        return o;
    }

    // ---- rewards, invitations, recordings ----------------------------------------------------

    /** Grants a reward: the suggest wait or the date-request quota is lifted. */
    void grant(U u, String rewardType) {
        if ("suggest".equals(rewardType)) {
            u.suggestWindow = now();
            u.suggestUsed = 0;
        } else if ("date_request".equals(rewardType)) {
            u.dateWindow = now();
            u.dateUsed = 0;
        }
    }

    Api.Res reward(U u, JsonObject body) {
        record("reward", u, body);
        String type = s(body, "reward_type");
        if (!"suggest".equals(type) && !"date_request".equals(type)) {
            return Api.detail(400, "reward_type");
        }
        // The only reward asked for directly is rating the app, once per user.
        if (u.rateAppRewarded) {
            return Api.detail(403, "reward_used");
        }
        u.rateAppRewarded = true;
        grant(u, type);
        JsonObject o = new JsonObject();
        o.addProperty("reward_type", type);
        o.add("datereq_info", winkInfo(u));
        o.add("suggest_info", suggestInfo(u));
        return new Api.Res(200, o);
    }

    JsonObject invitation(U u, JsonObject body) {
        String token = UUID.randomUUID().toString().substring(0, 8);
        body.addProperty("token", token);
        record("invitation", u, body);
        grant(u, s(body, "reward_type"));
        JsonObject o = new JsonObject();
        o.addProperty("text", u.firstName + " invites you to meet new people nearby.");
        o.addProperty("url", "http://" + LocalServer.WWW_HOST + "/invite/" + token);
        o.addProperty("token", token);
        o.add("datereq_info", winkInfo(u));
        o.add("suggest_info", suggestInfo(u));
        return o;
    }

    void record(String kind, U u, JsonObject body) {
        JsonObject o = body.deepCopy();
        o.addProperty("kind", kind);
        o.addProperty("user", u == null ? null : u.id);
        o.addProperty("at", now());
        records.add(o);
    }

    /** POST /sync_contacts: the app users among these Facebook ids; "new" the first time seen. */
    JsonArray friends(U u, JsonObject body) {
        JsonArray res = new JsonArray();
        if (!body.has("fb_ids")) {
            return res;
        }
        for (JsonElement e : body.getAsJsonArray("fb_ids")) {
            U f = byFb(e.getAsString());
            if (f == null || f == u) {
                continue;
            }
            u.fbFriends.add(f.fbId);
            f.fbFriends.add(u.fbId);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", f.id);
            o.addProperty("name", f.name());
            o.addProperty("first_name", f.firstName);
            o.addProperty("thumbnail", thumbnailUrl(f));
            o.addProperty("new", u.knownFriends.add(f.id));
            res.add(o);
        }
        return res;
    }

    // ---- Instagram ---------------------------------------------------------------------------

    String instagramUrl(U u) {
        String state = UUID.randomUUID().toString().replace("-", "");
        instagramStates.put(state, u.id);
        return "http://" + LocalServer.WWW_HOST + "/instagram/oauth?state=" + state;
    }

    /** The authorisation page was accepted: links the account and returns an access token. */
    String bindInstagram(String state) {
        U u = state == null ? null : users.get(instagramStates.remove(state));
        if (u == null) {
            return null;
        }
        u.instagramId = "ig" + u.id;
        u.instagram.clear();
        for (int i = 1; i <= 3; i++) {
            M m = new M();
            m.id = "ig" + u.id + "_" + i;
            m.url = LocalServer.STORAGE_BASE + "/fb/instagram_" + u.id + "_" + i + ".png";
            m.thumbnail = m.url;
            u.instagram.add(m);
        }
        return "igtoken" + u.id;
    }

    void unbindInstagram(U u) {
        u.instagramId = null;
        u.instagram.clear();
    }

    // ---- uploads and media -------------------------------------------------------------------

    Upload newUpload(String owner, String contentType, String fileName, String uploadType) {
        Upload up = new Upload();
        up.id = "up" + (++uploadSeq);
        up.owner = owner;
        up.contentType = contentType;
        up.fileName = fileName == null ? "file" : fileName.replaceAll("[^A-Za-z0-9_.-]", "_");
        up.uploadType = uploadType;
        up.path = "uploads/" + up.id + "/" + up.fileName;
        JsonObject policy = new JsonObject();
        policy.addProperty("key", up.path);
        policy.addProperty("max_size", MAX_UPLOAD);
        policy.addProperty("content_type", contentType);
        up.policy = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        up.signature = ChatServer.hmac(SECRET, up.policy);
        uploads.put(up.id, up);
        return up;
    }

    JsonObject uploadSlot(U u, Map<String, String> q) {
        Upload up = newUpload(u.id, q.get("content_type"), q.get("file_name"), q.get("upload_type"));
        JsonObject o = new JsonObject();
        o.addProperty("acl", "private");
        o.addProperty("aws_access_key", ACCESS_KEY);
        o.addProperty("crypt_key", "");
        o.addProperty("id", up.id);
        o.addProperty("max_size", MAX_UPLOAD);
        o.addProperty("path", up.path);
        o.addProperty("policy", up.policy);
        o.addProperty("signature", up.signature);
        o.addProperty("url", LocalServer.STORAGE_BASE);
        return o;
    }

    /** The storage POST: 204 when stored, 403 on a bad key or signature, 400 on a missing or too large file. */
    int store(String key, String accessKey, String policy, String signature, String contentType, byte[] file) {
        Upload up = uploadByPath(key);
        if (up == null || !ACCESS_KEY.equals(accessKey) || !up.policy.equals(policy) || !up.signature.equals(signature)) {
            return 403;
        }
        if (file == null || file.length == 0 || file.length > MAX_UPLOAD) {
            return 400;
        }
        up.data = file;
        if (contentType != null) {
            up.contentType = contentType;
        }
        return 204;
    }

    Upload uploadByPath(String path) {
        for (Upload up : uploads.values()) {
            if (up.path.equals(path)) {
                return up;
            }
        }
        return null;
    }

    /** Where a stored upload is served, or null when nothing was stored under that id. */
    String uploadUrl(String uploadId) {
        Upload up = uploadId == null ? null : uploads.get(uploadId);
        return up == null || up.data == null ? null : LocalServer.STORAGE_BASE + "/" + up.path;
    }

    private M media(Upload up) {
        M m = new M();
        m.id = "m" + (++mediaSeq);
        m.url = LocalServer.STORAGE_BASE + "/" + up.path;
        m.thumbnail = m.url;
        return m;
    }

    Api.Res addMedia(U u, JsonObject body) {
        String uploadId = body.has("upload_id") ? s(body, "upload_id") : s(body, "id");
        Upload up = uploadId == null ? null : uploads.get(uploadId);
        if (up == null || up.data == null || !up.owner.equals(u.id)) {
            return Api.detail(400, "upload_id");
        }
        M m = media(up);
        u.photos.add(m);
        return new Api.Res(201, m.toJson());
    }

    Api.Res deleteMedia(U u, String id) {
        for (M m : u.photos) {
            if (m.id.equals(id)) {
                u.photos.remove(m);
                return new Api.Res(204, null);
            }
        }
        return Api.detail(404, "not_found");
    }

    /** Moves a photo after the one named by "position" (absent: to the front). */
    Api.Res moveMedia(U u, JsonObject body) {
        M moved = null, after = null;
        String id = s(body, "media_id"), pos = s(body, "position");
        for (M m : u.photos) {
            moved = m.id.equals(id) ? m : moved;
            after = m.id.equals(pos) ? m : after;
        }
        if (moved == null || (pos != null && after == null) || moved == after) {
            return Api.detail(400, "position");
        }
        u.photos.remove(moved);
        u.photos.add(after == null ? 0 : u.photos.indexOf(after) + 1, moved);
        return new Api.Res(204, null);
    }

    /** Image bytes for a user's thumbnail, or null. */
    byte[] userThumbnail(String id) {
        U u = users.get(id);
        if (u == null || u.photos.isEmpty()) {
            return null;
        }
        return image(u.photos.get(0).url);
    }

    /** Bytes behind one of our own storage URLs. */
    byte[] image(String url) {
        String path = url.substring(LocalServer.STORAGE_BASE.length() + 1);
        if (path.startsWith("fb/")) {
            return Pages.fbPhoto(path.substring(3));
        }
        Upload up = uploadByPath(path);
        return up == null ? null : up.data;
    }
}
