/*
 * Option kinds tested by ChatOption; only TITLE changes where its constructor string is stored.
 */
package com.velrevio.velrevio.chatengine.events;

public enum ChatOptionType {
    TITLE,
    UPLOAD_IMAGE,
    LEAVE_CHAT
}
