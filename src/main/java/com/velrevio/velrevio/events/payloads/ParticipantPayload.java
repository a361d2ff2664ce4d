/*
 * Wraps one ChatParticipant set at construction; getParticipant returns that same instance to
 * every caller.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.chatengine.models.ChatParticipant;

public class ParticipantPayload {
    private ChatParticipant participant;

    public ParticipantPayload(ChatParticipant participant) {
        this.participant = participant;
    }

    public ChatParticipant getParticipant() {
        return participant;
    }
}
