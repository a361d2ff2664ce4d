/*
 * Pairs a chat with a lifecycle state and copies its seen flag and last relevant event id at
 * creation time. The factories return null for a null chat. hasLeft and getChatId do not use
 * copies; they read the live chat on every call, so they reflect later changes to it.
 */
package com.velrevio.velrevio.chatengine.events;

import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;

public class ChatSnapshot {
    private Chat chat;
    private long lastEventId;
    private ChatLifecycleState state;
    private boolean seen;

    /**
     * With a null chat, which only the public constructor allows, chat stays null, seen stays
     * false and lastEventId stays 0 rather than -1.
     */
    public ChatSnapshot(Chat chat, ChatLifecycleState state) {
        if (chat != null) {
            this.chat = chat;
            this.seen = chat.isSeen();
            ChatEvent lastEvent = chat.getLastRelevantEvent();
            // Uses -1 when the chat has no relevant event; longValue unboxes the id.
            this.lastEventId = lastEvent != null ? lastEvent.getId().longValue() : -1;
        }

        this.state = state;
    }

    public static ChatSnapshot ofDestroyed(Chat chat) {
        if (chat == null) {
            return null;
        }

        ChatSnapshot snapshot = new ChatSnapshot(chat, ChatLifecycleState.DESTROYED);

        return snapshot;
    }

    public static ChatSnapshot ofResumed(Chat chat) {
        if (chat == null) {
            return null;
        }

        ChatSnapshot snapshot = new ChatSnapshot(chat, ChatLifecycleState.RESUMED);

        return snapshot;
    }

    public static ChatSnapshot ofPaused(Chat chat) {
        if (chat == null) {
            return null;
        }

        ChatSnapshot snapshot = new ChatSnapshot(chat, ChatLifecycleState.PAUSED);

        return snapshot;
    }

    /**
     * Requires a non-null chat; unlike hasLeft, it does not check for null first.
     */
    public String getChatId() {
        return this.chat.getChatId();
    }

    public boolean hasLeft() {
        return this.chat != null ? this.chat.hasUserLeft() : false;
    }

    public boolean isSeen() {
        return this.seen;
    }

    public boolean isResumed() {
        return this.state == ChatLifecycleState.RESUMED;
    }

    public boolean isPaused() {
        return this.state == ChatLifecycleState.PAUSED;
    }
}
