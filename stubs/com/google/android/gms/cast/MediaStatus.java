/*
 * Stands in for Google Play services' MediaStatus (not served here): a Cast device's media session
 * at one moment.
 */
package com.google.android.gms.cast;

import java.util.Arrays;

public final class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;

    private final MediaInfo mediaInfo;
    private final long streamPosition;
    private final int playerState;
    private final int idleReason;
    private final long[] activeTrackIds;

    MediaStatus(MediaInfo mediaInfo, long streamPosition, int playerState, int idleReason, long[] activeTrackIds) {
        this.mediaInfo = mediaInfo;
        this.streamPosition = streamPosition;
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.activeTrackIds = activeTrackIds;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds.clone();
    }

    @Override
    public String toString() {
        return "MediaStatus{playerState=" + playerState + ", idleReason=" + idleReason + ", position="
                + streamPosition + ", activeTracks=" + Arrays.toString(activeTrackIds) + ", " + mediaInfo + "}";
    }
}
