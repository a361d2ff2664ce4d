/*
 * Carries one ChatAction, CREATE_CHAT or CREATE_GROUP, set at construction and read through
 * getAction.
 */
package com.velrevio.velrevio.events.payloads;

public class ChatActionPayload {
    private ChatAction action;

    public ChatActionPayload(ChatAction action) {
        this.action = action;
    }

    public ChatAction getAction() {
        return action;
    }
}
