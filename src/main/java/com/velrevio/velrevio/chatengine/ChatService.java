/*
 * Keeps a single WebSocket chat session alive as an Android service, driven by start intents,
 * event-bus events and socket callbacks. A connect runs only from IDLE and moves through
 * CONNECTING to CONNECTED when the socket opens, where the auth stanza is sent; the
 * ChatEngineCallback methods then move it to AUTHENTICATED and SESSION_READY. Every state change
 * goes through setConnectionState, which posts a status event on the bus. Three main-thread timers
 * drive recovery: a randomized, growing retry delay after failures, a session timeout restarted by
 * each server ping, and a 500 ms pong wait after a client ping. Either timeout closes the socket
 * and marks it for reconnect.
 */
package com.velrevio.velrevio.chatengine;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.velrevio.velrevio.chatengine.interfaces.ChatEngineCallback;
import com.velrevio.velrevio.chatengine.dispatch.ChatDispatcher;
import com.velrevio.velrevio.chatengine.events.ChatPlaceholder;
import com.velrevio.velrevio.chatengine.events.ChatSnapshot;
import com.velrevio.velrevio.chatengine.events.EngineStatus;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;
import com.velrevio.velrevio.chatengine.store.ChatRepository;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSAuthRequestStanza;
import com.velrevio.velrevio.connectivitymanager.NetworkMonitor;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.AppStateEvent;
import com.velrevio.velrevio.events.payloads.ConnectivityEvent;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.squareup.otto.Subscribe;

import java.util.Random;

public class ChatService extends Service implements ChatEngineCallback {

    // region ChatEngine

    public ChatService() {
        // The binder keeps a reference back to this instance so bound clients can reach it through
        // getService.
        binder = new ChatServiceBinder(this);
    }

    /**
     * Data sources & communication channels.
     */

    private android.os.Handler retryHandler;
    /**
     * Counts retries fired since the last successful authentication; retryRunnable adds one before
     * each connect and markAuthenticated sets it back to zero.
     */
    int retryAttempt;
    private final int baseRetryDelay = 5000;
    /**
     * Current retry delay in milliseconds. It grows on each computed retry and carries over
     * between retries, so it is a running total rather than a per-attempt step.
     */
    private long retryDelay = baseRetryDelay;
    /**
     * One-shot delay set through reconnectAfter; scheduleRetry uses it in place of the computed
     * delay and then sets it back to zero.
     */
    private long requestedRetryDelay;
    private Handler sessionTimeoutHandler;
    private Handler heartbeatHandler;
    private String wsUrl;
    private String userId;
    private String authToken;
    /**
     * Null while no connection is open; connectCB sets it and closeSocket clears it.
     */
    WebSocket webSocket;
    private ChatRepository chatRegistry = new ChatRepository();
    private final IBinder binder;
    ChatDispatcher stanzaSender = new ChatDispatcher(this);
    /**
     * Written only through setConnectionState, which also posts a status event, so a direct
     * assignment would skip that notification.
     */
    private ChatConnectionState connectionState = ChatConnectionState.IDLE;
    private boolean appInForeground;
    /**
     * Read only by socketCallback to decide whether a closed or ended socket schedules a retry;
     * connect sets it true and closeSocket sets it from its argument.
     */
    boolean shouldReconnect = true;

    // endregion

    // region Engine Control

    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Counting the attempt before connecting makes the next computed step larger, since
            // the step scales with retryAttempt + 1.
            retryAttempt++;
            connect();
        }
    };

    /**
     * Milliseconds the session may go without a server ping before a reconnect; the default equals
     * a 300-second interval plus the 30-second margin added by setSessionTimeoutSeconds.
     */
    private int sessionTimeoutMs = 330000;

    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Shared by the session timeout and the pong wait; either one firing closes the socket
            // and marks it for reconnect.
            requestReconnect();
        }
    };

    final CompletedCallback socketCallback = new CompletedCallback() {

        @Override
        public void onCompleted(Exception e) {
            // Set as both the closed and the end callback of the socket. Without a network it only
            // goes idle, and a later connectivity event can start the next connect.
            setIdle();
            if (!NetworkMonitor.getInstance().isConnected())
                return;
            if (shouldReconnect)
                scheduleReconnect();
        }
    };

    // endregion

    @Override
    public void onCreate() {
        VelrevioUtils.log("CHAT_SERVICE", "Create chat service");
        BusProvider.getBus().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VelrevioUtils.log("CHAT_SERVICE", "Chat service: start command");
        // Extras overwrite the stored credentials only when present, so a start without extras
        // reuses the previous ones; the foreground flag defaults to true when absent.
        if (intent != null && intent.getExtras() != null) {
            Bundle data = intent.getExtras();
            wsUrl = data.getString("EXTRAS_KEY_WS_URL");
            userId = data.getString("EXTRAS_KEY_USER_ID");
            authToken = data.getString("EXTRAS_KEY_AUTH_TOKEN");
            appInForeground = data.getBoolean("EXTRAS_KEY_IS_APP_IN_FOREGROUND", true);
        }
        // Without all three credentials the service stops itself. Otherwise it connects only from
        // IDLE and only when chatRegistry.register() returns true, so a repeated start command on
        // a live session opens no second socket.
        if (!hasCredentials()) {
            stopSelf();
        } else if (isIdle() && chatRegistry.register()) {
            connect();
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it until a
        // new start command arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        VelrevioUtils.log("CHAT_SERVICE", "Bind to chat service");
        return binder;
    }

    @Override
    public void onDestroy() {
        getChatRegistry().unregister();
        VelrevioUtils.log("CHAT_SERVICE", "Destroy chat service");
        BusProvider.getBus().unregister(this);
        // Closing without reconnect cancels any pending retry and clears shouldReconnect, so a
        // socket callback that follows schedules nothing on a destroyed service.
        closeWithoutReconnect();
    }

    /**
     * Engine Control methods.
     */

    private boolean canConnect() {
        // Both conditions gate connect and authenticate, so a backgrounded app neither opens nor
        // authenticates a socket.
        return appInForeground && hasCredentials();
    }

    /**
     * Checks if chat service is ready to send/receive new messages
     */
    public boolean hasSocket() {
        // True only with an open socket in SESSION_READY; CONNECTED and AUTHENTICATED return
        // false.
        return webSocket != null && isSessionReady();
    }

    /**
     * Starts chat session and connect to the web-socket.
     */
    final synchronized void connect() {
        if (!canConnect()) {
            return;
        }
        // Setting CONNECTING before the asynchronous request turns further calls into no-ops until
        // the attempt ends, so this method never replaces a live socket.
        if (isIdle()) {
            setConnecting();
            cancelRetry();
            shouldReconnect = true;
            final AsyncHttpClient client = AsyncHttpClient.getDefaultInstance();

            WebSocket.PingCallback pingCallback = new WebSocket.PingCallback() {

                @Override
                public void onPingReceived(final String payload) {
                    // Each server ping restarts the session timeout, so a server that falls silent
                    // eventually triggers requestReconnect.
                    startSessionTimeout();
                }
            };

            final WebSocket.PongCallback pongCallback = new WebSocket.PongCallback() {

                @Override
                public void onPongReceived(final String payload) {
                    // A pong answers the ping from sendHeartbeat, so the 500 ms reconnect timer is
                    // cancelled.
                    cancelHeartbeat();
                }
            };

            final WebSocket.StringCallback messageCallback = new WebSocket.StringCallback() {

                @Override
                public void onStringAvailable(String message) {
                    // Incoming text is handed to the dispatcher's queue as received.
                    stanzaSender.enqueueIncomingMessage(message);
                }
            };

            AsyncHttpClient.WebSocketConnectCallback connectCB = new AsyncHttpClient.WebSocketConnectCallback() {

                @Override
                public void onCompleted(Exception ex, WebSocket webSocket) {
                    if (ex == null && webSocket != null) {
                        // The callback parameter shadows the field, hence the qualified
                        // ChatService.this.webSocket.
                        ChatService.this.webSocket = webSocket;
                        ChatService.this.webSocket.setPingCallback(pingCallback);
                        ChatService.this.webSocket.setPongCallback(pongCallback);
                        ChatService.this.webSocket.setClosedCallback(socketCallback);
                        ChatService.this.webSocket.setEndCallback(socketCallback);
                        ChatService.this.webSocket.setStringCallback(messageCallback);

                        // onConnected must run first because authenticate requires the CONNECTED
                        // state and otherwise closes the socket without reconnect.
                        onConnected();
                        authenticate();
                    } else {
                        setIdle();
                        // With no network the attempt ends idle with no retry scheduled.
                        if (!NetworkMonitor.getInstance().isConnected())
                            return;
                        scheduleReconnect();
                    }
                }
            };

            client.websocket(wsUrl, null, connectCB);
        }
    }

    /**
     * Closes current web-socket and let the chat service reconnect.
     */
    final synchronized void requestReconnect() {
        // Only marks the socket for reconnect; the retry itself is scheduled by socketCallback if
        // the socket reports closing while the network is up.
        closeSocket(true);
    }

    /**
     * Closes web-socket without attempting reconnect.
     */
    private synchronized void closeWithoutReconnect() {
        cancelRetry();
        closeSocket(false);
    }

    /**
     * Closes web-socket and cancels pending requests.
     */
    private synchronized void closeSocket(boolean reconnect) {
        // The flag is set before closing so that socketCallback, if it runs for this socket, sees
        // the intended reconnect choice.
        shouldReconnect = reconnect;
        stanzaSender.cancelPendingRequests();
        cancelSessionTimeout();
        if (webSocket != null) {
            webSocket.close();
            webSocket = null;
        }
        // The state ends IDLE so that connect can run again.
        setIdle();
    }

    /**
     * Checks if we are connected and send authentication stanza.
     */

    final void authenticate() {
        // If the app went to the background or the state moved past CONNECTED, the socket is
        // closed for good rather than retried.
        if (!canConnect() || !isConnectedState()) {
            closeWithoutReconnect();
            return;
        }
        WSAuthRequestStanza stanza = new WSAuthRequestStanza(userId, authToken);
        stanzaSender.send(stanza);
    }

    @Override
    public boolean isConnected() {
        return hasSocket();
    }

    @Override
    public WebSocket getConnection() {
        return webSocket;
    }

    @Override
    public void onAuthenticated(int timeoutSeconds, boolean mustResync) {
        handleAuthSuccess(timeoutSeconds, mustResync);
    }

    @Override
    public void reconnectAfter(int delayMillis) {
        // A positive delay becomes the next retry delay in milliseconds, used once by
        // scheduleRetry.
        if (delayMillis > 0)
            requestedRetryDelay = delayMillis;
        requestReconnect();
    }

    @Override
    public boolean isActive() {
        // Returns whether the session was already ready. A false result also switches the state to
        // SESSION_READY and starts the session timeout, so a second call returns true.
        if (isSessionReady()) {
            return true;
        } else {
            setSessionReady();
            return false;
        }
    }

    @Override
    public boolean isAppInForeground() {
        return appInForeground;
    }

    @Override
    public boolean isChatSelected(String chatId) {
        return chatRegistry.isSelectedChat(chatId);
    }

    /**
     * Components accessors & setters.
     */

    public ChatDispatcher getStanzaSender() {
        return stanzaSender;
    }

    public ChatRepository getChatRegistry() {
        return chatRegistry;
    }

    /**
     * Engine Getters
     */
    private boolean hasCredentials() {
        // Each of the three values must be non-null and non-empty; an empty string counts as
        // missing.
        return wsUrl != null && wsUrl.length() > 0 && userId != null && userId.length() > 0 &&
                authToken != null && authToken.length() > 0;
    }

    private boolean isConnectedState() {
        return connectionState == ChatConnectionState.CONNECTED;
    }

    private boolean isConnecting() {
        return connectionState == ChatConnectionState.CONNECTING;
    }

    public boolean isSessionReady() {
        return connectionState == ChatConnectionState.SESSION_READY;
    }

    private boolean isIdle() {
        return connectionState == ChatConnectionState.IDLE;
    }

    /**
     * Engine Setters
     */

    private void markAuthenticated() {
        // Resets the backoff count and delay so that later retries restart from the base step.
        retryAttempt = 0;
        retryDelay = baseRetryDelay;
        setConnectionState(ChatConnectionState.AUTHENTICATED);
    }

    /**
     * Resets the backoff and applies the given timeout in seconds, and when the flag is set it
     * clears the cached chats. The state becomes AUTHENTICATED, not SESSION_READY; that step comes
     * from setSessionReady or isActive.
     */
    public void handleAuthSuccess(int timeoutSeconds, boolean pendingEvents) {
        markAuthenticated();
        setSessionTimeoutSeconds(timeoutSeconds);
        if (pendingEvents) {
            chatRegistry.clearChats();
        }
    }

    final void onConnected() {
        cancelRetry();
        setConnectionState(ChatConnectionState.CONNECTED);
    }

    private void setConnecting() {
        setConnectionState(ChatConnectionState.CONNECTING);
    }

    final void setIdle() {
        setConnectionState(ChatConnectionState.IDLE);
    }

    /**
     * Synchronized on the service like connect and closeSocket. Every call posts an EngineStatus
     * on the bus, even when the state does not change.
     */
    private synchronized void setConnectionState(ChatConnectionState cs) {
        connectionState = cs;
        EngineStatus status = EngineStatus.forStatus();
        BusProvider.getBus().post(status);
    }

    /**
     * Entering SESSION_READY arms the session timeout at once, so a server that never pings causes
     * a reconnect after sessionTimeoutMs.
     */
    public void setSessionReady() {
        setConnectionState(ChatConnectionState.SESSION_READY);
        startSessionTimeout();
    }

    /**
     * Chat scheduled attempts programming.
     */
    final void scheduleReconnect() {
        scheduleRetry();
    }

    private void cancelRetry() {
        // Does nothing when no retry is pending.
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
        }
    }

    /**
     * Schedules a WebSocket reconnection attempt with a randomized, growing delay.
     */

    private void scheduleRetry() {
        cancelRetry();
        // A requested delay is used once and is not capped, and it becomes the base that later
        // computed delays grow from.
        if (requestedRetryDelay > 0) {
            retryDelay = requestedRetryDelay;
            requestedRetryDelay = 0;
        } else {
            // The factor lands in [0.5, 1), because draws below 0.5 are shifted up by 0.5.
            Random randomGenerator = new Random();
            float randomChance = randomGenerator.nextFloat();
            if (randomChance < .5f)
                randomChance += .5f;
            // Example: retryDelay 5000, retryAttempt 0 and factor 0.7 give 5000 + 0.7 * 5000 =
            // 8500 ms; after that retry fires, retryAttempt is 1 and factor 0.5 give 8500 + 0.5 *
            // 10000 = 13500 ms. The result is capped at 120000 ms.
            retryDelay = (int)Math.min(120000, retryDelay + randomChance * ((retryAttempt + 1) * baseRetryDelay));
        }

        // A main-looper handler, so retryRunnable and the connect it calls run on the main thread.
        retryHandler = new android.os.Handler(Looper.getMainLooper());
        retryHandler.postDelayed(retryRunnable, retryDelay);
    }

    /**
     * Chat session timeout programming.
     */

    private void cancelSessionTimeout() {
        if (sessionTimeoutHandler != null) {
            sessionTimeoutHandler.removeCallbacks(heartbeatRunnable);
            sessionTimeoutHandler = null;
        }
    }

    final void startSessionTimeout() {
        // Cancelling first keeps at most one session timeout pending.
        cancelSessionTimeout();
        sessionTimeoutHandler = new Handler(Looper.getMainLooper());
        sessionTimeoutHandler.postDelayed(heartbeatRunnable, sessionTimeoutMs);
    }

    private void setSessionTimeoutSeconds(int timeoutSeconds) {
        // Non-positive values keep the current timeout; 60 seconds becomes (60 + 30) * 1000 =
        // 90000 ms, leaving 30 seconds of slack.
        if (timeoutSeconds > 0)
            sessionTimeoutMs = (timeoutSeconds + 30) * 1000;
    }

    /**
     * Heart Beat programming.
     */

    final void cancelHeartbeat() {
        // Each timer owns its own Handler, so removing heartbeatRunnable here leaves a pending
        // session timeout untouched even though both post the same runnable.
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
            heartbeatHandler = null;
        }
    }

    private void startHeartbeat() {
        cancelHeartbeat();
        heartbeatHandler = new Handler(Looper.getMainLooper());
        // If no pong arrives within 500 ms, heartbeatRunnable closes the socket for reconnect.
        heartbeatHandler.postDelayed(heartbeatRunnable, 500);
    }

    private void sendHeartbeat() {
        // The timer is armed before the ping, so even with no socket the timeout still fires and
        // leaves the service IDLE.
        startHeartbeat();
        if (webSocket != null)
            webSocket.ping("");
    }

    /**
     * Events received.
     */

    @Subscribe
    public void onAppStatusChange(AppStateEvent event) {
        // Going to the background keeps the socket open but announces offline; canConnect now
        // fails, so no new connect or authenticate happens until the app returns.
        if (event.isBackground()) {
            appInForeground = false;
            stanzaSender.goOffline();
        } else if (event.isForeground()) {
            appInForeground = true;
            // On return, a ready session only announces online and an idle one reconnects;
            // CONNECTING, CONNECTED and AUTHENTICATED are left to finish.
            if (isSessionReady()) {
                stanzaSender.goOnline();
            } else if (isIdle()) {
                connect();
            }
        }
    }

    @Subscribe
    public void onConnectivityChange(ConnectivityEvent event) {
        // Only a changed, available network acts: an idle service reconnects, an attempt in
        // progress is left alone, and an open socket is probed with a ping that forces a reconnect
        // if no pong comes within 500 ms. Losing the network closes without reconnect.
        if (event.isAvailable()) {
            if (event.isNetworkChanged()) {
                if (isConnecting())
                    return;
                if (isIdle())
                    connect();
                else
                    sendHeartbeat();
            }
        } else {
            closeWithoutReconnect();
        }
    }

    @Subscribe
    public void onChatAccessChange(ChatSnapshot snapshot) {
        String chatId = snapshot.getChatId();
        boolean left = snapshot.hasLeft();
        if (snapshot.isResumed()) {

            /*
            On join, send watch request for this chat and reset unread counts.
             */
            if (!left)
                stanzaSender.startWatching(chatId);
            // The chat's seen flag is updated only when the snapshot reports it unseen, while the
            // events' seen flags are updated on every resume.
            if (!snapshot.isSeen())
                Chat.updateIsSeen(chatId);
            ChatEvent.updateIsSeen(chatId);
        } else if (snapshot.isPaused()) {

            /*
            On leave, remove watch subscription for the resumed chat
             */
            if (!left)
                stanzaSender.stopWatching(chatId);
        }
    }

    @Subscribe
    public void onChatSessionInitialized(EngineStatus status) {
        // setConnectionState posts EngineStatus events too, so this filter decides which of them
        // trigger a connect.
        if (status.isInitializedType()) {
            if (status.getInitialized())
                connect();
        }
    }

    @Subscribe
    public void onClearChatService(ChatPlaceholder placeholder) {
        VelrevioUtils.log("CHAT_SERVICE", "Clear chat chat service");
        // Clears the cached chats, closes without reconnect and stops the service, so nothing
        // restarts until a new start command arrives.
        chatRegistry.clearChats();
        closeWithoutReconnect();
        stopSelf();
    }
}
