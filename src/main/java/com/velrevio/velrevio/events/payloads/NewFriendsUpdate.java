/*
 * Notification update of type NEW_FRIENDS that also stores a count.
 */
package com.velrevio.velrevio.events.payloads;

public class NewFriendsUpdate extends NotificationUpdate {
    private int count;

    public NewFriendsUpdate(int count) {
        super(UpdateType.NEW_FRIENDS);
        this.count = count;
    }
}
