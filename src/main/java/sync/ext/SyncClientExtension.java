package sync.ext;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Date;
import java.util.List;

import app.sync.base.BaseSyncClient;

import media.VideoItem;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Sync Extension
 * <p>
 * Wraps another BaseSyncClient and forwards every call to it. Calls can be intercepted
 * before they reach the wrapped client (`allowXyz` methods), and messages once they are
 * received (`onReceive`).
 * <p>
 * Usage:
 * 1. Create an extension class
 * 2. Override the `allowX()` or `onReceive` methods to intercept messages
 * 3. Construct the extension around an existing BaseSyncClient and use it in its place
 */
public class SyncClientExtension extends BaseSyncClient {

    /**
     * The BaseSyncClient being extended by this object.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public BaseSyncClient delegate;

    /**
     * Constructor storing the delegate client in this class, and registering this object as a
     * receiver of the delegate's messages
     * @param delegate the client being extended by this object
     */
    public SyncClientExtension(BaseSyncClient delegate) {
        // The delegate must be assigned before init() runs, because init() is meant to be
        // overridden and an override may read the delegate.
        super();
        this.delegate = delegate;

        // receive the delegate's messages
        ((SyncMessageEmitter) delegate).addReceiver(this);
        // init() runs from the constructor, so a subclass override executes before that subclass's
        // own field initializers and constructor body; fields it sets may be overwritten
        // afterwards.
        init();
    }

    /**
     * @return the delegate chain's innermost SyncClient
     */
    public BaseSyncClient innermost() {
        // Extensions can wrap other extensions, so this recurses until it reaches the first
        // delegate that is not an extension. Chains are built by construction, each wrapping an
        // existing client, so recursion depth equals the number of stacked extensions.
        if (delegate instanceof SyncClientExtension) {
            return ((SyncClientExtension) delegate).innermost();
        } else return delegate;
    }

    /**
     * recursively log the chain
     */
    public void logChain() {
        // Logs this link first, then its delegate, so the output reads from the outermost
        // extension inward and ends with the base client.
        Logger.v("BaseSyncClient", String.format("[Sync Extension] %s", getClass().getSimpleName()));
        if (delegate instanceof SyncClientExtension) {
            ((SyncClientExtension)delegate).logChain();
        } else {
            Logger.v("BaseSyncClient", String.format("[Sync Base] %s", delegate.getClass().getSimpleName()));
        }
    }

    ///////////////////////////////////////////////
    // E X T E N S I O N    O V E R R I D E S    //
    ///////////////////////////////////////////////

    /**
     * Override Me! Called in the constructor after setting the delegate and registering message receiver.
     */
    public void init() {
    }

    /**
     * Connection and state calls are forwarded unconditionally; only the video start, play, pause,
     * seek and stop calls and received messages pass through an allow check.
     */
    @Override
    public void connect(SyncChannelConfig syncChannelConfig, String uniqueDeviceId, boolean b, IChannelProvider.IChannelStatusCallback iChannelStatusCallback) {
        delegate.connect(syncChannelConfig, uniqueDeviceId, b, iChannelStatusCallback);
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public ConnectionState getConnectionState() {
        return delegate.getConnectionState();
    }

    @Override
    public void sendMessage(SyncMessage message, ICommandCallback commandCallback) {
        delegate.sendMessage(message, commandCallback);
    }

    @Override
    public void launchApplet(String videoId) {
        delegate.launchApplet(videoId);
    }

    /**
     * Override me! Lets extensions intercept {@link #start(VideoItem, long)}. Returns true
     * by default. Return false to keep the call from reaching the delegate.
     * @return whether or not the call should be forwarded with these args
     */
    public boolean allowDeviceAtTime(VideoItem videoItem, long startTime) {
        return true;
    }

    @Override
    public void start(VideoItem item, long startTime) {
        // When the check fails, the call is dropped silently: the delegate is never invoked and
        // the caller gets no signal.
        if (allowDeviceAtTime(item, startTime)) {
            delegate.start(item, startTime);
        }
    }

    /**
     * Override me! Lets extensions intercept {@link #play(VideoItem)}. Returns true
     * by default. Return false to keep the call from reaching the delegate.
     * @return whether or not the call should be forwarded with these args
     */
    public boolean allowDevice(VideoItem videoItem) {
        return true;
    }

    @Override
    public void play(VideoItem item) {
        if (allowDevice(item)) {
            delegate.play(item);
        }
    }

    /**
     * Override me! Lets extensions intercept {@link #pause(VideoItem)}. Returns true
     * by default.
     * @return whether or not the call should be forwarded with these args
     */
    public boolean allowDeviceChange(VideoItem videoItem) {
        return true;
    }

    @Override
    public void pause(VideoItem item) {
        if (allowDeviceChange(item)) {
            delegate.pause(item);
        }
    }

    /**
     * Same contract as the other allow methods: true forwards seek to the delegate, false
     * drops it.
     */
    public boolean allowDeviceChangeAt(VideoItem videoItem, long startTime) {
        return true;
    }

    @Override
    public void seek(VideoItem item, long time) {
        if (allowDeviceChangeAt(item, time)) {
            delegate.seek(item, time);
        }
    }

    /**
     * Same contract: true forwards stop to the delegate, false drops it.
     */
    public boolean allowDeviceValue(VideoItem videoItem, String id) {
        return true;
    }

    @Override
    public void stop(VideoItem videoItem, String id) {
        if (allowDeviceValue(videoItem, id)) {
            delegate.stop(videoItem, id);
        }
    }

    @Override
    public boolean isVideoInProgress() {
        return delegate.isVideoInProgress();
    }

    @Override
    public void setActiveTracks(VideoItem item, List<VideoTrackInfo> vtList) {
        delegate.setActiveTracks(item, vtList);
    }

    @Override
    public VideoTrackStatus getTrackStatus() {
        return delegate.getTrackStatus();
    }

    @Override
    public void exit(String id) {
        delegate.exit(id);
    }

    @Override
    public void hello(String id) {
        delegate.hello(id);
    }

    @Override
    public void sendEvent(@NonNull String roomId, @NonNull JSONObject customParams) {
        delegate.sendEvent(roomId, customParams);
    }

    @Override
    public long getConnectedDuration() {
        return delegate.getConnectedDuration();
    }

    @Override
    public void setConnectedAt(Date date) {
        delegate.setConnectedAt(date);
    }

    // === M E S S A G E    R E C E I V E R S ============================== //

    /**
     * Override me! This method allows extensions of `SyncClientExtension` to intercept received messages.
     * @return whether or not the message should be passed on to the base `onReceive(...)`
     */
    public boolean allowMessage(SyncMessage message) {
        return true;
    }

    /**
     * Passes allowed messages on to the base implementation.
     * @param message the received sync message
     */
    @Override
    public void onReceive(SyncMessage message) {
        // Messages arrive here because the constructor registered this object as a receiver on the
        // delegate. A message that fails the check is not passed to the base onReceive.
        if (allowMessage(message)) {
            super.onReceive(message);
        }
    }

    @Override
    public IChannelProvider.IChannelStatusCallback getStatusCallback() {
        return delegate.getStatusCallback();
    }

    @Override
    public SyncChannelConfig getChannelConfig() {
        return delegate.getChannelConfig();
    }

    @Override
    public BaseChannel getChannel() {
        return delegate.getChannel();
    }

    @Override
    public String getAlias() {
        return delegate.getAlias();
    }

    @Override
    public String getChannelId() {
        return delegate.getChannelId();
    }
}
