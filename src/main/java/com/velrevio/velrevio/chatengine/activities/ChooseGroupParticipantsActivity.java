/*
 * Picks contacts for a group chat, either to start a new group (no chat_id) or to add members to
 * an existing one. ChooseGroupParticipantsFragment posts ContactsPayload events, and each one
 * replaces selectedContacts while the activity is resumed. For a new group, OK merges the starting
 * and selected contacts and opens EditGroupActivity with request code 1; this screen finishes when
 * that returns RESULT_OK. For an existing group, OK sends the selected profile ids through the
 * chat service and returns the merged contacts as its result.
 */
package com.velrevio.velrevio.chatengine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.baseactivities.BaseToolbarActivity;
import com.velrevio.velrevio.chatengine.fragments.ChooseGroupParticipantsFragment;
import com.velrevio.velrevio.chatengine.models.Contact;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.engines.CustomException;
import com.velrevio.velrevio.engines.FriendsManager;
import com.velrevio.velrevio.engines.StateListener;
import com.velrevio.velrevio.events.payloads.ContactsPayload;
import com.velrevio.velrevio.adapters2.FriendsEmptyFragment;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseGroupParticipantsActivity extends BaseToolbarActivity {

    private final int viewType = 1;
    private MenuItem okMenuItem;
    private List<Contact> initialContacts;
    private List<Contact> selectedContacts;
    private String chatId;
    ChooseGroupParticipantsFragment participantsFragment;
    /**
     * Blocks repeat submits and back presses while an add request is in flight.
     */
    boolean submitting = false;

    @Override
    protected boolean shouldBindChatService() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setMenuResource(R.menu.search_ok);
        Bundle arguments = null;
        // A restored state bundle is read in place of the launch extras. initialContacts is only
        // set when chat_group_contacts is present.
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            arguments = getIntent().getExtras();
        }
        if (arguments != null) {
            chatId = arguments.getString("chat_id", null);
            if (arguments.containsKey("chat_group_contacts")) {
                initialContacts = arguments.getParcelableArrayList("chat_group_contacts");
            }
        }
        super.onCreate(savedInstanceState);
        boolean hasFriends = false;
        try {
            // An exception from the friends lookup counts as having no friends. The empty page is
            // then shown and participantsFragment stays null, which also makes search do nothing.
            hasFriends = FriendsManager.getInstance().hasFriends();
        } catch (CustomException e) {}
        if (hasFriends) {
            participantsFragment = new ChooseGroupParticipantsFragment();
            // The fragment gets the same bundle this activity read, with chat_id and the starting
            // contacts.
            participantsFragment.setArguments(arguments);
            setFragment(participantsFragment);
        } else {
            setFragment(new FriendsEmptyFragment());
        }
    }

    private void setFragment(BaseFragment fragment) {
        // Replaces whatever is in R.id.container and tags the fragment with its name.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragment.getName()).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bus is registered only between onResume and onPause, so selection events are
        // received only while this screen is in front.
        registerEventBus();
        if (isNewGroup()) {
            Analytics.trackScreen(AnalyticsScreen.CREATE_GROUP_ADD_FRIENDS);
        } else {
            Analytics.trackScreen(AnalyticsScreen.ADD_MORE_FRIENDS_IN_GROUP);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    @Override
    protected void onDestroy() {
        participantsFragment = null;
        if (initialContacts != null) {
            initialContacts.clear();
            initialContacts = null;
        }
        if (selectedContacts != null) {
            selectedContacts.clear();
            selectedContacts = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the OK item whenever the menu exists, whatever the selection; an empty selection is
     * caught in submitParticipants with a toast.
     */
    private void updateOkMenuItem() {
        if (okMenuItem != null) {
            okMenuItem.setVisible(true);
        }
    }

    private boolean hasSelectedContacts() {
        return selectedContacts != null && selectedContacts.size() > 0;
    }

    /**
     * A missing chat_id means a new group is being created.
     */
    private boolean isNewGroup() {
        return chatId == null;
    }

    private void submitParticipants() {
        // Ignored while a request is pending. With nothing selected it shows an error toast and
        // stops.
        if (submitting) return;
        if (!hasSelectedContacts()) {
            Dialogs.showCenteredToast(this, getString(R.string.add_participants_save_error));
            return;
        }

        final Bundle bundle = new Bundle();
        // The bundle carries the initial plus the selected contacts; it is built once and used by
        // both branches.
        bundle.putParcelableArrayList("chat_group_contacts", collectContacts());
        if (isNewGroup()) {
            NavigationUtils.startActivityForResult(this, EditGroupActivity.class, 1, bundle);
        } else {
            // Only selected contacts are sent, each profile id once, and contacts without an id
            // are skipped. For example, selected ids "p1", null, "p1" send ["p1"], and the
            // analytics value is 1.
            List<String> finalList = new ArrayList<>();
            for (Contact contact : selectedContacts) {
                String profileId = contact.getProfileId();
                if (profileId != null && !finalList.contains(profileId)) {
                    finalList.add(profileId);
                }
            }
            submitting = true;
            HashMap<String, Object> data = new HashMap<>();
            data.put("value", finalList.size());
            Analytics.trackEventWithParams(AnalyticsEvent.CHAT_ADD_FRIENDS_TO_GROUP, data);
            chatService.getStanzaSender().addParticipants(this, chatId, new StateListener() {
                @Override
                public void onValueChanged(boolean success) {
                    // Cleared on either outcome. On success the caller receives the bundle with
                    // the merged contact list.
                    submitting = false;
                    if (success) {
                        Intent data = new Intent();
                        data.putExtras(bundle);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }, finalList.toArray(new String[finalList.size()]));
        }
    }

    /**
     * Starting contacts come first, then the selections, with no duplicate removal. For example,
     * initial [A, B] and selected [C] give [A, B, C].
     */
    private ArrayList<Contact> collectContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        if (initialContacts != null && initialContacts.size() > 0) {
            contacts.addAll(initialContacts);
        }
        if (selectedContacts != null && selectedContacts.size() > 0) {
            contacts.addAll(selectedContacts);
        }
        return contacts;
    }

    @Override
    public void onBackPressed() {
        if (!submitting) super.onBackPressed();
    }

    @Override
    protected void setupToolbarContent() {
        enableHomeAsUp();
        if (isNewGroup()) {
            setTitle(R.string.new_group);
        } else {
            setTitle(R.string.group_info_title);
        }
        setToolbarColor(R.color.blue);
    }

    @Override
    protected void populateMenu(Menu menu) {
        if (menu != null) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView)searchItem.getActionView();
            searchView.setOnQueryTextListener(queryTextListener);
            okMenuItem = menu.findItem(R.id.action_ok);
            // For a new group, the OK item is retitled with R.string.button_next, because it leads
            // on to EditGroupActivity.
            if (isNewGroup()) {
                okMenuItem.setTitle(R.string.button_next);
            }
            updateOkMenuItem();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                submitParticipants();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onGroupParticipantSelected(ContactsPayload contactsPayload) {
        // Each payload replaces the whole selection rather than adding to it.
        selectedContacts = contactsPayload.getContacts();
        updateOkMenuItem();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the EditGroupActivity launch in submitParticipants; once the group is
        // created there, this screen closes too.
        if (requestCode == 1 && resultCode == RESULT_OK) finish();
    }

    // Listeners
    private final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Both callbacks act only on participantsFragment, and a null or empty query clears
            // its filter. Returning false keeps SearchView's default handling.
            if (participantsFragment != null) {
                participantsFragment.search(query);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (participantsFragment != null) {
                if (query == null || query.length() == 0) {
                    participantsFragment.clearSearch();
                } else {
                    participantsFragment.search(query);
                }
            }
            return false;
        }
    };
}
