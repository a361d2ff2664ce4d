/*
 * Reads every stored friend off the main thread, then replaces FriendsManager's in-memory list
 * with the result, unless the task was cancelled or the read returned null.
 */
package com.velrevio.velrevio.engines;

import android.os.AsyncTask;

import com.velrevio.velrevio.models.Friend;

import java.util.List;

/**
 * Asynchronously loads friend list from storage
 */
class FriendsLoader extends AsyncTask<Void, Void, List<Friend>> {

    final FriendsManager owner;

    FriendsLoader(FriendsManager friendsManager) {
        super();

        owner = friendsManager;
    }

    @Override
    public List<Friend> doInBackground(Void... params) {
        return loadFriends(params);
    }

    @Override
    protected void onPostExecute(List<Friend> friends) {
        applyLoadedFriends(friends);
    }

    public List<Friend> loadFriends(Void... params) {
        return Friend.selectAll();
    }

    /**
     * Runs on the main thread through onPostExecute. Clearing before addAll replaces the old list
     * instead of appending to it.
     */
    protected void applyLoadedFriends(List<Friend> result) {
        if (!isCancelled() && result != null) {
            // refresh local list
            owner.friends.clear();
            owner.friends.addAll(result);
        }
    }
}
