/*
 * Retrofit interface that fetches one audio file as a raw body, with the authorization header
 * given per call.
 */
package com.velrevio.voicemessage.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface AudioApi {

  @GET
  Call<ResponseBody> fetchAudio(@Header("Authorization") String authorization, @Url String fileUrl);
}
