/*
 * Local stand-in for the app's outside services (test plumbing, not a product): one HTTP server on
 * 127.0.0.1:80 that answers, by Host header, as the REST backend (api.devel.service.example/v3.1),
 * its upload storage (storage.devel.service.example), the web pages (www.devel.service.example)
 * and the GIF media host (media2.giphy.com); the chat WebSocket server on 127.0.0.1:8890/rt2; and,
 * when a keystore is on the class path, the GIF search API on https 127.0.0.1:443 (api.giphy.com).
 * State lives in memory, seeded from /localserver/seed.json. The host names reach this machine
 * through the test JVM's hosts file (jdk.net.hosts.file), never through code.
 *
 * Tests call LocalServer.start() (idempotent, one per JVM) and LocalServer.reset(); the static
 * accessors below read the recorded state back.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {

    public static final String API_HOST = "api.devel.service.example";
    public static final String STORAGE_HOST = "storage.devel.service.example";
    public static final String WWW_HOST = "www.devel.service.example";
    public static final String GIPHY_API_HOST = "api.giphy.com";
    public static final String GIPHY_MEDIA_HOST = "media2.giphy.com";
    public static final String API_BASE = "http://" + API_HOST + "/v3.1";
    public static final String STORAGE_BASE = "http://" + STORAGE_HOST;
    public static final int HTTP_PORT = 80, HTTPS_PORT = 443, CHAT_PORT = 8890;
    /** Keystore for the https part: a class path resource (the build makes it with keytool). */
    public static final String KEYSTORE_RESOURCE = "/localserver.jks";
    public static final String KEYSTORE_PASSWORD = "localserver";

    /** One lock for all state: REST, storage and chat threads all take it. */
    static final Object LOCK = new Object();

    static Backend backend;
    static ChatServer chat;
    private static HttpServer http;
    private static HttpsServer https;

    private LocalServer() {
    }

    /**
     * Starts the servers once per class loader. A copy running under another class loader of this
     * JVM (another Robolectric sandbox) is asked to stop through its control URL, so the ports are
     * freed; another process's copy is waited for.
     */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            synchronized (LOCK) {
                backend = new Backend();
            }
            http = bindHttp();
            http.createContext("/", new Dispatcher());
            http.setExecutor(Executors.newCachedThreadPool(daemon("localserver-http")));
            http.start();
            chat = new ChatServer(new InetSocketAddress("127.0.0.1", CHAT_PORT));
            chat.startAndWait();
            https = startHttps();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("local server failed to start", e);
        }
    }

    /** Stops all three; the HTTP port goes last, so a copy waiting for it finds the others free. */
    public static synchronized void stop() {
        if (chat != null) {
            chat.shutdown();
            chat = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Back to the seed state: users, rates, chats, uploads, recordings; open sockets are closed. */
    public static void reset() {
        start();
        synchronized (LOCK) {
            backend = new Backend();
            chat.clear();
        }
    }

    public static boolean httpsRunning() {
        return https != null;
    }

    // ---- accessors for tests -------------------------------------------------------------------

    /** The app user id linked to a Facebook id, or null. */
    public static String userIdForFacebook(String fbId) {
        synchronized (LOCK) {
            Backend.U u = backend.byFb(fbId);
            return u == null ? null : u.id;
        }
    }

    /** Ids of all app users, seeded ones first. */
    public static List<String> userIds() {
        synchronized (LOCK) {
            return new ArrayList<>(backend.users.keySet());
        }
    }

    /** The User JSON the backend would send for this user, or null. */
    public static JsonObject user(String userId) {
        synchronized (LOCK) {
            Backend.U u = backend.users.get(userId);
            return u == null ? null : backend.userJson(u);
        }
    }

    /** Issues (or returns) an auth token for a user, as a login would. */
    public static String tokenFor(String userId) {
        synchronized (LOCK) {
            return backend.issueToken(backend.users.get(userId));
        }
    }

    /** Rates given by a user: objects {from, to, rate, text, at}. */
    public static List<JsonObject> rates(String fromUserId) {
        synchronized (LOCK) {
            List<JsonObject> res = new ArrayList<>();
            for (Backend.Rate r : backend.rates) {
                if (fromUserId == null || r.from.equals(fromUserId)) {
                    res.add(r.toJson());
                }
            }
            return res;
        }
    }

    /** Adds a rate from one user on another (no quota, no match check), as a test sets up state. */
    public static void addRate(String fromUserId, String toUserId, String rate, String text) {
        synchronized (LOCK) {
            backend.rates.add(new Backend.Rate(fromUserId, toUserId, rate, text, Backend.now()));
        }
    }

    /** Recorded request bodies, by kind: "feedback", "report", "invitation", "reward", "track_push", "logout", "delete". */
    public static List<JsonObject> recorded(String kind) {
        synchronized (LOCK) {
            List<JsonObject> res = new ArrayList<>();
            for (JsonObject o : backend.records) {
                if (kind.equals(o.get("kind").getAsString())) {
                    res.add(o);
                }
            }
            return res;
        }
    }

    /** Bytes stored under a storage path (from an upload), or null. */
    public static byte[] storedFile(String path) {
        synchronized (LOCK) {
            Backend.Upload up = backend.uploadByPath(path);
            return up == null ? null : up.data;
        }
    }

    /** Upload slots handed out: {id, path, content_type, upload_type, stored, size}. */
    public static List<JsonObject> uploads() {
        synchronized (LOCK) {
            List<JsonObject> res = new ArrayList<>();
            for (Backend.Upload up : backend.uploads.values()) {
                res.add(up.toJson());
            }
            return res;
        }
    }

    /** Chat ids a user takes part in (not left). */
    public static List<String> chatIds(String userId) {
        synchronized (LOCK) {
            return chat.chatIdsOf(userId);
        }
    }

    /** The chat object as this user would receive it, or null. */
    public static JsonObject chat(String chatId, String viewerId) {
        synchronized (LOCK) {
            ChatServer.Chat c = chat.chats.get(chatId);
            return c == null ? null : chat.chatJson(c, viewerId);
        }
    }

    /** Events stored in a chat, oldest first (read confirmations included). */
    public static List<JsonObject> chatEvents(String chatId) {
        synchronized (LOCK) {
            ChatServer.Chat c = chat.chats.get(chatId);
            return c == null ? new ArrayList<JsonObject>() : new ArrayList<>(c.events);
        }
    }

    /** Creates (or finds) a friend chat between two users, as a "newchat" would. */
    public static String friendChat(String userId, String friendId) {
        synchronized (LOCK) {
            return chat.friendChat(userId, friendId).cid;
        }
    }

    /** Signs in on the chat socket as a user (any seeded one) and returns the connected client. */
    public static ChatClient chatAs(String userId) throws Exception {
        start();
        return ChatClient.connect(userId, tokenFor(userId));
    }

    /** Quotas per window: suggestions shown before a wait, and date requests. */
    public static void setQuotas(int suggestLimit, int dateRequestLimit, int windowSeconds) {
        synchronized (LOCK) {
            backend.suggestLimit = suggestLimit;
            backend.dateRequestLimit = dateRequestLimit;
            backend.window = windowSeconds;
        }
    }

    /** Results per page of the collection and date-request lists (5 by default). */
    public static void setPageSize(int size) {
        synchronized (LOCK) {
            backend.page = size;
        }
    }

    /** Marks a user banned: every API call of theirs answers 403 user_banned. */
    public static void ban(String userId, boolean banned) {
        synchronized (LOCK) {
            backend.users.get(userId).banned = banned;
        }
    }

    /** Versions below this answer 403 invalid_version on login (null: any version). */
    public static void setMinAppVersion(String version) {
        synchronized (LOCK) {
            backend.minVersion = version;
        }
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    /** Names this JVM: a copy under another class loader of the same JVM hands its ports over. */
    private static final String JVM = java.lang.management.ManagementFactory.getRuntimeMXBean().getName();

    /**
     * Binds port 80. A copy in another sandbox of this JVM is asked to stop; a server of another
     * process (another test run on this machine) is waited for, up to ten minutes.
     */
    private static HttpServer bindHttp() throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
            } catch (BindException e) {
                if (attempt == 0 && !askOtherCopyToStop()) {
                    System.err.println("localserver: port " + HTTP_PORT + " is held by another process; waiting");
                } else if (attempt > 3000) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** True when the port's holder is a copy in this JVM that agreed to stop. */
    private static boolean askOtherCopyToStop() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + HTTP_PORT + "/__localserver/stop?jvm="
                    + java.net.URLEncoder.encode(JVM, "UTF-8")).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            boolean ok = c.getResponseCode() == 200;
            c.disconnect();
            return ok;
        } catch (IOException ignored) {
            return false;
        }
    }

    private static HttpsServer startHttps() {
        InputStream in = LocalServer.class.getResourceAsStream(KEYSTORE_RESOURCE);
        if (in == null) {
            return null;
        }
        try {
            char[] pass = KEYSTORE_PASSWORD.toCharArray();
            // The JDK's own providers by name: a sandbox may have put another TLS provider first.
            KeyStore ks = KeyStore.getInstance("JKS", "SUN");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // A Robolectric sandbox puts Conscrypt first, and the JDK's TLS classes fail to
            // initialise with its EC parameters: the first engine is made without it.
            java.security.Provider first = java.security.Security.getProviders()[0];
            boolean conscrypt = first.getName().toLowerCase().contains("conscrypt");
            if (conscrypt) {
                java.security.Security.removeProvider(first.getName());
            }
            try {
                ssl.createSSLEngine();
            } finally {
                if (conscrypt) {
                    java.security.Security.insertProviderAt(first, 1);
                }
            }
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", new Dispatcher());
            s.setExecutor(Executors.newCachedThreadPool(daemon("localserver-https")));
            s.start();
            return s;
        } catch (Exception e) {
            System.err.println("localserver: https not started: " + e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    static java.util.concurrent.ThreadFactory daemon(final String name) {
        return new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** Routes by Host header (port stripped). */
    static final class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
                String path = ex.getRequestURI().getPath();
                if (path.equals("/__localserver/stop") && host.equals("localhost")) {
                    if (!JVM.equals(query(ex).get("jvm"))) {
                        send(ex, 409, "text/plain", ("held by " + JVM).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    send(ex, 200, "text/plain", "stopping".getBytes(StandardCharsets.UTF_8));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    }).start();
                } else if (host.equals(API_HOST)) {
                    Api.handle(ex);
                } else if (host.equals(STORAGE_HOST)) {
                    Pages.storage(ex);
                } else if (host.equals(WWW_HOST)) {
                    Pages.www(ex);
                } else if (host.equals(GIPHY_MEDIA_HOST)) {
                    Pages.giphyMedia(ex);
                } else if (host.equals(GIPHY_API_HOST)) {
                    Pages.giphySearch(ex);
                } else {
                    send(ex, 404, "text/plain", ("unknown host " + host).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            } finally {
                ex.close();
            }
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean empty = body == null || body.length == 0;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The request body as a JSON object; an empty or non-object body gives an empty object. */
    static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String s = new String(body(ex), StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(s);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> res = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) {
                    continue;
                }
                int i = kv.indexOf('=');
                try {
                    res.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return res;
    }

    /** A class path file: absolute ("/facebook/graph.json") or under /localserver/. */
    static byte[] resource(String path) {
        InputStream in = LocalServer.class.getResourceAsStream(path.startsWith("/") ? path : "/localserver/" + path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
