/*
 * Builds the item list for ChooseFriendFragment in three steps: onPreExecute reads the chat
 * registry and the friend list on the UI thread, doInBackground filters and sorts them by the
 * owner's listType, and onPostExecute hands the result to the owner's adapter. A failed read
 * becomes null, and without chats nothing is delivered for any list type, ALL included.
 */
package com.velrevio.velrevio.chatengine.fragments;

import android.os.AsyncTask;

import com.velrevio.velrevio.chatengine.comparators.ChatNameComparator;
import com.velrevio.velrevio.chatengine.comparators.ChatRecencyComparator;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.engines.CustomException;
import com.velrevio.velrevio.models.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ChooseFriendLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final List<Object> results;
    private List<Friend> friends;
    private List<Chat> chats;
    final ChooseFriendFragment owner;

    ChooseFriendLoadTask(ChooseFriendFragment owner) {
        this.owner = owner;
        this.results = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // get data from app service
        try {
            // Needs the owner's chat service to be connected before execute() is called.
            this.chats = this.owner.chatService.getChatRegistry().getChats();
        } catch (CustomException e) {
            this.chats = null;
        }
        try {
            this.friends = com.velrevio.velrevio.engines.FriendsManager.getInstance().getFriends();
        } catch (CustomException e) {
            this.friends = null;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean executed = false;
        if (this.chats != null && this.owner.friendsAdapter != null) {
            if (this.owner.listType == ChooseFriendListType.ALL) {
                if (this.friends != null && this.friends.size() > 0) {
                    this.results.addAll(this.friends);
                }
                // ALL holds friends sorted by name; an empty or missing friend list yields an
                // empty result that is still delivered.
                Collections.sort(this.results, new ChatNameComparator());
            } else {
                for (Chat chat : this.chats) {
                    // Dead chats and support chats never appear in RECENTS or GROUPS.
                    if (chat.isAlive() && !chat.isSupport()) {
                        switch (this.owner.listType) {
                            case RECENTS:
                                // RECENTS falls through into GROUPS, so it collects friend chats
                                // and group chats while GROUPS collects group chats only.
                                if (chat.isFriend())
                                    this.results.add(chat);
                                // recents also include group chats
                            case GROUPS:
                                if (chat.isGroup())
                                    this.results.add(chat);
                                break;
                        }
                    }
                }
                // Chat lists are ordered by recency rather than by name.
                Collections.sort(results, new ChatRecencyComparator());
            }
            executed = true;
        }
        return executed;
    }

    @Override
    protected void onPostExecute(Boolean executed) {
        deliverResult(executed);
    }

    protected void deliverResult(Boolean executed) {
        // A cancelled task or a released adapter drops the result.
        if (!isCancelled() && executed && this.owner.friendsAdapter != null) {
            this.owner.friendsAdapter.setAllItems(this.results);
        }
    }
}
