/*
 * Lets the user pick group participants from their friends, each wrapped as a contact in a
 * ContactSelectAdapter. Contacts passed in "chat_group_contacts" start selected, and loading
 * begins in onCreate through a ContactsLoadTask that fills the package-visible adapter. Search
 * goes to the adapter and is cleared on pause; onDestroy cancels the task and releases the
 * adapter, which turns a late result into a no-op.
 */
package com.velrevio.velrevio.chatengine.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.adapter.ContactSelectAdapter;
import com.velrevio.velrevio.fragments.BaseFragment2;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.ui.ViewUtils;

import java.util.ArrayList;

public class ChooseGroupParticipantsFragment extends BaseFragment2 {
    ContactSelectAdapter contactsAdapter;
    private RecyclerView recyclerView;
    private ContactsLoadTask loadTask;

    public ChooseGroupParticipantsFragment() {
        super("CHOOSE_GROUP_PARTICIPANTS");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactsAdapter = new ContactSelectAdapter();
        Bundle args = getArguments();
        if (args != null && args.containsKey("chat_group_contacts")) {
            // The raw list from the parcelable extra is handed to the adapter as is for
            // preselection.
            ArrayList contacts = args.getParcelableArrayList("chat_group_contacts");
            contactsAdapter.setSelectedContacts(contacts);
        }
        // Starts here rather than on service connection because the task only reads
        // FriendsManager; it may finish before onCreateView attaches the adapter to the list.
        loadContacts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_choose_participants, container, false);
        ((TextView) view.findViewById(R.id.tv_choose_participants_title)).setText(StringUtils
                .getGenderedString("choose_participants"));
        recyclerView = ViewUtils.findRecyclerView(view, R.id.rv_container, new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(contactsAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (contactsAdapter != null) {
            contactsAdapter.release();
            contactsAdapter = null;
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
        // Dropping the query on pause shows the full list when the user returns.
        if (this.contactsAdapter != null)
            this.contactsAdapter.clearSearch();
    }

    // methods
    private void loadContacts() {
        // Cancelling an earlier task keeps it from overwriting the newer list.
        if (this.loadTask != null)
            this.loadTask.cancel(true);
        this.loadTask = new ContactsLoadTask(this);
        this.loadTask.execute();
    }

    @Override
    public void onSearchQueryChanged(String query) {
        if (this.contactsAdapter != null) {
            this.contactsAdapter.search(query);
        }
    }

    @Override
    public void onSearchCancelled() {
        if (this.contactsAdapter != null) {
            // The cast picks the String overload of search; null clears the query.
            this.contactsAdapter.search((String) null);
        }
    }
}
