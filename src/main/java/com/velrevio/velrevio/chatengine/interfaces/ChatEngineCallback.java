package com.velrevio.velrevio.chatengine.interfaces;

import com.koushikdutta.async.http.WebSocket;

/**
 * Callbacks the chat engine uses to query host state and report authentication and reconnect
 * requests.
 */
public interface ChatEngineCallback {
    WebSocket getConnection();

    boolean isActive();

    boolean isConnected();

    boolean isAppInForeground();

    boolean isChatSelected(String chatId);

    void onAuthenticated(int timeoutSeconds, boolean mustResync);

    void reconnectAfter(int delayMillis);
}
