/*
 * Notification update of type NEW_EVENTS_IN_FRIENDS_CHATS that also stores a count.
 */
package com.velrevio.velrevio.events.payloads;

public class FriendsChatUpdate extends NotificationUpdate {
    private int count;

    public FriendsChatUpdate(int count) {
        super(UpdateType.NEW_EVENTS_IN_FRIENDS_CHATS);
        this.count = count;
    }
}
