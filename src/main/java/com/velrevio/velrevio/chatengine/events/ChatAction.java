/*
 * Pairs a chat menu action with the participant it applies to, if any. Both are fixed at
 * construction and read through getters, since the class has no setters.
 */
package com.velrevio.velrevio.chatengine.events;

import com.velrevio.velrevio.chatengine.models.ChatParticipant;

public class ChatAction {
    private ChatMenuAction action;
    private ChatParticipant participant;

    /**
     * Leaves participant null, so getParticipant returns null for actions built this way.
     */
    public ChatAction(ChatMenuAction action) {
        this.action = action;
    }

    public ChatAction(ChatMenuAction action, ChatParticipant participant) {
        this.action = action;
        this.participant = participant;
    }

    public ChatMenuAction getAction() {
        return this.action;
    }

    public ChatParticipant getParticipant() {
        return this.participant;
    }
}
