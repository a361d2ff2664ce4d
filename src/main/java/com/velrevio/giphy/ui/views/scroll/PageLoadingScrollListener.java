/*
 * Concrete endless-scroll listener that forwards each page request to an optional OffsetListener
 * and ignores idle events.
 */
package com.velrevio.giphy.ui.views.scroll;

import android.support.v7.widget.LinearLayoutManager;

import com.velrevio.giphy.callback.OffsetListener;

public class PageLoadingScrollListener extends EndlessScrollListener {

    private OffsetListener listener;

    public PageLoadingScrollListener(LinearLayoutManager layoutManager) {
        super(layoutManager);
        // Starts disabled, so no page is requested until enable is called.
        disable();
    }

    @Override public void loadPage(int nextPage) {
        // With no listener the request goes nowhere, though the base class has already advanced
        // the page and set loading.
        if (listener != null) {
            listener.onPageChanged(nextPage);
        }
    }

    @Override public void onScrollIdle() {

    }

    public void setListener(OffsetListener listener) {
        this.listener = listener;
    }
}
