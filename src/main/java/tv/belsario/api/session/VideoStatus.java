package tv.belsario.api.session;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * Detailed information about the current state of in-progress video.
 */
public class VideoStatus {

    /**
     * Source-only retention: the annotation lets lint check int arguments but is absent at
     * runtime, so any int can still be stored.
     */
    @IntDef({PLAYER_STATE_IDLE, PLAYER_STATE_STARTED, PLAYER_STATE_PLAYING, PLAYER_STATE_PAUSED, PLAYER_STATE_BUFFERING,
            PLAYER_STATE_LOADING, PLAYER_STATE_ERROR, PLAYER_STATE_STOPPED, PLAYER_STATE_ENDED, PLAYER_STATE_STOPPED_ON_DISCONNECT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerState {
    }

    public static final int PLAYER_STATE_IDLE = 0;
    public static final int PLAYER_STATE_STARTED = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_LOADING = 5;
    public static final int PLAYER_STATE_ERROR = 6;
    public static final int PLAYER_STATE_STOPPED = 7;
    public static final int PLAYER_STATE_ENDED = 8;
    public static final int PLAYER_STATE_STOPPED_ON_DISCONNECT = 9;

    /**
     * Strings start empty rather than null and the state starts idle; videoTrackStatus is left
     * null.
     */
    public VideoStatus(){
        guid = "";
        title = "";
        subTitle = "";
        imageUrl = "";
        streamPosition = 0;
        streamDuration = 0;
        adPosition = 0;
        adDuration = 0;
        streamLive = false;
        playerState = PLAYER_STATE_IDLE;
        adPlaying = false;
    }

    /**
     * Values are stored as given with no range or null checks.
     */
    public VideoStatus(String guid, String title, String subTitle, String imageUrl,
                long streamPosition, long streamDuration, long adPosition, long adDuration, boolean isStreamLive,
                @PlayerState int playerState, boolean isAdPlaying, VideoTrackStatus videoTrackStatus){
        this.guid = guid;
        this.title = title;
        this.subTitle = subTitle;
        this.imageUrl = imageUrl;
        this.streamPosition = streamPosition;
        this.streamDuration = streamDuration;
        this.adPosition = adPosition;
        this.adDuration = adDuration;
        this.streamLive = isStreamLive;
        this.playerState = playerState;
        this.adPlaying = isAdPlaying;
        this.videoTrackStatus = videoTrackStatus;
    }

    /** Current video content identifier. */
    public String guid;

    /** Title for the current video */
    public String title;

    /** Subtitle for the current video */
    public String subTitle;

    /** Image URL for the current video */
    public String imageUrl;

    /** Stream playback position for the current video */
    public long streamPosition;

    /** Stream duration for the current video */
    public long streamDuration;

    /** Ad playback position for the current video */
    public long adPosition;

    /** Ad playback duration for the current video */
    public long adDuration;

    /** Whether the current content is a live stream or not */
    public boolean streamLive;

    /** Whether an ad is playing or not */
    public boolean adPlaying;

    /**
     * Expected to be one of the PLAYER_STATE_ constants, but the field is public and unchecked.
     */
    public @PlayerState int playerState;

    /** The status of the video track; may be null */
    public VideoTrackStatus videoTrackStatus;

    /* Public getters */

    /** Current video content identifier. */
    public String getGuid() {
        return guid;
    }

    /** Title for the current video */
    public String getTitle() {
        return title;
    }

    /** Subtitle for the current video */
    public String getSubTitle() {
        return subTitle;
    }

    /** Image URL for the current video */
    public String getImageUrl() {
        return imageUrl;
    }

    /** Stream playback position for the current video */
    public long getStreamPosition() {
        return streamPosition;
    }

    /** Stream duration for the current video */
    public long getStreamDuration() {
        return streamDuration;
    }

    /** Ad playback position for the current video */
    public long getAdPosition() {
        return adPosition;
    }

    /** Ad playback duration for the current video */
    public long getAdDuration() {
        return adDuration;
    }

    /** Whether the current content is a live stream or not */
    public boolean isStreamLive() {
        return streamLive;
    }

    /** Whether an ad is playing or not */
    public boolean isAdPlaying() {
        return adPlaying;
    }

    public @PlayerState int getPlayerState() {
        return playerState;
    }

    /** Set of data about the current video track status **/
    public VideoTrackStatus getVideoTrackStatus() {
        return videoTrackStatus;
    }

    /**
     * Any value outside 1 to 9, including 0 and unknown codes, is described as "Idle".
     */
    public final String describePlayerState() {
        switch (playerState) {
            case PLAYER_STATE_STARTED:
                return "Started";
            case PLAYER_STATE_PLAYING:
                return "Playing";
            case PLAYER_STATE_PAUSED:
                return "Paused";
            case PLAYER_STATE_BUFFERING:
                return "Buffering";
            case PLAYER_STATE_LOADING:
                return "Loading";
            case PLAYER_STATE_ERROR:
                return "Error";
            case PLAYER_STATE_STOPPED:
                return "Stopped";
            case PLAYER_STATE_ENDED:
                return "Ended";
            case PLAYER_STATE_STOPPED_ON_DISCONNECT:
                return "Stopped_On_Disconnect";
            default:
                return "Idle";
        }
    }

    @Override
    public String toString() {
        // Nine padded label/value lines; the track status prints via its own toString or "null".
        return String.format(Locale.US,"%-20s: %s\n%-20s: %d\n%-20s: %d\n%-20s: %d\n%-20s: %d\n%-20s: %s\n%-20s: %s\n%-20s: %s\n%-20s: %s",
                "Guid", guid,
                "Stream position", streamPosition,
                "Stream duration", streamDuration,
                "Ad position", adPosition,
                "Ad duration", adDuration,
                "Is live stream", streamLive,
                "Player state", describePlayerState(),
                "Is ad playing", adPlaying,
                "Video track status", videoTrackStatus);
    }
}
