/*
 * Tracks string ids across three lists (pending, queued and ready), alongside a map of events
 * keyed by chat id and a string metadata map. markReady moves an id out of pending and into ready.
 * addPending and addQueued both refuse ids that are already pending or ready. The getters return
 * the live collections, so changes a caller makes to them alter the cache itself.
 */
package com.velrevio.velrevio.chatengine.events;

import com.velrevio.velrevio.chatengine.models.ChatEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatCache {
    final HashMap<String, ChatEvent> eventsByChatId = new HashMap<>();
    final HashMap<String, String> metadata = new HashMap<>();
    final List<String> pendingIds = new ArrayList<>();
    final List<String> queuedIds = new ArrayList<>();
    final List<String> readyIds = new ArrayList<>();

    /**
     * Removing the id from pending before adding it to ready keeps it out of both lists at once. A
     * repeated call adds nothing, and an id in queuedIds stays there.
     */
    public void markReady(String id) {
        if (id != null) {
            if (this.pendingIds.contains(id)) {
                this.pendingIds.remove(id);
            }

            if (!this.readyIds.contains(id)) {
                this.readyIds.add(id);
            }
        }
    }

    public void addPending(String id) {
        if (id != null && !this.pendingIds.contains(id) && !this.readyIds.contains(id)) {
            this.pendingIds.add(id);
        }
    }

    /**
     * Checks pending and ready but not queuedIds itself, so calling this twice with "a" leaves "a"
     * in the queue twice.
     */
    public void addQueued(String id) {
        if (id != null && !this.pendingIds.contains(id) && !this.readyIds.contains(id)) {
            this.queuedIds.add(id);
        }
    }

    /**
     * A later event with the same chat id replaces the earlier one. Events with a null chat id are
     * skipped, so no null key is stored.
     */
    public void putEvent(ChatEvent event) {
        if (event != null && event.getChatId() != null) {
            String chatId = event.getChatId();
            this.eventsByChatId.put(chatId, event);
        }
    }

    /**
     * A null key or a null value is ignored, so getMetadata never maps a key to null through this
     * method.
     */
    public void putMetadata(String key, String value) {
        if (key != null && value != null) {
            this.metadata.put(key, value);
        }
    }

    public List<String> getReadyIds() {
        return this.readyIds;
    }

    public List<String> getPendingIds() {
        return this.pendingIds;
    }

    public List<String> getQueuedIds() {
        return this.queuedIds;
    }

    public HashMap<String, String> getMetadata() {
        return this.metadata;
    }

    public HashMap<String, ChatEvent> getEventsByChatId() {
        return this.eventsByChatId;
    }
}
