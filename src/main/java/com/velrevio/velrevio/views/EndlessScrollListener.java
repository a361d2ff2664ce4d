/*
 * Watches a linear recycler list and asks a subclass to load the next page once the last items
 * come within a threshold of the visible window. Scroll callbacks refresh the cached counts from
 * the view and layout manager, clear the loading flag once the total count grows past the last
 * seen total, and then test whether to request another page. requestNextPage raises loading and
 * the page number before calling loadPage, so one approach to the end yields one request until new
 * items arrive; reset or setLoading(false) clears that state.
 */
package com.velrevio.velrevio.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Requests the next page when the list has been scrolled close to its end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private boolean enabled = true;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so nothing is requested until a scroll first sees items beyond
     * previousTotalItemCount, or until reset or setLoading clears it.
     */
    private boolean loading = true;
    private int visibleThreshold = 5;
    private int currentPage = 1;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Unlike onScrolled, this never clears loading, so it only requests a page after reset or
     * setLoading(false) has opened it.
     */
    public void checkForMore(RecyclerView recyclerView) {
        if (recyclerView != null) {
            updateCounts(recyclerView);
            if (shouldLoadMore()) {
                requestNextPage();
            }
        }
    }

    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private boolean scrolling;

    public boolean isScrolling() {
        return scrolling;
    }

    private boolean shouldLoadMore() {
        // Example: 20 items, 8 on screen, threshold 5: the request fires once the first visible
        // position reaches 7, since 20 - 8 = 12 <= 7 + 5.
        return enabled && !loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold);
    }

    private void requestNextPage() {
        loading = true;
        currentPage = currentPage + 1;
        loadPage(currentPage);
    }

    public abstract void loadPage(int page);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (!enabled)
            return;

        updateCounts(recyclerView);

        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (shouldLoadMore()) {
            requestNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onLoadMore();
        }
    }

    // Called whenever scrolling comes to rest
    public abstract void onLoadMore();

    public void enable() {
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public void reset() {
        currentPage = 1;
        previousTotalItemCount = 0;
        loading = false;
    }

    private void updateCounts(RecyclerView recyclerView) {
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
    }
}
