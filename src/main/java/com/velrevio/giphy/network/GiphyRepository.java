/*
 * Creates the endpoint once in its constructor and forwards each search to it, passing the
 * client's getBaseUrl value as the first query argument.
 */
package com.velrevio.giphy.network;

import com.velrevio.giphy.response.SearchResponse;

import rx.Observable;

public class GiphyRepository {
    private GiphyClient client;
    private SearchEndpoint endpoint;

    public GiphyRepository(GiphyClient client) {
        this.client = client;
        this.endpoint = client.createEndpoint();
    }

    public Observable<SearchResponse> search(String query, int offset, int limit) {
        return endpoint.search(client.getBaseUrl(), query, offset, limit);
    }
}
