package com.velrevio.velrevio.chatengine.interfaces;

import com.koushikdutta.async.http.WebSocket;

/**
 * Callbacks the chat engine uses to query host state and report availability and unread count
 * changes.
 */
public interface ChatEngineCallback {
    WebSocket getConnection();

    boolean isActive();

    boolean isConnected();

    boolean isPaused();

    boolean isParticipantBlocked(String profileId);

    void onAvailabilityChanged(int available, boolean set);

    void onUnreadCount(int unreadCount);
}
