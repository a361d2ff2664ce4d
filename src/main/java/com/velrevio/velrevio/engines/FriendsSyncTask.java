/*
 * Reconciles the stored friend rows with a freshly fetched list on a background thread, then hands
 * the result to its FriendsManager. Matching rows are merged, new ones saved and rows missing from
 * the list deleted, all in one ActiveAndroid transaction. The re-read table then replaces the
 * owner's in-memory list and a NoticeEvent is posted, which NotificationsEngine answers by
 * recounting unseen friends.
 */
package com.velrevio.velrevio.engines;

import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.NoticeEvent;
import com.velrevio.velrevio.models.Friend;

import java.util.List;

class FriendsSyncTask extends AsyncTask<Void, Void, List<Friend>> {
    private List<Friend> friends;
    final FriendsManager owner;

    public FriendsSyncTask(FriendsManager owner, List<Friend> friendsList) {
        this.owner = owner;
        this.friends = friendsList;
    }

    @Override
    protected List<Friend> doInBackground(Void... params) {
        List<Friend> syncedFriends = null;
        if (this.friends != null) {
            List<Friend> existingFriends = Friend.selectAll();

            if (!isCancelled()) {
                ActiveAndroid.beginTransaction();
                boolean exists;
                try {
                    for (Friend friend : this.friends) {
                        exists = false;
                        // Matching is by profile ID. A matched row is removed from existingFriends
                        // so it is not deleted below and cannot match a second incoming friend, so
                        // a duplicate ID in the new list is saved as another row.
                        for (Friend existing : existingFriends) {
                            if (existing != null && existing.getProfileId() != null && existing.getProfileId().equals(friend.getProfileId())) {
                                exists = true;
                                existing.merge(friend);
                                existing.save();

                                existingFriends.remove(existing);
                                break;
                            }
                        }

                        if (!exists) {
                            friend.save();
                        }
                    }

                    // Delete the stored friends missing from the new list
                    for (Friend oldFriend : existingFriends) {
                        oldFriend.delete();
                    }

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    // Ending without setTransactionSuccessful, as when a save throws, rolls the
                    // whole sync back.
                    ActiveAndroid.endTransaction();
                }

                syncedFriends = Friend.selectAll();
            }
        }
        return syncedFriends;
    }

    @Override
    protected void onPostExecute(List<Friend> friends) {
        updateFriends(friends);
    }

    protected void updateFriends(List<Friend> friendsList) {
        // A cancelled task or a null result (no input list, or cancelled before the transaction)
        // leaves the owner's list untouched.
        if (!isCancelled() && friendsList != null) {
            this.owner.friends.clear();
            this.owner.friends.addAll(friendsList);
            BusProvider.getBus().post(new NoticeEvent());
        }
    }
}
