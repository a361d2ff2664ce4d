package com.velrevio.velrevio.fragments;

/**
 * Receives the search text typed in a SearchToolbarFragment.
 */
public interface SearchableFragment {
    void onSearchQuery(String query);

    void onSearchCleared();
}
