/*
 * Pairs a DialogAction with an optional Chat; the one-argument constructor leaves chat null, so
 * getChat returns null for events built that way and subscribers must check it.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.chatengine.models.Chat;

/**
 * An event about dialog activity, optionally tied to a chat.
 */
public class ChatDialogEvent {
    private DialogAction action;
    private Chat chat;

    public ChatDialogEvent(DialogAction action) {
        this.action = action;
    }

    public ChatDialogEvent(DialogAction action, Chat chat) {
        this.action = action;
        this.chat = chat;
    }

    public DialogAction getAction() {
        return action;
    }

    public Chat getChat() {
        return chat;
    }
}
