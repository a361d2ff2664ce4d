/*
 * Glide module that routes image downloads through an OkHttp client with a retrying interceptor
 * and fixed timeouts: 10 seconds to connect or write and 20 seconds to read. registerComponents
 * builds that client and registers RetryLoaderFactory for URL-to-stream loading; applyOptions
 * leaves Glide's defaults as they are.
 */
package com.velrevio.giphy.retrypolicy;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GiphyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // Retries a request up to three more times while the response is not successful
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Response response = null;
                try {
                    response = chain.proceed(request);
                } catch (IOException ioe) {
                }
                int tryCount = 0;
                // An IOException on the first attempt leaves response null and forces a retry,
                // whose own exception is thrown. Otherwise a non-successful response is retried
                // until tryCount reaches 3, so at most four attempts are made.
                while ((response == null || (!response.isSuccessful() && tryCount < 3))) {
                    tryCount++;
                    // Closing the previous response frees its connection before the next attempt.
                    if (response != null) response.close();
                    response = chain.proceed(request);
                }
                return response;
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // Replaces Glide's default GlideUrl loader, so every image fetch uses this client.
        registry.register(GlideUrl.class, InputStream.class, new RetryLoaderFactory(okHttpClient));
    }
}
