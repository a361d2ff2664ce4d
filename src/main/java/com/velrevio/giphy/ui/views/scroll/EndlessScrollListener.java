/*
 * Scroll listener for a linear RecyclerView list that asks a subclass for the next page once the
 * user scrolls near the end. onScrolled refreshes the counts, clears the loading flag when the
 * adapter has grown past the last recorded total, then calls loadPage with an incremented page
 * number. Nothing happens until enable is called, and reset restarts numbering at page 1.
 */
package com.velrevio.giphy.ui.views.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;

public abstract class EndlessScrollListener extends OnScrollListener {
    private boolean enabled = false;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;
    private int currentPage = 1;

    private LinearLayoutManager layoutManager;

    int visibleItemCount, totalItemCount, firstVisibleItem;

    private boolean scrolling;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void loadPage(int nextPage);

    public abstract void onScrollIdle();

    private boolean shouldLoadMore() {
        // Example with the threshold of 5: 30 items, 6 on screen and the first visible at position
        // 20 give 30 - 6 = 24, which is at most 20 + 5 = 25, so the next page is requested.
        return enabled && !loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold);
    }

    private void loadNextPage() {
        loading = true;
        currentPage++;
        loadPage(currentPage);
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        // Ignore events while disabled or without any movement
        if (!enabled || (dx == dy && dx == 0)) {
            return;
        }

        updateCounts(view);

        // Growth of the item count is the only sign that a requested page has arrived, and no
        // further page is requested until it happens.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        if (shouldLoadMore()) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollIdle();
        }
    }

    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void disable() {
        enabled = false;
    }

    public void reset() {
        currentPage = 1;
        previousTotal = 0;
        loading = false;
    }

    private void updateCounts(RecyclerView view) {
        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
    }
}
