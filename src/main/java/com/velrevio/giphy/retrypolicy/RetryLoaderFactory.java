/*
 * Glide factory that gives each loader it builds the same OkHttp client: either the one passed in,
 * or a plain client created lazily and shared by every instance made with the no-argument
 * constructor.
 */
package com.velrevio.giphy.retrypolicy;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class RetryLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
    /**
     * volatile lets the double-checked lazy creation below publish a fully built client to other
     * threads.
     */
    private static volatile OkHttpClient sharedClient;
    private OkHttpClient client;

    private static OkHttpClient getSharedClient() {
        if (sharedClient == null) {
            synchronized (RetryLoaderFactory.class) {
                // The second check under the lock means racing threads create only one client.
                if (sharedClient == null) {
                    sharedClient = new OkHttpClient();
                }
            }
        }
        return sharedClient;
    }

    public RetryLoaderFactory() {
        this(getSharedClient());
    }

    public RetryLoaderFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
        return new RetryStreamLoader(client);
    }

    @Override
    public void teardown() {

        // Do nothing, this instance doesn't own the client.
    }
}
