/*
 * Stands in for a Roku player on the LAN (none here), as the SDK's ECP and DIAL commands and the
 * SSDP scan reach it, on one HTTP server on 127.0.0.1: ECP at its root ("/" is the description
 * XML and the LOCATION of roku:ecp; GET query/apps lists the installed channels; POST
 * launch/11?contentID=<id> opens the channel store on that channel, launch/<id> starts an
 * installed one; POST keypress/<key> is recorded in keys and acts: Home leaves the channel and
 * the store, Select on a store page adds that channel; GET query/device-info) and DIAL under
 * /dial (a DialTv over the same channels: a channel's DIAL name and its ECP id are one app's).
 */
package tv.belsario.standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Roku implements Closeable {
    public final HttpServer server;
    public final DialTv dial;
    /** The keys pressed, by ECP name. */
    public final List<String> keys = new CopyOnWriteArrayList<>();
    /** The id of the channel the store shows, null when the store is not open. */
    public volatile String storePage;

    /** Serves on 127.0.0.1:port (0: any free port). */
    public Roku(String friendlyName, int port) throws IOException {
        // The port is the caller's, 0 picking a free one; a real Roku serves ECP on port 8060.
        server = SsdpResponder.http(port);
        dial = new DialTv(DialTv.Kind.ROKU, friendlyName, server, "/dial", false);
        server.createContext("/", ex -> {
            boolean root = ex.getRequestURI().getPath().equals("/");
            SsdpResponder.reply(ex, root ? 200 : 404, "text/xml", root ? SsdpResponder.description("urn:roku-com:device:player:1-0",
                    friendlyName, "Roku", "Roku Ultra", "Roku Streaming Player", dial.udn, "") : "");
        });
        server.createContext("/query/apps", ex -> {
            StringBuilder apps = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><apps>");
            for (DialTv.App app : dial.apps.values()) {
                if (app.isInstalled()) {
                    apps.append("<app id=\"").append(app.storeId).append("\" type=\"appl\" version=\"1.0.0\">").append(app.name).append("</app>");
                }
            }
            SsdpResponder.reply(ex, 200, "text/xml", apps.append("</apps>").toString());
        });
        server.createContext("/query/device-info", ex -> {
            // Only these few fields are given, with the serial taken from the last 12 characters
            // of the udn and both MACs built from it; a real Roku reports its own values and many
            // more fields.
            String serial = dial.udn.substring(dial.udn.length() - 12);
            SsdpResponder.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><device-info><udn>" + dial.udn
                    + "</udn><serial-number>" + serial + "</serial-number><wifi-mac>" + mac(serial, 1) + "</wifi-mac><ethernet-mac>"
                    + mac(serial, 2) + "</ethernet-mac><network-name>Stand-in LAN</network-name><advertising-id>" + dial.udn.substring(5)
                    + "</advertising-id></device-info>");
        });
        server.createContext("/launch/", this::launch);
        server.createContext("/keypress/", this::keypress);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void announceTo(SsdpResponder ssdp) {
        ssdp.announce(SsdpResponder.ROKU_ECP, dial.udn, url(), () -> true);
        dial.announceTo(ssdp);
    }

    private void launch(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/launch/".length());
        String query = ex.getRequestURI().getRawQuery();
        if (id.equals("11") && query != null) {
            DialTv.App app = dial.appByStoreId(DialTv.form(query).get("contentID"));
            if (app != null) {
                storePage = app.storeId;
            }
            SsdpResponder.reply(ex, app != null ? 200 : 404, "text/plain", "");
            return;
        }
        DialTv.App app = dial.appByStoreId(id);
        if (app == null || !app.isInstalled()) {
            SsdpResponder.reply(ex, 404, "text/plain", "");
            return;
        }
        storePage = null;
        dial.start(app, DialTv.form(query != null ? query : ""));
        SsdpResponder.reply(ex, 200, "text/plain", "");
    }

    private void keypress(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/keypress/".length());
        keys.add(key);
        if (key.equalsIgnoreCase("Home")) {
            storePage = null;
            for (DialTv.App app : dial.apps.values()) {
                app.running = false;
            }
        } else if (key.equalsIgnoreCase("Select") && storePage != null) {
            dial.appByStoreId(storePage).installed = true;
        }
        SsdpResponder.reply(ex, 200, "text/plain", "");
    }

    private static String mac(String serial, int n) {
        return "b0:a7:37:" + serial.substring(0, 2) + ":" + serial.substring(2, 4) + ":0" + n;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
