package com.velrevio.velrevio.engines;

import com.velrevio.velrevio.models.Friend;

import java.util.List;

/**
 * Handles delivery of current friends list
 */
public interface FriendsListener {
    /**
     * Called from onPostExecute with the filtered list, new friends first.
     */
    void onFriendsLoaded(List<Friend> friends);
}
