/*
 * Package-private kinds chosen by ChatQuery's factories and tested by its is-methods.
 */
package com.velrevio.velrevio.chatengine.events;

enum ChatQueryType {
    CHAT_EVENTS,
    CHATS_LIST,
    PARTICIPANT_STATUS
}
