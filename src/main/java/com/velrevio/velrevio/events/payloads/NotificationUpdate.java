package com.velrevio.velrevio.events.payloads;

/**
 * Base class for updates of friends and chats, tagged with the kind of update.
 */
public abstract class NotificationUpdate {
    private UpdateType type;

    /**
     * DatesChatUpdate, FriendsChatUpdate and NewFriendsUpdate each pass one fixed type here.
     */
    public NotificationUpdate(UpdateType type) {
        this.type = type;
    }
}
