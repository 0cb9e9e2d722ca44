/*
 * Turns a sync-layer video status message into a VideoStatus, using toPlayerStateCode to map the
 * player state string to a numeric code. A code of 0 blanks the metadata, live flag, ad values and
 * timeline fields, although an ad is never flagged in that case. During an ad, a position or
 * duration missing from the message is taken from the previous status.
 */
package app.convert;

import tv.belsario.api.session.VideoStatus;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

import app.sync.state.SyncTextTrackHelper;

public class VideoStatusMapper {

    public static VideoStatus toVideoStatus(SyncMessage response, VideoStatus lastKnownStatus) {
        VideoStatus videoStatus = null;
        // Any other message type yields null, so callers must handle a null result.
        if (!(response instanceof VideoStatusMessage))
            return videoStatus;

        final VideoStatusMessage svrVideoStatus = (VideoStatusMessage) response;

        // 0 means the player state is unknown
        int videoStatusCode = toPlayerStateCode(svrVideoStatus.getVideoStatus());
        String appMetaId = videoStatusCode != 0 ? svrVideoStatus.getGUID() : "";
        String videoTitle = videoStatusCode != 0 ? svrVideoStatus.getTitle() : "";
        String videoSeries = videoStatusCode != 0 ? svrVideoStatus.getSubTitle() : "";
        String videoImageURL = videoStatusCode != 0 ? svrVideoStatus.getImageURL() : "";
        boolean isLive = videoStatusCode != 0 ? svrVideoStatus.isLive(): false;
        // Only PAUSED_BY_AD flags an ad. Because toPlayerStateCode matches case-sensitively, a
        // differently cased value gives code 0 and is never treated as an ad.
        boolean isPlayingAds = videoStatusCode != 0 ? "PAUSED_BY_AD".equalsIgnoreCase(svrVideoStatus.getVideoStatus()) : false;
        long adPositionMS = isPlayingAds ? svrVideoStatus.getAdPosition() : 0;
        long adDurationMS = isPlayingAds ? svrVideoStatus.getAdDuration() : 0;
        // Live streams and unknown states start at position and duration 0, but during an ad the
        // lines below may still replace these values.
        long videoPositionMS = (videoStatusCode != 0 && !isLive) ? svrVideoStatus.getVideoPosition() : 0;
        long videoDurationMS = (videoStatusCode != 0 && !isLive) ? svrVideoStatus.getVideoDuration() : 0;

        // copy over last known position and duration for ads if they haven't been set
        if (isPlayingAds && videoPositionMS <= 0) {
            // lastKnownStatus must be non-null whenever an ad is playing. For example, a message
            // position of 0 with a last stream position of 12000 gives 12000.
            videoPositionMS = lastKnownStatus.getStreamPosition();
        }
        if (isPlayingAds && videoDurationMS <= 0) {
            videoDurationMS = lastKnownStatus.getStreamDuration();
        }

        // Negative values, whether from the message or the last status, are clamped to 0.
        videoPositionMS = videoPositionMS < 0 ? 0 : videoPositionMS;
        videoDurationMS = videoDurationMS < 0 ? 0 : videoDurationMS;

        VideoTrackStatus cc = SyncTextTrackHelper.toVideoTrackStatus(svrVideoStatus.getClosedCaptions());

        videoStatus = new VideoStatus(appMetaId, videoTitle, videoSeries, videoImageURL,
                        videoPositionMS, videoDurationMS, adPositionMS, adDurationMS,
                        isLive, videoStatusCode, isPlayingAds, cc);

        return videoStatus;
    }


    /**
     * Both pause states share code 3, and unrecognised strings give 0, which toVideoStatus treats
     * as unknown. The argument must not be null, because a string switch dereferences it.
     */
    public static int toPlayerStateCode(String videoPlayerState) {
        switch (videoPlayerState) {
            case "INTERRUPTED": {
                return 7;
            }
            case "BUFFERING": {
                return 4;
            }
            case "FINISHED": {
                return 8;
            }
            case "LOADING": {
                return 5;
            }
            case "PLAYING": {
                return 2;
            }
            case "STARTED": {
                return 1;
            }
            case "PAUSED_BY_AD": {
                return 3;
            }
            case "PAUSED_BY_USER": {
                return 3;
            }
            case "ERROR": {
                return 6;
            }
            case "STOPPED_ON_DISCONNECT": {
                return 9;
            }

            default: {
                return 0;
            }
        }
    }
}
