package app.sync.state;

import media.VideoItem;

import app.sync.base.BaseSyncClient;
import sync.ext.SyncClientExtension;

import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;

/**
 * A wrapper around SyncChannel that tracks the sync message state and reports a
 * connection as successful only once a state message has been received.
 */
public class SyncChannel extends SyncClientExtension {

    public SyncMessageState state;
    public boolean connected;

    public SyncChannel(BaseSyncClient client) {
        super(client);
    }

    @Override
    public void init() {
        // State is created here, not in the constructor, so it stays null until init runs.
        state = new SyncMessageState();
        connected = false;

        // The state receives every sync message so it can track the player.
        addReceiver(state);
    }

    @Override
    public void connect(SyncChannelConfig config, String clientName, boolean isReconnect,
                        final IChannelProvider.IChannelStatusCallback callback) {

        // Reset state
        state.reset();
        connected = false;

        // Proceed with connection
        delegate.connect(config, clientName, isReconnect, new IChannelProvider.IChannelStatusCallback() {

            @Override
            public void onConnectionSuccess() {

                // Ensure we get a state message before declaring connected
                if (state.received) {
                    callback.onConnectionSuccess();
                    // Marking connected stops onReceive from reporting success a second time.
                    connected = true;
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                callback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                callback.onDisconnection(error);
            }
        });

    }

    @Override
    public void start(VideoItem videoInfo, long startPosition) {
        super.start(videoInfo, startPosition);

        // Reset state
        state.reset();
        connected = false;

    }

    @Override
    public void disconnect() {
        super.disconnect();

        // Reset state
        state.reset();
        connected = false;

    }

    @Override
    public void onReceive(SyncMessage message) {
        // The base runs first so the state has already applied this message before the received
        // check.
        super.onReceive(message);

        // Deferred success: reports the connection on the first state message if connect did not
        // already.
        if (!connected && state.received && getStatusCallback() != null) {

            getStatusCallback().onConnectionSuccess();
            connected = true;
        }
    }

    @Override
    public boolean isVideoInProgress() {
        return state.videoInProgress;
    }

    @Override
    public VideoTrackStatus getTrackStatus() {
        // Throws if init has not run, since state is still null.
        return getState().closedCaptions;
    }

    /**
     * Retrieves the current sync state of the player.
     *
     * @return SyncMessageState object, which may be null
     */
    public SyncMessageState getState() {
        return state;
    }

}
