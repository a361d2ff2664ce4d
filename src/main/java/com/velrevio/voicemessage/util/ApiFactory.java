package com.velrevio.voicemessage.util;

import com.velrevio.velrevio.apimanager.ApiEndpoints;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds Retrofit services against the app's API base URL. The Authorization header is passed on
 * each call (see AudioApi); absolute urls are fetched as they are.
 */
public final class ApiFactory {

  private static Retrofit retrofit;

  private ApiFactory() {
  }

  public static synchronized <T> T create(Class<T> service) {
    if (retrofit == null) {
      retrofit = new Retrofit.Builder()
          .baseUrl(ApiEndpoints.apiBaseUrl + "/")
          .client(new OkHttpClient())
          .build();
    }
    return retrofit.create(service);
  }
}
