/*
 * Lets the user pick friends to add to an existing chat, identified by the chat_id extra. When the
 * user has friends, three multi-choice ChooseFriendFragment tabs (recents, all, groups) report
 * picks over the event bus. onFriendSelected folds those picks into selectedFriendIds, and the OK
 * menu item shows only while that list is non-empty. Switching tabs posts an EmptyMarker that this
 * activity also receives, which wipes the selection. Pressing OK sends the deduplicated ids
 * through the bound chat service and finishes with RESULT_OK once the request reports success;
 * back presses are ignored while that request is pending.
 */
package com.velrevio.velrevio.chatengine.activities;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.baseactivities.BaseTitleAndTabsToolbarActivity;
import com.velrevio.velrevio.chatengine.fragments.ChooseFriendFragment;
import com.velrevio.velrevio.chatengine.fragments.ChooseFriendListType;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.engines.CustomException;
import com.velrevio.velrevio.engines.FriendsManager;
import com.velrevio.velrevio.engines.StateListener;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.EmptyMarker;
import com.velrevio.velrevio.events.payloads.NoopPayload;
import com.velrevio.velrevio.events.payloads.ParticipantIdCollector;
import com.velrevio.velrevio.events.payloads.PlaceholderEvent;
import com.velrevio.velrevio.adapters2.FriendsEmptyFragment;
import com.velrevio.velrevio.fragments.BaseFragment2;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.storage.HelperFlag;
import com.velrevio.velrevio.ui.UiUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AddFriendActivity extends BaseTitleAndTabsToolbarActivity {

    /**
     * Tab indices follow the order in which addTabs adds the tabs: recents, then all, then groups.
     */
    private final int tabRecents = 0;
    private final int tabAll = 1;
    private final int tabGroups = 2;
    private MenuItem okMenuItem;
    private List<String> selectedFriendIds;
    private ArrayList<String> initialListIds;
    private String chatId;
    private Profile profile;
    private ChooseFriendFragment recentsFragment;
    private ChooseFriendFragment allFriendsFragment;
    private ChooseFriendFragment groupsFragment;
    /**
     * Set when an add request is sent and cleared when its callback fires; onBackPressed checks
     * it.
     */
    boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A restored state bundle is read with the same keys as the launch extras.
        // initial_list_ids is only read when the key is present, so otherwise it stays null.
        Bundle arguments = null;
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            arguments = getIntent().getExtras();
        }
        if (arguments != null) {
            if (arguments.containsKey("initial_list_ids"))
                initialListIds = arguments.getStringArrayList("initial_list_ids");
            chatId = arguments.getString("chat_id", null);
            profile = arguments.getParcelable("profile");
        }
        boolean hasFriends = false;
        // A CustomException from the friends lookup is treated the same as having no friends, so
        // the empty-list page is shown.
        try {
            hasFriends = FriendsManager.getInstance().hasFriends();
        } catch (CustomException e) {}
        // Both branches register their tabs before calling super.onCreate. Only this branch sets a
        // menu resource (inside addTabs) and registers the event bus, so the empty page has no
        // search or OK action and receives no selection events.
        if (hasFriends) {
            addTabs();
            super.onCreate(savedInstanceState);
            addPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every tab change posts EmptyMarker, which onResetFriendsList below receives.
                    // That clears the selection, so picks never carry over between tabs.
                    BusProvider.getBus().post(new EmptyMarker());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            registerEventBus();
        } else {
            addTab("", "FRIENDS_EMPTY_LIST", new FriendsEmptyFragment());
            super.onCreate(savedInstanceState);
            removeTabs();
        }
        // Show the onboarding toast only the first time
        if (!AppPreferences.isHelperShown(HelperFlag.SHARE_PROFILE)) {
            // The flag is stored before the toast is shown, so later launches skip the hint.
            AppPreferences.setHelperShown(HelperFlag.SHARE_PROFILE, true);
            // The string resource is split at newline characters into separate toast lines.
            UiUtils.showCustomToast(this, 81, 0, 240, R.drawable.bg_toast_blue,
                    getResources().getString(R.string.toast_adding_friends_to_date_chat).split("\\n"));
        }
    }

    @Override
    protected boolean shouldBindChatService() {
        return true;
    }

    @Override
    protected int getInitialTabIndex() {
        // Opens on the "all friends" tab (index 1), which is the second tab added.
        return tabAll;
    }

    /**
     * Each tab gets its own Bundle holding its list type, multi-choice turned on, and the initial
     * ids when there are any. The same "CHOOSE_FRIEND_LIST" tag is passed for all three tabs.
     */
    private void addTabs() {
        Bundle bundle = new Bundle();

        bundle.putSerializable("list_type", ChooseFriendListType.RECENTS);
        bundle.putBoolean("is_multiple_choice", true);
        if (hasInitialListIds())
            bundle.putStringArrayList("initial_list_ids", initialListIds);
        recentsFragment = new ChooseFriendFragment();
        recentsFragment.setArguments(bundle);
        addTab(getString(R.string.choose_friend_recents), "CHOOSE_FRIEND_LIST", recentsFragment);

        bundle = new Bundle();
        bundle.putSerializable("list_type", ChooseFriendListType.ALL);
        bundle.putBoolean("is_multiple_choice", true);
        if (hasInitialListIds()) {
            bundle.putStringArrayList("initial_list_ids", initialListIds);
        }
        allFriendsFragment = new ChooseFriendFragment();
        allFriendsFragment.setArguments(bundle);
        addTab(getString(R.string.choose_friend_all), "CHOOSE_FRIEND_LIST", allFriendsFragment);

        bundle = new Bundle();
        bundle.putSerializable("list_type", ChooseFriendListType.GROUPS);
        bundle.putBoolean("is_multiple_choice", true);
        if (hasInitialListIds()) {
            bundle.putStringArrayList("initial_list_ids", initialListIds);
        }
        groupsFragment = new ChooseFriendFragment();
        groupsFragment.setArguments(bundle);
        addTab(getString(R.string.choose_friend_groups), "CHOOSE_FRIEND_LIST", groupsFragment);

        // Attaches the search and OK menu, which populateMenu then wires up.
        setMenuResource(R.menu.search_ok);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        if (selectedFriendIds != null) {
            selectedFriendIds.clear();
            selectedFriendIds = null;
        }
        if (initialListIds != null) {
            initialListIds.clear();
            initialListIds = null;
        }
        chatId = null;
        okMenuItem = null;
        allFriendsFragment = null;
        groupsFragment = null;
        recentsFragment = null;
        profile = null;
    }

    /**
     * Does nothing on a null or empty selection. Otherwise it keeps only the first occurrence of
     * each id, because addSelectedFriend does not reject repeats. For example, ["a","b","a"]
     * becomes ["a","b"].
     */
    private void submitSelectedFriends() {
        if (selectedFriendIds == null || selectedFriendIds.size() == 0) {
            return;
        }

        List<String> finalList = new ArrayList<>();
        for (String friendId : selectedFriendIds) {
            if (!finalList.contains(friendId)) {
                finalList.add(friendId);
            }
        }
        submitting = true;
        if (chatService != null) {
            chatService.getStanzaSender().addParticipants(this, chatId, new StateListener() {
                @Override
                public void onValueChanged(boolean success) {
                    submitting = false;
                    if (success) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }, finalList.toArray(new String[finalList.size()]));
        }
    }

    /**
     * True only for a non-null, non-empty list.
     */
    private boolean hasInitialListIds() {
        return initialListIds != null && initialListIds.size() > 0;
    }

    // Friend Selection
    private void addSelectedFriend(String friendId) {
        if (friendId != null) {
            if (selectedFriendIds == null)
                selectedFriendIds = new ArrayList<>();
            selectedFriendIds.add(friendId);
        }
    }

    /**
     * List.remove(Object) drops only the first match. So an id added twice, ["a","a"], is left as
     * ["a"] after one removal.
     */
    private void removeSelectedFriend(String friendId) {
        if (friendId != null && selectedFriendIds != null) {
            if (selectedFriendIds.contains(friendId))
                selectedFriendIds.remove(friendId);
        }
    }

    /**
     * Before populateMenu runs, okMenuItem is null and this does nothing; populateMenu calls it
     * again once the item is found.
     */
    private void updateOkButton() {
        if (okMenuItem != null) {
            okMenuItem.setVisible(selectedFriendIds != null && selectedFriendIds.size() > 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while an add request is in flight.
        if (!submitting) super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen(AnalyticsScreen.ADD_FRIENDS_TO_DATING_CHAT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A NoopPayload is posted on the bus at every pause.
        BusProvider.getBus().post(new NoopPayload());
    }

    @Override
    protected void setupTabs() {
        enableHomeAsUp();
        setTitle(R.string.chat_add_advisors);
        setToolbarColor(R.color.blue);
    }

    @Override
    protected void populateMenu(Menu menu) {
        if (menu != null) {
            okMenuItem = menu.findItem(R.id.action_ok);
            updateOkButton();

            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView)searchItem.getActionView();
            searchView.setOnQueryTextListener(queryTextListener);

            // Expanding search hides the tab strip and collapsing it restores the strip. Returning
            // true from both lets the expand or collapse go ahead.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    setTabsVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    setTabsVisible(true);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The OK action submits the selection. Every item, OK included, is still passed on to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_ok:
                submitSelectedFriends();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onFriendSelected(ParticipantIdCollector friendSelected) {
        // Applies one selection event: recipient ids are added first, then excluded ids are
        // removed, and finally the OK button is refreshed.
        List<String> recipients = friendSelected.getRecipientIds();
        if (recipients != null) {
            for (String recipient : recipients) {
                addSelectedFriend(recipient);
            }
        }
        List<String> excluded = friendSelected.getExcludedIds();
        if (excluded != null) {
            for (String id : excluded) {
                removeSelectedFriend(id);
            }
        }
        updateOkButton();
    }

    @Subscribe
    public void onResetFriendsList(EmptyMarker emptyMarker) {
        // Keeps the list object and only empties it, so later picks reuse it.
        if (selectedFriendIds != null) {
            selectedFriendIds.clear();
        }
        updateOkButton();
    }

    @Subscribe
    public void onInviteFriendClicked(PlaceholderEvent friendMarker) {
        // Shows a dialog and hands it to ApiManager.inviteFriends together with this activity.
        ApiManager.inviteFriends(this, Dialogs.showResourceDialog(this, R.color.blue));
    }

    @Subscribe
    public void onApiError(ErrorResponse errorResponse) {
        // Only failures of the invitation-sharing-data request raise an alert here; other request
        // types are ignored.
        switch (errorResponse.getRequestType()) {
            case GET_INVITATION_SHARING_DATA: {
                errorResponse.showAlert(this);
                break;
            }
        }
    }

    // Listeners
    private final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Both callbacks forward to whichever tab is showing, cast to BaseFragment2. They
            // return false so SearchView still performs its default handling.
            BaseFragment2 baseFragment = (BaseFragment2) getCurrentFragment();
            if (baseFragment != null) {
                baseFragment.search(query);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            BaseFragment2 baseFragment = (BaseFragment2) getCurrentFragment();
            if (baseFragment != null) {
                // A null or empty query clears the filter instead of searching for an empty
                // string.
                if (query == null || query.length() == 0) {
                    baseFragment.clearSearch();
                } else {
                    baseFragment.search(query);
                }
            }
            return false;
        }
    };
}
