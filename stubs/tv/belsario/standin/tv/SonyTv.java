/*
 * Stands in for a Sony TV (2014 on) on the LAN (none here), as DeviceCommands, the SSDP scan and
 * WakeOnLanSender reach it. One HTTP server on 127.0.0.1 (port 80 in runs: the SDK builds
 * http://<ip>/sony) serves the description XML at /dd.xml and the Scalar JSON-RPC services under
 * /sony, each reply echoing the request id:
 * - accessControl actRegister: a known client id, or the PIN on screen given as Basic ":PIN",
 *   registers the client and gets 200 with Set-Cookie auth=...; otherwise 401 {"error":[401,...]},
 *   and a new 4-digit PIN goes on screen when none was asked with;
 * - the others want a cookie it issued (403 without): system setWolMode and getSystemInformation
 *   (with macAddr), avContent getPlayingContentInfo (source and uri "unknown" while an app is in
 *   front, the TV input otherwise), appControl setActiveApp (starts an installed app; 41401 while
 *   another app is in front); IRCC X_SendIRCC records the code, and Home closes the app in front.
 * A UDP listener on 127.0.0.1 takes wake-on-LAN packets: one with this TV's MAC turns it on. While
 * off, it answers neither SSDP searches nor HTTP (503).
 */
package tv.belsario.standin.tv;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SonyTv implements Closeable {
    public static final String IRCC_HOME = "AAAAAQAAAAEAAABgAw==";

    public final String friendlyName, udn, mac;
    public final HttpServer server;
    /** The uris of the installed apps. */
    public final Set<String> apps = ConcurrentHashMap.newKeySet();
    /** The uri of the app in front, null while the TV input shows. */
    public volatile String running;
    /** The PIN on screen, null when none shows. */
    public volatile String pin;
    public final Set<String> clients = ConcurrentHashMap.newKeySet();
    public final Set<String> cookies = ConcurrentHashMap.newKeySet();
    public final List<String> irccCodes = new CopyOnWriteArrayList<>();
    public volatile boolean on = true, wolEnabled;
    public volatile int wakes;
    /** Hears of each app started by setActiveApp. */
    public volatile Consumer<String> onLaunch;
    private final DatagramSocket wol;
    private final Random random = new Random();

    /** Serves HTTP on 127.0.0.1:port and wake-on-LAN on 127.0.0.1:wolPort (0: any free port). */
    public SonyTv(String friendlyName, int port, int wolPort) throws IOException {
        this.friendlyName = friendlyName;
        udn = SsdpResponder.udn("SONYTV_2014", friendlyName);
        mac = "fc:f1:52" + udn.substring(udn.length() - 6).replaceAll("(..)", ":$1");
        server = SsdpResponder.http(port);
        server.createContext("/", ex -> {
            boolean description = ex.getRequestURI().getPath().equals("/dd.xml");
            if (!on || !description) {
                SsdpResponder.reply(ex, on ? 404 : 503, "text/plain", "");
            } else {
                SsdpResponder.reply(ex, 200, "text/xml", SsdpResponder.description(SsdpResponder.MEDIA_RENDERER, friendlyName,
                        "Sony Corporation", "KDL-50W800B", "BRAVIA", udn, ""));
            }
        });
        server.createContext("/sony/", this::scalar);
        server.start();
        wol = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wolPort));
        Thread thread = new Thread(this::listenForWake, "SonyTv-wol");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getWolPort() {
        return wol.getLocalPort();
    }

    /** Points the SDK's wake-on-LAN packets at this TV. */
    public void pointWakeOnLanHere() {
        System.setProperty("belsario.wolAddress", "127.0.0.1");
        System.setProperty("belsario.wolPort", String.valueOf(getWolPort()));
    }

    public void announceTo(SsdpResponder ssdp) {
        ssdp.announce(SsdpResponder.SONY_SCALAR, udn, url() + "/dd.xml", () -> on);
    }

    private void scalar(HttpExchange ex) throws IOException {
        if (!on) {
            SsdpResponder.reply(ex, 503, "text/plain", "");
            return;
        }
        String service = ex.getRequestURI().getPath().substring("/sony/".length());
        boolean authorized = false;
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        for (String part : cookie != null ? cookie.split(";") : new String[0]) {
            authorized |= cookies.contains(part.trim());
        }
        if (service.equals("IRCC")) {
            String action = ex.getRequestHeaders().getFirst("SOAPACTION");
            String code = SsdpResponder.element(SsdpResponder.body(ex), "IRCCCode");
            if (!authorized || code == null || action == null || !action.replace("\"", "").endsWith("#X_SendIRCC")) {
                SsdpResponder.reply(ex, authorized ? 400 : 403, "text/plain", "");
                return;
            }
            irccCodes.add(code);
            if (code.equals(IRCC_HOME)) {
                running = null;
            }
            SsdpResponder.reply(ex, 200, "text/xml", "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                    + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendIRCCResponse "
                    + "xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"></u:X_SendIRCCResponse></s:Body></s:Envelope>");
            return;
        }
        JsonObject request = JsonParser.parseString(SsdpResponder.body(ex)).getAsJsonObject();
        int id = request.get("id").getAsInt();
        String method = service + "/" + request.get("method").getAsString();
        JsonArray params = request.getAsJsonArray("params");
        if (method.equals("accessControl/actRegister")) {
            String client = params.get(0).getAsJsonObject().get("clientid").getAsString();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                String given = new String(Base64.getDecoder().decode(auth.replaceFirst("^Basic ", "")), StandardCharsets.UTF_8);
                if (pin != null && given.equals(":" + pin)) {
                    clients.add(client);
                    pin = null;
                }
            } else if (!clients.contains(client)) {
                pin = String.format("%04d", random.nextInt(10000));
            }
            if (!clients.contains(client)) {
                rpc(ex, 401, id, "error", "[401,\"Unauthorized\"]");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            cookies.add("auth=" + token);
            ex.getResponseHeaders().set("Set-Cookie", "auth=" + token + "; Path=/sony/; Max-Age=1209600");
            rpc(ex, 200, id, "result", "[]");
        } else if (!authorized) {
            rpc(ex, 403, id, "error", "[403,\"Forbidden\"]");
        } else if (method.equals("system/setWolMode")) {
            wolEnabled = params.get(0).getAsJsonObject().get("enabled").getAsBoolean();
            rpc(ex, 200, id, "result", "[]");
        } else if (method.equals("system/getSystemInformation")) {
            rpc(ex, 200, id, "result", "[{\"product\":\"TV\",\"name\":\"BRAVIA\",\"model\":\"KDL-50W800B\",\"macAddr\":\"" + mac + "\"}]");
        } else if (method.equals("avContent/getPlayingContentInfo")) {
            rpc(ex, 200, id, "result", running != null ? "[{\"source\":\"unknown\",\"uri\":\"unknown\"}]"
                    : "[{\"source\":\"tv:dvbt\",\"uri\":\"tv:dvbt?trip=1.1.1\",\"title\":\"One\"}]");
        } else if (method.equals("appControl/setActiveApp")) {
            String uri = params.get(0).getAsJsonObject().get("uri").getAsString();
            if (!apps.contains(uri)) {
                rpc(ex, 200, id, "error", "[3,\"Illegal Argument\"]");
            } else if (running != null && !running.equals(uri)) {
                rpc(ex, 200, id, "error", "[41401,\"Another app is running\"]");
            } else {
                running = uri;
                Consumer<String> listener = onLaunch;
                if (listener != null) {
                    listener.accept(uri);
                }
                rpc(ex, 200, id, "result", "[]");
            }
        } else {
            rpc(ex, 200, id, "error", "[12,\"No Such Method\"]");
        }
    }

    private static void rpc(HttpExchange ex, int status, int id, String key, String value) throws IOException {
        SsdpResponder.reply(ex, status, "application/json", "{\"" + key + "\":" + value + ",\"id\":" + id + "}");
    }

    private void listenForWake() {
        byte[] expected = new byte[102];
        Arrays.fill(expected, 0, 6, (byte) 0xff);
        for (int i = 6; i < expected.length; i++) {
            expected[i] = (byte) Integer.parseInt(mac.split(":")[(i - 6) % 6], 16);
        }
        byte[] buffer = new byte[1024];
        while (!wol.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                wol.receive(packet);
                if (Arrays.equals(expected, Arrays.copyOf(packet.getData(), packet.getLength()))) {
                    wakes++;
                    on = true;
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
        wol.close();
    }
}
