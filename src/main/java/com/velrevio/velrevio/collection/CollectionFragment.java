/*
 * Hosts the collection section as two tabs, a history list and a winks list, on a blue tab bar,
 * and routes bus events between them and the rest of the app. While resumed it is registered on
 * the bus. Profile taps open SeeProfileActivity, and a placeholder button posts a request for the
 * discovery section. A collection response with no rate and no users swaps the history tab for
 * EmptyCollectionFragment. Each tab change and each resume reports the visible tab to Analytics.
 */
package com.velrevio.velrevio.collection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.SeeProfileActivity;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.apimanager.responsesmodels.CollectionResponse;
import com.velrevio.velrevio.chatengine.fragments.ChatTab;
import com.velrevio.velrevio.engines.NotificationsEngine;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.FlagPayload;
import com.velrevio.velrevio.events.payloads.LabelPayload;
import com.velrevio.velrevio.events.payloads.ProfileHolder;
import com.velrevio.velrevio.events.payloads.SectionEvent;
import com.velrevio.velrevio.fragments.BaseTabberFragment;
import com.velrevio.velrevio.profiles.Task;
import com.squareup.otto.Subscribe;

/**
 * Collection fragment.
 */

public class CollectionFragment extends BaseTabberFragment {

    public CollectionFragment() {
        super("COLLECTION");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The colour and both tabs are set before super.onCreate runs. The keys HISTORY and WINKS
        // are the ones that trackTab, onTabAdded and setTabFragment match on.
        super.setTabBackgroundColor(R.color.blue);
        addTab(getString(R.string.collection_header_button), "HISTORY", new HistoryFragment());
        addTab(getString(R.string.winks_header_button), "WINKS", new WinksFragment());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        // An optional argument names the tab to open. An unknown key gives position -1, and the
        // default tab stays selected.
        if (args != null && args.containsKey("selected_current_secondary_tab")) {
            String selectedTab = args.getString("selected_current_secondary_tab", null);
            int selectedPosition = super.getTabPosition(selectedTab);

            if (selectedPosition != -1) {
                super.selectTab(selectedPosition);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from onResume to onPause, so the @Subscribe methods here get no
        // events while the fragment is paused.
        registerBus();

        trackTab(super.getCurrentTabKey());
    }


    @Override
    public void onPause() {
        super.onPause();
        unregisterBus();
    }

    @Override
    protected void onTabChanged(String tabKey) {
        trackTab(tabKey);
    }

    /**
     * Keys other than HISTORY and WINKS, including null, report nothing.
     */
    private void trackTab(String tabKey) {
        if ("HISTORY".equals(tabKey)) {
            Analytics.trackScreen(AnalyticsScreen.COLLECTION);

        } else if ("WINKS".equals(tabKey)) {
            Analytics.trackScreen(AnalyticsScreen.WINKS);
        }
    }

    @Override
    protected void onTabAdded(final ChatTab chatItem) {
        // Only the winks tab gets a listener. When run, it clears the badge count while date
        // requests are pending and hides the badge otherwise.
        if (chatItem != null && "WINKS".equals(chatItem.getTag())) {
            chatItem.setListener(new Task() {
                @Override
                public void execute() {
                    if (NotificationsEngine.getInstance().isDateRequestsPending()) {
                        chatItem.clearNotificationCount();

                    } else {
                        chatItem.hideNotification();
                    }
                }

                // Re-evaluates the badge whenever a FlagPayload is delivered to this listener.
                @Subscribe
                public void onWinksUpdated(FlagPayload flagPayload) {
                    execute();
                }
            });
        }
    }

    @Subscribe
    public void onProfileClicked(ProfileHolder profileHolder) {
        // Receives the ProfileHolder that ItemViewHolder posts on a tap and opens that profile
        // with the current tab key.
        SeeProfileActivity.start(getActivity(), profileHolder.getProfile(),
                getCurrentTabKey());

    }

    @Subscribe
    public void onChatsPlaceholderButtonClickedEvent(SectionEvent sectionEvent) {
        BusProvider.getBus().post(new LabelPayload("DISCOVERY"));
    }


    @Subscribe
    public void onGetCollection(CollectionResponse collectionResponse) {
        // Switches to the empty-state page only when the response has neither a rate nor any
        // collection users.
        if (collectionResponse.getRate() == null && !collectionResponse.hasCollectionUsers()) {
            setTabFragment("HISTORY", new EmptyCollectionFragment());
        }
    }
}
