/*
 * Holds no state; its only member is an empty constructor that takes no arguments.
 */
package com.velrevio.velrevio.chatengine.events;

public class ChatPlaceholder {
    public ChatPlaceholder() {
    }
}
