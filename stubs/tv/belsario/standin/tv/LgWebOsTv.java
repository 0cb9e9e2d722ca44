/*
 * Stands in for an LG webOS TV as the SDK's webOS code reaches it (no such TV here): one web
 * socket on 127.0.0.1. hello tells the deviceOSVersion; register with a client key the TV gave
 * answers "registered", otherwise the TV shows a PIN (8 digits from webOS 4.1.0, else 3) and
 * answers a PIN response, or 409 while a PIN is shown; ssap://pairing/setPin with the PIN shown
 * answers a response and then "registered" with a new client key, with another PIN "500
 * Application error". Other requests need a registered socket (else 401): getForegroundAppInfo,
 * listApps (the installed apps), system.launcher/launch (an installed app, or the store on
 * "category/GAME_APPS/<appId>"), webapp/launchWebApp (the web app runs in WEB_APP_HOST) and
 * getPointerInputSocket, whose socket on the same port records each "type:button" frame's key;
 * ENTER while the store shows an app installs it.
 * announceTo(ssdp, name) serves its UPnP description on a free port and answers SSDP searches
 * for the second-screen service with it.
 * new LgWebOsTv(osVersion, port) serves; pointSdkHere() sets belsario.webOsPort, which the SDK
 * reads once: keep one port per JVM. java tv.belsario.standin.tv.LgWebOsTv [osVersion [port]].
 */
package tv.belsario.standin.tv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

public class LgWebOsTv extends WebSocketServer {
    public static final String STORE = "com.webos.app.discovery";
    public static final String WEB_APP_HOST = "com.lgsmartplatform.redirect.clasptvlg";
    private static final String POINTER_PATH = "/resources/pointer/";
    private static final SecureRandom RANDOM = new SecureRandom();

    public final String osVersion;
    public final Set<String> installed = Collections.synchronizedSet(new LinkedHashSet<String>());
    public final Set<String> clientKeys = Collections.synchronizedSet(new LinkedHashSet<String>());
    /** Keys pressed on pointer sockets, in order. */
    public final List<String> keysPressed = new CopyOnWriteArrayList<>();
    /** The PIN on screen, null when none is. */
    public volatile String pin;
    /** The app on screen: an app id, STORE, WEB_APP_HOST, or "" for none. */
    public volatile String foreground = "";
    /** The store's query while it is on screen. */
    public volatile String storeQuery;
    /** The last web app launched, null until one is. */
    public volatile String webApp;
    /** Told of each launch: the app or web app id and its parameters. */
    public volatile BiConsumer<String, Map<String, String>> onLaunch;
    private final CountDownLatch started = new CountDownLatch(1);
    private HttpServer description;

    public LgWebOsTv(String osVersion, int port) throws IOException {
        super(new InetSocketAddress("127.0.0.1", port));
        this.osVersion = osVersion;
        setReuseAddr(true);
        start();
        try {
            started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        LgWebOsTv tv = new LgWebOsTv(args.length > 0 ? args[0] : "4.1.0", args.length > 1 ? Integer.parseInt(args[1]) : 0);
        tv.pointSdkHere();
        System.out.println("LG webOS stand-in " + tv.osVersion + " at " + tv.url() + " (-Dbelsario.webOsPort=" + tv.getPort() + ")");
        Thread.sleep(Long.MAX_VALUE);
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    public void pointSdkHere() {
        System.setProperty("belsario.webOsPort", String.valueOf(getPort()));
    }

    /** Serves the TV's description on a free port and has ssdp answer for its second-screen service. */
    public void announceTo(SsdpResponder ssdp, String friendlyName) throws IOException {
        String udn = SsdpResponder.udn("LG_WEBOS", friendlyName);
        description = SsdpResponder.http(0);
        description.createContext("/", ex -> SsdpResponder.reply(ex, 200, "text/xml", SsdpResponder.description(
                "urn:schemas-upnp-org:device:Basic:1", friendlyName, "LG Electronics", "WEBOS TV", "LG WebOSTV", udn, "")));
        description.start();
        ssdp.announce(SsdpResponder.WEBOS, udn, "http://127.0.0.1:" + description.getAddress().getPort() + "/", () -> true);
    }

    public void close() {
        if (description != null) {
            description.stop(0);
        }
        try {
            stop(1000);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(handshake.getResourceDescriptor().startsWith(POINTER_PATH) ? POINTER_PATH : null);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        if (POINTER_PATH.equals(conn.getAttachment())) {
            press(text);
            return;
        }
        JsonObject request = SamsungMsfTv.parse(text);
        if (request == null) {
            return;
        }
        String type = string(request, "type");
        JsonObject payload = request.has("payload") ? request.getAsJsonObject("payload") : new JsonObject();
        JsonObject reply = new JsonObject();
        if ("hello".equals(type)) {
            reply.addProperty("deviceOSVersion", osVersion);
            send(conn, request, "hello", reply);
        } else if ("register".equals(type)) {
            String key = string(payload, "client-key");
            if (key != null && clientKeys.contains(key)) {
                conn.setAttachment(key);
                reply.addProperty("client-key", key);
                send(conn, request, "registered", reply);
            } else if (pin != null) {
                error(conn, request, "409 register already in progress");
            } else {
                pin = digits(atLeast(osVersion, "4.1.0") ? 8 : 3);
                reply.addProperty("returnValue", true);
                reply.addProperty("pairingType", "PIN");
                send(conn, request, "response", reply);
            }
        } else if (!"request".equals(type)) {
            error(conn, request, "400 unknown message type");
        } else if ("ssap://pairing/setPin".equals(string(request, "uri"))) {
            if (pin == null || !pin.equals(string(payload, "pin"))) {
                error(conn, request, "500 Application error");
                return;
            }
            pin = null;
            String key = UUID.randomUUID().toString().replace("-", "");
            clientKeys.add(key);
            conn.setAttachment(key);
            reply.addProperty("returnValue", true);
            send(conn, request, "response", reply);
            JsonObject registered = new JsonObject();
            registered.addProperty("client-key", key);
            send(conn, request, "registered", registered);
        } else if (conn.getAttachment() == null) {
            error(conn, request, "401 insufficient permissions");
        } else {
            answer(conn, request, string(request, "uri"), payload, reply);
        }
    }

    private void answer(WebSocket conn, JsonObject request, String uri, JsonObject payload, JsonObject reply) {
        String launched = null;
        Map<String, String> params = new HashMap<>();
        if ("ssap://com.webos.applicationManager/getForegroundAppInfo".equals(uri)) {
            // Only appId is answered here; a real TV's foreground-app reply carries more fields
            // than this.
            reply.addProperty("appId", foreground);
        } else if ("ssap://com.webos.applicationManager/listApps".equals(uri)) {
            JsonArray apps = new JsonArray();
            for (String id : installed.toArray(new String[0])) {
                JsonObject app = new JsonObject();
                app.addProperty("id", id);
                apps.add(app);
            }
            reply.add("apps", apps);
        } else if ("ssap://system.launcher/launch".equals(uri)) {
            String id = string(payload, "id");
            JsonObject given = payload.has("params") ? payload.getAsJsonObject("params") : new JsonObject();
            if (STORE.equals(id)) {
                storeQuery = string(given, "query");
            } else if (id != null && installed.contains(id)) {
                launched = id;
                given.entrySet().forEach(e -> params.put(e.getKey(), e.getValue().getAsString()));
            } else {
                error(conn, request, "404 no such app " + id);
                return;
            }
            foreground = id;
            reply.addProperty("id", id);
        } else if ("ssap://webapp/launchWebApp".equals(uri) && string(payload, "webAppId") != null) {
            launched = webApp = string(payload, "webAppId");
            if (payload.has("urlParams")) {
                payload.getAsJsonObject("urlParams").entrySet().forEach(e -> params.put(e.getKey(), e.getValue().getAsString()));
            }
            foreground = WEB_APP_HOST;
        } else if ("ssap://com.webos.service.networkinput/getPointerInputSocket".equals(uri)) {
            reply.addProperty("socketPath", url() + POINTER_PATH + UUID.randomUUID() + "/netinput.pointer.sock");
        } else {
            error(conn, request, "404 no such service or method");
            return;
        }
        reply.addProperty("returnValue", true);
        send(conn, request, "response", reply);
        BiConsumer<String, Map<String, String>> listener = onLaunch;
        if (launched != null && listener != null) {
            listener.accept(launched, params);
        }
    }

    /** A pointer frame: "type:button\nname:KEY\n\n". */
    private void press(String frame) {
        Map<String, String> fields = new HashMap<>();
        // Only type:button frames with a name have any effect here; move, click and scroll frames
        // are parsed and then dropped, whereas a real pointer socket acts on them.
        for (String line : frame.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                fields.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        if (!"button".equals(fields.get("type")) || fields.get("name") == null) {
            return;
        }
        keysPressed.add(fields.get("name"));
        if ("ENTER".equals(fields.get("name")) && STORE.equals(foreground) && storeQuery != null) {
            installed.add(storeQuery.substring(storeQuery.lastIndexOf('/') + 1));
        }
    }

    private static void send(WebSocket conn, JsonObject request, String type, JsonObject payload) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        if (request.has("id")) {
            message.add("id", request.get("id"));
        }
        message.add("payload", payload);
        conn.send(message.toString());
    }

    private static void error(WebSocket conn, JsonObject request, String error) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "error");
        if (request.has("id")) {
            message.add("id", request.get("id"));
        }
        message.addProperty("error", error);
        message.add("payload", new JsonObject());
        conn.send(message.toString());
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }

    /** Whether dotted version a is at least b. */
    private static boolean atLeast(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return true;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        started.countDown();
    }
}
