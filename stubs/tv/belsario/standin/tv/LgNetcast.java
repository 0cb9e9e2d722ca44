/*
 * Stands in for an LG NetCast TV on the LAN (none here), as UdapClient, DialUdapConnection and the
 * SSDP scan reach it: UDAP on one HTTP server on 127.0.0.1 (port 8080 in runs: the SDK builds
 * http://<ip>:8080) and DIAL on another (port 56789 in runs; a DialTv, whose dd.xml is also the
 * LOCATION of its MediaRenderer). UDAP requests carry User-Agent UDAP/2.0 (400 otherwise) and an
 * XML envelope: pairing showKey puts a new 6-digit PIN on screen; pairing hello with that PIN, or
 * with the one it paired with before, pairs (200), any other gets 401. Once paired, event
 * CursorVisible sets the cursor, command HandleKeyInput is recorded in keys (20 is OK: the second
 * OK on a store page installs that app) and the roap command SearchCMDPlaySDPContent opens the
 * store on item_id (404 for an app it does not know); unpaired, these get 401.
 */
package tv.belsario.standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class LgNetcast implements Closeable {
    public final HttpServer server;
    public final DialTv dial;
    /** The PIN on screen, null when none shows; the PIN it paired with. */
    public volatile String pin, pairedKey;
    public volatile boolean paired, cursorVisible;
    /** The store id of the app the store shows, null when the store is not open. */
    public volatile String storePage;
    public final List<Integer> keys = new CopyOnWriteArrayList<>();
    private int oksOnStorePage;

    /** Serves UDAP on 127.0.0.1:udapPort and DIAL on 127.0.0.1:dialPort (0: any free port). */
    public LgNetcast(String friendlyName, int udapPort, int dialPort) throws IOException {
        dial = new DialTv(DialTv.Kind.LG_NETCAST, friendlyName, dialPort);
        server = SsdpResponder.http(udapPort);
        server.createContext("/udap/api/", this::udap);
        server.createContext("/roap/api/command", this::udap);
        server.start();
    }

    public void announceTo(SsdpResponder ssdp) {
        dial.announceTo(ssdp);
    }

    private synchronized void udap(HttpExchange ex) throws IOException {
        String body = SsdpResponder.body(ex);
        String path = ex.getRequestURI().getPath();
        String name = SsdpResponder.element(body, "name");
        if (!"UDAP/2.0".equals(ex.getRequestHeaders().getFirst("User-Agent")) || name == null) {
            SsdpResponder.reply(ex, 400, "text/plain", "");
            return;
        }
        int status = 200;
        if (path.equals("/udap/api/pairing") && name.equals("showKey")) {
            pin = String.format("%06d", new Random().nextInt(1000000));
        } else if (path.equals("/udap/api/pairing") && name.equals("hello")) {
            String key = SsdpResponder.element(body, "value");
            paired = key != null && (key.equals(pin) || key.equals(pairedKey));
            if (paired) {
                pairedKey = key;
                pin = null;
            }
            status = paired ? 200 : 401;
        } else if (!paired) {
            status = 401;
        } else if (path.equals("/udap/api/event") && name.equals("CursorVisible")) {
            cursorVisible = "true".equals(SsdpResponder.element(body, "value"));
        } else if (path.equals("/udap/api/command") && name.equals("HandleKeyInput")) {
            // Every key code is recorded, but only 20 on a store page changes any state here; a
            // real NetCast TV acts on every remote key it is sent.
            int key = Integer.parseInt(SsdpResponder.element(body, "value"));
            keys.add(key);
            if (key == 20 && storePage != null && ++oksOnStorePage == 2) {
                dial.appByStoreId(storePage).installed = true;
            }
        } else if (path.startsWith("/roap/api/command") && name.equals("SearchCMDPlaySDPContent")) {
            String item = URLDecoder.decode(String.valueOf(SsdpResponder.element(body, "item_id")), StandardCharsets.UTF_8);
            status = dial.appByStoreId(item) != null ? 200 : 404;
            if (status == 200) {
                storePage = item;
                oksOnStorePage = 0;
            }
        } else {
            status = 400;
        }
        SsdpResponder.reply(ex, status, "text/plain", "");
    }

    @Override
    public void close() {
        server.stop(0);
        dial.close();
    }
}
