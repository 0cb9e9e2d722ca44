/*
 * Stands in for a Samsung TV as the SDK's MSF code reaches it (no such TV here), on 127.0.0.1:
 * - discovery: a UDP socket answers each {"type":"discover"} datagram, back to its sender, with
 *   {"type":"alive","sid":S,"data":{"v2":{"uri":"http://127.0.0.1:P/api/v2/"}}};
 * - REST under that uri: GET gives the device info (a model starting "14" or "linux" is a Smart TV,
 *   any other a Tizen one); GET applications/<id>/ the {"running","visible"} of an installed app,
 *   404 for another; PUT applications/<id>/ opens the store on the app, where the user installs
 *   it, and answers {"ok":"true"}; GET webapplication/ the state of the web app;
 * - the channel web socket channels/tv.belsario.control on the same port: ms.application.start
 *   brings an installed app to the front (ms.error for another), ms.webapplication.start the web
 *   app at videoURL; each answered {"id":n,"result":"true"}.
 * new SamsungMsfTv(name, model, discoveryPort) serves; pointSdkHere() sets belsario.msfAddress and
 * belsario.msfPort. java tv.belsario.standin.tv.SamsungMsfTv [name [model [discoveryPort]]] runs one.
 */
package tv.belsario.standin.tv;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import tv.belsario.standin.cloud.StandInCloud;

public class SamsungMsfTv implements Closeable {
    public static final String WEB_APP = "webapplication";
    private static final String API = "/api/v2/";

    public final String name;
    public final String model;
    public final String sid = UUID.randomUUID().toString();
    public final Set<String> installed = Collections.synchronizedSet(new HashSet<String>());
    public final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
    /** The app on screen: an app id, WEB_APP, or "" for none. */
    public volatile String foreground = "";
    /** The URL the web app was started with, null until it is. */
    public volatile String webAppUrl;
    /** Told of each launch: the app id (or web app URL) and the parameters it was given. */
    public volatile BiConsumer<String, Map<String, String>> onLaunch;

    private final InetAddress loopback = InetAddress.getByName("127.0.0.1");
    private final DatagramSocket discovery;
    private final HttpServer rest;
    private final WebSocketServer channel;
    private final ServerSocket front;
    private final CountDownLatch started = new CountDownLatch(1);

    public SamsungMsfTv(String name, String model, int discoveryPort) throws IOException {
        this.name = name;
        this.model = model;
        discovery = new DatagramSocket(new InetSocketAddress(loopback, discoveryPort));
        rest = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        rest.createContext(API, this::serveRest);
        rest.start();
        channel = new Channel(new InetSocketAddress(loopback, 0));
        channel.start();
        try {
            started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        front = new ServerSocket(0, 50, loopback);
        daemon(this::answerDiscovery, "discovery");
        daemon(this::acceptFront, "front");
    }

    public static void main(String[] args) throws Exception {
        SamsungMsfTv tv = new SamsungMsfTv(args.length > 0 ? args[0] : "Samsung TV",
                args.length > 1 ? args[1] : "16_HAWKM_UHD", args.length > 2 ? Integer.parseInt(args[2]) : 0);
        tv.pointSdkHere();
        System.out.println("Samsung MSF stand-in \"" + tv.name + "\" at " + tv.url() + ", discovery on 127.0.0.1:"
                + tv.getDiscoveryPort() + " (-Dbelsario.msfAddress=127.0.0.1 -Dbelsario.msfPort=" + tv.getDiscoveryPort() + ")");
        Thread.sleep(Long.MAX_VALUE);
    }

    public int getDiscoveryPort() {
        return discovery.getLocalPort();
    }

    /** The REST base that the alive message points at. */
    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort() + API;
    }

    public void pointSdkHere() {
        System.setProperty("belsario.msfAddress", "127.0.0.1");
        System.setProperty("belsario.msfPort", String.valueOf(getDiscoveryPort()));
    }

    @Override
    public void close() {
        discovery.close();
        try {
            front.close();
            channel.stop(1000);
        } catch (IOException | InterruptedException ignored) {
        }
        rest.stop(0);
    }

    private void answerDiscovery() {
        byte[] buffer = new byte[4096];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                discovery.receive(packet);
                JsonObject message = parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (message != null && message.has("type") && "discover".equals(message.get("type").getAsString())) {
                    JsonObject v2 = new JsonObject();
                    v2.addProperty("uri", url());
                    JsonObject data = new JsonObject();
                    data.add("v2", v2);
                    JsonObject alive = new JsonObject();
                    alive.addProperty("type", "alive");
                    alive.addProperty("sid", sid);
                    alive.add("data", data);
                    byte[] reply = alive.toString().getBytes(StandardCharsets.UTF_8);
                    discovery.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serveRest(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(API.length());
        String method = ex.getRequestMethod();
        if (path.isEmpty() && "GET".equals(method)) {
            JsonObject device = new JsonObject();
            device.addProperty("name", name);
            device.addProperty("modelName", model);
            device.addProperty("model", model);
            device.addProperty("udn", "uuid:" + sid);
            device.addProperty("ssid", "");
            // wifiMac is one fixed address in this stub, whereas a real Samsung TV reports its own
            // network adapter's MAC in this device-info field.
            device.addProperty("wifiMac", "02:00:00:00:00:01");
            device.addProperty("ip", "127.0.0.1");
            JsonObject info = new JsonObject();
            info.addProperty("id", sid);
            info.addProperty("name", name);
            info.addProperty("type", "Samsung SmartTV");
            info.addProperty("uri", url());
            info.add("device", device);
            StandInCloud.reply(ex, 200, info.toString());
        } else if (path.equals(WEB_APP + "/") && "GET".equals(method)) {
            StandInCloud.reply(ex, 200, state(WEB_APP, webAppUrl != null));
        } else if (path.startsWith("applications/") && path.endsWith("/")) {
            String id = path.substring("applications/".length(), path.length() - 1);
            if ("PUT".equals(method)) {
                installed.add(id);
                StandInCloud.reply(ex, 200, "{\"ok\":\"true\"}");
            } else if ("GET".equals(method) && installed.contains(id)) {
                StandInCloud.reply(ex, 200, state(id, running.contains(id)));
            } else {
                StandInCloud.reply(ex, 404, "{\"message\":\"Not Found\"}");
            }
        } else {
            StandInCloud.reply(ex, 404, "{\"message\":\"Not Found\"}");
        }
    }

    private String state(String id, boolean isRunning) {
        JsonObject state = new JsonObject();
        state.addProperty("id", id);
        state.addProperty("running", isRunning);
        state.addProperty("visible", isRunning && id.equals(foreground));
        return state.toString();
    }

    private class Channel extends WebSocketServer {
        Channel(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.send("{\"event\":\"ms.channel.connect\",\"data\":{\"id\":\"" + UUID.randomUUID() + "\"}}");
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JsonObject request = parse(text);
            if (request == null || !request.has("method")) {
                return;
            }
            String method = request.get("method").getAsString();
            JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
            String launched = null;
            Map<String, String> args = new HashMap<>();
            if ("ms.application.start".equals(method) && params.has("id") && installed.contains(params.get("id").getAsString())) {
                launched = params.get("id").getAsString();
                JsonObject data = params.has("data") ? params.getAsJsonObject("data") : null;
                if (data != null && data.has("id")) {
                    JsonObject values = parse(data.get("id").getAsString());
                    if (values != null) {
                        values.entrySet().forEach(e -> args.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
                running.add(launched);
                foreground = launched;
            } else if ("ms.webapplication.start".equals(method) && params.has("videoURL")) {
                launched = webAppUrl = params.get("videoURL").getAsString();
                if (params.has("args")) {
                    params.getAsJsonObject("args").entrySet().forEach(e -> args.put(e.getKey(), e.getValue().getAsString()));
                }
                foreground = WEB_APP;
            }
            if (launched == null) {
                JsonObject data = new JsonObject();
                data.addProperty("message", "cannot run " + method + " " + params);
                JsonObject error = new JsonObject();
                error.addProperty("event", "ms.error");
                error.add("data", data);
                conn.send(error.toString());
                return;
            }
            JsonObject reply = new JsonObject();
            reply.add("id", request.get("id"));
            reply.addProperty("result", "true");
            conn.send(reply.toString());
            BiConsumer<String, Map<String, String>> listener = onLaunch;
            if (listener != null) {
                listener.accept(launched, args);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            started.countDown();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /** Hands each connection on the REST port to the web-socket server if it asks to upgrade, else to the REST server. */
    private void acceptFront() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                daemon(() -> splice(client), "connection");
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void splice(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int matched = 0;
            while (matched < 4) {
                int b = in.read();
                if (b < 0) {
                    throw new IOException("closed in the headers");
                }
                head.write(b);
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            boolean upgrade = head.toString("UTF-8").toLowerCase(Locale.ROOT).contains("\nupgrade: websocket");
            Socket server = new Socket(loopback, upgrade ? channel.getPort() : rest.getAddress().getPort());
            server.getOutputStream().write(head.toByteArray());
            daemon(() -> pipe(server, client), "pipe");
            pipe(client, server);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    /** Copies from one socket to the other until either closes, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void daemon(Runnable task, String what) {
        Thread thread = new Thread(task, "SamsungMsfTv-" + name + "-" + what);
        thread.setDaemon(true);
        thread.start();
    }

    static JsonObject parse(String text) {
        try {
            JsonElement json = JsonParser.parseString(text);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
