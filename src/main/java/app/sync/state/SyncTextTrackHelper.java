/*
 * Converts caption track status from sync messages into the session's VideoTrackStatus, turning
 * the current track and each available track into a VideoTrackInfo that carries its track id and
 * language code. SyncMessageState uses it when applying a video status.
 */
package app.sync.state;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.utils.Logger;

/**
 * Helper class to create {@link VideoTrackStatus} object.
 */
public class SyncTextTrackHelper {
    public static final String TAG = "SyncTextTrackStatusHelper";

    /**
     * Creates {@link VideoTrackStatus} object with the given {@link SyncTextTrackStatus}.
     * {@link VideoTrackInfo} will also be created for the current track and the available tracks.
     */
    public static VideoTrackStatus toVideoTrackStatus(SyncTextTrackStatus syncTextTrackStatus) {
        VideoTrackStatus videoTrackStatus = new VideoTrackStatus();
        // A null input yields a fresh empty status rather than null, so the caller always gets an
        // object to store.
        if (syncTextTrackStatus == null) {
            Logger.w(TAG, "Warning: Trying to create VideoTrackStatus with a null SyncTextTrackStatus!");
            return videoTrackStatus;
        }

        // With no current track the current track stays unset, but the available tracks are still
        // copied.
        if (syncTextTrackStatus.getCurrentTextTrack() != null) {
            videoTrackStatus.setCurrentTrack(toVideoTrackInfo(syncTextTrackStatus.getCurrentTextTrack()));
        }

        List<VideoTrackInfo> availableTracks = new ArrayList<VideoTrackInfo>();

        for (SyncTextTrack textTrack : syncTextTrackStatus.getAvailableTracks()) {
            availableTracks.add(toVideoTrackInfo(textTrack));
        }

        videoTrackStatus.setAvailableTracks(availableTracks);

        return videoTrackStatus;
    }

    public static VideoTrackInfo toVideoTrackInfo(SyncTextTrack syncTextTrack) {
        // Only the track id and language code are copied from the sync track.
        return new VideoTrackInfo.Builder(syncTextTrack.getTrackId(), 0)
                .setLanguage(syncTextTrack.getLanguageCode())
                .build();
    }
}
