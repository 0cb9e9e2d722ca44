package app.sync.state;

import java.util.Arrays;

import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.ISyncAdStatus;
import tv.belsario.sync.message.ISyncVideoHello;
import tv.belsario.sync.message.ISyncVideoInfo;
import tv.belsario.sync.message.ISyncVideoStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * This class maintains the current playback state of the TV and also handles state updates
 */
public class SyncMessageState implements SyncMessageEmitter.SyncMessageReceiver {

    public static final String TAG = "SyncMessageState";

    // Set once at least one state message has been received
    public boolean received;

    // Info about current session
    public String senderType;
    public String senderId;

    // Current state of video
    public boolean videoInProgress;
    public boolean isLive;
    public String guid;
    public String videoStatus;
    public String imageUrl;
    public String title;
    public String videoDescription;

    public long videoDuration;
    public long videoPosition;
    public long volumeLevel;

    // Supported actions
    public VideoTrackStatus closedCaptions;
    public boolean mayPlayPause;
    public boolean maySeekForward;
    public boolean maySeekBackward;
    public boolean mayShowCaptions;
    public boolean mayAdjustVolume;
    public String sessionId;

    // Ads
    public boolean hasAd;
    public String adId;
    public String adStatus;
    public long adDuration;
    public long adPosition;
    public long adQuartile;

    /**
     * Default constructor
     */
    public SyncMessageState() {
        reset();
    }

    /**
     * Resets transient state
     */
    public void reset() {
        // Only reset clears the received flag; clearState keeps it, so a message still counts as
        // received.
        this.received = false;

        clearState();
    }

    /**
     * Clears state
     */
    public void clearState() {
        this.senderType = null;
        this.senderId = null;

        this.videoInProgress = false;
        this.isLive = false;
        this.guid = null;
        this.imageUrl = null;
        this.title = null;
        this.videoDescription = null;
        this.sessionId = null;

        this.videoStatus = "UNKNOWN";
        // -1 marks duration and position as unknown until a status is applied, where they are
        // clamped to zero or more.
        this.videoDuration = -1;
        this.videoPosition = -1;
        this.volumeLevel = 0L;
        this.closedCaptions = new VideoTrackStatus();

        this.mayPlayPause = false;
        this.maySeekForward = false;
        this.maySeekBackward = false;
        this.mayShowCaptions = false;
        this.mayAdjustVolume = false;

        this.hasAd = false;
        this.adId = "?";
        this.adStatus = "UNKNOWN";
        this.adDuration = -1;
        this.adPosition = -1;
        this.adQuartile = -1;
    }


    @Override
    public void onReceive(SyncMessage message) {

        // Always need to set this so that we know at least one state message
        // has been received
        received = true;

        // If its a HelloMessage, reset transient state
        if (message instanceof HelloMessage) {

            // Each hello or status message replaces the whole state rather than merging into it.
            clearState();

            HelloMessage helloMessage = (HelloMessage) message;
            applyHello(helloMessage);
            // If video is in progress, so assume we have all data. Also, we can extract
            // all important fields even though this is not VideoStatusMessage.
            if (videoInProgress) {
                // A hello carries info and status fields too, but they are only trusted when a
                // video is in progress.
                applyLiveInfo(helloMessage);
                applyInfo(helloMessage);
                applyStatus(helloMessage);
            }
        }

        // Apply Video Status Message
        else if (message instanceof VideoStatusMessage) {

            // A status message also clears sender type and id, since it carries no hello fields.
            clearState();

            VideoStatusMessage statusMessage = (VideoStatusMessage) message;
            applyLiveInfo(statusMessage);
            applyInfo(statusMessage);
            applyStatus(statusMessage);
            applyAdStatus(statusMessage);
        }

        // Log a warning if any other message is received
        else {
            Logger.w(TAG, "Unhandled sync message: " + message.toString());
        }

        // Log the current state
        Logger.v(TAG, this.toString());
    }

    /**
     * Returns the current state as a string.
     */
    @Override
    public String toString() {

        final StringBuilder b = new StringBuilder();

        b.append("\n===========================\n");
        b.append("Sync Player State\n");
        b.append("----------------------------\n");
        b.append(String.format("VIP : %s\n", videoInProgress));
        b.append("\n===========================\n");

        return b.toString();
    }

    /**
     * Applies sender state from the given {@code state}.
     */
    public final void applyHello(ISyncVideoHello state) {
        this.senderType = state.getSenderType();
        this.senderId = state.getSenderID();
        this.videoInProgress = state.isVideoInProgress();
    }

    public final void applyLiveInfo(ISyncVideoInfo info) {
        this.isLive = info.isLive();
    }

    /**
     * Applies video info from the given {@code state}.
     */
    public final void applyInfo(ISyncVideoInfo info) {
        title = info.getTitle();
        imageUrl = info.getImageURL();
        videoDescription = info.getVideoDescription();
    }

    /**
     * Applies video status from the given {@code state}.
     */
    public final void applyStatus(ISyncVideoStatus status) {
        // Any status other than these four terminal ones, including unknown strings, counts as in
        // progress.
        videoInProgress = !Arrays.asList("FAILED", "INTERRUPTED", "STOPPED_ON_DISCONNECT", "FINISHED").contains(status.getVideoStatus());
        guid = status.getGUID();
        videoStatus = status.getVideoStatus();
        // Negative durations become 0, and the position is then clamped into 0..duration; e.g.
        // position 130 with duration 120 becomes 120.
        videoDuration = status.getVideoDuration() < 0 ? 0 : status.getVideoDuration();
        // Relies on videoDuration being set on the line above.
        videoPosition = status.getVideoPosition() < 0 ? 0 : (status.getVideoPosition() > videoDuration ? videoDuration : status.getVideoPosition());
        // Volume is clamped to 0..100; e.g. 150 becomes 100 and -5 becomes 0.
        volumeLevel = status.getVolumeLevel() < 0 ? 0 : (status.getVolumeLevel() > 100 ? 100 : status.getVolumeLevel());
        closedCaptions = SyncTextTrackHelper.toVideoTrackStatus(status.getClosedCaptions());
        mayPlayPause = status.mayPlayPause();
        maySeekForward = status.maySeekForward();
        maySeekBackward = status.maySeekBackward();
        mayShowCaptions = status.mayShowCaptions();
        mayAdjustVolume = status.mayAdjustVolume();
    }

    /**
     * Apply Ad state from the given {@code state}.
     */
    public final void applyAdStatus(ISyncAdStatus state) {
        this.hasAd = state.hasAd();

        // Without an ad, the ad fields return to the same placeholders that clearState uses.
        if (this.hasAd) {
            this.adId = state.getAdID();
            this.adStatus = state.getAdStatus();
            this.adDuration = state.getAdDuration();
            this.adPosition = state.getAdPosition();
            this.adQuartile = state.getAdQuartile();

        } else {
            this.adId = "?";
            this.adStatus = "UNKNOWN";
            this.adDuration = -1;
            this.adPosition = -1;
            this.adQuartile = -1;
        }

    }

    /**
     * Ensures we are not changing the VideoStatus instance unless we need to.
     */
    public final void setVideoStatus(String status) {
        // Reference check first to skip the string comparison when the same instance is passed; a
        // null status throws.
        if (videoStatus != status) {
            if (!status.toString().equals(videoStatus.toString())) {
                videoStatus = status;
            }
        }
    }
}
