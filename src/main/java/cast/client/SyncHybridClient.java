/*
 * Combines the parent sync client's connection with direct Cast playback control. connect and
 * disconnect add and remove this object as a RemoteMediaPlayer status listener around the parent's
 * own work. Playback commands go only to the GoogleCastFacade singleton, without calling the
 * parent's versions. exit is ignored apart from a log line. Status updates are only logged, so
 * media state is not turned into sync messages here.
 */
package cast.client;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.Arrays;
import java.util.List;

import media.VideoItem;
import sync.client.DefaultSyncClient;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Logger;

/**
 * Class representing a hybrid sync client.
 */
public class SyncHybridClient extends DefaultSyncClient implements RemoteMediaPlayer.OnStatusUpdatedListener {
    public static final String LOG_TAG = "GCSyncHybridClient";

    /**
     * {@inheritDoc}
     */
    @Override
    public void connect(final SyncChannelConfig channelConfig, final String appID,
                        final boolean forceLaunch, final IChannelProvider.IChannelStatusCallback callback) {
        Logger.v(LOG_TAG, "In connect for GCSyncClient");
        super.connect(channelConfig, appID, forceLaunch, callback);
        // The listener is registered after the parent connect returns; disconnect removes it after
        // the parent's disconnect.
        GoogleCastFacade.getInstance().registerRemoteMediaPlayerStatusListener(this);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect() {
        super.disconnect();
        GoogleCastFacade.getInstance().unRegisterRemoteMediaPlayerStatusListener(this);
        logState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(VideoItem videoItem, long startTime) {
        // Unlike DefaultClient, super.start is not called; the same holds for stop, play, pause,
        // seek and setActiveTracks, so the parent sees none of these commands.
        Logger.v(LOG_TAG, String.format("Sent START_VIDEO message"));
        MediaInfo mediaInfo = MediaConverter.toMediaInfo(videoItem);
        GoogleCastFacade.getInstance().load(mediaInfo, startTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(VideoItem videoItem, String reason) {
        Logger.v(LOG_TAG, String.format("Sent stop message"));
        GoogleCastFacade.getInstance().stop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void play(VideoItem videoItem) {
        Logger.v(LOG_TAG, String.format("Sent play message"));
        GoogleCastFacade.getInstance().play();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause(VideoItem videoItem) {
        Logger.v(LOG_TAG, String.format("Sent pause message"));
        GoogleCastFacade.getInstance().pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void seek(VideoItem videoItem, long newPosition) {
        Logger.v(LOG_TAG, String.format("Sent seek message: position = " + newPosition));
        GoogleCastFacade.getInstance().seek(newPosition);
    }

    @Override
    public void exit(String reason) {
        // super.exit is not called, so the parent's exit handling never runs from here.
        Logger.d(LOG_TAG,"EXIT called with reason ignored, reason:" + reason);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActiveTracks(VideoItem videoItem, List<VideoTrackInfo> enabledTrackIds) {
        // A null list is rejected with a warning and nothing is sent; otherwise only the ids are
        // passed on, in list order.
        if (enabledTrackIds == null) {
            Logger.w(LOG_TAG, "Warning: Trying to set active tracks with null list!");
            return;
        }

        long[] ids = new long[enabledTrackIds.size()];
        for (int i = 0; i < enabledTrackIds.size(); i++) {
            ids[i] = enabledTrackIds.get(i).getId();
        }
        Logger.v(LOG_TAG, String.format("Send active tracks: %s", Arrays.toString(ids)));
        GoogleCastFacade.getInstance().setActiveTracks(ids);
    }

    @Override
    public void onStatusUpdated() {
        // Prints null when the facade holds no media status; otherwise prints its toString.
        Logger.v(LOG_TAG, "onStatusUpdated = " + (GoogleCastFacade.getInstance().getMediaStatus() != null ?
                GoogleCastFacade.getInstance().getMediaStatus().toString() : "null"));
    }
}
