/*
 * Test helper for the local chat server stand-in: a small WebSocket client that signs in as a
 * seeded user (the same HMAC auth the app sends), so a test can act as the other side of a chat:
 * send texts, read confirmations and status, and wait for what arrives.
 * Get one with LocalServer.chatAs(userId). Waits use the real clock (java.time), since a
 * Robolectric sandbox answers System.currentTimeMillis/nanoTime with its paused clock.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ChatClient extends WebSocketClient {

    public interface Match {
        boolean test(JsonObject frame);
    }

    private final String userId;
    private final List<JsonObject> received = new ArrayList<>();

    private ChatClient(String userId) throws Exception {
        super(new URI("ws://127.0.0.1:" + LocalServer.CHAT_PORT + "/rt2"));
        this.userId = userId;
        setConnectionLostTimeout(0);
    }

    static ChatClient connect(String userId, String token) throws Exception {
        ChatClient c = new ChatClient(userId);
        if (!c.connectBlocking(5, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new IllegalStateException("chat socket did not open");
        }
        JsonObject auth = ChatServer.stanza("auth");
        String nonce = nonce();
        long time = Backend.now();
        auth.addProperty("nonce", nonce);
        auth.addProperty("user", userId);
        auth.addProperty("time", time);
        auth.addProperty("signature", ChatServer.hmac(token, userId + "&" + time + "&" + nonce));
        auth.addProperty("caps", ChatServer.CAPS);
        c.send(auth.toString());
        JsonObject res = c.await(new Match() {
            @Override
            public boolean test(JsonObject f) {
                return "event_list".equals(ChatServer.str(f, "type")) || "error".equals(ChatServer.str(f, "type"));
            }
        }, 5000);
        if (res == null || "error".equals(ChatServer.str(res, "type"))) {
            c.closeBlocking();
            throw new IllegalStateException("chat sign-in failed: " + res);
        }
        return c;
    }

    private static String nonce() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    public String userId() {
        return userId;
    }

    /** Sends a stanza (a nonce is added) and waits for its result; throws on an error reply. */
    public JsonObject request(JsonObject stanza) throws InterruptedException {
        final String nonce = nonce();
        stanza.addProperty("nonce", nonce);
        send(stanza.toString());
        JsonObject res = await(new Match() {
            @Override
            public boolean test(JsonObject f) {
                return nonce.equals(ChatServer.str(f, "nonce")) && !"event".equals(ChatServer.str(f, "type"));
            }
        }, 5000);
        if ("error".equals(ChatServer.str(res, "type"))) {
            throw new IllegalStateException("chat error: " + res);
        }
        return res;
    }

    /** Sends a text; returns the stored event id. */
    public String sendText(String chatId, String text) throws InterruptedException {
        JsonObject ev = ChatServer.stanza("event");
        ev.addProperty("chat", chatId);
        ev.addProperty("etype", ChatServer.TEXT);
        ev.addProperty("text", text);
        return ChatServer.str(request(ev), "eid");
    }

    /** Confirms reading an event of a chat. */
    public void readConfirm(String chatId, String eid) throws InterruptedException {
        JsonObject ev = ChatServer.stanza("event");
        ev.addProperty("chat", chatId);
        ev.addProperty("etype", ChatServer.READ_CONF);
        ev.addProperty("rd_eid", eid);
        request(ev);
    }

    /** online, offline, or composing/idle in a chat (chatId may be null). */
    public void status(String status, String chatId) {
        JsonObject st = ChatServer.stanza("status");
        st.addProperty("nonce", nonce());
        st.addProperty("status", status);
        if (chatId != null) {
            st.addProperty("chat", chatId);
        }
        send(st.toString());
    }

    /** Creates a friend chat with another user; returns the chat id. */
    public String newFriendChat(String otherUserId) throws InterruptedException {
        JsonObject nc = ChatServer.stanza("newchat");
        nc.addProperty("ctype", ChatServer.FRIEND);
        JsonArray users = new JsonArray();
        users.add(otherUserId);
        nc.add("users", users);
        return ChatServer.str(request(nc), "chat");
    }

    /** Waits for a received frame that matches (already received ones count); null on time-out. */
    public JsonObject await(Match match, long millis) throws InterruptedException {
        long end = Instant.now().toEpochMilli() + millis;
        synchronized (received) {
            int checked = 0;
            while (true) {
                for (; checked < received.size(); checked++) {
                    if (match.test(received.get(checked))) {
                        return received.get(checked);
                    }
                }
                long left = end - Instant.now().toEpochMilli();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /** Waits for an incoming event of a chat with this text. */
    public JsonObject awaitText(final String chatId, final String text, long millis) throws InterruptedException {
        return await(new Match() {
            @Override
            public boolean test(JsonObject f) {
                return "event".equals(ChatServer.str(f, "type")) && chatId.equals(ChatServer.str(f, "chat"))
                        && text.equals(ChatServer.str(f, "text"));
            }
        }, millis);
    }

    /** Every frame received so far. */
    public List<JsonObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        synchronized (received) {
            received.add(JsonParser.parseString(message).getAsJsonObject());
            received.notifyAll();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
