/*
 * Four list sections: chat dates, chat friends, friends and history.
 */
package com.velrevio.velrevio.events.payloads;

public enum ListSection {
    CHAT_DATES, CHAT_FRIENDS, FRIENDS, HISTORY
}
