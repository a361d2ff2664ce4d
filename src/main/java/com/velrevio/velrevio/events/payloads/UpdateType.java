/*
 * Three notification update kinds: new friends, new friend-chat events, new date-chat events.
 */
package com.velrevio.velrevio.events.payloads;

public enum UpdateType {
    NEW_FRIENDS, NEW_EVENTS_IN_FRIENDS_CHATS, NEW_EVENTS_IN_DATES_CHATS
}
