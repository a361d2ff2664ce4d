/*
 * Shows the user's friends in a RecyclerView with pull-to-refresh and search, and reacts to bus
 * events for invites, selection, API errors and chat creation. onCreate builds the adapter with
 * one hidden section, whose items are replaced each time FriendsManager reports a result.
 * loadFriends and searchFriends both go through startSearch and cancel the previous subscription
 * first, so only the latest listener updates the list. onResume registers the bus and clears any
 * search, which reloads the full list. onPause unregisters and cancels the running search.
 */
package com.velrevio.velrevio.adapters2;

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
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.chatengine.events.ChatSelection;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.engines.CustomException;
import com.velrevio.velrevio.engines.FriendSearchTask;
import com.velrevio.velrevio.engines.FriendsListener;
import com.velrevio.velrevio.engines.FriendsManager;
import com.velrevio.velrevio.events.payloads.FriendSelection;
import com.velrevio.velrevio.events.payloads.NoticeEvent;
import com.velrevio.velrevio.events.payloads.PlaceholderEvent;
import com.velrevio.velrevio.fragments.BaseFragment2;
import com.velrevio.velrevio.friendinfo.FriendInfoActivity;
import com.velrevio.velrevio.models.Friend;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.Section;
import com.squareup.otto.Subscribe;

import java.util.List;

public class FriendsListFragment extends BaseFragment2 {

    private RecyclerView recyclerView;
    /**
     * Created in onCreate, so the adapter and its section outlive view recreation, while the views
     * are rebuilt in onCreateView.
     */
    FriendsAdapter adapter;
    /**
     * The single section holding all friends. It is kept hidden in both list and search modes.
     */
    Section sectionsModel;
    SwipeRefreshLayout refreshLayout;
    /**
     * Handle of the current FriendsManager search. It is replaced on each start, cancelled before
     * the next start and on pause, and set to null after pausing.
     */
    private FriendSearchTask subscription;

    public FriendsListFragment() {
        super("FRIENDS_LIST");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new FriendsAdapter();
        adapter.setHideHeaderWhenEmpty(true);

        adapter.enableHeader();
        adapter.enableEmptyState();

        sectionsModel = adapter.addSection(StringUtils.getGenderedString("friends_all"));
        sectionsModel.hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_swipe_recyclerview, container, false);

        //recyclerview
        recyclerView = ViewUtils.findRecyclerView(view, R.id.rv_container, new LinearLayoutManager(getContext()));
        adapter.setRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);

        //refresh layout
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only asks FriendsManager to sync. The list changes when onFriendsUpdated or
                // onApiError next calls loadFriends.
                FriendsManager.getInstance().syncFriends();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bus events are handled only while resumed, so another screen's invite or new chat is not
        // acted on here too.
        unregisterBus();
        FriendsManager.getInstance().cancelSearch(subscription);
        subscription = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBus();
        // Every resume drops search mode and starts a fresh load. This runs after onCreateView, so
        // refreshLayout and the adapter exist when clearSearch uses them.
        clearSearch();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the tab becomes visible, friends are marked as seen. A CustomException
            // from markFriendsSeen is caught and dropped.
            syncFriends();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (recyclerView != null) {
            recyclerView.removeAllViewsInLayout();
        }
        recyclerView = null;

        if (refreshLayout != null) {
            refreshLayout.removeAllViewsInLayout();
        }
        refreshLayout = null;
    }

    private void loadFriends() {
        // While searching, an update does not replace the search results with the full list; only
        // the spinner state is refreshed.
        if (adapter != null && adapter.isSearching()) {
            updateRefreshing();
            return;
        }

        // The older search is cancelled first, so its listener cannot overwrite newer results.
        FriendsManager.getInstance().cancelSearch(subscription);
        subscription = FriendsManager.getInstance().startSearch(new FriendsListener() {
            @Override
            public void onFriendsLoaded(List<Friend> friends) {
                FriendsListFragment.this.onFriendsLoaded(friends);
            }
        });
    }

    private void syncFriends() {
        try {
            FriendsManager.getInstance().markFriendsSeen();
        } catch (CustomException e) {
        }
    }

    private void showFriends(List<Friend> friends) {
        if (sectionsModel != null) {
            sectionsModel.setItems(friends);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateRefreshing() {
        if (refreshLayout != null) {
            // setRefreshing is deferred to the view's queue. The null check is repeated because
            // onDestroy may clear refreshLayout before the runnable runs.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(FriendsManager.getInstance().isSyncing());
                    }
                }
            });
        }
    }

    final void onFriendsLoaded(List<Friend> friends) {
        showFriends(friends);
        updateRefreshing();
    }

    @Override
    public void searchFriends(String search) {
        // The adapter flag makes loadFriends ignore updates, and pull-to-refresh is disabled until
        // clearSearch.
        adapter.setSearching(true);
        refreshLayout.setEnabled(false);

        FriendsManager.getInstance().cancelSearch(subscription);
        subscription = FriendsManager.getInstance().startSearch(search, new FriendsListener() {
            @Override
            public void onFriendsLoaded(List<Friend> friends) {
                // Search results show no header and no section title.
                adapter.disableHeader();
                sectionsModel.hide();
                FriendsListFragment.this.onFriendsLoaded(friends);
            }
        });
    }

    @Override
    public void clearSearch() {
        adapter.setSearching(false);
        refreshLayout.setEnabled(true);
        // The header is re-enabled because search results disabled it.
        adapter.enableHeader();
        loadFriends();
    }

    /*
        EVENTS
     */
    @Subscribe
    public void onFriendsUpdated(NoticeEvent event) {
        loadFriends();
    }

    @Subscribe
    public void onInviteFriendClicked(PlaceholderEvent event) {
        ApiManager.inviteFriends(getContext(), Dialogs.showResourceDialog(getContext(), R.color.blue));
    }

    @Subscribe
    public void onApiError(ErrorResponse error) {
        // Friend load and sync failures still reload the local list, so the list and spinner
        // settle. Invitation-data failures show an alert, and all other request types are ignored.
        switch (error.getRequestType()) {
            case FB_GET_FRIENDS:
            case SYNC_FRIENDS:
                loadFriends();
                break;
            case GET_INVITATION_SHARING_DATA:
                error.showAlert(getActivity());
                break;
        }
    }

    @Subscribe
    public void onFriendClicked(FriendSelection selection) {
        final Friend friend = selection.getFriend();
        if (friend != null) {
            // isSelected is true only for taps on the info icon in FriendViewHolder.
            if (selection.isSelected()) {
                FriendInfoActivity.start(getActivity(), friend);
            } else {
                // If a chat with this friend exists, it opens. Otherwise a confirmation dialog
                // offers to create one; onNewChatCreated opens any chat later announced by a
                // ChatSelection event.
                final Chat friendChat = Chat.selectChatWithFriend(friend.getProfileId());
                if (friendChat != null) {
                    NavigationUtils.openHomeWithChat(getContext(), friendChat.getChatId(), friendChat.isDatesWorld());
                } else {
                    Dialogs.showNoCancelDialog(getActivity(), getString(R.string.friends_create_chat_title), getString(R.string.friends_create_chat_msg, friend.getName()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no bound chatService, confirming the dialog does nothing.
                            if (chatService != null) {
                                chatService.getStanzaSender().createFriendChat(getContext(), friend);
                            }
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onNewChatCreated(ChatSelection selection) {
        Chat chat = selection.getChat();
        if (chat != null) {
            NavigationUtils.openHomeWithChat(getContext(), chat.getChatId(), chat.isDatesWorld());
        }
    }
}
