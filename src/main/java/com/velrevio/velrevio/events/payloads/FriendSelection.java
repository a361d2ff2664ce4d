/*
 * Pairs a Friend with a selected flag for selection events.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.models.Friend;

public class FriendSelection {
    private Friend friend;
    private boolean selected;

    /**
     * The one-argument form leaves selected at its default false, so isSelected reports
     * unselected.
     */
    public FriendSelection(Friend friend) {
        this.friend = friend;
    }


    public FriendSelection(Friend friend, boolean selected) {
        this.friend = friend;
        this.selected = selected;
    }

    public Friend getFriend() {
        return friend;
    }

    public boolean isSelected() {
        return selected;
    }
}
