/*
 * Runs a loopback HTTP server that acts as a DIAL server, then drives DialApp against it. Under
 * /apps/{name} the server returns an XML service document whose state depends on the name, or a
 * 404. Under /store/ it counts each request and records its URI. The SsdpService's controlURL
 * points at the /apps path, so every DialApp call made in the tests goes to this server. The await
 * helper turns each asynchronous callback into a string that can be compared.
 */
package dial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import device2.SsdpService;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** The state a DIAL server reports for an app: running, stopped, installable or 404. */
@RunWith(RobolectricTestRunner.class)
public class DialAppTest {

    private HttpServer server;
    private SsdpService service;
    private final AtomicInteger storeHits = new AtomicInteger();
    private final AtomicReference<String> storeRequest = new AtomicReference<>();

    @Before
    public void startDialServer() throws Exception {
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default, so the real
        // port has to be read back from getAddress when the base URL is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/apps/", ex -> {
            // The app name is whatever follows /apps/ in the path, so /apps/Running gives
            // "Running".
            String name = ex.getRequestURI().getPath().substring("/apps/".length());
            // "Running" maps to "running" and "Stopped" to "stopped". "Installable" maps to
            // "installable=" followed by this server's store URL with its query. Any other name
            // maps to null and gets a 404.
            String state = name.equals("Running") ? "running" : name.equals("Stopped") ? "stopped"
                    : name.equals("Installable") ? "installable=" + base + "store/Installable?id=1" : null;
            byte[] body = state == null ? new byte[0] : ("<?xml version=\"1.0\"?><service xmlns=\"urn:dial-multiscreen-org:schemas:dial\">"
                    + "<name>" + name + "</name><options allowStop=\"true\"/><state>" + state + "</state></service>")
                    .getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpExchange that no body follows, which is used for the 404;
            // writing the empty array after it sends nothing.
            ex.sendResponseHeaders(state == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/store/", ex -> {
            // Counting store requests lets a test prove that a launchAppStore call did, or did
            // not, reach the store.
            storeHits.incrementAndGet();
            storeRequest.set(ex.getRequestURI().toString());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        service = new SsdpService("urn:dial-multiscreen-org:service:dial:1", "127.0.0.1", "test", "uuid:dial", base + "dd.xml");
        // Set after construction so it can point at the /apps context served above.
        service.controlURL = base + "apps";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** "true", "false" or the error code of the call. */
    private static String await(java.util.function.Consumer<ICommandCallback<Boolean>> call) throws InterruptedException {
        // The answer is kept as a string so that success ("true"/"false") and failure (the error
        // code) compare the same way.
        AtomicReference<String> answer = new AtomicReference<>();
        call.accept(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                answer.set(String.valueOf(result));
            }

            @Override
            public void onFailure(BelsarioError error) {
                answer.set(error.getError());
            }
        });
        // Polls for up to 10 seconds, idling the Robolectric main looper on each pass so callbacks
        // posted to the main thread can run; on timeout it returns null, which makes the caller's
        // assertEquals fail.
        for (long end = System.currentTimeMillis() + 10000; answer.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    @Test
    public void installedAndRunningFollowTheReportedState() throws Exception {
        String[][] cases = {
                // app, installed?, running?
                {"Running", "true", "true"},
                {"Stopped", "true", "false"},
                {"Installable", "false", "false"},
                {"Missing", "false", "false"},
        };
        for (String[] c : cases) {
            DialApp app = new DialApp(c[0], service);
            // The app name is the assertion message, so a failure names the case; Installable
            // counts as not installed and Missing (404) as neither.
            assertEquals(c[0], c[1], await(app::queryAvailability));
            assertEquals(c[0], c[2], await(app::checkRunning));
        }
    }

    @Test
    public void onlyAnInstallableAppOpensItsStorePage() throws Exception {
        assertEquals("true", await(new DialApp("Installable", service)::launchAppStore));
        // The store was hit exactly once, by the Installable app.
        assertEquals(1, storeHits.get());
        assertEquals("GENERIC_ERROR", await(new DialApp("Stopped", service)::launchAppStore));
        assertEquals("GENERIC_ERROR", await(new DialApp("Missing", service)::launchAppStore));
        // Still 1: the Stopped and Missing calls failed without requesting any store page.
        assertEquals(1, storeHits.get());
    }

    @Test
    public void theStorePageOpensAtItsWholeAddress() throws Exception {
        assertEquals("true", await(new DialApp("Installable", service)::launchAppStore));
        // getRequestURI keeps the query, so this checks that the whole address given after
        // installable=, including ?id=1, was requested.
        assertEquals("/store/Installable?id=1", storeRequest.get());
    }
}
