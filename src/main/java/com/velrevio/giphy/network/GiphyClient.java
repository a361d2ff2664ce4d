/*
 * Builds the Retrofit search endpoint over OkHttp. The constructor prepares the cache-control
 * interceptor and a 10 MB disk cache. Each createEndpoint call then assembles a fresh OkHttp
 * client from these parts: body logging, the cache and interceptor when a cache exists, Gson
 * conversion limited to exposed fields, and an RxJava adapter.
 */
package com.velrevio.giphy.network;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public class GiphyClient {
    private String baseUrl;
    private Cache httpCache;
    private CacheInterceptor cacheInterceptor;

    public GiphyClient(String baseUrl, Context context) {
        this.baseUrl = baseUrl;
        cacheInterceptor = new CacheInterceptor(context);
        initCache(context);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private void initCache(Context context) {
        if (httpCache == null) {
            File cacheDirectory = cacheDir(context);
            if (cacheDirectory != null) {
                // 10 * 1024 * 1024 = 10,485,760 bytes. Without a context no cache is made, and
                // buildRetrofit then skips both the cache and the interceptor.
                httpCache = new Cache(cacheDirectory, 10 * 1024 * 1024);
            }
        }
    }

    private File cacheDir(Context context) {
        File cacheDirectory = null;
        if (context != null) {
            // The cache lives in its own subfolder of the app cache directory, which Android may
            // clear when storage runs low.
            cacheDirectory = new File(context.getCacheDir(), "giphy_list_api");
        }
        return cacheDirectory;
    }

    private Retrofit buildRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the full request and response bodies of every call.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);
        // The cache-control interceptor is only added when a disk cache is available
        if (httpCache != null) {
            builder.cache(httpCache);
            if(cacheInterceptor != null) {
                builder.addInterceptor(cacheInterceptor);
            }
        }
        // Only fields marked with Expose are mapped, so an unannotated model field keeps its
        // default value.
        GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        return new Retrofit.Builder()
                .baseUrl("https://api.giphy.com")
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    public SearchEndpoint createEndpoint() {
        // Each call builds a new Retrofit instance and OkHttp client; GiphyRepository calls this
        // once and keeps the result.
        return buildRetrofit().create(SearchEndpoint.class);
    }
}
