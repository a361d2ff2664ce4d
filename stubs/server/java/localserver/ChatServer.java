/*
 * Local stand-in for the app's realtime chat server (ws://ws.devel.service.example:8890/rt2), test
 * plumbing: JSON text frames as the app's chat engine reads them. "auth" is checked by HMAC-SHA1
 * (key: an auth token the local backend issued; data: user&time&nonce), answered with a result
 * {ping, max_part, resync:false, session, session_ptr}, then "chat_list" and "event_list"
 * {last:true}. Events are stored, acknowledged with {eid, created[, url]} and fanned out to the
 * other participants (not echoed to the sending socket: the app stores its own event before it
 * sends it); read confirmations, "read_bundle", "status", "newchat" and the "chat" actions
 * part_add, part_rem, leave and edit are handled; WebSocket pings go out every PING_EVERY seconds.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class ChatServer extends WebSocketServer {

    static final int DATE = 0, FRIEND = 1, GROUP = 2;
    static final int OWNER = 0, DATE_ROLE = 1, ADVISOR = 2;
    static final int PING = 30, PING_EVERY = 10, MAX_PART = 6, CAPS = 49;
    static final int TEXT = 0, READ_CONF = 1, IMAGE = 2, VIDEO = 3, VOICE = 14, USER_ADDED = 9, USER_LEAVE = 10,
            TITLE_CHANGED = 11, PHOTO_CHANGED = 12;
    /** Request keys copied into the stored event. */
    private static final String[] EVENT_KEYS = {"text", "private", "upload_id", "thumbnail", "size", "width", "height",
            "length", "profile", "name", "gif_id", "visibility"};

    static final class Part {
        final String user;
        int role;
        boolean left;

        Part(String user, int role) {
            this.user = user;
            this.role = role;
        }
    }

    static final class Chat {
        final String cid;
        final int ctype;
        final long created;
        String title;
        String ietag = "noimage";
        String uploadId;
        final List<Part> parts = new ArrayList<>();
        final List<JsonObject> events = new ArrayList<>();

        Chat(String cid, int ctype, long created) {
            this.cid = cid;
            this.ctype = ctype;
            this.created = created;
        }

        Part part(String user) {
            for (Part p : parts) {
                if (p.user.equals(user)) {
                    return p;
                }
            }
            return null;
        }

        boolean active(String user) {
            Part p = part(user);
            return p != null && !p.left;
        }
    }

    /** Per socket: the signed-in user. */
    static final class Session {
        String user;
        int caps = CAPS;
    }

    final Map<String, Chat> chats = new LinkedHashMap<>();
    private final Map<String, Integer> caps = new LinkedHashMap<>();
    private final Map<String, Long> lastActive = new LinkedHashMap<>();
    private int seq;
    private int chatSeq;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile boolean failed;
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(LocalServer.daemon("localserver-ping"));

    ChatServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
        // Pings are sent by our own timer on real time; the library's check would use the
        // sandbox's clock when run under Robolectric.
        setConnectionLostTimeout(0);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || failed) {
            throw new IllegalStateException("chat server did not start on port " + getPort());
        }
        pinger.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (WebSocket ws : getConnections()) {
                    if (ws.isOpen()) {
                        try {
                            ws.sendPing();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }, PING_EVERY, PING_EVERY, TimeUnit.SECONDS);
    }

    void shutdown() {
        pinger.shutdownNow();
        try {
            stop(500);
        } catch (InterruptedException ignored) {
        }
    }

    /** Back to no chats; open sockets are closed so clients sign in again. */
    void clear() {
        chats.clear();
        caps.clear();
        lastActive.clear();
        seq = 0;
        chatSeq = 0;
        for (WebSocket ws : getConnections()) {
            ws.close(1001, "reset");
        }
    }

    static long now() {
        return Backend.now();
    }

    // ---- socket callbacks --------------------------------------------------------------------

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (path == null || !path.startsWith("/rt2")) {
            conn.close(1008, "unknown path");
            return;
        }
        conn.setAttachment(new Session());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Session s = conn.getAttachment();
        if (s != null && s.user != null) {
            synchronized (LocalServer.LOCK) {
                if (!online(s.user, conn)) {
                    relayPresence(s.user, "offline");
                }
            }
        }
    }

    /** Sends to another socket; one that closes meanwhile misses it without failing the sender's request. */
    private static void deliver(WebSocket ws, String text) {
        try {
            ws.send(text);
        } catch (WebsocketNotConnectedException closed) {
            // The socket closed after it was found open.
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // A server error, not one socket's: report it and let startAndWait go on.
            System.err.println("localserver chat: " + ex);
            failed = true;
            started.countDown();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject o;
        try {
            JsonElement e = JsonParser.parseString(message);
            o = e.getAsJsonObject();
        } catch (Exception e) {
            error(conn, null, 400, "Malformed stanza", 0);
            return;
        }
        Session s = conn.getAttachment();
        if (s == null) {
            return;
        }
        String type = str(o, "type");
        String nonce = str(o, "nonce");
        synchronized (LocalServer.LOCK) {
            try {
                dispatch(conn, s, o, type, nonce);
            } catch (RuntimeException e) {
                // A stanza missing a field or with one of the wrong kind.
                System.err.println("localserver chat: " + e + " on " + message);
                error(conn, nonce, 400, "Bad stanza", 0);
            }
        }
    }

    private void dispatch(WebSocket conn, Session s, JsonObject o, String type, String nonce) {
        if ("auth".equals(type)) {
            auth(conn, s, o);
        } else if (s.user == null) {
            error(conn, nonce, 401, "Not authenticated", 5);
        } else if ("event".equals(type)) {
            event(conn, s.user, o);
        } else if ("read_bundle".equals(type)) {
            readBundle(conn, s.user, o);
        } else if ("newchat".equals(type)) {
            newChat(conn, s.user, o);
        } else if ("chat".equals(type)) {
            chatAction(conn, s.user, o);
        } else if ("status".equals(type)) {
            status(s.user, o);
        } else {
            error(conn, nonce, 400, "Unknown type", 0);
        }
    }

    // ---- auth --------------------------------------------------------------------------------

    private void auth(WebSocket conn, Session s, JsonObject o) {
        String user = str(o, "user");
        String nonce = str(o, "nonce");
        String time = str(o, "time");
        String sig = str(o, "signature");
        Backend.U u = user == null ? null : LocalServer.backend.users.get(user);
        boolean ok = false;
        if (u != null && sig != null && !u.deleted) {
            for (String token : LocalServer.backend.tokensOf(u)) {
                if (sig.equalsIgnoreCase(hmac(token, user + "&" + time + "&" + nonce))) {
                    ok = true;
                }
            }
        }
        if (!ok) {
            error(conn, nonce, 401, "Invalid signature", 30);
            return;
        }
        s.user = user;
        if (o.has("caps")) {
            s.caps = o.get("caps").getAsInt();
        }
        caps.put(user, s.caps);
        lastActive.put(user, now());
        JsonObject res = stanza("result");
        res.addProperty("nonce", nonce);
        res.addProperty("ping", PING);
        res.addProperty("max_part", MAX_PART);
        res.addProperty("resync", false);
        res.addProperty("session", "session-" + user);
        res.addProperty("session_ptr", seq);
        conn.send(res.toString());

        JsonObject list = stanza("chat_list");
        JsonArray arr = new JsonArray();
        for (Chat c : chats.values()) {
            if (c.active(user)) {
                arr.add(chatJson(c, user));
            }
        }
        list.add("chats", arr);
        list.addProperty("session_ptr", seq);
        conn.send(list.toString());

        Set<String> known = new HashSet<>();
        if (o.has("last_eid") && o.get("last_eid").isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray("last_eid")) {
                known.add(e.getAsString());
            }
        }
        JsonArray events = new JsonArray();
        for (Chat c : chats.values()) {
            if (!c.active(user)) {
                continue;
            }
            int from = 0;
            for (int i = 0; i < c.events.size(); i++) {
                if (known.contains(str(c.events.get(i), "eid"))) {
                    from = i + 1;
                }
            }
            for (int i = from; i < c.events.size(); i++) {
                JsonObject ev = c.events.get(i);
                boolean ownReadConf = ev.get("etype").getAsInt() == READ_CONF && user.equals(str(ev, "user"));
                if (!ownReadConf && visibleTo(c, ev, user)) {
                    events.add(ev);
                }
            }
        }
        JsonObject evList = stanza("event_list");
        evList.add("events", events);
        evList.addProperty("last", true);
        evList.addProperty("session_ptr", seq);
        conn.send(evList.toString());

        boolean wasOnline = online(user, conn);
        for (String partner : partners(user)) {
            if (online(partner, null)) {
                JsonObject st = stanza("status");
                st.addProperty("user", partner);
                st.addProperty("status", "online");
                st.addProperty("active", lastActive.containsKey(partner) ? lastActive.get(partner) : now());
                conn.send(st.toString());
            }
        }
        if (!wasOnline) {
            relayPresence(user, "online");
        }
    }

    static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- events ------------------------------------------------------------------------------

    private void event(WebSocket conn, String user, JsonObject o) {
        String nonce = str(o, "nonce");
        Chat c = chats.get(str(o, "chat"));
        if (c == null) {
            error(conn, nonce, 404, "Unknown chat", 0);
            return;
        }
        if (!c.active(user)) {
            error(conn, nonce, 403, "Not a participant", 0);
            return;
        }
        int etype = o.get("etype").getAsInt();
        JsonObject ev;
        if (etype == READ_CONF) {
            ev = readConf(c, user, str(o, "rd_eid"));
        } else {
            ev = newEvent(c, user, etype);
            ev.addProperty("nonce", nonce);
            for (String k : EVENT_KEYS) {
                if (o.has(k)) {
                    ev.add(k, o.get(k));
                }
            }
            if (etype == IMAGE || etype == VIDEO || etype == VOICE) {
                String url = LocalServer.backend.uploadUrl(str(o, "upload_id"));
                if (url != null) {
                    ev.addProperty("url", url);
                }
            }
        }
        JsonObject res = stanza("result");
        res.addProperty("nonce", nonce);
        res.add("eid", ev.get("eid"));
        res.add("created", ev.get("created"));
        if (ev.has("url")) {
            res.add("url", ev.get("url"));
        }
        res.addProperty("session_ptr", seq);
        conn.send(res.toString());
        fanOut(c, ev, conn);
    }

    private JsonObject readConf(Chat c, String user, String rdEid) {
        JsonObject ev = newEvent(c, user, READ_CONF);
        ev.addProperty("rd_eid", rdEid);
        return ev;
    }

    private void readBundle(WebSocket conn, String user, JsonObject o) {
        String nonce = str(o, "nonce");
        Chat c = chats.get(str(o, "chat"));
        if (c == null || !c.active(user)) {
            error(conn, nonce, c == null ? 404 : 403, "Not a participant", 0);
            return;
        }
        JsonArray infos = new JsonArray();
        List<JsonObject> made = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("rd_eids")) {
            JsonObject ev = readConf(c, user, e.getAsString());
            made.add(ev);
            JsonObject info = new JsonObject();
            info.add("eid", ev.get("eid"));
            info.add("rd_eid", ev.get("rd_eid"));
            info.add("created", ev.get("created"));
            infos.add(info);
        }
        JsonObject res = stanza("result");
        res.addProperty("nonce", nonce);
        res.add("events", infos);
        res.addProperty("session_ptr", seq);
        conn.send(res.toString());
        for (JsonObject ev : made) {
            fanOut(c, ev, conn);
        }
    }

    /** Stores a new event in a chat: eid, etype, chat, user, created, session_ptr. */
    JsonObject newEvent(Chat c, String user, int etype) {
        seq++;
        JsonObject ev = stanza("event");
        ev.addProperty("chat", c.cid);
        ev.addProperty("eid", "e" + seq);
        ev.addProperty("etype", etype);
        ev.addProperty("user", user);
        ev.addProperty("created", now());
        ev.addProperty("session_ptr", seq);
        c.events.add(ev);
        lastActive.put(user, now());
        return ev;
    }

    /** A private event in a date chat stays on the owner's side (owner and advisors). */
    private static boolean visibleTo(Chat c, JsonObject ev, String user) {
        boolean priv = ev.has("private") && ev.get("private").getAsBoolean();
        Part p = c.part(user);
        return !(priv && c.ctype == DATE && p != null && p.role == DATE_ROLE && !user.equals(str(ev, "user")));
    }

    /** Sends an event to every open socket of the chat's active participants except the sender's. */
    private void fanOut(Chat c, JsonObject ev, WebSocket except) {
        String text = ev.toString();
        for (WebSocket ws : getConnections()) {
            Session s = ws.getAttachment();
            if (ws != except && s != null && s.user != null && c.active(s.user) && visibleTo(c, ev, s.user)) {
                deliver(ws, text);
            }
        }
    }

    // ---- chats -------------------------------------------------------------------------------

    JsonObject chatJson(Chat c, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("chat", c.cid);
        o.addProperty("created", c.created);
        Part me = c.part(viewer);
        o.addProperty("left", me == null || me.left);
        o.addProperty("role", String.valueOf(me == null ? OWNER : me.role));
        o.addProperty("ctype", String.valueOf(c.ctype));
        if (c.title != null) {
            o.addProperty("title", c.title);
        }
        o.addProperty("ietag", c.ietag);
        JsonArray parts = new JsonArray();
        for (Part p : c.parts) {
            if (p.user.equals(viewer)) {
                continue;
            }
            JsonObject po = new JsonObject();
            po.addProperty("user", p.user);
            po.addProperty("name", LocalServer.backend.firstName(p.user));
            po.addProperty("role", String.valueOf(p.role));
            po.addProperty("left", p.left);
            po.addProperty("ietag", LocalServer.backend.photoEtag(p.user));
            po.addProperty("caps", caps.containsKey(p.user) ? caps.get(p.user) : CAPS);
            parts.add(po);
        }
        o.add("part", parts);
        o.addProperty("session_ptr", seq);
        return o;
    }

    Chat createChat(int ctype, String owner, int ownerRole, Collection<String> others, int othersRole, String title) {
        Chat c = new Chat("c" + (++chatSeq), ctype, now());
        c.parts.add(new Part(owner, ownerRole));
        for (String u : others) {
            if (!u.equals(owner) && c.part(u) == null) {
                c.parts.add(new Part(u, othersRole));
            }
        }
        c.title = title;
        chats.put(c.cid, c);
        return c;
    }

    /** The date chat of a match: the user whose rate made the match owns it. */
    Chat dateChat(String owner, String date) {
        for (Chat c : chats.values()) {
            if (c.ctype == DATE && c.active(owner) && c.active(date)) {
                return c;
            }
        }
        List<String> others = new ArrayList<>();
        others.add(date);
        Chat c = createChat(DATE, owner, OWNER, others, DATE_ROLE, null);
        pushChat(c, null);
        return c;
    }

    Chat friendChat(String user, String friend) {
        for (Chat c : chats.values()) {
            if (c.ctype == FRIEND && c.active(user) && c.active(friend)) {
                return c;
            }
        }
        List<String> others = new ArrayList<>();
        others.add(friend);
        Chat c = createChat(FRIEND, user, OWNER, others, OWNER, null);
        pushChat(c, null);
        return c;
    }

    List<String> chatIdsOf(String user) {
        List<String> res = new ArrayList<>();
        for (Chat c : chats.values()) {
            if (c.active(user)) {
                res.add(c.cid);
            }
        }
        return res;
    }

    /** Sends the chat as each participant sees it to their open sockets, except one socket. */
    void pushChat(Chat c, WebSocket except) {
        for (WebSocket ws : getConnections()) {
            Session s = ws.getAttachment();
            if (ws != except && s != null && s.user != null && c.part(s.user) != null) {
                JsonObject o = chatJson(c, s.user);
                o.addProperty("type", "chat");
                deliver(ws, o.toString());
            }
        }
    }

    /** An account went away: the user leaves every chat. */
    void userDeleted(String user) {
        for (Chat c : chats.values()) {
            Part p = c.part(user);
            if (p != null && !p.left) {
                p.left = true;
                systemEvent(c, user, USER_LEAVE, user, null);
                pushChat(c, null);
            }
        }
        for (WebSocket ws : getConnections()) {
            Session s = ws.getAttachment();
            if (ws.isOpen() && s != null && user.equals(s.user)) {
                ws.close(1000, "account deleted");
            }
        }
    }

    private void newChat(WebSocket conn, String user, JsonObject o) {
        String nonce = str(o, "nonce");
        int ctype = o.get("ctype").getAsInt();
        List<String> users = new ArrayList<>();
        if (o.has("users")) {
            for (JsonElement e : o.getAsJsonArray("users")) {
                String u = e.getAsString();
                if (!LocalServer.backend.exists(u)) {
                    error(conn, nonce, 404, "Unknown user " + u, 0);
                    return;
                }
                users.add(u);
            }
        }
        if (users.isEmpty() || users.size() + 1 > MAX_PART || (ctype != GROUP && users.size() != 1)) {
            error(conn, nonce, 400, "Bad participants", 0);
            return;
        }
        Chat c;
        if (ctype == FRIEND) {
            c = friendChat(user, users.get(0));
        } else if (ctype == DATE) {
            c = dateChat(user, users.get(0));
        } else {
            c = createChat(GROUP, user, OWNER, users, ADVISOR, str(o, "title"));
            setImage(c, str(o, "upload_id"));
            pushChat(c, conn);
        }
        reply(conn, nonce, c, user);
    }

    private void chatAction(WebSocket conn, String user, JsonObject o) {
        String nonce = str(o, "nonce");
        String action = str(o, "action");
        Chat c = chats.get(str(o, "chat"));
        if (c == null) {
            error(conn, nonce, 404, "Unknown chat", 0);
            return;
        }
        Part me = c.part(user);
        if (me == null || me.left) {
            error(conn, nonce, 403, "Not a participant", 0);
            return;
        }
        List<String> users = new ArrayList<>();
        if (o.has("users")) {
            for (JsonElement e : o.getAsJsonArray("users")) {
                users.add(e.getAsString());
            }
        }
        if (("part_add".equals(action) || "part_rem".equals(action)) && (c.ctype == FRIEND || (c.ctype == DATE && me.role != OWNER))) {
            error(conn, nonce, 403, "Not allowed", 0);
            return;
        }
        if ("part_add".equals(action)) {
            int active = 0;
            for (Part p : c.parts) {
                active += p.left ? 0 : 1;
            }
            for (String u : users) {
                if (!LocalServer.backend.exists(u) || active >= MAX_PART) {
                    continue;
                }
                Part p = c.part(u);
                if (p == null) {
                    c.parts.add(new Part(u, ADVISOR));
                } else if (p.left) {
                    p.left = false;
                } else {
                    continue;
                }
                active++;
                systemEvent(c, user, USER_ADDED, u, null);
            }
        } else if ("part_rem".equals(action)) {
            for (String u : users) {
                Part p = c.part(u);
                if (p != null && !p.left && !u.equals(user)) {
                    p.left = true;
                    systemEvent(c, user, USER_LEAVE, u, null);
                }
            }
        } else if ("leave".equals(action)) {
            systemEvent(c, user, USER_LEAVE, user, null);
            me.left = true;
        } else if ("edit".equals(action)) {
            if (o.has("title") && !str(o, "title").equals(c.title)) {
                c.title = str(o, "title");
                systemEvent(c, user, TITLE_CHANGED, null, c.title);
            }
            if (o.has("upload_id") && setImage(c, str(o, "upload_id"))) {
                systemEvent(c, user, PHOTO_CHANGED, null, null);
            }
        } else {
            error(conn, nonce, 400, "Unknown action", 0);
            return;
        }
        pushChat(c, conn);
        reply(conn, nonce, c, user);
    }

    /** Group image from an upload; its id is the image tag in the thumbnail URLs. */
    private static boolean setImage(Chat c, String uploadId) {
        if (uploadId == null || LocalServer.backend.uploadUrl(uploadId) == null) {
            return false;
        }
        c.uploadId = uploadId;
        c.ietag = uploadId;
        return true;
    }

    private void systemEvent(Chat c, String actor, int etype, String profile, String text) {
        JsonObject ev = newEvent(c, actor, etype);
        if (profile != null) {
            ev.addProperty("profile", profile);
            ev.addProperty("name", LocalServer.backend.firstName(profile));
        }
        if (text != null) {
            ev.addProperty("text", text);
        }
        fanOut(c, ev, null);
    }

    private void reply(WebSocket conn, String nonce, Chat c, String viewer) {
        JsonObject res = chatJson(c, viewer);
        res.addProperty("type", "result");
        res.addProperty("nonce", nonce);
        conn.send(res.toString());
    }

    // ---- presence ----------------------------------------------------------------------------

    private void status(String user, JsonObject o) {
        String st = str(o, "status");
        lastActive.put(user, now());
        if ("online".equals(st) || "offline".equals(st)) {
            relayPresence(user, st);
        } else if ("composing".equals(st) || "idle".equals(st)) {
            Chat c = chats.get(str(o, "chat"));
            if (c != null && c.active(user)) {
                JsonObject out = stanza("status");
                out.addProperty("user", user);
                out.addProperty("chat", c.cid);
                out.addProperty("status", st);
                out.addProperty("active", now());
                boolean priv = o.has("private") && o.get("private").getAsBoolean();
                for (WebSocket ws : getConnections()) {
                    Session s = ws.getAttachment();
                    if (s != null && s.user != null && !s.user.equals(user) && c.active(s.user)
                            && !(priv && c.ctype == DATE && c.part(s.user).role == DATE_ROLE)) {
                        deliver(ws, out.toString());
                    }
                }
            }
        }
        // watching/stopwatching only tell the server which chat is open; nothing to relay.
    }

    private Set<String> partners(String user) {
        Set<String> res = new HashSet<>();
        for (Chat c : chats.values()) {
            if (c.active(user)) {
                for (Part p : c.parts) {
                    if (!p.left && !p.user.equals(user)) {
                        res.add(p.user);
                    }
                }
            }
        }
        return res;
    }

    boolean isOnline(String user) {
        return online(user, null);
    }

    /** Whether the user has an open, signed-in socket other than the given one. */
    private boolean online(String user, WebSocket except) {
        for (WebSocket ws : getConnections()) {
            Session s = ws.getAttachment();
            if (ws != except && ws.isOpen() && s != null && user.equals(s.user)) {
                return true;
            }
        }
        return false;
    }

    private void relayPresence(String user, String st) {
        JsonObject out = stanza("status");
        out.addProperty("user", user);
        out.addProperty("status", st);
        out.addProperty("active", lastActive.containsKey(user) ? lastActive.get(user) : now());
        Set<String> partners = partners(user);
        for (WebSocket ws : getConnections()) {
            Session s = ws.getAttachment();
            if (s != null && s.user != null && partners.contains(s.user)) {
                deliver(ws, out.toString());
            }
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static void error(WebSocket conn, String nonce, int code, String desc, int reconnectIn) {
        JsonObject o = stanza("error");
        if (nonce != null) {
            o.addProperty("nonce", nonce);
        }
        o.addProperty("error_code", code);
        o.addProperty("error_desc", desc);
        o.addProperty("reconnect_in", reconnectIn);
        conn.send(o.toString());
    }

    static JsonObject stanza(String type) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
