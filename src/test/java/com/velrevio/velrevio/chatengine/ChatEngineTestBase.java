package com.velrevio.velrevio.chatengine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.LocalGraph;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONObject;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import localserver.ChatClient;
import localserver.LocalServer;

/**
 * The app signed in as one seeded user, its ChatService started the way the app starts it, and a
 * second seeded user on the local chat server, both in one friend chat. Waits use the real clock
 * and keep the main looper running, where the engine's bus events and timers are delivered.
 */
public abstract class ChatEngineTestBase {

    protected String me;
    protected String friend;
    protected String chatId;
    protected ChatService service;
    protected ChatClient other;

    protected interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void setUpChat() throws Exception {
        LocalServer.reset();
        List<String> users = LocalServer.userIds();
        me = users.get(0);
        friend = users.get(1);
        chatId = LocalServer.friendChat(me, friend);
        other = LocalServer.chatAs(friend);

        // The user as the login answer gives it (the app's API Gson), with the issued token.
        JsonObject json = LocalServer.user(me);
        json.addProperty("auth_token", LocalServer.tokenFor(me));
        User user = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, User.class);
        SessionManager.getInstance().setUser(user);
        // The user also holds its Facebook session, as after a real sign-in; without it the app's
        // first friends sync sends it back to the walkthrough.
        InputStream in = LocalGraph.class.getClassLoader().getResourceAsStream(LocalGraph.DATA_FILE);
        JSONArray accounts = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (me.equals(LocalServer.userIdForFacebook(account.getString("id")))) {
                AccessToken.setCurrentAccessToken(new AccessToken(account.getString("token"), account.getString("id"),
                        Arrays.asList("public_profile", "user_friends"), null));
            }
        }
    }

    @After
    public void tearDownChat() throws Exception {
        if (service != null) {
            service.onDestroy();
        }
        if (other != null) {
            other.closeBlocking();
        }
    }

    /** The app comes to the foreground and starts its chat service; waits until it is ready. */
    protected ChatService startChatService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().onAppResume(app);
        shadowOf(app).clearStartedServices();
        SessionManager.getInstance().startChatService();
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("the app did not start its chat service", intent);
        service = Robolectric.buildService(ChatService.class, intent).create().startCommand(0, 1).get();
        // Whoever binds to the chat service (NotificationsEngine) gets this running one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(intent));
        awaitSessionReady();
        return service;
    }

    /**
     * Waits until the engine's session is ready. The engine's clock runs on, so a refused first
     * connection is retried.
     */
    protected void awaitSessionReady() throws Exception {
        waitUntil("the chat session is ready", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return service.isSessionReady();
        });
    }

    /** The chat as the app's repository holds it, once the chat list has arrived. */
    protected Chat awaitChat(final String id) throws Exception {
        waitUntil("chat " + id + " in the repository", new Condition() {
            @Override
            public boolean holds() throws Exception {
                return service.getChatRegistry().getChatById(id) != null;
            }
        });
        return service.getChatRegistry().getChatById(id);
    }

    /** How many stored events of the chat have this text. */
    protected static int countStored(Chat chat, String text) {
        int n = 0;
        List<ChatEvent> events = ChatEvent.selectAllInChat(chat);
        for (ChatEvent e : events) {
            if (text.equals(e.getText())) {
                n++;
            }
        }
        return n;
    }

    protected static ChatEvent stored(Chat chat, String text) {
        for (ChatEvent e : ChatEvent.selectAllInChat(chat)) {
            if (text.equals(e.getText())) {
                return e;
            }
        }
        return null;
    }

    /** Events the server stored in the chat with this text. */
    protected int countOnServer(String text) {
        int n = 0;
        for (JsonObject ev : LocalServer.chatEvents(chatId)) {
            if (ev.has("text") && text.equals(ev.get("text").getAsString())) {
                n++;
            }
        }
        return n;
    }

    /** The server closes the app's socket, as a lost connection would. */
    protected void dropAppConnection() throws Exception {
        Field field = LocalServer.class.getDeclaredField("chat");
        field.setAccessible(true);
        WebSocketServer server = (WebSocketServer) field.get(null);
        for (WebSocket ws : server.getConnections()) {
            if (!ws.getRemoteSocketAddress().equals(other.getLocalSocketAddress())) {
                ws.close(1006, "dropped");
            }
        }
        waitUntil("the engine noticed the drop", new Condition() {
            @Override
            public boolean holds() {
                return !service.isSessionReady();
            }
        });
    }

    /** Lets the engine's retry timer run (the first retry comes within 10 s of engine time). */
    protected void letRetryRun() {
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
    }

    protected static void waitUntil(String what, Condition condition) throws Exception {
        long end = Instant.now().toEpochMilli() + 15000;
        while (!condition.holds()) {
            if (Instant.now().toEpochMilli() > end) {
                fail("timed out waiting until " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
