/*
 * Implements a sync client that turns playback and control calls into sync messages sent over one
 * BaseChannel built from a channel config. connect reuses the current channel when its id matches
 * the config; otherwise it disconnects that channel and creates a new one. It then registers this
 * client as receiver and tracks CONNECTING, CONNECTED or NOT_CONNECTED from the channel's status
 * callbacks, relaying them to the base class's statusCallback. Each command method calls the base
 * implementation, builds its message and passes it through sendMessage, which skips the channel
 * send when no channel exists. Received messages update the connected-at time.
 */
package sync.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.sync.base.BaseSyncClient;
import media.VideoItem;

import org.json.JSONObject;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.message.ClosedCaptionsMessage;
import tv.belsario.sync.message.ExitMessage;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.LaunchAppletMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * A default sync client that sends sync messages over a channel
 * created from the channel config.
 */
public class DefaultSyncClient extends BaseSyncClient {

    public static final String TAG = "DefaultSyncClient";

    /**
     * Starts as NOT_CONNECTED; only connect, disconnect and the channel callbacks change it.
     */
    public ConnectionState state = ConnectionState.NOT_CONNECTED;
    public BaseChannel channel;

    public DefaultSyncClient() {
        super();
    }

    @VisibleForTesting
    public DefaultSyncClient(BaseChannel channel) {
        // Calls the default constructor first, then injects the channel so that connect can reuse
        // it when the ids match.
        this();
        this.channel = channel;
    }

    @Override
    public void connect(SyncChannelConfig cfg, String alias, boolean useExisting, final IChannelProvider.IChannelStatusCallback callback) {
        super.connect(cfg, alias, useExisting, callback);

        // Callbacks from the channel below go through this field, so a later connect that replaces
        // it redirects them.
        super.statusCallback = callback;

        if (channel != null) {
            // With a matching channel id, the existing channel and alias are kept; only a
            // different id tears the channel down.
            if (!channel.getChannelID().equals(cfg.getChannelId())) {
                channel.disconnect();
                channel = null;
                channel = SyncChannelFactory.create(cfg);
                super.alias = alias;
            }
        } else {
            channel = SyncChannelFactory.create(cfg);
            super.alias = alias;
        }

        // Cleared here and set again by onReceive, so it reflects the last message received since
        // this connect.
        setConnectedAt(null);

        // Runs on every connect, including when the channel was reused.
        channel.addReceiver(this);

        // The state is CONNECTING until the channel reports back; each later change is also logged
        // through logState.
        state = ConnectionState.CONNECTING;

        channel.connect(new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                state = ConnectionState.CONNECTED;
                logState();
                // statusCallback is read when the event fires, not captured at connect time.
                statusCallback.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                state = ConnectionState.NOT_CONNECTED;
                logState();
                statusCallback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                state = ConnectionState.NOT_CONNECTED;
                logState();
                statusCallback.onDisconnection(error);
            }
        });
    }

    @Override
    public void disconnect() {
        super.disconnect();

        if (channel != null) {
            channel.disconnect();
        }
        // The state is set even when there is no channel, so getConnectionState reads
        // NOT_CONNECTED after any disconnect.
        state = ConnectionState.NOT_CONNECTED;
        logState();
    }

    @Override
    public ConnectionState getConnectionState() {
        return state;
    }

    @Override
    public void sendMessage(SyncMessage pb, ICommandCallback callback) {
        super.sendMessage(pb, callback);
        // Without a channel only the base class handles the message, and the callback is not
        // passed to a channel from here.
        if (channel != null) {
            channel.send(pb, callback);
        }
    }

    public @Override void launchApplet(String appletId) {
        super.launchApplet(appletId);
        LaunchAppletMessage pb = new LaunchAppletMessage(appletId);
        sendMessage(pb, null);
    }

    public @Override void start(VideoItem videoItem, long currentPosition) {
        super.start(videoItem, currentPosition);
        // The start position goes into the constructor. The rest comes from the item's metadata
        // and stream info, with the cue points copied into a new list.
        StartMessage pb = new StartMessage(currentPosition);
        pb.setTitle(videoItem.getTitle());
        pb.setGUID(videoItem.getGuid());
        pb.setVideoURL(videoItem.getStreamInfo().getVideoURL());
        pb.setIsLive(videoItem.isLive());
        pb.setImageURL(videoItem.getImageUrl());
        pb.setVideoDescription(videoItem.getMetadata().getDescription());
        pb.setCuepoints(new ArrayList<>(videoItem.getMetadata().getCuePoints()));
        pb.setCustomMetadata(videoItem.getMetadata().getCustomMetadata());
        VideoStreamInfo videoStreamInfo = videoItem.getStreamInfo();
        pb.setProtocolType(videoStreamInfo.getScreenProtocol().getValue());
        pb.setDrmType(videoStreamInfo.getDRM().getValue());
        pb.setDrmLicenseURL(videoStreamInfo.getDrmLicenseURL());
        pb.setDrmCustomData(videoStreamInfo.getDrmCustomData());
        pb.setCustomStreamInfo(videoStreamInfo.getCustomStreamInfo());
        sendMessage(pb, null);
        // Logged after the send is handed off, with the concrete class name so subclasses can be
        // told apart.
        Logger.d(TAG, String.format("[%s] Sent START_VIDEO message %s", this.getClass().getSimpleName(), pb));
    }

    public @Override void stop(VideoItem videoItem, String param) {
        super.stop(videoItem, param);
        StopMessage pb = new StopMessage();
        pb.setParam(param);
        sendMessage(pb, null);
        Logger.d(TAG, String.format("[%s] Sent STOP message %s", this.getClass().getSimpleName(), pb));
    }

    public @Override void play(VideoItem videoItem) {
        super.play(videoItem);
        PlayMessage pb = new PlayMessage();
        sendMessage(pb, null);
        Logger.d(TAG, String.format("[%s] Sent PLAY message %s", this.getClass().getSimpleName(), pb));
    }

    public @Override void pause(VideoItem videoItem) {
        super.pause(videoItem);
        PauseMessage pb = new PauseMessage();
        sendMessage(pb, null);
        Logger.d(TAG, String.format("[%s] Sent PAUSE message %s", this.getClass().getSimpleName(), pb));
    }

    public @Override void seek(VideoItem videoItem, long seekPosition) {
        super.seek(videoItem, seekPosition);
        SeekMessage pb = new SeekMessage(seekPosition);
        sendMessage(pb, null);
        Logger.d(TAG, String.format("[%s] Sent SEEK message %s", this.getClass().getSimpleName(), pb));
    }

    public @Override void setActiveTracks(VideoItem videoItem, List<VideoTrackInfo> tracks) {
        // Unlike the other commands, this does not call the base implementation, and a null list
        // sends nothing.
        if (tracks == null) {
            Logger.w(TAG, "Trying to set active tracks with null list!");
            return;
        }
        String activeTrackId = "";
        // Only the first track's id is sent; an empty list still sends a message, with an empty
        // id.
        if (!tracks.isEmpty()) {
            activeTrackId = String.valueOf(tracks.get(0).getId());
        }
        ClosedCaptionsMessage pb = new ClosedCaptionsMessage(activeTrackId);
        sendMessage(pb, null);
        Logger.v(TAG, String.format("[%s] Sent CLOSED CAPTIONS message %s", this.getClass().getSimpleName(), pb));
    }

    public @Override void exit(String param) {
        super.exit(param);
        ExitMessage pb = new ExitMessage();
        // A null or empty param leaves the field unset; otherwise it is sent lower-cased, so
        // "Home" becomes "home".
        if (!TextUtils.isEmpty(param)) {
            pb.setParam(param.toLowerCase());
        }
        sendMessage(pb, null);
        Logger.d(TAG, String.format("[%s] Sent EXIT message %s", this.getClass().getSimpleName(), pb));
    }

    public @Override void hello(String type) {
        super.hello(type);
        HelloMessage pb = new HelloMessage();
        pb.setType(type);
        sendMessage(pb, null);
        Logger.d(TAG, String.format("[%s] Sent HELLO message %s", this.getClass().getSimpleName(), pb));
    }

    public @Override void sendEvent(@NonNull String name, @NonNull JSONObject data) {
        super.sendEvent(name, data);
        SyncMessageEvent pb = new SyncMessageEvent();
        pb.setEventName(name);
        pb.setEventData(data);
        sendMessage(pb, null);
        Logger.d(TAG, String.format("[%s] Sent EVENT message %s", this.getClass().getSimpleName(), pb));
    }

    public @Override void onReceive(SyncMessage msg) {
        super.onReceive(msg);
        // Each incoming message refreshes the connected-at time after the base handling.
        setConnectedAt(new Date());
    }

    @Override
    public BaseChannel getChannel() {
        return channel;
    }

    @VisibleForTesting(otherwise = 2 /* VisibleForTesting.PRIVATE */)
    public void setChannel(BaseChannel channel) {
        this.channel = channel;
    }
}
