/*
 * Base sync client holding the connection bookkeeping its subclasses share: alias, channel config,
 * connection state, status callback and connection start time. Most operation methods here only
 * log the call and its arguments, and two return defaults. connect checks the config and stores
 * alias and config. onReceive logs each incoming SyncMessage and re-emits it to this emitter's
 * receivers. Subclasses must supply getChannel, which getChannelId depends on, and logState and
 * logEmit print fixed-width debug lines.
 */
package app.sync.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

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
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

/**
 * Base class for sync clients
 */
public abstract class BaseSyncClient extends SyncMessageEmitter implements
        SyncMessageEmitter.SyncMessageReceiver {
    /**
     * Instance field, not static, so every log line from this class and its subclasses uses this
     * same tag unless a subclass declares its own.
     */
    public final String tag = "BaseSyncClient";
    public String alias = "";
    public SyncChannelConfig channelConfig = null;
    /**
     * Starts as NOT_CONNECTED, and nothing in this class assigns it; getConnectionState and
     * logState read it.
     */
    public ConnectionState connectionState = ConnectionState.NOT_CONNECTED;
    public IChannelProvider.IChannelStatusCallback statusCallback = null;
    /**
     * Null means no connection time has been recorded, which makes getConnectedDuration return -1.
     */
    public java.util.Date connectedAt = null;

    public static final String REASON_STOP_BY_USER = "stop_by_user";

    public static final String REASON_STOP_IMPLICIT = "stop_implicit";

    public static final String REASON_SCREEN_APP_CONNECTION_FAILURE = "SCREEN_APP_CONNECTION_FAILURE";

    public static final String REASON_SCREEN_APP_UNLAUNCHED = "SCREEN_APP_UNLAUNCHED";

    public static final String REASON_SCREEN_APP_DISCONNECTED = "SCREEN_APP_DISCONNECTED";

    public static final String REASON_USER_INVOKED_DISCONNECT = "USER_INVOKED_DISCONNECT";
    public static final String REASON_WIFI_CHANGED = "WIFI_CHANGED";
    public static final String REASON_UNKNOWN = "UNKNOWN_REASON";

    public void connect(SyncChannelConfig channelConfig, String alias, boolean launchApp, IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        Logger.d(tag, String.format("Connect to channel = %s alias = %s", channelConfig, alias));
        // A null config returns before any assignment, so the alias and config from an earlier
        // connect stay in place; the failure is reported only if a callback was passed.
        if (channelConfig == null) {
            if (channelStatusCallback != null) {
                channelStatusCallback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "Got null channel"));
            }
            return;
        }
        // Only alias and config are kept here; launchApp and the status callback are not stored,
        // and connectionState is left unchanged.
        this.alias = alias;
        this.channelConfig = channelConfig;
    }

    /**
     * Base version only logs; the same holds for the operation methods down to sendEvent, apart
     * from the two that return defaults.
     */
    public void disconnect() {
        Logger.d(tag, "DISCONNECT called");
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public void sendMessage(SyncMessage msg, ICommandCallback callback) {
        Logger.d(tag, String.format("SEND called %s", msg));
    }

    public void launchApplet(String appId) {
        Logger.d(tag, String.format("LAUNCH_APPLET called %s", appId));
    }

    public void start(VideoItem vi, long startPosition) {
        Logger.d(tag, String.format("START called %s at position %d", vi, startPosition));
    }

    public void stop(VideoItem vi, String reason) {
        Logger.d(tag, String.format("STOP called %s with reason %s", vi, reason));
    }

    public void play(VideoItem vi) {
        Logger.d(tag, String.format("START called %s", vi));
    }

    public void pause(VideoItem vi) {
        Logger.d(tag, String.format("PAUSE called %s", vi));
    }

    public void seek(VideoItem vi, long position) {
        Logger.d(tag, String.format("SEEK called %s to position %d", vi, position));
    }

    /**
     * Default answer: no video is in progress.
     */
    public boolean isVideoInProgress() {
        return false;
    }

    public void setActiveTracks(VideoItem vi, List<VideoTrackInfo> tracks) {
        Logger.d(tag, "SET ACTIVE TRACKS called");
    }

    public VideoTrackStatus getTrackStatus() {
        Logger.v(tag, "GET TRACK STATUS called");
        // A new, default-constructed VideoTrackStatus is built on each call.
        return new VideoTrackStatus();
    }

    public void exit(String reason) {
        Logger.d(tag, "EXIT called - reason: " + reason);
    }

    public void hello(String screenAppCapabilities) {
        Logger.d(tag, "HELLO called");
    }
    public void sendEvent(@NonNull String eventName, @NonNull JSONObject eventData) {
        Logger.d(tag, "SEND EVENT called with name=" + eventName + " and data=" + eventData);
    }

    public void setConnectedAt(java.util.Date connectedAt) {
        this.connectedAt = connectedAt;
    }

    /**
     * Milliseconds since connectedAt by the wall clock, e.g. connectedAt at 1,000 ms and now at
     * 4,500 ms gives 3,500; -1 when no time was set.
     */
    public long getConnectedDuration() {
        if (connectedAt != null) {
            java.util.Date now = new java.util.Date();
            return now.getTime() - connectedAt.getTime();
        } else {
            return -1;
        }
    }

    @Override
    public void onReceive(SyncMessage msg) {
        // Logged before emit, so the log line comes before delivery to any receiver.
        logEmit(msg);
        this.emit(msg);
    }

    public IChannelProvider.IChannelStatusCallback getStatusCallback() {
        return statusCallback;
    }

    public SyncChannelConfig getChannelConfig() {
        return channelConfig;
    }

    public String getAlias() {
        return alias;
    }

    @Nullable
    public abstract BaseChannel getChannel();

    public String getChannelId() {
        BaseChannel channel = this.getChannel();
        // Empty string, not null, when the subclass has no channel.
        return (channel != null) ? channel.getChannelID() : "";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StateHint {
    }

    public enum ConnectionState {
        CONNECTING, CONNECTED, NOT_CONNECTED;

        ConnectionState() {
        }

        /**
         * Builds a new array on every call, in declaration order, so a caller that changes it does
         * not affect other callers.
         */
        public static ConnectionState[] all() {
            return new ConnectionState[]{CONNECTING,
                    CONNECTED, NOT_CONNECTED};
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ReasonHint {
    }

    public void logState() {
        // Empty id when connect has not stored a config yet.
        String channelId = (channelConfig != null) ? channelConfig.getChannelId() : "";
        // Each %-Ns left-aligns and pads its value to at least N characters, and each value first
        // passes through StringUtils.subString with the same N, giving columns of 32, 20, 32 and
        // 16.
        Logger.d(tag, String.format("%-32s %-20s %-32s %-16s",
                StringUtils.subString(getClass().getSimpleName(), 32),
                StringUtils.subString(alias, 20),
                StringUtils.subString(channelId, 32),
                StringUtils.subString(getConnectionState().toString(), 16)));
    }

    /**
     * Final, so subclasses keep this format; msg.toString() is called directly, so a null msg
     * throws NullPointerException here before onReceive reaches emit.
     */
    public final void logEmit(SyncMessage msg) {
        String msgLine = String.format("%-32s %s",
                StringUtils.subString(getClass().getSimpleName(), 32),
                msg.toString());
        Logger.v(tag, String.format("[EMIT] %s",
                msgLine));
    }
}
