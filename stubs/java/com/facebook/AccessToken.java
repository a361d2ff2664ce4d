/*
 * Plain stand-in for the Facebook Android SDK (sign-in service not rebuilt): the signed-in token,
 * kept in the app's preferences so a restart stays signed in. It signs in the first account of
 * facebook/graph.json and answers Graph requests from that file.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The stub token has no application id, expiry or refresh time, so it never expires, unlike the
 * SDK's AccessToken.
 */
public final class AccessToken {
    private static final String PREFERENCES = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY = "com.facebook.AccessTokenManager.CachedAccessToken";

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    public AccessToken(String token, String userId, Collection<String> permissions,
            Collection<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions != null
                ? new HashSet<String>(permissions) : new HashSet<String>());
        this.declinedPermissions = Collections.unmodifiableSet(declinedPermissions != null
                ? new HashSet<String>(declinedPermissions) : new HashSet<String>());
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Unlike the SDK, which sends a local broadcast for AccessTokenTracker on each change, this
     * stub sends none. Before sdkInitialize it only keeps the token in memory and throws nothing.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        if (accessToken == null) {
            editor.remove(KEY);
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("token", accessToken.token);
                json.put("user_id", accessToken.userId);
                json.put("permissions", new JSONArray(accessToken.permissions));
                json.put("declined_permissions", new JSONArray(accessToken.declinedPermissions));
                editor.putString(KEY, json.toString());
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        editor.apply();
    }

    static synchronized void loadCurrentAccessToken(Context context) {
        currentAccessToken = null;
        String saved = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null);
        if (saved == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            currentAccessToken = new AccessToken(json.getString("token"), json.getString("user_id"),
                    toSet(json.optJSONArray("permissions")), toSet(json.optJSONArray("declined_permissions")));
        } catch (JSONException ignored) {
            // an unreadable saved token counts as signed out
        }
    }

    private static Set<String> toSet(JSONArray array) {
        Set<String> set = new HashSet<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
