/*
 * OkHttp interceptor that sets caching rules on each request from the current connectivity, which
 * it reads through the Android ConnectivityManager. GiphyClient adds it only alongside a disk
 * cache.
 */
package com.velrevio.giphy.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Rewrites the Cache-Control header of GET requests: short-lived caching while online,
 * cached responses up to a week old while offline.
 */
public class CacheInterceptor implements Interceptor {
    private Context context;

    public CacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Non-GET requests pass through untouched, since OkHttp caches only GET responses.
        if (request.method().equals("GET")) {
            if (isOnline(context)) {
                // Online: a cached response may be reused if it is at most 60 seconds old.
                request = request.newBuilder().header("Cache-Control", "public, max-age=" + 60).build();
            } else {
                // Offline: 60*60*24*7 = 604800 seconds, so stale entries up to a week old are
                // accepted; only-if-cached forbids any network attempt, and OkHttp answers 504
                // when nothing is cached.
                request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7).build();
            }
        }
        return chain.proceed(request);
    }

    /**
     * Treats a missing context or connectivity service as online.
     */
    public boolean isOnline(Context context) {
        boolean online = true;
        if (context != null) {
            ConnectivityManager cm = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // No active network, or one that is not yet connected, counts as offline.
                online = netInfo != null && netInfo.isConnected();
            }

        }
        return online;
    }

}
