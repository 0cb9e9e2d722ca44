/*
 * Makes a connection count as established only after a hello handshake succeeds on top of an
 * already connected sync channel. connect marks the state CONNECTING and hands the delegate a
 * ChannelStatusHandler. When the delegate reports success, the handler runs a HelloCheckCommand
 * wrapped in a retrying MetaCommand. Only that command's success sets CONNECTED and tells the
 * caller's callback. The pendingCommand field is shared by connect, disconnect and the result
 * handler, and at most one handshake is held at a time. Incoming hello requests are answered with
 * a response, and an olleh message tears down a connected session.
 */
package connection;

import app.sync.base.BaseSyncClient;
import sync.ext.SyncClientExtension;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

public class ChannelConnection extends SyncClientExtension {

    /*
     * Idea behind this class is to compose the a connection on top of a
     * channel. This connection may have some additional messaging required,
     * like hello msg and a connection timeout etc.
     */

    public long connectTimeoutMillis;

    /**
     * The handshake currently running, or null when none is running. It is cancelled by a new
     * connect or by disconnect, and cleared by the result handler once the handshake finishes
     * either way.
     */
    public MetaCommand pendingCommand;

    public ChannelConnection(BaseSyncClient channel) {
        super(channel);
    }

    public ChannelConnection(BaseSyncClient channel, long connectTimeoutMillis) {
        this(channel);
        this.connectTimeoutMillis = connectTimeoutMillis;
    }

    @Override
    public void init() {
        connectTimeoutMillis = 90000L;
        // A freshly initialised connection starts as NOT_CONNECTED with a 90 s handshake timeout.
        // The two-argument constructor sets its own timeout after the one-argument constructor has
        // run.
        connectionState = BaseSyncClient.ConnectionState.NOT_CONNECTED;
    }

    @Override
    public void connect(final SyncChannelConfig channelConfig, final String deviceUrl, boolean useLongTimeout,
            final IChannelProvider.IChannelStatusCallback callback) {

        // Any handshake left from an earlier connect is cancelled first, so only the command
        // created for this attempt can later change the state.
        if (pendingCommand != null) {
            pendingCommand.cancel();
            pendingCommand = null;
        }
        // Save the status callback
        statusCallback = callback;

        // Set connection state to connecting
        connectionState = BaseSyncClient.ConnectionState.CONNECTING;

        // Now connect to the channel
        delegate.connect(channelConfig, deviceUrl, useLongTimeout,
                new ChannelStatusHandler(this, useLongTimeout, callback));
    }

    @Override
    public BaseSyncClient.ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public void disconnect() {
        // The state is reset and logged before the handshake is cancelled and the base disconnect
        // runs.
        connectionState = BaseSyncClient.ConnectionState.NOT_CONNECTED;
        logState();
        if (pendingCommand != null) {
            pendingCommand.cancel();
            pendingCommand = null;
        }
        super.disconnect();
    }

    @Override
    public void onReceive(SyncMessage msg) {

        // Base handling runs first, then the handshake-specific checks.
        super.onReceive(msg);

        // An exact class match is used, so subclasses of HelloMessage are not handled here. Only
        // requests get a reply, so a response never triggers another response from this side.
        if (msg.getClass().equals(HelloMessage.class)) {
            if (msg.getType().equalsIgnoreCase("req"))
                hello("rsp");
        }

        // If olleh message is received, try for disconnection
        if (msg.getClass().equals(OllehMessage.class)) {
            // Disconnect only, if connected
            if (connectionState == BaseSyncClient.ConnectionState.CONNECTED) {
                // disconnect runs before the callback, so the callback already sees NOT_CONNECTED.
                // An olleh that arrives while the state is CONNECTING or NOT_CONNECTED is ignored.
                disconnect();
                statusCallback.onDisconnection(BelsarioError
                        .newError("SCREEN_EXIT_WITH_OLLEH", "Device sent olleh"));
            }
        }

    }

    /**
     * Receives the raw channel's status and turns a raw channel success into a handshake. Failure
     * and disconnection are passed straight through after the state is reset.
     */
    class ChannelStatusHandler implements IChannelProvider.IChannelStatusCallback {

        final ChannelConnection channel;
        final IChannelProvider.IChannelStatusCallback callback;
        final boolean useLongTimeout;

        ChannelStatusHandler(ChannelConnection channel, boolean useLongTimeout,
                IChannelProvider.IChannelStatusCallback callback) {
            this.channel = channel;
            this.useLongTimeout = useLongTimeout;
            this.callback = callback;
        }

        /**
         * The raw channel is up but still counts as CONNECTING. The outer state changes only when
         * ConnectResultHandler is called.
         */
        @Override
        public void onConnectionSuccess() {

            // At this point, we have a connected channel.
            // New Hello Command Check

            Command testConnectCommand = new HelloCheckCommand(channel);

            // Each hello attempt has its own 5000 ms timeout. The MetaCommand wraps the attempt
            // and allows up to 100 retries.
            testConnectCommand.setTimeout(HelloCheckCommand.DEFAULT_TIMEOUT_IN_MILLIS);
            pendingCommand = new MetaCommand(testConnectCommand);
            // With useLongTimeout, the MetaCommand is given a 6000 ms timeout. Otherwise it gets
            // connectTimeoutMillis, which is 90000 ms after init. Both branches allow 100 retries.
            if (useLongTimeout) {
                pendingCommand.setTimeout(6000L).setRetries(100);
            } else {
                pendingCommand.setTimeout(connectTimeoutMillis).setRetries(100);
            }
            ConnectResultHandler resultHandler = new ConnectResultHandler(this);
            pendingCommand.execute(resultHandler);

        }

        @Override
        public void onConnectionFailure(BelsarioError error) {
            // This reports to statusCallback, which holds the callback from the most recent
            // connect call, not necessarily the callback stored in this handler.
            setConnectFailedState(channel, BaseSyncClient.ConnectionState.NOT_CONNECTED);
            notifyAfterConnectFailure(channel);
            getStatusCallback(channel).onConnectionFailure(error);
        }

        @Override
        public void onDisconnection(BelsarioError error) {
            setDisconnectedState(channel, BaseSyncClient.ConnectionState.NOT_CONNECTED);
            notifyAfterDisconnect(channel);
            // Disconnection is reported to the caller as a disconnection carrying the same
            // error.
            getDisconnectCallback(channel).onDisconnection(error);
        }

        /**
         * Finishes the handshake. Both paths clear pendingCommand before calling the caller, so a
         * later disconnect or connect does not cancel a command that has already ended.
         */
        class ConnectResultHandler implements ICommandCallback<Boolean> {

            final ChannelStatusHandler statusHandler;

            ConnectResultHandler(ChannelStatusHandler statusHandler) {
                this.statusHandler = statusHandler;
            }

            @Override
            public void onSuccess(Boolean result) {
                // The state becomes CONNECTED and is logged before the caller is told. A caller
                // that checks getConnectionState inside onConnectionSuccess therefore sees
                // CONNECTED.
                setConnectedState(statusHandler.channel, BaseSyncClient.ConnectionState.CONNECTED);
                notifyAfterConnect(statusHandler.channel);
                statusHandler.channel.pendingCommand = null;
                statusHandler.callback.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A handshake that still fails after all retries leaves the state NOT_CONNECTED,
                // even though the raw channel itself had connected.
                setFailedState(statusHandler.channel, BaseSyncClient.ConnectionState.NOT_CONNECTED);
                notifyAfterFailure(statusHandler.channel);
                statusHandler.channel.pendingCommand = null;
                statusHandler.callback.onConnectionFailure(error);
            }
        }

    }

    /**
     * Every set*State helper assigns the given state to the channel and returns it. No caller uses
     * the returned value.
     */
    private static BaseSyncClient.ConnectionState setConnectedState(ChannelConnection channel, BaseSyncClient.ConnectionState connectionState) {
        channel.connectionState = connectionState;
        return connectionState;
    }

    /**
     * Each notifyAfter* helper only calls logState on the channel.
     */
    private static void notifyAfterConnect(ChannelConnection channel) {
        channel.logState();
    }

    private static BaseSyncClient.ConnectionState setFailedState(ChannelConnection channel, BaseSyncClient.ConnectionState connectionState) {
        channel.connectionState = connectionState;
        return connectionState;
    }

    private static void notifyAfterFailure(ChannelConnection channel) {
        channel.logState();
    }

    private static BaseSyncClient.ConnectionState setConnectFailedState(ChannelConnection channel, BaseSyncClient.ConnectionState connectionState) {
        channel.connectionState = connectionState;
        return connectionState;
    }

    private static void notifyAfterConnectFailure(ChannelConnection channel) {
        channel.logState();
    }

    /**
     * Both callback getters return the channel's current statusCallback, which is the one saved by
     * the latest connect.
     */
    private static IChannelProvider.IChannelStatusCallback getStatusCallback(ChannelConnection channel) {
        return channel.statusCallback;
    }

    private static BaseSyncClient.ConnectionState setDisconnectedState(ChannelConnection channel, BaseSyncClient.ConnectionState connectionState) {
        channel.connectionState = connectionState;
        return connectionState;
    }

    private static void notifyAfterDisconnect(ChannelConnection channel) {
        channel.logState();
    }

    private static IChannelProvider.IChannelStatusCallback getDisconnectCallback(ChannelConnection channel) {
        return channel.statusCallback;
    }

}
