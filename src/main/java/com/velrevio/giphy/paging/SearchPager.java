/*
 * Holds the current query and offset and turns them into a search for a fixed page size. Callers
 * set the query and offset first; load only reads them at the moment it is called.
 */
package com.velrevio.giphy.paging;

import com.velrevio.giphy.api.SearchService;
import com.velrevio.giphy.response.SearchResponse;

import rx.Observable;

public class SearchPager {
    private final int limit;
    private final SearchService repository;
    private int offset = 0;
    private String query;

    public SearchPager(SearchService repository, int limit) {
        this.repository = repository;
        this.limit = limit;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void advanceOffset(int offset) {
        // Adds to the current offset instead of replacing it.
        this.offset += offset;
    }

    public Observable<SearchResponse> load() {
        return repository.search(query, offset, limit);
    }
}
