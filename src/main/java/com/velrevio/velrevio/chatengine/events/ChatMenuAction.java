/*
 * Menu actions carried by ChatAction, together with its optional participant.
 */
package com.velrevio.velrevio.chatengine.events;

public enum ChatMenuAction {
    LEAVE_CHAT,
    SEE_PROFILE,
    REMOVE_ADVISOR
}
