/*
 * Glide model loader that fetches each GlideUrl as an InputStream through the OkHttp integration
 * fetcher, using the injected client; width and height are unused, so every size fetches the same
 * URL.
 */
package com.velrevio.giphy.retrypolicy;

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class RetryStreamLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient okHttpClient;

    public RetryStreamLoader(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new OkHttpStreamFetcher(okHttpClient, model);
    }
}
