/*
 * Plain stand-in for the Facebook Android SDK (sign-in service not rebuilt): a Graph request.
 * executeAsync answers it from the local data and calls back on the main thread. It signs in the
 * first account of facebook/graph.json and answers Graph requests from that file.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * executeAsync returns nothing here, while the SDK returns a GraphRequestAsyncTask.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(org.json.JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private Bundle parameters;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken,
            final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONArray(), response);
                }
            }
        });
    }

    public final AccessToken getAccessToken() {
        return accessToken;
    }

    public final String getGraphPath() {
        return graphPath;
    }

    public final HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public final Bundle getParameters() {
        return parameters;
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final GraphResponse executeAndWait() {
        return LocalGraph.answer(this);
    }

    /**
     * The answer is built on the calling thread before this returns, so the caller waits for the
     * file read, unlike the SDK, which does the request in the background. Only the callback is
     * posted to the main thread.
     */
    public final void executeAsync() {
        final GraphResponse response = executeAndWait();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
