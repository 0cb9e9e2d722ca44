package tv.belsario.standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the SDK's cloud, on 127.0.0.1: the config server (GET /config/{appId} answers that
 * app's config from the data file, 404 for an unknown app), the external address lookups (GET
 * /ipv4 and /ipv6 answer the caller's address if it is of that family, else 404), the metrics
 * collector (POST /metrics keeps each event; GET /metrics lists them) and RSVP (POST /screen/set
 * with {"data": {...}} keeps the data and answers {"status": "success"}).
 * {@link #pointSdkHere()} sets the belsario.*Url system properties the SDK reads.
 */
public final class StandInCloud {

    public static final String DATA_FILE = "stubs/tv/belsario/standin/cloud/apps.json";

    public final HttpServer server;
    public final JsonObject apps;
    public final List<JsonObject> metrics = new CopyOnWriteArrayList<>();
    public final List<JsonObject> rsvps = new CopyOnWriteArrayList<>();

    /** Serves the configs of dataFile (appId -> config) on port (0: any free port). */
    public StandInCloud(Path dataFile, int port) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            apps = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/config/", ex -> {
            JsonElement config = apps.get(ex.getRequestURI().getPath().substring("/config/".length()));
            reply(ex, config != null ? 200 : 404, config != null ? config.toString() : "unknown app");
        });
        server.createContext("/ipv4", ex -> lookUp(ex, false));
        server.createContext("/ipv6", ex -> lookUp(ex, true));
        server.createContext("/metrics", ex -> {
            if ("POST".equals(ex.getRequestMethod())) {
                metrics.add(readJson(ex));
                reply(ex, 200, "{\"status\":\"success\"}");
            } else {
                reply(ex, 200, metrics.toString());
            }
        });
        server.createContext("/screen/set", ex -> {
            JsonObject request = readJson(ex);
            if (!request.has("data") || !request.get("data").isJsonObject()) {
                reply(ex, 400, "{\"status\":\"error\"}");
                return;
            }
            rsvps.add(request.getAsJsonObject("data"));
            reply(ex, 200, "{\"status\":\"success\"}");
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void pointSdkHere() {
        System.setProperty("belsario.configUrl", url() + "/config");
        System.setProperty("belsario.ipv4Url", url() + "/ipv4");
        System.setProperty("belsario.ipv6Url", url() + "/ipv6");
        System.setProperty("belsario.metricsUrl", url() + "/metrics");
        System.setProperty("belsario.rsvpUrl", url() + "/screen/set");
        System.setProperty("belsario.staticUrl", url() + "/static");
    }

    public void stop() {
        server.stop(0);
    }

    public static void lookUp(HttpExchange ex, boolean ipv6) throws IOException {
        InetAddress caller = ex.getRemoteAddress().getAddress();
        boolean match = (caller instanceof Inet6Address) == ipv6;
        reply(ex, match ? 200 : 404, match ? caller.getHostAddress() : "no address of this family");
    }

    public static JsonObject readJson(HttpExchange ex) throws IOException {
        try (Reader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(in);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    public static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: StandInCloud [port [dataFile]]; prints the URL and the settings that point the SDK here. */
    public static void main(String[] args) throws IOException {
        StandInCloud cloud = new StandInCloud(Paths.get(args.length > 1 ? args[1] : DATA_FILE),
                args.length > 0 ? Integer.parseInt(args[0]) : 0);
        cloud.pointSdkHere();
        System.out.println("Stand-in cloud at " + cloud.url());
        for (String name : new String[]{"configUrl", "ipv4Url", "ipv6Url", "metricsUrl", "rsvpUrl", "staticUrl"}) {
            System.out.println("  -Dbelsario." + name + "=" + System.getProperty("belsario." + name));
        }
    }
}
