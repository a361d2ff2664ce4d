/*
 * Drives the history tab. It requests pages of rated profiles from ApiManager with the current
 * filter and a paging cursor, gathers them in collectionUsers and pushes them into
 * CollectionAdapter. Replies come back on the bus in onGetCollection, which adds the page and
 * stores the next cursor. It then updates the grid at once or, while the user is scrolling, sets
 * pendingUpdate for the scroll listener to apply. Three paths start a request: refresh clears the
 * list first, forceRefresh (pull-to-refresh) keeps the list until the reply and shows the spinner,
 * and loadMore fetches the next page. The flags loadingMore, refreshing and pendingUpdate, cleared
 * together by resetState, decide whether the spinner shows and how a reply is merged.
 */
package com.velrevio.velrevio.collection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.apimanager.ApiCallback;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.apimanager.responsesmodels.CollectionResponse;
import com.velrevio.velrevio.events.payloads.TextEvent;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.models.ReducedProfile;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomSwipeRefreshLayout;
import com.velrevio.velrevio.views.EndlessScrollListener;
import com.velrevio.velrevio.views.IndexListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collection/Filter Screen
 */
public class HistoryFragment extends BaseFragment {

    private final int refreshIntervalMs = 300 * 1000; // 5 min
    private CollectionAdapter adapter;
    private GridLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private RecyclerView recyclerView;

    /**
     * Set while fetching a further page; it keeps the pull-to-refresh spinner off during paging.
     */
    boolean loadingMore;
    /**
     * Set only by forceRefresh. It tells onGetCollection to replace the list rather than append to
     * it, and it lets the spinner show.
     */
    boolean refreshing;
    /**
     * Set when a reply arrives mid-scroll; the scroll listener's onLoadMore applies the stored
     * data once this is true.
     */
    boolean pendingUpdate;

    private ArrayList<ReducedProfile> collectionUsers;
    CustomSwipeRefreshLayout swipeRefresh;
    /**
     * True while the last reply carried a cursor; it controls the footer and whether paging is
     * enabled.
     */
    private boolean hasMore;
    private ApiCallback<CollectionResponse> collectionRequest;
    /**
     * Cursor for the next page. Sending null asks for the first page, and a null cursor in a reply
     * means there are no more pages.
     */
    private String cursor;
    /**
     * API filter value, which is null for all, flirt or pass. filterPosition is the matching index
     * in the filter control.
     */
    String filterValue;
    int filterPosition;

    public HistoryFragment() {
        super("HISTORY");
    }

    final void loadMore() {
        loadingMore = true;
        refreshing = false;
        requestCollection();
        postRefreshingState();
    }

    /**
     * Disables paging first, so the scroll listener can't fire another page request while this one
     * is outstanding. updateLoadingState enables it again once a reply with more pages arrives.
     * Any earlier request is finished before the new one starts.
     */
    private void requestCollection() {
        if (scrollListener != null) {
            scrollListener.disable();
        }

        ApiManager.finishCollectionRequest(collectionRequest);
        collectionRequest = ApiManager.getCollection(filterValue, cursor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutManager = new GridLayoutManager(getActivity(), 3);

        // The options list comes from a string array resource, and its index is what the listener
        // below receives.
        adapter = new CollectionAdapter(layoutManager,
                Arrays.asList(getResources().getStringArray(R.array.historical_filter_String_items)),
                new IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        // Index 0 keeps the value null, meaning all profiles; unknown indexes also
                        // leave it null.
                        String value = null;

                        switch (index) {
                            case 0:
                                Analytics.trackEvent(AnalyticsEvent.COLLECTION_FILTER_ALL);
                                break;
                            case 1:
                                Analytics.trackEvent(AnalyticsEvent.COLLECTION_FILTER_LIKE);
                                value = "flirt";
                                break;
                            case 2:
                                Analytics.trackEvent(AnalyticsEvent.COLLECTION_FILTER_PASS);
                                value = "pass";
                                break;
                            default:
                                break;
                        }

                        // Refreshes only when the filter value actually changes. Going from pass
                        // to all (null) refreshes, but picking all while already on all does
                        // nothing, and neither does re-picking the current value.
                        if ((filterValue != null && !filterValue.equals(value)) || (filterValue == null && value != null)) {
                            filterValue = value;
                            filterPosition = index;
                            refresh();
                        }
                    }
                });

        adapter.showFooter();
        adapter.enableEmptyState();
        // A new fragment has filterPosition 0, so the header's filter shows the first option on
        // its first bind.
        adapter.setPendingFilterOption(filterPosition);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void loadPage(int page) {
                loadMore();
            }

            @Override
            public void onLoadMore() {
                // Applies a reply that onGetCollection deferred because the list was scrolling.
                if (pendingUpdate) {
                    resetState();
                    refreshViews();
                }
            }
        };

        scrollListener.setVisibleThreshold(6);

        // Registration lasts from onCreate to onDestroy, so replies keep arriving while the
        // fragment is paused or after its view is destroyed. refreshViews and postRefreshingState
        // check their views for null.
        registerBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fr_swipe_recyclerview, container, false);
        recyclerView = ViewUtils.findRecyclerView(mainView, R.id.rv_container, layoutManager);

        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefresh = (CustomSwipeRefreshLayout) mainView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during an outstanding request would cancel that request through
                // requestCollection, so the swipe is ignored and the spinner stopped at once.
                if (!ApiManager.isCollectionRequestPending()) {
                    forceRefresh();
                } else {

                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }
        });

        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the layout manager and clears the views before dropping the references; later
        // bus callbacks see recyclerView and swipeRefresh as null.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(null);

            recyclerView.removeAllViewsInLayout();
            recyclerView = null;
        }

        if (swipeRefresh != null) {
            swipeRefresh.removeAllViewsInLayout();
            swipeRefresh = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus();

        if (adapter != null) {
            adapter.clearProfiles();
            adapter = null;
        }

        scrollListener = null;
        layoutManager = null;
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any outstanding collection request; only resetState clears collectionRequest
        // itself.
        ApiManager.finishCollectionRequest(collectionRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the footer and paging state, reloads the header's top profiles from preferences
        // and re-pushes the current list.
        updateLoadingState();
        loadCachedProfiles();

        refreshViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Each time the tab becomes visible, the list is cleared and reloaded from the first
            // page.
            refresh();
        }
    }

    /**
     * Clears the list and cursor before requesting, so the grid empties straight away. No spinner
     * shows, since refreshing is false.
     */
    final void refresh() {
        loadingMore = false;
        refreshing = false;

        resetList();

        requestCollection();
        refreshViews();
    }

    private void resetList() {
        if (collectionUsers != null) {
            collectionUsers.clear();
        }

        cursor = null;

        if (scrollListener != null) {
            scrollListener.reset();
        }
    }

    final void resetState() {
        pendingUpdate = false;
        refreshing = false;
        collectionRequest = null;
        loadingMore = false;
        updateLoadingState();
    }

    private void loadCachedProfiles() {
        if (adapter != null && layoutManager != null) {
            List<ReducedProfile> profiles = AppPreferences.getLastCollectionUsers(getContext());

            adapter.setTopProfiles(profiles);
            adapter.showHeader();
        }
    }

    /**
     * Unlike refresh, this keeps the shown profiles until the reply arrives, and the reply then
     * replaces them because refreshing is true. The footer is hidden meanwhile.
     */
    final void forceRefresh() {
        refreshing = true;
        loadingMore = false;
        cursor = null;

        if (adapter != null) {
            adapter.hideFooter();
        }

        requestCollection();
        refreshViews();
    }

    private void updateAdapter() {
        if (adapter != null) {
            adapter.setProfiles(collectionUsers);
        }
    }

    /**
     * Posted to the view's queue, so the spinner state is set later on the UI thread. swipeRefresh
     * is checked again inside because the view can be destroyed before the runnable runs.
     */
    private void postRefreshingState() {
        if (swipeRefresh != null) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefresh != null) {
                        // Only a pull-to-refresh request shows the spinner, not paging
                        swipeRefresh.setRefreshing(refreshing
                                && ApiManager.isCollectionRequestPending()
                                && !loadingMore);
                    }
                }
            });
        }
    }

    /**
     * With more pages it shows the footer and re-enables paging; otherwise it hides the footer and
     * stops paging.
     */
    private void updateLoadingState() {
        if (adapter != null && scrollListener != null) {
            if (hasMore) {
                adapter.showFooter();
                scrollListener.enable();
                scrollListener.setLoading(false);

            } else {
                adapter.hideFooter();
                scrollListener.disable();

            }
        }
    }

    final void refreshViews() {
        updateAdapter();
        postRefreshingState();
    }

    @Subscribe
    public void onGetCollection(CollectionResponse collectionResponse) {
        // The first reply creates the list. On a forced refresh, the old rows and cursor are
        // dropped before the new page is added, so the page replaces them rather than being
        // appended.
        if (collectionUsers == null) {
            collectionUsers = new ArrayList<>();
        } else if (refreshing) {
            resetList();
        }

        collectionUsers.addAll(collectionResponse.getCollectionUsers());

        cursor = collectionResponse.getCursor();

        // For example, a reply with a cursor keeps paging on, while a null cursor hides the footer
        // through resetState.
        hasMore = cursor != null;

        // Updating the grid mid-scroll is deferred: pendingUpdate holds the new data until the
        // scroll listener's onLoadMore, and paging stays disabled until then.
        if (scrollListener != null && scrollListener.isScrolling()) {
            pendingUpdate = true;
        } else {
            resetState();
            refreshViews();

            if (hasMore && scrollListener != null) {
                // When there are more pages, the scroll listener is asked to check the list for
                // another page straight away.
                scrollListener.checkForMore(recyclerView);
            }
        }
    }

    @Subscribe
    public void onProfileRated(TextEvent changeProfileResponse) {
        // A successful rating reloads the header's top profiles from preferences.
        if (ErrorHandler.isSuccessCode(changeProfileResponse.getCode())) {
            loadCachedProfiles();
        }
    }

    @Subscribe
    public void onApiError(ErrorResponse errorResponse) {
        // Only collection errors are handled here. After the alert, paging stops and the flags
        // clear, so the footer and spinner go away.
        if (errorResponse.getRequestType() == RequestType.GET_COLLECTION) {
            errorResponse.showAlert(getActivity());
            hasMore = false;
            resetState();
            refreshViews();
        }
    }
}
