/*
 * Sends one named key over a pointer web socket as a plain-text button message. sendKey stores the
 * key and callback as pending state, then connect2 either reuses the open socket or opens a new
 * one whose onConnect sends the pending key. Success is reported as soon as the message is handed
 * to the socket, without waiting for any reply. Disconnects and socket errors report failure only
 * while a key is still pending. Only one command is tracked at a time, so a second sendKey before
 * completion overwrites the first callback.
 */
package app.webos;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MouseSocketClient {

    public static final String TAG = "b";

    public enum State {
        SEND_KEY, NONE;
    }

    public final static String ENTER_KEY = "ENTER";
    public final static String DASH_KEY = "DASH";


    /**
     * Matches a dotted IPv4 address whose four octets are each 0 to 255, so an octet of 256 in any
     * position does not match.
     */
    public static String IP_ADDRESS_PATTERN = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";

    public AsyncWebSocket webSocket;
    public String url;
    /**
     * Set true in onConnect and false on disconnect or error; decides whether connect2 reuses
     * webSocket or builds a new one.
     */
    public boolean connected = false;

    /**
     * Null before any sendKey; processPendingCommand then does nothing, just as with NONE.
     */
    public State state;
    public ICommandCallback<Boolean> callback;

    public String pendingKey;


    public MouseSocketClient(String url) {
        this.url = url;
    }


    /**
     * Appends ":" plus PORT after every occurrence of the first IPv4 address found, so with PORT
     * 3000 an address part IP becomes IP:3000 and the path after it is kept. A URL with no IPv4
     * address comes back unchanged.
     */
    static public String withDefaultPort(String url) {

        String videoURL = url;

        Pattern p = Pattern
                .compile(IP_ADDRESS_PATTERN);

        Matcher matcher = p.matcher(videoURL);
        String ip;
        if (matcher.find()) {
            ip = matcher.group();
            Logger.v(TAG, "videoURL=" + videoURL + " ip=" + ip);
            videoURL = videoURL.replaceAll(ip, ip + ":" + WebOsAppControl.PORT);
        }

        Logger.v(TAG, "Final URL =" + videoURL);
        return videoURL;
    }


    public void sendEnter(ICommandCallback<Boolean> callback) {
        sendKey(ENTER_KEY, callback);
    }

    public void sendKey(String aKey, ICommandCallback<Boolean> callback) {
        if (this.callback != null) {
            Logger.w(TAG, "Rewriting an existing command callback --- should not happen!");
        }
        // State, callback and key must be set before connect2, because an already-open socket
        // sends the pending key at once inside connect2.
        state = State.SEND_KEY;
        this.callback = callback;
        pendingKey = aKey;
        connect2();
    }

    public void sendButton(String aKey) {
        // Line-based text: type:button, then name: and the key, then a blank line; for ENTER the
        // message is type:button\nname:ENTER\n\n.
        String msg = "type:button\n" + "name:" + aKey + "\n\n";
        // webSocket must already exist; within this class, this is reached only from
        // processPendingCommand after a connection.
        webSocket.send(msg);
        Logger.v(TAG, "Sent message = " + msg);
    }


    public final void resetState() {
        state = State.NONE;
        // Clearing the callback keeps a later disconnect or error from reporting a second outcome
        // for a finished command.
        callback = null;
    }

    public final void connect2() {
        if (connected) {
            // web socket already connected
            processPendingCommand();
        } else {
            // connect web socket
            Logger.v(TAG, "WebSocket address = " + getSocketUri());
            // getSocketUri rewrites url on its first call; the later calls from the listener see
            // the rewritten form and return the same URI.
            webSocket = new AsyncWebSocket(getSocketUri(),
                    new AsyncWebSocket.Listener() {
                        @Override
                        public void onConnect() {
                            Logger.v(TAG,
                                    "Websocket connection success to "
                                            + getSocketUri());
                            connected = true;
                            processPendingCommand();
                        }

                        @Override
                        public void onMessage(String message) {
                            Logger.v(TAG, "Websocket got message " + message);
                            handleMessage(message);
                        }

                        @Override
                        public void onMessage(byte[] data) {
                        }

                        @Override
                        public void onDisconnect(int code, String reason) {
                            Logger.v(TAG,
                                    "Websocket disconnection "
                                            + getSocketUri()
                                            + " code="
                                            + code
                                            + " reason="
                                            + reason
                            );
                            connected = false;
                            // notifyFailure returns early when no key is pending, so a disconnect
                            // after a completed send is only logged.
                            notifyFailure(BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected: " + reason));
                        }

                        @Override
                        public void onError(BelsarioError error) {
                            Logger.v(TAG, "Websocket connection error = "
                                    + error.toString());
                            connected = false;
                            notifyFailure(error);
                        }

                    }, null
            );
            webSocket.connect();
        }
    }

    /**
     * Runs on the caller's path when already connected, otherwise from onConnect. With a null
     * state neither branch runs.
     */
    public final void processPendingCommand() {
        if (state == State.NONE) return;
        if (state == State.SEND_KEY) {
            sendButton(pendingKey);
            if (callback != null) {
                Logger.v(TAG, "Calling success callback");
                // Success here means the message was passed to webSocket.send, not that the device
                // acknowledged it.
                callback.onSuccess(true);
            }
            resetState();
        }
    }

    public final void notifyFailure(BelsarioError error) {
        if (state == State.NONE) return;
        if (this.callback != null) this.callback.onFailure(error);
        resetState();
    }

    public final void handleMessage(String message) {
        Logger.v(TAG, "onWSMessage : " + message);
    }


    /**
     * Normalises url in place and returns it: wss becomes ws, and SECONDARY_PORT is swapped for
     * PORT, so with PORT 3000 a wss URL on 3001 becomes a ws URL on 3000. A URL holding neither
     * port gets PORT inserted by withDefaultPort. After the first call url contains PORT, so later
     * calls change nothing more.
     */
    public final URI getSocketUri() {

        if (this.url.contains(WebOsAppControl.PORT)) {
            url = url.replace("wss", "ws");
        } else if (this.url.contains(WebOsAppControl.SECONDARY_PORT)) {
            url = url.replace("wss", "ws");
            url = url.replace(WebOsAppControl.SECONDARY_PORT, WebOsAppControl.PORT);
        } else {
            Logger.v(TAG, "URL does not contain web socket port");
            url = withDefaultPort(this.url);
        }
        Logger.v(TAG, "Using URL =" + this.url);
        return URI.create(this.url);
    }
}
