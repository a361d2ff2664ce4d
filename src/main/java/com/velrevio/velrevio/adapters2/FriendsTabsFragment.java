/*
 * Hosts the friends area as two secondary tabs: a chat list in FRIENDS sort order, and the friends
 * list. It keeps their chat service, analytics and badge counts in step. onCreate creates both
 * child fragments and adds the tabs, then onChatServiceConnected hands the bound service to both.
 * Each tab header gets a Task that recomputes its badge from NotificationsEngine. Bus events from
 * the chat list's options or its placeholder switch to the friends tab, while group creation opens
 * the participant picker.
 */
package com.velrevio.velrevio.adapters2;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.chatengine.activities.ChooseGroupParticipantsActivity;
import com.velrevio.velrevio.chatengine.adapter.ChatSortOrder;
import com.velrevio.velrevio.chatengine.fragments.ChatTab;
import com.velrevio.velrevio.chatengine.fragments.ChatsListFragment;
import com.velrevio.velrevio.engines.NotificationsEngine;
import com.velrevio.velrevio.events.payloads.ChatActionPayload;
import com.velrevio.velrevio.events.payloads.FriendsChatUpdate;
import com.velrevio.velrevio.events.payloads.NewFriendsUpdate;
import com.velrevio.velrevio.events.payloads.SectionEvent;
import com.velrevio.velrevio.fragments.BaseTabsFragment;
import com.velrevio.velrevio.profiles.Task;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.squareup.otto.Subscribe;

public class FriendsTabsFragment extends BaseTabsFragment {

    private ChatsListFragment chatsFragment;
    private FriendsListFragment friendsFragment;
    /**
     * Index 1 is the friends tab because it is the second tab added in onCreate.
     */
    private final int defaultTab = 1;

    public FriendsTabsFragment() {
        super("FRIENDS");
    }

    @Override
    protected boolean usesSecondaryTabs() {
        return true;
    }

    @Override
    protected void onChatServiceConnected(ComponentName name, IBinder service) {
        // propagateDataToTabs runs after super and does nothing while chatService is null.
        super.onChatServiceConnected(name, service);
        propagateDataToTabs();
    }

    private void propagateDataToTabs() {
        // The children are null after onDestroy, and chatService is null before the service
        // connects; either case skips the hand-off.
        if (chatService != null) {
            if (chatsFragment != null) {
                chatsFragment.setChatService(chatService);
            }
            if (friendsFragment != null) {
                friendsFragment.setChatService(chatService);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusBarColor(R.color.blue);

        chatsFragment = new ChatsListFragment();
        Bundle arguments = new Bundle();
        // Extras read by ChatsListFragment: the FRIENDS sort order and permission to create chats
        // from that tab.
        arguments.putSerializable("chats_type", ChatSortOrder.FRIENDS);
        arguments.putBoolean("can_create_chat", true);
        chatsFragment.setArguments(arguments);

        addTab(getString(R.string.wingman_chats_header_button), "CHATS_LIST", chatsFragment);

        friendsFragment = new FriendsListFragment();
        addTab(StringUtils.getGenderedString("wingman_friends_header_button"), "FRIENDS_LIST", friendsFragment);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onTabChanged(String currentTab) {
        trackTabSelected(currentTab);
    }

    private void trackTabSelected(String currentTab) {
        // The tags must match those passed to addTab; any other tag records no screen.
        if ("FRIENDS_LIST".equals(currentTab)) {
            Analytics.trackScreen(AnalyticsScreen.FRIENDS_LIST);
        } else if ("CHATS_LIST".equals(currentTab)) {
            Analytics.trackScreen(AnalyticsScreen.FRIENDS_CHATS);
        }
    }

    @Override
    protected void onSecondaryTabHostAvailable(final ChatTab tab) {
        if (tab != null) {
            if("CHATS_LIST".equals(tab.getTag())) {
                // execute shows the count when it is positive and hides the badge for zero or
                // below. The @Subscribe method reruns execute when a FriendsChatUpdate is posted
                // to a bus this Task is registered on.
                tab.setListener(new Task() {
                    @Override
                    public void execute() {
                        int count = NotificationsEngine.getInstance().getFriendWorldChatCount();
                        if (count > 0) {
                            tab.setNotificationCount(count);
                        } else {
                            tab.hideNotification();
                        }
                    }

                    @Subscribe
                    public void onFriendsChatsUpdated(FriendsChatUpdate update) {
                        execute();
                    }
                });
            } else if("FRIENDS_LIST".equals(tab.getTag())) {
                // The friends tab badge uses NotificationsEngine's active chat count, refreshed on
                // NewFriendsUpdate in the same way.
                tab.setListener(new Task() {
                    @Override
                    public void execute() {
                        int count = NotificationsEngine.getInstance().getActiveChatCount();
                        if (count > 0) {
                            tab.setNotificationCount(count);
                        } else {
                            tab.hideNotification();
                        }
                    }

                    @Subscribe
                    public void onUpdateNonSeenFriendsNotificationViewEvent(NewFriendsUpdate update) {
                        execute();
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTabColor(R.color.blue);
        Bundle arguments = getArguments();
        // The argument holds a tab tag. getTabIndex returns -1 for an unknown tag, which leaves
        // the current selection unchanged.
        if (arguments != null && arguments.containsKey("selected_current_secondary_tab")) {
            String selectedTab = arguments.getString("selected_current_secondary_tab", null);
            int currentSelectedTab = getTabIndex(selectedTab);
            if (currentSelectedTab != -1) {
                selectTab(currentSelectedTab);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBus();
        // The screen is tracked on resume as well, because onTabChanged fires only when the tab
        // changes.
        trackTabSelected(getCurrentTab());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child references are dropped; propagateDataToTabs checks them for null before use.
        chatsFragment = null;
        friendsFragment = null;
    }

    @Subscribe
    public void onChatListOptionClicked(ChatActionPayload event) {
        // Actions other than these two are ignored.
        switch (event.getAction()) {
            case CREATE_CHAT:
                selectTab(defaultTab);
                break;
            case CREATE_GROUP:
                NavigationUtils.startActivityWithBundle(getActivity(), ChooseGroupParticipantsActivity.class, false, null);
                break;
        }
    }

    @Subscribe
    public void onChatsPlaceholderButtonClickedEvent(SectionEvent sectionEvent) {
        // The chats placeholder button leads the user to the friends tab.
        selectTab(defaultTab);
    }
}
