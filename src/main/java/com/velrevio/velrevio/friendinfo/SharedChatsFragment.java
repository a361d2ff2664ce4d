/*
 * One tab page that lists the participants of chats shared with or by a profile, chosen by the
 * mode argument. onCreate reads profileId and mode and creates the adapter. Each onCreateView
 * binds the views, applies the empty state for the adapter's current contents and starts a fresh
 * LoadParticipantsTask, which later fills the adapter and calls refresh. onDestroyView drops the
 * views, and onDestroy cancels the task and clears the adapter; the task checks the adapter before
 * touching it.
 */
package com.velrevio.velrevio.friendinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.ui.ViewUtils;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class SharedChatsFragment extends BaseFragment {

    private LoadParticipantsTask loadTask;
    private RecyclerView chatsList;
    private ViewGroup emptyView;

    /**
     * These fields are package-visible because LoadParticipantsTask reads them directly.
     */
    String profileId;
    SharedChatsMode mode;
    ProgressBar progressBar;

    SharedChatsAdapter adapter;

    public SharedChatsFragment() {
        super("SHARED_CHATS_FRAGMENT");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle b = getArguments();

        if (b != null) {
            this.profileId = b.getString("profile_id", null);
            // A missing key defaults to 0, which is MY_SHARED_CHATS. An unknown code makes
            // fromValue return null.
            this.mode = SharedChatsMode.fromValue(b.getInt("BUNDLE_KEY_MODE", 0));
        }

        // The adapter outlives the views, so a recreated list keeps showing the last loaded
        // participants until the new load finishes.
        adapter = new SharedChatsAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fr_info_friend_shared_chats, container, false);
        bindViews(view);

        // Runs before the load, so it shows the empty view for an empty adapter or the list for
        // data loaded earlier.
        refresh();

        if (loadTask != null) {
            // Cancels an earlier load so it cannot overwrite the new one; onLoadFinished checks
            // isCancelled. A new task is made each time because an AsyncTask runs only once.
            loadTask.cancel(true);
        }

        loadTask = new LoadParticipantsTask(this);
        loadTask.execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (emptyView != null) {
            emptyView.removeAllViewsInLayout();
            emptyView = null;
        }
        chatsList = null;
        progressBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        adapter = null;
    }

    private void bindViews(View view) {

        // The null checks let a new view bind again after onDestroyView has cleared these
        // references.
        if (emptyView == null) {
            emptyView = (ViewGroup) view.findViewById(R.id.vg_friend_info_empty_chats);
        }

        if (progressBar == null) {
            progressBar = (ProgressBar) view.findViewById(R.id.pb_friend_info_loading_chats);
        }

        if (chatsList == null) {

            chatsList = ViewUtils.findRecyclerView(view, R.id.rv_friend_info_shared_chats, new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            chatsList.setAdapter(adapter);
        }

    }

    final void refresh() {
        updateEmptyState();
    }

    private void updateEmptyState() {

        // Does nothing if any of the three is null, as happens after onDestroyView or before
        // bindViews.
        if (chatsList != null && adapter != null && emptyView != null) {
            // For example, with zero participants the list is hidden and the empty view is shown.
            if (adapter.getItemCount() == 0) {
                chatsList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                chatsList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

}
