/*
 * Drives Cast playback directly through the GoogleCastFacade singleton and turns the receiver's
 * media status back into sync messages. connect runs the parent connect, then registerListeners,
 * which stores the callback, subscribes to status updates and clears connectedAt. It then runs
 * finishConnect, which reports success at once, feeds a locally built hello into onReceive and
 * asks for a status refresh. Playback commands call the parent's version and then the matching
 * facade call. onStatusUpdated converts each status through MediaConverter and passes it to
 * onReceive, which stamps connectedAt with the current time.
 */
package cast.client;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.sync.base.BaseSyncClient;
import media.VideoItem;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Default Google Cast client. It drives playback through GoogleCastFacade and listens to
 * RemoteMediaPlayer status updates.
 */
public class DefaultClient extends BaseSyncClient implements RemoteMediaPlayer.OnStatusUpdatedListener {
    public static final String LOG_TAG = "GCDefaultClient";

    /**
     * {@inheritDoc}
     */
    @Override
    public void connect(final SyncChannelConfig channelConfig, final String appID,
                        final boolean forceLaunch, final IChannelProvider.IChannelStatusCallback callback) {
        Logger.v(LOG_TAG, "In connect for GCSyncClient");
        super.connect(channelConfig, appID, forceLaunch, callback);
        // Order matters: statusCallback and the status listener must be set before finishConnect,
        // which reads statusCallback and requests a status that should reach onStatusUpdated.
        registerListeners(channelConfig, appID, forceLaunch, callback);
        finishConnect(channelConfig, appID, forceLaunch, callback);
    }

    public void registerListeners(final SyncChannelConfig channelConfig, final String appID,
                                  final boolean forceLaunch, final IChannelProvider.IChannelStatusCallback callback) {
        statusCallback = callback;
        GoogleCastFacade.getInstance().registerRemoteMediaPlayerStatusListener(this);
        // Clears connectedAt; the onReceive call triggered by the synthesized hello in
        // finishConnect sets it again.
        setConnectedAt(null);
    }

    public void finishConnect(final SyncChannelConfig channelConfig, final String appID,
                              final boolean forceLaunch, final IChannelProvider.IChannelStatusCallback callback) {
        // Reports CONNECTED immediately, without any handshake with the device.
        connectionState = ConnectionState.CONNECTED;
        if (statusCallback != null) {
            statusCallback.onConnectionSuccess();
        }

        // Feed a synthesized hello message into the receive pipeline
        HelloMessage hello = new HelloMessage();
        // The header marks the hello as locally made with sender SELF, so it runs through the same
        // onReceive path as device messages and stamps connectedAt.
        hello.getHeader().ss = "FAKE";
        hello.getHeader().senderID = "SELF";
        onReceive(hello);
        // Asks the receiver for its current media status so state fills in without waiting for the
        // next change on the device.
        GoogleCastFacade.getInstance().requestStatus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect() {
        super.disconnect();
        // After this, onStatusUpdated is no longer fed, so no converted status messages reach
        // onReceive.
        GoogleCastFacade.getInstance().unRegisterRemoteMediaPlayerStatusListener(this);
        logState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVideoInProgress() {
        return GoogleCastFacade.getInstance().isVideoPlaying();
    }

    @Override
    public void launchApplet(String URLAlias) {
        super.launchApplet(URLAlias);
        Logger.w(LOG_TAG, "Launch Applet NOT implemented!");
    }

    @Override
    public void hello(String originDeviceId) {
        // Does not call super, so a hello request is only logged.
        Logger.w(LOG_TAG, "Hello NOT implemented!");
    }

    @Override
    public void exit(String reason) {
        super.exit(reason);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(VideoItem videoItem, long startTime) {
        super.start(videoItem, startTime);
        Logger.v(LOG_TAG, String.format("Sent START_VIDEO message"));
        // Stream type, MIME type from the protocol, metadata, custom data and tracks are all
        // derived by MediaConverter before loading at startTime.
        MediaInfo mediaInfo = MediaConverter.toMediaInfo(videoItem);
        GoogleCastFacade.getInstance().load(mediaInfo, startTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(VideoItem videoItem, String reason) {
        super.stop(videoItem, reason);
        Logger.v(LOG_TAG, String.format("Sent stop message"));
        GoogleCastFacade.getInstance().stop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void play(VideoItem videoItem) {
        super.play(videoItem);
        Logger.v(LOG_TAG, String.format("Sent play message"));
        GoogleCastFacade.getInstance().play();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause(VideoItem videoItem) {
        super.pause(videoItem);
        Logger.v(LOG_TAG, String.format("Sent pause message"));
        GoogleCastFacade.getInstance().pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void seek(VideoItem videoItem, long newPosition) {
        super.seek(videoItem, newPosition);
        Logger.v(LOG_TAG, String.format("Sent seek message: position = " + newPosition));
        GoogleCastFacade.getInstance().seek(newPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActiveTracks(VideoItem videoItem, List<VideoTrackInfo> enabledTrackIds) {
        // A null list is rejected with a warning and nothing is sent; an empty list sends an empty
        // id array.
        if (enabledTrackIds == null) {
            Logger.w(LOG_TAG, "Warning: Trying to set active tracks with null list!");
            return;
        }

        // Only the track ids are kept, in list order; for example, tracks with ids 2 and 5 become
        // [2, 5].
        long[] ids = new long[enabledTrackIds.size()];
        for (int i = 0; i < enabledTrackIds.size(); i++) {
            ids[i] = enabledTrackIds.get(i).getId();
        }
        Logger.v(LOG_TAG, String.format("Send active tracks: %s", Arrays.toString(ids)));
        GoogleCastFacade.getInstance().setActiveTracks(ids);
    }

    @Override
    public BaseChannel getChannel() {
        // No sync channel: this client reaches the device only through the facade.
        return null;
    }


    @Override
    public void onReceive(SyncMessage message) {
        super.onReceive(message);
        // Every received message, including the synthesized hello and converted statuses,
        // refreshes connectedAt.
        setConnectedAt(new Date());
    }

    @Override
    public void onStatusUpdated() {
        MediaStatus mediaStatus = GoogleCastFacade.getInstance().getMediaStatus();
        Logger.v(LOG_TAG, String.format(Locale.US, "Got media status = %s", mediaStatus));
        VideoStatusMessage statusMessage = MediaConverter.toVideoStatusMessage(mediaStatus);
        // A null result means no status, no MediaInfo or no content id; such updates are dropped.
        if (statusMessage != null) {
            onReceive(statusMessage);
        }
    }



}
