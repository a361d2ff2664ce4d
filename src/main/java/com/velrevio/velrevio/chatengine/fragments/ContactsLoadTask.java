/*
 * Reads the friend list on the UI thread in onPreExecute, wraps each friend in a Contact and sorts
 * them by name in the background, then gives the list to the owner's adapter unless the task was
 * cancelled or the adapter released.
 */
package com.velrevio.velrevio.chatengine.fragments;

import android.os.AsyncTask;

import com.velrevio.velrevio.chatengine.comparators.ChatNameComparator;
import com.velrevio.velrevio.chatengine.models.Contact;
import com.velrevio.velrevio.engines.CustomException;
import com.velrevio.velrevio.models.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ContactsLoadTask extends AsyncTask<Void, Void, Boolean> {
    final ChooseGroupParticipantsFragment owner;
    private final List<Object> results;
    private List<Friend> friends;

    ContactsLoadTask(ChooseGroupParticipantsFragment owner) {
        this.owner = owner;
        this.results = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // get data from friend manager
        try {
            this.friends = com.velrevio.velrevio.engines.FriendsManager.getInstance().getFriends();
        } catch (CustomException e) {
            // A failed friends read is treated like an empty list below, not as a failure.
            this.friends = null;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean executed = false;
        // Only a released adapter stops the work; with no friends the result is an empty list that
        // still counts as executed, so it is handed to the adapter.
        if (this.owner.contactsAdapter != null) {
            if (this.friends != null && this.friends.size() > 0) {
                for (Friend friend : this.friends) {
                    this.results.add(new Contact(friend));
                }
            }
            Collections.sort(this.results, new ChatNameComparator());
            executed = true;
        }
        return executed;
    }

    @Override
    protected void onPostExecute(Boolean executed) {
        deliverResult(executed);
    }

    protected void deliverResult(Boolean executed) {
        if (!isCancelled() && executed && this.owner.contactsAdapter != null) {
            this.owner.contactsAdapter.setAllItems(this.results);
        }
    }
}
