/*
 * Wraps one ChatEvent; the field is final and package-visible, so it is set once in the
 * constructor.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.chatengine.models.ChatEvent;

public class ChatEventPayload {
    final ChatEvent event;

    public ChatEventPayload(ChatEvent event) {
        this.event = event;
    }

    public ChatEvent getEvent() {
        return event;
    }
}
