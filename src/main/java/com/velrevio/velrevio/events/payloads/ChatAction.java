/*
 * Two chat actions a payload can request: create a chat, or a group.
 */
package com.velrevio.velrevio.events.payloads;

public enum ChatAction {
    CREATE_CHAT, CREATE_GROUP
}
