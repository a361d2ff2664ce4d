/*
 * Plain stand-in for the Facebook Android SDK (sign-in service not rebuilt): sign-in.
 * logInWithReadPermissions signs in the local test account at once (all permissions granted) and
 * reports it to the registered callback on the main thread. It signs in the first account of
 * facebook/graph.json and answers Graph requests from that file.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalGraph;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> target = callback;
                JSONObject account = LocalGraph.signInAccount();
                if (account == null) {
                    if (target != null) {
                        target.onError(new FacebookException("no local test account"));
                    }
                    return;
                }
                AccessToken token = new AccessToken(account.optString("token"), account.optString("id"),
                        permissions, null);
                AccessToken.setCurrentAccessToken(token);
                if (target != null) {
                    target.onSuccess(new LoginResult(token, new HashSet<String>(permissions),
                            Collections.<String>emptySet()));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
