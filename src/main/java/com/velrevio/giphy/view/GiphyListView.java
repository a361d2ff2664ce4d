/*
 * Declares the calls a presenter makes on the gif list screen: switching between loading, error
 * and content states, adding or clearing gifs, toggling the paging footer, and resetting or
 * enabling paging.
 */
package com.velrevio.giphy.view;

import com.velrevio.giphy.callback.OffsetListener;
import com.velrevio.giphy.model.GifData;

import java.util.List;

/**
 * What SearchPresenter drives; GiphyListFragment implements it.
 */
public interface GiphyListView {
    void showLoading();
    void showError();
    void showContent();
    void showGifs(List<GifData> gifs);
    void clearGifs();
    void hideFooter();
    void resetPagination();
    void scrollToTop();
    void showFooter();
    void enablePagination();
    void setPagingCallback(OffsetListener listener);
}
