/*
 * Notification update of type NEW_EVENTS_IN_DATES_CHATS that also stores a count.
 */
package com.velrevio.velrevio.events.payloads;

public class DatesChatUpdate extends NotificationUpdate {
    private int count;
    public DatesChatUpdate(int count) {
        super(UpdateType.NEW_EVENTS_IN_DATES_CHATS);
        this.count = count;
    }
}
