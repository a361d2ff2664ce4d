/*
 * Wraps one Chat, possibly null, that is fixed at construction and read through getChat.
 */
package com.velrevio.velrevio.chatengine.events;

import com.velrevio.velrevio.chatengine.models.Chat;

public class ChatSelection {
    private Chat chat;

    public ChatSelection(Chat chat) {
        this.chat = chat;
    }

    public Chat getChat() {
        return this.chat;
    }
}
