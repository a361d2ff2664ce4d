/*
 * Main tabbed home screen. It builds a tab bar whose set and order of tabs depend on whether
 * dating mode is on, and it keeps tab badges in step with pending-count and notice events. Bus
 * events rebuild the tabs, switch tabs, show the feature button or collapse the tab bar. setupTabs
 * runs at creation and again whenever the session flags a pending refresh or a DoneNotice arrives,
 * and it keeps the current tab if that tab survives the rebuild. The bus is registered only
 * between onResume and onPause, so events posted while the screen is in the background are not
 * seen here.
 */
package com.velrevio.velrevio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.adapters2.FriendsTabsFragment;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.collection.CollectionFragment;
import com.velrevio.velrevio.engines.AnimationBuilder;
import com.velrevio.velrevio.engines.AnimationType;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.NotificationsEngine;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ActiveState;
import com.velrevio.velrevio.events.payloads.DatesChatUpdate;
import com.velrevio.velrevio.events.payloads.DoneNotice;
import com.velrevio.velrevio.events.payloads.EnabledState;
import com.velrevio.velrevio.events.payloads.FlagPayload;
import com.velrevio.velrevio.events.payloads.FriendsChatUpdate;
import com.velrevio.velrevio.events.payloads.LabelPayload;
import com.velrevio.velrevio.events.payloads.NewFriendsUpdate;
import com.velrevio.velrevio.events.payloads.PermissionResultEvent;
import com.velrevio.velrevio.events.payloads.SnackbarConfig;
import com.velrevio.velrevio.fragments.ChatsFragment;
import com.velrevio.velrevio.profiles.Task;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.settings.ConfigurationFragment;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.swipecards.cardstackviews.DiscoveryFragment;
import com.velrevio.velrevio.swipecards.utils.CardDimensions;
import com.velrevio.velrevio.ui.InstagramUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.ui.UiUtils;
import com.velrevio.velrevio.views.TabBarView;
import com.velrevio.velrevio.views.TabView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseAppCompatActivity {

    /**
     * Tab fragments are placed into this container by the tab bar.
     */
    private final int contentFrameId = R.id.content_frame;
    private TabBarView tabBar;
    private View featureButtonContainer;
    private TextView featureButton;
    private FrameLayout contentFrame;
    private ViewGroup tabsContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over intent extras; either may carry the
        // selected_current_tab key read in setupTabs.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getIntent().getExtras();
        }

        setContentView(R.layout.activity_main);
        featureButtonContainer = findViewById(R.id.feature_button_container);
        featureButton = (TextView) findViewById(R.id.feature_button);

        bindViews();
        setupTabs(args);
    }

    /**
     * hidden only toggles the container. An empty message keeps the previous label, while the
     * listener is always replaced, even with null.
     */
    private void setFeatureButton(final boolean hidden, final String message, final View.OnClickListener listener) {
        featureButtonContainer.setVisibility((hidden) ? View.GONE : View.VISIBLE);
        if (!StringUtils.isEmpty(message)) {
            featureButton.setText(message);
        }
        featureButton.setOnClickListener(listener);
    }

    /**
     * Back never calls super, so the default finishing of the activity is replaced by
     * VelrevioUtils.closeApp.
     */
    @Override
    public void onBackPressed() {
        VelrevioUtils.closeApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh flagged elsewhere while this screen was away rebuilds the tabs. setupTabs
        // clears the flag and also updates card state, so the else branch only needs the latter.
        if (SessionManager.getInstance().isPendingRefresh()) {
            refreshTabs();
        } else {
            updateSwipeCardsState();
        }
        registerEventBus();
    }

    /**
     * **********************************************************************************************************
     * Tabs logic
     * *********************************************************************************************************
     */

    private void refreshTabs() {
        setupTabs(null);
    }

    private void setupTabs(final Bundle savedInstanceState) {
        // Clears the refresh flag first, so onResume does not rebuild again for a request already
        // handled here.
        SessionManager.getInstance().setPendingRefresh(false);
        // Tab views are created anew on every call. The tab bar gets the fresh list through init
        // the first time and through setTabs afterwards.
        final List<TabView> tabs = new ArrayList<>();
        /*
        * Collection Tab
        * */
        final TabView collectionTab = new TabView(this, CollectionFragment.class, "COLLECTION", R.string.tab_button_history_title, R.drawable.ic_tab_collection_off, R.drawable.ic_tab_collection_on);
        // Each listener's execute recomputes its tab's badge, and the @Subscribe methods inside
        // call it again when their event type is posted.
        collectionTab.setListener(new Task() {
            @Override
            public void execute() {
                // Pending date requests call clearBadge rather than setting a number; otherwise
                // the badge is hidden.
                if (NotificationsEngine.getInstance().isDateRequestsPending()) {
                    collectionTab.clearBadge();
                } else {
                    collectionTab.hideBadge();
                }
            }

            @Subscribe
            public void onDatesChatsUpdated(final FlagPayload flag) {
                execute();
            }
        });
        /*
        * Discovery Tab
        * */
        final TabView discoveryTab = new TabView(this, DiscoveryFragment.class, "DISCOVERY", R.string.tab_button_discovery_title, R.drawable.ic_tab_discovery_off, R.drawable.ic_tab_discovery_on);
        /*
        * Chats Tab
        * */
        final TabView chatsTab = new TabView(this, ChatsFragment.class, "CHATS", R.string.tab_chats_root_title, R.drawable.ic_tab_chats_off, R.drawable.ic_tab_chats_on);
        chatsTab.setListener(new Task() {
            @Override
            public void execute() {
                // The badge shows the count only when it is positive and zero hides it; for
                // example, 3 pending date chats gives a badge of 3.
                final int pendingMessages = NotificationsEngine.getInstance().getDateWorldChatCount();
                if (pendingMessages > 0) {
                    chatsTab.setBadgeCount(pendingMessages);
                } else {
                    chatsTab.hideBadge();
                }
            }

            @Subscribe
            public void onDatesChatsUpdated(final DatesChatUpdate update) {
                execute();
            }
        });
        /*
        * Configuration tab
        * */
        final TabView configurationTab = new TabView(this, ConfigurationFragment.class, "CONFIGURATION", R.string.tab_button_settings_title, R.drawable.ic_tab_settings_off, R.drawable.ic_tab_settings_on);
        configurationTab.setListener(new Task() {
            // Seeded from preferences when the tabs are built, then overwritten by each
            // ActiveState event's active flag.
            private boolean isSeen = AppPreferences.isMustReviewSettings();

            @Override
            public void execute() {
                if (isSeen) {
                    configurationTab.clearBadge();
                } else {
                    configurationTab.hideBadge();
                }
            }

            @Subscribe
            public void onMustSeenEditProfileNotificationViewEvent(final ActiveState event) {
                isSeen = event.isActive();
                execute();
            }
        });
        /*
        * Friends tab
        * */
        String tag = null;
        // A tag restored from the bundle overrides the mode's default tab below.
        if (savedInstanceState != null && savedInstanceState.containsKey("selected_current_tab")) {
            tag = savedInstanceState.getString("selected_current_tab");
        }
        // The title is a gendered string looked up by key rather than a resource id.
        final TabView friendsTab = new TabView(this, FriendsTabsFragment.class, "FRIENDS", StringUtils.getGenderedString("tab_button_friends_title"), R.drawable.ic_tab_wingman_off, R.drawable.ic_tab_wingman_on);
        friendsTab.setListener(new Task() {
            @Override
            public void execute() {
                // Sums two counts; for example, 2 friend chats plus 1 active chat gives a badge of
                // 3.
                final int pendingMessages = NotificationsEngine.getInstance().getFriendWorldChatCount() + NotificationsEngine.getInstance().getActiveChatCount();
                if (pendingMessages > 0) {
                    friendsTab.setBadgeCount(pendingMessages);
                } else {
                    friendsTab.hideBadge();
                }
            }

            @Subscribe
            public void onUpdateNonSeenFriendsNotificationViewEvent(final NewFriendsUpdate update) {
                execute();
            }

            @Subscribe
            public void onFriendsChatsUpdated(final FriendsChatUpdate update) {
                execute();
            }
        });

        // In dating mode the order is collection, friends, discovery, chats, and the default is
        // discovery. Without it there are only friends and discovery, and the default is friends.
        // Configuration is appended last in both cases.
        if (SessionManager.getInstance().isDatingModeEnabled()) {
            tabs.add(collectionTab);
            tabs.add(friendsTab);
            tabs.add(discoveryTab);
            tabs.add(chatsTab);
            if (tag == null) {
                tag = discoveryTab.getRelatedFragmentTag();
            }
        } else {
            tabs.add(friendsTab);
            tabs.add(discoveryTab);
            if (tag == null) {
                tag = friendsTab.getRelatedFragmentTag();
            }
        }

        tabs.add(configurationTab);

        // The tab bar view is found and initialised once, and later rebuilds swap the tab list on
        // the same instance.
        if (tabBar == null) {
            tabBar = (TabBarView) findViewById(R.id.tabs);
            tabBar.init(getSupportFragmentManager(), contentFrameId, tabs);
        } else {
            tabBar.setTabs(tabs);
        }

        updateSwipeCardsState();

        final String currentTab = tabBar.getCurrentFragmentTag();
        // Keeps the open tab when it still exists, and falls back to the chosen tag if it
        // vanished. For example, when dating mode is turned off while on CHATS, refreshTabs passes
        // null and CHATS has position -1 in the new list, so the FRIENDS default is selected.
        if (StringUtils.isEmpty(currentTab) || tabBar.getTabPosition(currentTab) == -1) {
            selectTab(tag, savedInstanceState);
        } else {
            tabBar.setSelectedTab(currentTab);
        }
    }

    private void selectTab(final String tag, final Bundle savedInstanceState) {
        // A null tag or a tab bar not yet built does nothing; an unknown tag is passed on as
        // position -1.
        if (tag != null && tabBar != null) {
            tabBar.selectTab(tabBar.getTabPosition(tag), savedInstanceState);
        }
    }

    private void updateSwipeCardsState() {
        // Only when some tab is current and it is not the configuration tab does the card area
        // learn that the tab bar exists and whether it is visible.
        if (UiUtils.getCurrentTab() != null && !UiUtils.isConfigurationTab()) {
            CardDimensions.getInstance().setTabBarEnabled(true);
            CardDimensions.getInstance().setTabBarShown(tabBar != null && tabBar.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * **************************************************************************************************
     * Bus events
     * **************************************************************************************************
     */

    @Subscribe
    public void onTabsModeChanged(final SnackbarConfig snackbarConfig) {
        // A dismissable config hides the feature button; otherwise the button is shown with the
        // action label and listener.
        setFeatureButton(snackbarConfig.isDismissable(), snackbarConfig.getActionLabel(), snackbarConfig.getOnAction());
    }

    @Subscribe
    public void onUserModesChanged(final DoneNotice event) {
        // Rebuilds the tabs immediately, unlike the deferred pending-refresh path in onResume.
        refreshTabs();
    }

    @Subscribe
    public void onTabsModeChanged(final LabelPayload label) {
        // The label is used as a fragment tag to switch tabs.
        selectTab(label.getLabel(), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to the bus so that subscribers there can react; super is not
        // called.
        BusProvider.getBus().post(new PermissionResultEvent(requestCode, permissions, grantResults));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 108://Instagram request code
                // On success, opens the Instagram page made by appending profile_id to the
                // Instagram base URL, then calls setUser2 with no keys and falls through to super.
                // Any other result code returns without reaching super.
                if (resultCode == RESULT_OK) {
                    final String id = data != null && data.getExtras() != null ? data.getExtras().getString("profile_id") : null;
                    if (id != null) {
                        startActivity(InstagramUtils.getInstagramIntent(getPackageManager(), "https://instagram.com/".concat(id)));
                    }
                    ApiManager.setUser2(new String[0]);
                    break;
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds view dependencies.
     */
    private void bindViews() {
        // Views are looked up only once, even if this is called again.
        if (tabsContainer == null) {
            tabsContainer = (RelativeLayout) findViewById(R.id.vg_tabs_container);
        }
        if (contentFrame == null) {
            contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        }
    }

    @Subscribe
    public void onShowIncognitoLayout(final EnabledState event) {
        if (event.isEnabled()) {
            showIncognitoLayout();
        } else {
            hideIncognitoLayout();
        }
    }

    /**
     * Incognito collapses the tab bar: the content loses its bottom margin and the tabs container
     * animates to zero height.
     */
    private void showIncognitoLayout() {
        ((RelativeLayout.LayoutParams) contentFrame.getLayoutParams()).setMargins(0, 0, 0, 0);
        final AnimationBuilder animationBuilder = new AnimationBuilder();
        animationBuilder.setDuration(getResources().getInteger(R.integer.quick_animation_duration));
        animationBuilder.addAnimation(AnimationType.HEIGHT, tabsContainer, 0.0f);
        animationBuilder.start();
    }

    /**
     * Restores a bottom margin of one tab height for the content and animates the tabs container
     * back to that height.
     */
    private void hideIncognitoLayout() {
        ((RelativeLayout.LayoutParams) contentFrame.getLayoutParams()).setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.tab_size));
        final AnimationBuilder animationBuilder = new AnimationBuilder();
        animationBuilder.setDuration(getResources().getInteger(R.integer.quick_animation_duration));
        animationBuilder.addAnimation(AnimationType.HEIGHT, tabsContainer, getResources().getDimension(R.dimen.tab_size));
        animationBuilder.start();
    }
}
