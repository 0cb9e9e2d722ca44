/*
 * Wraps a java_websocket client so that its events reach the given Listener through
 * AsyncManager.runOnUI, not on the thread that raised them. The anonymous client built in the
 * constructor forwards open, text and binary frames as they come. Close and error both go through
 * the synchronized end(), so only the first of the two reaches the listener. Callers build the
 * object, call connect, then send.
 */
package tv.belsario.utils.Async;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

import tv.belsario.utils.BelsarioError;

/**
 * A web socket client whose listener is called on the UI thread. A socket ends once: with
 * onDisconnect, or with onError (WEB_SOCKET_ERROR), whichever comes first.
 */
public class AsyncWebSocket {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(BelsarioError error);
    }

    private final WebSocketClient client;
    private boolean ended;

    /** {@code headers}: extra headers of the opening handshake, or null. */
    public AsyncWebSocket(URI uri, final Listener listener, Map<String, String> headers) {
        client = new WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnect();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(message);
                    }
                });
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // The remaining bytes are copied out before the hop to the UI thread, so the
                // posted Runnable holds its own array; for example, a buffer at position 2 with
                // limit 10 gives an 8-byte array.
                final byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(data);
                    }
                });
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                // end() is true only for the first of onClose and onError, so a close that follows
                // an error, or an error after a close, posts nothing.
                if (end()) {
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDisconnect(code, reason);
                        }
                    });
                }
            }

            @Override
            public void onError(final Exception ex) {
                if (end()) {
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns the exception into its toString text, and gives
                            // "null" if ex is null.
                            listener.onError(BelsarioError.newError("WEB_SOCKET_ERROR", String.valueOf(ex)));
                        }
                    });
                }
            }
        };
    }

    /**
     * Synchronized because close and error may race. The first call sees ended false and returns
     * true; every later call sees it already set and returns false.
     */
    private synchronized boolean end() {
        boolean first = !ended;
        ended = true;
        return first;
    }

    public void connect() {
        client.connect();
    }

    /**
     * Passes the text straight to the client on the caller's thread, not through runOnUI.
     */
    public void send(String text) {
        client.send(text);
    }
}
