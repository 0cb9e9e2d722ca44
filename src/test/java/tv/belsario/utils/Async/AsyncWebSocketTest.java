/*
 * Tests the WebSocket client wrapper against a local server, recording each listener callback as a
 * string in arrival order. The first test connects with a custom header and exchanges a text
 * message, which the server answers with a text frame and a binary frame. It ends when the server
 * closes on "bye". The second test connects to a port with nothing listening. Each test waits for
 * a minimum number of events, then sleeps briefly and idles the main looper once more, so the
 * final assertion also catches any extra event.
 */
package tv.belsario.utils.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tv.belsario.utils.BelsarioError;

@RunWith(RobolectricTestRunner.class)
public class AsyncWebSocketTest {

    private WebSocketServer server;

    /** Answers "hello" with "ack:hello" and a binary frame, and closes on "bye". */
    private void startServer() throws InterruptedException {
        final CountDownLatch started = new CountDownLatch(1);
        // Port 0 picks a free port. The latch is counted down in onStart, so getPort is read only
        // after the server has started.
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // The greeting repeats the X-Client handshake header, which shows the client sent
                // its extra headers.
                conn.send("welcome " + handshake.getFieldValue("X-Client"));
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                if (message.equals("bye")) {
                    // Closes with code 1000 and reason "done", which the client reports as
                    // "disconnect 1000 done".
                    conn.close(1000, "done");
                } else {
                    // Text first, then the same bytes as a binary frame, so each must reach its
                    // matching onMessage overload.
                    conn.send("ack:" + message);
                    conn.send(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        // Reusing the address lets a later test bind again soon after this server stops.
        server.setReuseAddr(true);
        server.start();
        assertTrue(started.await(10, TimeUnit.SECONDS));
    }

    @After
    public void stop() throws InterruptedException {
        if (server != null) {
            // Stops with a 1000 ms timeout. The second test never starts a server, so the field
            // can be null.
            server.stop(1000);
        }
    }

    private static class Events implements AsyncWebSocket.Listener {
        /**
         * Copy-on-write, since listener callbacks add entries while the test thread reads and
         * compares the list.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public void onConnect() {
            got.add("connect");
        }

        @Override
        public void onMessage(String message) {
            got.add(message);
        }

        @Override
        public void onMessage(byte[] data) {
            // Binary payloads are tagged "bytes:" to tell them apart from text messages.
            got.add("bytes:" + new String(data, StandardCharsets.UTF_8));
        }

        @Override
        public void onDisconnect(int code, String reason) {
            got.add("disconnect " + code + " " + reason);
        }

        @Override
        public void onError(BelsarioError error) {
            got.add("error " + error.getError());
        }

        /** Runs the main looper until {@code count} events came, for at most 10 seconds. */
        void await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // This is a lower bound only: more events may already be in the list when the wait
            // returns.
            while (got.size() < count) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("only " + got);
                }
                Thread.sleep(5);
            }
        }
    }

    @Test
    public void talksToAServerAndEndsOnceWhenItCloses() throws Exception {
        startServer();
        Events events = new Events();
        AsyncWebSocket socket = new AsyncWebSocket(URI.create("ws://127.0.0.1:" + server.getPort()), events,
                Collections.singletonMap("X-Client", "phone"));
        socket.connect();
        // connect and the welcome greeting are the first two events.
        events.await(2);
        assertEquals(List.of("connect", "welcome phone"), events.got);
        socket.send("hello");
        // hello brings two more, the text ack and the binary echo.
        events.await(4);
        socket.send("bye");
        events.await(5);
        // The extra wait and idle give any further callback time to arrive, so the list must end
        // with exactly one disconnect.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connect", "welcome phone", "ack:hello", "bytes:hello", "disconnect 1000 done"), events.got);
    }

    @Test
    public void aServerThatIsNotThereGivesOneError() throws Exception {
        int port;
        // Binding and then closing a socket yields a port that nothing listens on for the connect
        // below.
        try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        Events events = new Events();
        // A null header map is passed here.
        new AsyncWebSocket(URI.create("ws://127.0.0.1:" + port), events, null).connect();
        events.await(1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The failed connect yields one error event and no disconnect.
        assertEquals(List.of("error WEB_SOCKET_ERROR"), events.got);
    }
}
