/*
 * Wraps one Chat, possibly null, behind a getter with no setter.
 */
package com.velrevio.velrevio.chatengine.events;

import com.velrevio.velrevio.chatengine.models.Chat;

public class ChatRef {
    private Chat chat;

    public ChatRef(Chat chat) {
        this.chat = chat;
    }

    public Chat getChat() {
        return this.chat;
    }
}
