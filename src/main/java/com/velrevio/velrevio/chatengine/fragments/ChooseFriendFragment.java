/*
 * Lists friends or chats for the user to pick from, the kind set by the "list_type" argument with
 * RECENTS as default, optionally in multiple-choice mode with preselected ids. Loading starts when
 * the service connects, through a ChooseFriendLoadTask that reads the package-visible listType and
 * friendsAdapter fields and hands sorted results back to the adapter. Search text goes to the
 * adapter and is cleared on pause; destroying the fragment cancels any load in flight.
 */
package com.velrevio.velrevio.chatengine.fragments;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.adapter.FriendSelectAdapter;
import com.velrevio.velrevio.fragments.BaseFragment2;
import com.velrevio.velrevio.ui.ViewUtils;

public class ChooseFriendFragment extends BaseFragment2 {
    /**
     * Package-visible so the load task can read it from its background step.
     */
    ChooseFriendListType listType;
    FriendSelectAdapter friendsAdapter;
    private RecyclerView recyclerView;
    private ChooseFriendLoadTask loadTask;

    public ChooseFriendFragment() {
        super("CHOOSE_FRIEND_LIST");
        this.listType = ChooseFriendListType.RECENTS;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friendsAdapter = new FriendSelectAdapter();
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("list_type"))
                this.listType = (ChooseFriendListType) args.get("list_type");
            friendsAdapter.setSelectable(args.getBoolean("is_multiple_choice", false));
            if (args.containsKey("initial_list_ids"))
                friendsAdapter.setPreselectedIds(args.getStringArrayList("initial_list_ids"));
        }
        // Every list shows the empty placeholder; only the ALL list ends with the invite row.
        friendsAdapter.enableEmptyState();
        if (listType == ChooseFriendListType.ALL)
            friendsAdapter.showFooter();
    }

    @Override
    protected boolean isServiceRequired() {
        return true;
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // The load task reads chatService in its onPreExecute, so it is started only after the
        // service connects.
        loadFriends();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_recyclerview, container, false);
        recyclerView = ViewUtils.findRecyclerView(view, R.id.rv_container, new LinearLayoutManager(getContext()));
        friendsAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(friendsAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Cancelling here, together with nulling the adapter below, makes a late result find
            // nothing to fill and be dropped.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (friendsAdapter != null) {
            friendsAdapter.release();
            friendsAdapter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.removeAllViewsInLayout();
            recyclerView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.friendsAdapter != null) {
            // Clearing the search on pause means the full list shows when the user returns.
            this.friendsAdapter.clearSearch();
        }
    }

    // methods
    private void loadFriends() {
        // Only the newest task may deliver; an earlier one is cancelled and its isCancelled check
        // keeps it from overwriting the list.
        if (this.loadTask != null)
            this.loadTask.cancel(true);
        this.loadTask = new ChooseFriendLoadTask(this);
        this.loadTask.execute();
    }

    @Override
    public void onSearchQueryChanged(String query) {
        if (this.friendsAdapter != null) {
            this.friendsAdapter.search(query);
        }
    }

    @Override
    public void onSearchCancelled() {
        if (this.friendsAdapter != null) {
            // The cast picks the String overload of search; null clears the query.
            this.friendsAdapter.search((String) null);
        }
    }
}
