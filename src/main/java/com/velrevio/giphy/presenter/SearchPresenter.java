/*
 * Drives the GIF list. search resets paging and starts a request, each response is appended to the
 * view, and its item count is added to a running offset. The view's paging callback then asks for
 * the next page from that offset. A non-null subscription marks a request in flight, which stops
 * load-more requests from overlapping; detach cancels it and drops the view, so late results are
 * ignored.
 */
package com.velrevio.giphy.presenter;

import android.text.TextUtils;

import com.velrevio.giphy.callback.OffsetListener;
import com.velrevio.giphy.paging.SearchPager;
import com.velrevio.giphy.response.SearchResponse;
import com.velrevio.giphy.view.GiphyListView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchPresenter {
    GiphyListView view;
    /**
     * Non-null only while a request is pending; onNext and onError both clear it.
     */
    Subscription subscription;
    /**
     * Total items received for the current query, used as the start of the next page.
     */
    int offset;
    private SearchPager pager;
    private String query;

    public SearchPresenter(GiphyListView view, SearchPager pager) {
        this.view = view;
        this.pager = pager;
        this.view.setPagingCallback(createOffsetListener());
        this.query = this.pager.getQuery();
        // A pager that already holds a query loads straight away.
        if(!TextUtils.isEmpty(query)) {
            subscribe();
        }
    }

    private void unsubscribe() {
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            subscription = null;
        }
    }

    public void detach() {
        unsubscribe();
        view = null;
        query = null;
    }

    private OffsetListener createOffsetListener() {
        return new OffsetListener() {
            @Override
            public void onPageChanged(int pageOffset) {
                // The pageOffset argument is ignored; loadMore relies on the presenter's own
                // running offset.
                loadMore();
            }
        };
    }

    private void subscribe() {
        subscription = pager.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSubscriber());
    }

    private Subscriber<SearchResponse> createSubscriber() {
        return new Subscriber<SearchResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Clearing the subscription lets a later loadMore try again.
                subscription = null;
                if (view != null) {
                    view.showError();
                }
            }

            @Override
            public void onNext(SearchResponse searchResponse) {
                subscription = null;

                if(view != null) {
                    view.showGifs(searchResponse.getData());
                    view.showContent();

                    // Example: 25 items on top of 25 earlier give offset 50; with total_count 120,
                    // more pages remain and paging stays on.
                    offset += searchResponse.getPagination().getCount();

                    if (searchResponse.getPagination().getTotalCount() > offset) {
                        onHasMore();
                    } else {
                        onLoadComplete();
                    }
                }
            }
        };
    }

    final void onLoadComplete() {
        if(view != null)
        {
            view.hideFooter();
            view.resetPagination();}
    }

    final void onHasMore() {
        if(view != null) {
            view.enablePagination();
            view.showFooter();
        }
    }

    final void loadMore() {
        if (pager != null && subscription == null) {
            // offset already counts every item loaded so far
            pager.setOffset(this.offset);
            subscribe();
        }
    }

    public void search(String query) {
        unsubscribe();
        if(pager != null) {
            if(!TextUtils.isEmpty(query)) {
                this.pager.setQuery(query);
            } else {
                // An empty query reruns the query captured at construction.
                this.pager.setQuery(this.query);
            }
            this.pager.setOffset(0);
            offset = 0;
            if (view != null) {
                view.clearGifs();
                view.showLoading();
                view.scrollToTop();
            }
            // Paging stays off until the first response decides whether more pages exist.
            onLoadComplete();
            subscribe();
        }
    }
}
