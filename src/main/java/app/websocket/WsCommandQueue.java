package app.websocket;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Serial command queue over one WebSocket: at most one command is in flight, and the next is sent
 * only after the current one completes.
 */
public class WsCommandQueue {

    public static final String logTag = "b";

    // Defines the possible states that a WebSocket can be in
    public enum WsState {
        CONNECTED,            // Connection is open but not processing any command at present
        PROCESSING_COMMAND,   // Connection is open and currently processing a command
        NOT_CONNECTED         // Connection is closed
    }

    // Defines the supported events
    public enum WsEvent {
        COMMAND_ADDED,                // Event for when a new command is added to the command queue
        WS_CONNECTED,                 // Event for when the WebSocket has been opened
        WS_DISCONNECTED,              // Event for when the WebSocket has closed due to some error or server
        COMMAND_PROCESSING_COMPLETED, // Event to handle the case when a command has completed execution

        NONE // Default event
    }

    public URI url;
    /**
     * Copy-on-write, so logQueue can iterate while other threads add or remove commands.
     */
    public final List<WsCommand> queue;
    public WsState state = WsState.NOT_CONNECTED;
    public WsCommand currentCommand;
    public AsyncWebSocket socket;
    public boolean connected = false;

    public WsCommandQueue(URI uri) {
        queue = new CopyOnWriteArrayList<>();
        url = uri;
    }

    /**
     * Holds the lock while processing COMMAND_ADDED, so two adds cannot both see NOT_CONNECTED or
     * CONNECTED and act at once.
     */
    public void enqueue(WsCommand command) {
        synchronized (this) {
            Logger.v(logTag, "Add command - " + command);
            queue.add(command);
            processEvent(WsEvent.COMMAND_ADDED);
        }
    }

    /**
     * Drops only queued commands; the in-flight command and the socket are left as they are.
     */
    public void clear() {
        queue.clear();
    }

    /**
     * State machine driver. Socket callbacks and processResponse call this without holding the
     * lock; only enqueue takes it.
     */
    public final void processEvent(WsEvent event) {
        Logger.v(logTag, "ProcessEvent - " + event.toString() + state.toString());
        logQueue();

        switch (event) {
            case COMMAND_ADDED:
                // The first command opens the socket; sending waits for WS_CONNECTED, which then
                // picks up the queued command.
                if (state == WsState.NOT_CONNECTED) {
                    openSocket();
                } else if (state == WsState.CONNECTED) {
                    sendNext();
                } else {
                    // A command is already in flight; the new one waits until
                    // COMMAND_PROCESSING_COMPLETED.
                    state = WsState.PROCESSING_COMMAND; // Nothing to do here
                }

                break;

            case WS_CONNECTED:
                state = WsState.CONNECTED;
                // Any command in flight before the reconnect has already been failed by the
                // disconnect path, so it is dropped here.
                clearCurrentCommand();
                sendNext();                 // Send first command after the connection is opened

                break;

            case WS_DISCONNECTED:
                // Queued commands stay queued; the next COMMAND_ADDED opens a fresh socket,
                // because socket is nulled below.
                state = WsState.NOT_CONNECTED;
                clearCurrentCommand();
                socket = null;              // Also clear up the socket instance when the connection is closed
                break;

            // Returning to CONNECTED before sendNext lets sendNext move straight back to
            // PROCESSING_COMMAND when more work is queued.
            case COMMAND_PROCESSING_COMPLETED:
                state = WsState.CONNECTED;
                clearCurrentCommand();
                sendNext();
                break;

            default:
                // Nothing to do here
                break;
        }

    }

    public final synchronized void setCurrentCommand(WsCommand cmd) {
        currentCommand = cmd;
    }

    public final synchronized WsCommand getCurrentCommand() {
        return currentCommand;
    }

    public final synchronized void clearCurrentCommand() {
        currentCommand = null;
    }

    /**
     * Needs a live socket: callers reach this only in CONNECTED state, after onConnect. An empty
     * queue leaves state at CONNECTED.
     */
    public final void sendNext() {
        if (queue.size() > 0) {
            // Takes the head of the queue, so commands go out in the order they were enqueued.
            setCurrentCommand(queue.remove(0));
            state = WsState.PROCESSING_COMMAND;

            String requestStr = getCurrentCommand().buildRequest().toString();
            Logger.v(logTag, "Sending JSON request = " + requestStr);
            socket.send(requestStr);                    // Send it on the socket
        }
    }

    /**
     * Messages arriving with no command in flight are only logged. An IGNORE status keeps the
     * current command in flight and waits for the next message.
     */
    public final void processResponse(String message) {
        Logger.v(logTag, "ProcessResponse [" + state + "]: " + message);
        if (state == WsState.PROCESSING_COMMAND) {
            try {
                JSONObject response = new JSONObject(message);
                WsCommand.WsCommandStatus status = getCurrentCommand().handleResponse(response);
                if (status == WsCommand.WsCommandStatus.SUCCESS || status == WsCommand.WsCommandStatus.FAILURE) {
                    processEvent(WsEvent.COMMAND_PROCESSING_COMPLETED);
                }
            } catch (JSONException e) {
                Logger.v(logTag, "ProcessResponse: Got JSONException = " + e.toString());
                failCurrentCommand(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                processEvent(WsEvent.COMMAND_PROCESSING_COMPLETED);
            }
        } else {
            Logger.v(logTag, "Got a response when no command is processing - " + message);
        }
    }

    /**
     * Only notifies the command. Clearing it and advancing the queue are left to the caller's
     * following event.
     */
    public final synchronized void failCurrentCommand(BelsarioError error) {
        if (currentCommand != null) {
            Logger.v(logTag, "Calling command failure");
            currentCommand.fail(error);
        }
    }

    /**
     * Runs only while disconnected. A non-null socket means a connect is already pending, so the
     * call is ignored rather than opening a second socket.
     */
    public final void openSocket() {
        if(connected) {
            return;
        }

        // Check if this is the first time connection is being invoked
        if (null == socket) {
            socket = new AsyncWebSocket(url, new AsyncWebSocket.Listener() {
                @Override
                public void onConnect() {
                    Logger.v(logTag, "Websocket connection success to " + url);
                    connected = true;
                    processEvent(WsEvent.WS_CONNECTED);
                }

                @Override
                public void onMessage(String message) {
                    Logger.v(logTag, "Websocket got message " + message);
                    handleMessage(message);
                }

                @Override
                public void onMessage(byte[] data) {
                    // We do not support parsing of messages in binary
                }

                @Override
                public void onDisconnect(int code, String reason) {
                    Logger.v(logTag, "Websocket disconnection " + url + " code=" + code + " reason=" + reason);
                    connected = false;
                    // The in-flight command is failed before WS_DISCONNECTED clears it; in the
                    // other order it would be lost without a callback.
                    failCurrentCommand(BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected"));
                    processEvent(WsEvent.WS_DISCONNECTED);
                }

                @Override
                public void onError(BelsarioError error) {
                    Logger.v(logTag, "Websocket connection error = " + error.toString());
                    connected = false;
                    // Same order as onDisconnect: fail first, then the disconnect event clears the
                    // command and drops the socket.
                    failCurrentCommand(error);
                    processEvent(WsEvent.WS_DISCONNECTED);
                }
            }, null);
            socket.connect();
        } else {
            Logger.w(logTag, "Ignoring duplicate call to open websocket!");
        }
    }

    /**
     * Entry point for text frames; binary frames are dropped in the listener.
     */
    public final void handleMessage(String message) {
        processResponse(message);
    }

    /**
     * Logs queued command class names only, skipping null entries, for example "[FooCommand
     * BarCommand  ]".
     */
    public final void logQueue() {
        StringBuilder sb = new StringBuilder();
        for (WsCommand cmd : this.queue) {
            if (cmd != null) {
                sb.append(cmd.getClass().getSimpleName()).append("  ");
            }
        }

        Logger.v(logTag, "CommandQueue = [" + sb.toString() + "]");
    }
}
