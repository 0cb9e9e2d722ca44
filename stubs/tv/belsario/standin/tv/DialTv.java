/*
 * Stands in for a DIAL device on the LAN (none here): a VIZIO TV, a Sony Blu-ray player, an Xbox
 * One, a Fire TV, or the DIAL side of a Roku or an LG NetCast TV, as DialApp and the SSDP scan
 * reach it. It serves its description XML at dd.xml with the Application-URL header, and under
 * that URL one entry per app it knows: GET <name> answers the app's state (running, stopped, or
 * installable=<store URL> while not installed on a device with a DIAL store; 404 for an app it
 * does not know or that is not installed otherwise), POST <name> starts an installed app with the
 * "k=v&..." body as its parameters (201, the run URL in Location) or, with a DIAL store, opens the
 * store on it; DELETE <name>/run stops it (404 if it is not running); GET of the store URL opens
 * the store on the app. The store installs the app it opens, as the user accepting on the TV
 * would. onLaunch, when set, hears of each start (e.g. to start the TV-side app).
 */
package tv.belsario.standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

public class DialTv implements Closeable {

    public enum Kind {
        VIZIO("VIZIO", "E55-E2", "VIZIO SmartCast TV", true, SsdpResponder.DIAL),
        SONY_BDP("Sony Corporation", "BDP-S6500", "Blu-ray Disc Player", true, SsdpResponder.DIAL),
        XBOX_ONE("Microsoft Corporation", "Xbox One", "Xbox One", true, SsdpResponder.DIAL, SsdpResponder.MEDIA_RENDERER),
        FIRETV("Amazon", "AFTMM", "Fire TV", false, SsdpResponder.DIAL),
        ROKU("Roku", "Roku Ultra", "Roku Streaming Player", false, SsdpResponder.DIAL),
        LG_NETCAST("LG Electronics", "42LN5700", "LG NetCast TV", false, SsdpResponder.MEDIA_RENDERER);

        final String manufacturer, modelName, modelDescription;
        final boolean dialStore;
        final String[] searchTargets;

        Kind(String manufacturer, String modelName, String modelDescription, boolean dialStore, String... searchTargets) {
            this.manufacturer = manufacturer;
            this.modelName = modelName;
            this.modelDescription = modelDescription;
            this.dialStore = dialStore;
            this.searchTargets = searchTargets;
        }
    }

    /** An app the device knows, by its DIAL name and its id in the device's store. */
    public static final class App {
        public final String name, storeId;
        public volatile boolean installed, running;
        /** Also counts as installed when this says so (e.g. a Fire TV's WhisperLink installs). */
        public volatile BooleanSupplier installedVia;
        /** The parameters of each start. */
        public final List<Map<String, String>> launches = new CopyOnWriteArrayList<>();

        App(String name, String storeId, boolean installed) {
            this.name = name;
            this.storeId = storeId;
            this.installed = installed;
        }

        public boolean isInstalled() {
            return installed || (installedVia != null && installedVia.getAsBoolean());
        }
    }

    public final Kind kind;
    public final String friendlyName, udn;
    public final HttpServer server;
    public final Map<String, App> apps = new ConcurrentHashMap<>();
    /** The app the store was last opened on. */
    public volatile String storePage;
    public volatile BiConsumer<App, Map<String, String>> onLaunch;
    private final String prefix;
    private final boolean ownServer;

    /** Serves on 127.0.0.1:port (0: any free port). */
    public DialTv(Kind kind, String friendlyName, int port) throws IOException {
        this(kind, friendlyName, SsdpResponder.http(port), "", true);
        server.start();
    }

    /** Serves under prefix on a server of another stand-in (a Roku's). */
    DialTv(Kind kind, String friendlyName, HttpServer server, String prefix, boolean ownServer) {
        this.kind = kind;
        this.friendlyName = friendlyName;
        this.udn = SsdpResponder.udn(kind, friendlyName);
        this.server = server;
        this.prefix = prefix;
        this.ownServer = ownServer;
        server.createContext(prefix + "/dd.xml", ex -> {
            ex.getResponseHeaders().set("Application-URL", appUrl());
            String extra = kind == Kind.SONY_BDP ? "<X_DIALEX_DeviceID>" + udn + "</X_DIALEX_DeviceID><X_DIALEX_DeviceType>BDP_DIAL</X_DIALEX_DeviceType>" : "";
            SsdpResponder.reply(ex, 200, "text/xml", SsdpResponder.description("urn:dial-multiscreen-org:device:dial:1",
                    friendlyName, kind.manufacturer, kind.modelName, kind.modelDescription, udn, extra));
        });
        server.createContext(prefix + "/apps/", this::serveApp);
        server.createContext(prefix + "/store/", ex -> {
            App app = apps.get(ex.getRequestURI().getPath().substring((prefix + "/store/").length()));
            if (app == null || !kind.dialStore) {
                SsdpResponder.reply(ex, 404, "text/plain", "");
            } else {
                openStore(app);
                SsdpResponder.reply(ex, 200, "text/html", "<html><body>" + app.name + "</body></html>");
            }
        });
    }

    /** Makes the app known, installed or not. */
    public App app(String name, String storeId, boolean installed) {
        App app = new App(name, storeId, installed);
        apps.put(name, app);
        return app;
    }

    public App appByStoreId(String storeId) {
        for (App app : apps.values()) {
            if (app.storeId.equals(storeId)) {
                return app;
            }
        }
        return null;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + prefix;
    }

    public String appUrl() {
        return url() + "/apps/";
    }

    public void announceTo(SsdpResponder ssdp) {
        for (String st : kind.searchTargets) {
            ssdp.announce(st, udn, url() + "/dd.xml", () -> true);
        }
    }

    void start(App app, Map<String, String> params) {
        app.running = true;
        app.launches.add(params);
        BiConsumer<App, Map<String, String>> listener = onLaunch;
        if (listener != null) {
            listener.accept(app, params);
        }
    }

    private void openStore(App app) {
        storePage = app.name;
        app.installed = true;
    }

    private void serveApp(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring((prefix + "/apps/").length());
        boolean run = name.endsWith("/run");
        App app = apps.get(run ? name.substring(0, name.length() - 4) : name);
        String method = ex.getRequestMethod();
        if (app == null || (!app.isInstalled() && !kind.dialStore)) {
            SsdpResponder.reply(ex, 404, "text/plain", "");
        } else if (run && method.equals("DELETE")) {
            boolean wasRunning = app.running;
            app.running = false;
            SsdpResponder.reply(ex, wasRunning ? 200 : 404, "text/plain", "");
        } else if (!run && method.equals("GET")) {
            String state = app.running ? "running" : app.isInstalled() ? "stopped" : "installable=" + url() + "/store/" + app.name;
            SsdpResponder.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><service xmlns=\"urn:dial-multiscreen-org:schemas:dial\" dialVer=\"1.7\"><name>"
                    + app.name + "</name><options allowStop=\"true\"/><state>" + state + "</state>"
                    + (app.running ? "<link rel=\"run\" href=\"run\"/>" : "") + "</service>");
        } else if (!run && method.equals("POST")) {
            if (!app.isInstalled()) {
                openStore(app);
            } else {
                start(app, form(SsdpResponder.body(ex)));
                ex.getResponseHeaders().set("Location", appUrl() + app.name + "/run");
            }
            SsdpResponder.reply(ex, 201, "text/plain", "");
        } else {
            SsdpResponder.reply(ex, 405, "text/plain", "");
        }
    }

    /** "k1=v1&k2=v2" (URL-encoded) as a map. */
    static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    @Override
    public void close() {
        if (ownServer) {
            server.stop(0);
        }
    }
}
