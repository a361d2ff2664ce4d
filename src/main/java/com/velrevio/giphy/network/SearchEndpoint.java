/*
 * Retrofit declaration of GET v1/gifs/search; each argument becomes a query parameter, and the
 * reply arrives as an Observable of SearchResponse.
 */
package com.velrevio.giphy.network;

import com.velrevio.giphy.response.SearchResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface SearchEndpoint {
    @GET("v1/gifs/search")
    Observable<SearchResponse> search(@Query("api_key") String apiKey, @Query("q") String query, @Query("offset") int offset, @Query("limit") int limit);
}
