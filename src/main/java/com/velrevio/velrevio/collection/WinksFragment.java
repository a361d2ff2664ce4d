/*
 * Hosts the received-winks list: a RecyclerView inside a swipe-to-refresh layout, driven by
 * WinksAdapter and an endless scroll listener. Loads start from reload or onLoadMore and go
 * through requestWinks, which cancels any earlier request and calls ApiManager.getWinks with the
 * current cursor. Results and failures come back as bus events. The cursor, hasMore, refreshing
 * and loadingMore fields carry state from a request to its response, and resetLoadState,
 * updateFooter and updateRefreshing then realign the footer, scroll listener and spinner. Rating
 * events remove the rated profile and may fetch another page.
 */
package com.velrevio.velrevio.collection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.ApiCallback;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.apimanager.responsesmodels.WinksResponse;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.payloads.NamePair;
import com.velrevio.velrevio.events.payloads.ProfileResponse;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.models.WinkInfo;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomSwipeRefreshLayout;
import com.velrevio.velrevio.views.EndlessScrollListener;
import com.squareup.otto.Subscribe;

import org.solovyev.android.views.llm.DividerItemDecoration;

public class WinksFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private WinksAdapter adapter;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    /**
     * Paging cursor: null requests the first page, and a null cursor in a response means there are
     * no more pages.
     */
    private String cursor;
    /**
     * Request in flight, handed to finishWinksRequest to cancel it and cleared once a response or
     * error arrives.
     */
    private ApiCallback<WinksResponse> request;
    private boolean hasMore;
    /**
     * True during a pull-to-refresh reload, whose response clears the old rows before adding the
     * new ones.
     */
    boolean refreshing;
    /**
     * True during a next-page load, which keeps the swipe spinner hidden.
     */
    boolean loadingMore;
    CustomSwipeRefreshLayout swipeRefreshLayout;

    public WinksFragment() {
        super("WINKS");
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new WinksAdapter(getFilter());
        adapter.enableEmptyState();
        // Paging goes through loadPage into the fragment's onLoadMore; the listener's own
        // onLoadMore does nothing.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void loadPage(int page) {
                WinksFragment.this.onLoadMore();
            }
        };
        scrollListener.setVisibleThreshold(5);

        // The bus stays registered until onDestroy, so events can arrive after the view is gone;
        // the handlers null-check the adapter and views for that reason.
        registerBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fr_swipe_recyclerview, container, false);
        ViewUtils.setBackgroundColorRes(view, R.color.white_light);
        recyclerView = ViewUtils.setupRecyclerView(view, R.id.rv_container, layoutManager, true);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(VelrevioUtils.getDrawable(getContext(), R.drawable.bg_received_date_request_divider)));
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is pending starts no second request; the spinner is
                // simply stopped.
                if (!ApiManager.isWinksRequestPending()) {
                    reload(true);
                } else if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Matches the footer and paging to hasMore, which stays false until a response says more
        // pages exist.
        updateFooter();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the list is emptied and loaded again from the first
        // page.
        if (isVisibleToUser) {
            reload(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterBus();
        // With adapter and listener nulled, later bus callbacks and helpers skip their work
        // through their null checks.
        cursor = null;
        scrollListener = null;
        adapter = null;
        layoutManager = null;
        if (request != null) {
            ApiManager.finishWinksRequest(request);
            request = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.removeAllViewsInLayout();
            swipeRefreshLayout = null;
        }

        if (recyclerView != null) {
            recyclerView.removeAllViewsInLayout();
            recyclerView = null;
        }
    }

    private WinkInfo.Filter getFilter() {
        return WinkInfo.Filter.RECEIVED;
    }

    /**
     * Paging stays off until updateFooter turns it back on after the response.
     */
    private void requestWinks() {
        if (scrollListener != null) {
            scrollListener.disable();
        }

        // On an empty first-page load that is not a pull-to-refresh, the placeholder rebinds and
        // checks ApiManager for a pending request.
        if (adapter != null && adapter.getDataCount() == 0 && cursor == null && !refreshing) {
            adapter.notifyDataSetChanged();
        }

        // Cancel previous request
        ApiManager.finishWinksRequest(request);

        request = ApiManager.getWinks(getFilter(), cursor);
    }

    private void updateFooter() {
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

    private void updateRefreshing() {
        if (swipeRefreshLayout != null) {
            // The change is posted to the view's queue, and the field is checked again inside
            // because onDestroyView may null it before the runnable runs.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null) {
                        // The spinner shows only for a pull-to-refresh whose request is still
                        // pending, never for a next-page load.
                        swipeRefreshLayout.setRefreshing(refreshing && ApiManager.isWinksRequestPending() && !loadingMore);
                    }
                }
            });
        }
    }

    private void reload(boolean fromRefresh) {
        refreshing = fromRefresh;
        loadingMore = false;
        cursor = null;

        if (adapter != null) {
            // A visible-page reload empties the list at once; a pull-to-refresh keeps the old rows
            // on screen until onGetDateRequests clears them.
            if (!fromRefresh) {
                adapter.clearItems();
            }
            adapter.hideFooter();
        }

        requestWinks();
    }

    private void resetLoadState() {
        refreshing = false;
        // The handle is dropped without cancelling because the request has already finished.
        request = null;
        loadingMore = false;
        updateFooter();
    }

    @SuppressWarnings("WeakerAccess")
    final void onLoadMore() {
        // Flags are set before requestWinks, so its empty-list check and the spinner update treat
        // this as a page load.
        loadingMore = true;
        refreshing = false;

        requestWinks();

        updateRefreshing();
    }

    private void removeProfile(final String profileId) {
        // After a row is removed the list may be too short to scroll, so the next page is checked
        // for.
        if (adapter != null && adapter.removeProfile(profileId)) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (hasMore && scrollListener != null) {
            scrollListener.checkForMore(recyclerView);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetDateRequests(WinksResponse response) {
        // A non-null cursor means another page exists.
        cursor = response.getCursor();
        hasMore = cursor != null;

        if (adapter != null) {
            if (refreshing) {
                adapter.clearItems();
            }
            adapter.setPendingCount(response.getNumWinks());
            if (response.hasWinkProfiles()) {
                adapter.addItems(response.getWinkProfiles());
            } else {
                // With no new profiles, a full rebind still refreshes the header count and the
                // placeholder.
                adapter.notifyDataSetChanged();
            }
        }

        resetLoadState();
        updateRefreshing();
        // A short page may not fill the screen enough to scroll, so more is checked for right
        // away.
        checkLoadMore();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onApiError(ErrorResponse errorResponse) {
        // Errors from other request types are ignored here.
        if (errorResponse.getRequestType() == RequestType.GET_WINKS) {
            errorResponse.showAlert(getActivity());

            // Paging stops after a failure until the next reload or refresh.
            hasMore = false;
            resetLoadState();
            updateRefreshing();

            // An empty list is rebound so the placeholder leaves its loading state for the empty
            // state.
            if (adapter != null && adapter.getDataCount() == 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onRateWinkEvent(ProfileResponse profileResponse) {
        final ProfileInterface profile = profileResponse.getProfile();
        if (profile != null) {
            // LIKE and NO_LIKE queue the rating on the session's rate queue and drop the profile
            // from the list; other responses are ignored.
            switch (profileResponse.getResponse()) {
                case LIKE:
                    SessionManager.getInstance().getRateQueue().like(profile);
                    removeProfile(profile.getProfileId());
                    break;
                case NO_LIKE:
                    SessionManager.getInstance().getRateQueue().pass(profile);
                    removeProfile(profile.getProfileId());
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onProfileRateEvent(NamePair pair) {
        // getFilter always returns RECEIVED, so every NamePair removes the profile whose id is its
        // first element.
        if (getFilter() == WinkInfo.Filter.RECEIVED) {
            removeProfile(pair.getFirst());
        }
    }
}
