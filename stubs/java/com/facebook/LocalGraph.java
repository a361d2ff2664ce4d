/*
 * Plain stand-in for the Facebook Android SDK (sign-in service not rebuilt): the Graph data of the
 * local test accounts (facebook/graph.json on the class path): me, me/friends, me/albums,
 * me/photos?type=tagged and {album}/photos, with limit/after paging; a token the file does not
 * list gets Graph error 190. It signs in the first account of facebook/graph.json and answers
 * Graph requests from that file.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Answers Graph requests from the class-path file instead of the network, looking the caller up by
 * the token string saved for each account. The request's "fields" parameter is ignored, so each
 * edge returns its fixed set of fields.
 */
public final class LocalGraph {
    public static final String DATA_FILE = "facebook/graph.json";
    private static final String NEXT_BASE = "https://graph.local.example/";
    private static final int DEFAULT_LIMIT = 25;
    // the stand-in has one size per photo file
    private static final int PHOTO_SIZE = 720;

    private static JSONArray accounts;

    private LocalGraph() {
    }

    private static synchronized JSONArray accounts() {
        if (accounts == null) {
            InputStream in = LocalGraph.class.getClassLoader().getResourceAsStream(DATA_FILE);
            if (in == null) {
                throw new FacebookException(DATA_FILE + " is not on the class path");
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                accounts = new JSONObject(out.toString("UTF-8")).getJSONArray("accounts");
            } catch (IOException | JSONException e) {
                throw new FacebookException(DATA_FILE + ": " + e.getMessage());
            }
        }
        return accounts;
    }

    /**
     * The account that signs in: the first one of the file.
     */
    public static JSONObject signInAccount() {
        return accounts().optJSONObject(0);
    }

    private static JSONObject account(String field, String value) {
        JSONArray all = accounts();
        for (int i = 0; value != null && i < all.length(); i++) {
            JSONObject account = all.optJSONObject(i);
            if (account != null && value.equals(account.optString(field, null))) {
                return account;
            }
        }
        return null;
    }

    static GraphResponse answer(GraphRequest request) {
        AccessToken token = request.getAccessToken();
        JSONObject me = account("token", token != null ? token.getToken() : null);
        if (me == null) {
            return error(request, 400, 190, "OAuthException", "Invalid OAuth access token.");
        }
        String path = request.getGraphPath() != null ? request.getGraphPath() : "";
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String[] parts = path.split("/");
        Bundle parameters = request.getParameters();
        try {
            if (request.getHttpMethod() == HttpMethod.GET && parts.length == 1 && "me".equals(parts[0])) {
                return ok(request, profile(me, true));
            }
            if (request.getHttpMethod() == HttpMethod.GET && parts.length == 2) {
                String owner = parts[0];
                String edge = parts[1];
                // Every id listed in the account's friends is returned, while Graph returns only
                // the friends who also use the app. An id with no account in the file becomes an
                // entry holding only that id.
                if ("me".equals(owner) && "friends".equals(edge)) {
                    JSONArray friends = new JSONArray();
                    JSONArray ids = me.optJSONArray("friends");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        JSONObject friend = account("id", ids.optString(i));
                        friends.put(friend != null ? profile(friend, false)
                                : new JSONObject().put("id", ids.optString(i)));
                    }
                    return ok(request, page(friends, path, parameters));
                }
                if ("me".equals(owner) && "albums".equals(edge)) {
                    JSONArray albums = new JSONArray();
                    JSONArray own = me.optJSONArray("albums");
                    for (int i = 0; own != null && i < own.length(); i++) {
                        JSONObject album = own.getJSONObject(i);
                        JSONArray photos = album.optJSONArray("photos");
                        JSONObject item = new JSONObject()
                                .put("id", album.optString("id"))
                                .put("name", album.optString("name"))
                                .put("count", photos != null ? photos.length() : 0);
                        if (photos != null && photos.length() > 0) {
                            item.put("cover_photo", photo(album.optString("id") + "_0", photos.optString(0)));
                        }
                        albums.put(item);
                    }
                    return ok(request, page(albums, path, parameters));
                }
                // The "type" parameter is ignored, so type=uploaded also gives the tagged photos,
                // while Graph honours it.
                if ("photos".equals(edge) && "me".equals(owner)) {
                    // only the photos the user is tagged in are listed for the user
                    return ok(request, page(photos(me.optString("id") + "_t", me.optJSONArray("tagged")),
                            path, parameters));
                }
                if ("photos".equals(edge)) {
                    JSONObject album = album(owner);
                    if (album != null) {
                        return ok(request, page(photos(owner, album.optJSONArray("photos")), path, parameters));
                    }
                }
            }
        } catch (JSONException e) {
            return error(request, 500, 1, "GraphMethodException", e.getMessage());
        }
        return error(request, 400, 100, "GraphMethodException", "Unsupported request: " + path);
    }

    private static JSONObject album(String id) {
        JSONArray all = accounts();
        for (int i = 0; i < all.length(); i++) {
            JSONArray albums = all.optJSONObject(i).optJSONArray("albums");
            for (int j = 0; albums != null && j < albums.length(); j++) {
                if (id.equals(albums.optJSONObject(j).optString("id"))) {
                    return albums.optJSONObject(j);
                }
            }
        }
        return null;
    }

    private static JSONObject profile(JSONObject account, boolean full) throws JSONException {
        JSONObject profile = new JSONObject()
                .put("id", account.optString("id"))
                .put("name", account.optString("name"));
        if (full) {
            for (String field : new String[]{"first_name", "last_name", "gender", "birthday", "email"}) {
                if (account.has(field)) {
                    profile.put(field, account.optString(field));
                }
            }
        }
        return profile;
    }

    private static JSONArray photos(String idPrefix, JSONArray urls) throws JSONException {
        JSONArray photos = new JSONArray();
        for (int i = 0; urls != null && i < urls.length(); i++) {
            photos.put(photo(idPrefix + "_" + i, urls.optString(i)));
        }
        return photos;
    }

    private static JSONObject photo(String id, String url) throws JSONException {
        JSONObject image = new JSONObject().put("source", url).put("width", PHOTO_SIZE).put("height", PHOTO_SIZE);
        return new JSONObject().put("id", id).put("images", new JSONArray().put(image));
    }

    /**
     * One page of a list: "limit" items from the offset given by the "after" cursor, with paging
     * cursors and a "next" link while more items follow.
     */
    private static JSONObject page(JSONArray items, String path, Bundle parameters) throws JSONException {
        // The paging cursors are plain item offsets, not opaque Graph cursors. For example, 30
        // items with limit=10 and after=10 give items 10 to 19, cursors "10" and "20", and a next
        // link with after=20. The next link points at NEXT_BASE, not at the Graph host.
        int limit = DEFAULT_LIMIT;
        int offset = 0;
        Object limitValue = parameters.get("limit");
        if (limitValue != null) {
            limit = Math.max(1, Integer.parseInt(limitValue.toString()));
        }
        String after = parameters.getString("after");
        if (after != null && after.length() > 0) {
            offset = Math.max(0, Integer.parseInt(after));
        }
        JSONArray data = new JSONArray();
        int end = Math.min(items.length(), offset + limit);
        for (int i = offset; i < end; i++) {
            data.put(items.get(i));
        }
        JSONObject body = new JSONObject().put("data", data);
        if (data.length() > 0) {
            JSONObject paging = new JSONObject().put("cursors", new JSONObject()
                    .put("before", String.valueOf(offset)).put("after", String.valueOf(end)));
            if (end < items.length()) {
                Uri.Builder next = Uri.parse(NEXT_BASE + path).buildUpon();
                for (String key : parameters.keySet()) {
                    if (!"after".equals(key)) {
                        next.appendQueryParameter(key, String.valueOf(parameters.get(key)));
                    }
                }
                paging.put("next", next.appendQueryParameter("after", String.valueOf(end)).build().toString());
            }
            body.put("paging", paging);
        }
        return body;
    }

    private static GraphResponse ok(GraphRequest request, JSONObject body) {
        return new GraphResponse(request, body, null);
    }

    private static GraphResponse error(GraphRequest request, int status, int code, String type, String message) {
        return new GraphResponse(request, null, new FacebookRequestError(status, code, type, message));
    }
}
