/*
 * Thin service layer that passes each GIF search straight to the repository and returns its
 * Observable unchanged, adding no threading or caching of its own.
 */
package com.velrevio.giphy.api;

import com.velrevio.giphy.network.GiphyRepository;
import com.velrevio.giphy.response.SearchResponse;

import rx.Observable;

public class SearchService {
    private GiphyRepository repository;

    public SearchService(GiphyRepository repository) {
        this.repository = repository;
    }

    public Observable<SearchResponse> search(String query, int offset, int limit) {
        return repository.search(query, offset, limit);
    }
}
