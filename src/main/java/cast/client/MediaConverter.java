/*
 * Converts between the app's video and track models and the Cast SDK types, in both directions.
 * toMediaInfo builds a MediaInfo from a VideoItem and uses toMediaTrack and the two code-mapping
 * helpers for each track; the clients call it when loading a video. toVideoStatusMessage goes the
 * other way and turns a Cast MediaStatus into a VideoStatusMessage with a status string. All
 * methods are static and keep no state, and the guid written into custom data on the way out is
 * read back from it on the way in.
 */
package cast.client;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

import media.VideoItem;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Class for Belsario <-> Google Cast Protocol conversion
 */
public class MediaConverter {
    public static final String LOG_TAG = "GCConverter";

    public static MediaInfo toMediaInfo(VideoItem videoItem) {

        int mediaType;
        // Live items map to the live stream type and everything else is buffered;
        // toVideoStatusMessage later reads this back as isLive.
        if (videoItem.getMetadata().isLive()) {
            mediaType = MediaInfo.STREAM_TYPE_LIVE;
        } else {
            mediaType = MediaInfo.STREAM_TYPE_BUFFERED;
        }

        // MP4 is the fallback: HLS, Smooth Streaming and DASH get their manifest MIME types, and
        // any other protocol, including null, stays video/mp4.
        String contentType = "video/mp4";
        ScreenType.Protocol screenProtocol = videoItem.getStreamInfo().getScreenProtocol();
        if (ScreenType.Protocol.HLS == screenProtocol) {
            contentType = "application/x-mpegurl";
        } else if(ScreenType.Protocol.SMOOTH_STREAMING == screenProtocol) {
            contentType = "application/vnd.ms-sstr+xml";
        } else if(ScreenType.Protocol.DASH == screenProtocol) {
            contentType = "application/dash+xml";
        }

        // Always typed as a movie, whatever the live flag or protocol.
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoItem.getMetadata().getTitle());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, videoItem.getMetadata().getSubtitle());
        // Width and height 0 leave the image size unspecified.
        mediaMetadata.addImage(new WebImage(Uri.parse(videoItem.getMetadata().getImageURL()), 0, 0));

        // Custom data carries Belsario-specific fields that the Cast MediaInfo schema has no slot
        // for. A JSONException stops filling at the failing key, so the object may be partly
        // filled and is still attached.
        JSONObject json = new JSONObject();
        try {
            json.put("vzbVersion", "6.5.6-rc8");
            json.put("vzbSenderOS", "android");
            json.put("guid", videoItem.getGuid());
            json.put("cuepoints", videoItem.getCuePointsJson());

            // DRM type, license URL and custom data are nested under a drmInfo object rather than
            // placed at the top level.
            JSONObject drmInfoJSON = new JSONObject();
            drmInfoJSON.put("drmType", videoItem.getStreamInfo().getDRM().getValue());
            drmInfoJSON.put("drmLicenseURL", videoItem.getStreamInfo().getDrmLicenseURL());
            drmInfoJSON.put("drmCustomData", videoItem.getStreamInfo().getDrmCustomData());

            json.put("drmInfo", drmInfoJSON);
            json.put("customStreamInfo", videoItem.getStreamInfo().getCustomStreamInfo());
            json.put("customMetadata", videoItem.getMetadata().getCustomMetadata());
        } catch (JSONException e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }

        // Each track is converted on its own. A track the Cast builder rejects with
        // IllegalArgumentException is logged and skipped, so the others still load. A null track
        // list gives an empty list.
        List<MediaTrack> mediaTracks = new ArrayList<>();
        List<VideoTrackInfo> trackInfos = videoItem.getStreamInfo().getTracks();
        if (trackInfos != null) {
            for (VideoTrackInfo trackInfo : trackInfos) {
                try {
                    MediaTrack mediaTrack = toMediaTrack(trackInfo);
                    mediaTracks.add(mediaTrack);
                } catch (IllegalArgumentException e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }
            }
        }

        // The content id falls back from the video URL to the guid, then to the literal UNKNOWN.
        // For example, an item with an empty URL and guid abc loads with content id abc.
        String videoURL = videoItem.getStreamInfo().getVideoURL();
        if (TextUtils.isEmpty(videoURL)) {
            Logger.w(LOG_TAG, "Using guid as contentID because URL is empty");
            videoURL = videoItem.getGuid();
            if (TextUtils.isEmpty(videoURL)) {
                Logger.w(LOG_TAG, "Using UNKNOWN as content ID because URL and GUID are empty");
                videoURL = "UNKNOWN";
            }
        }

        // toVideoStatusMessage reads contentId back as the video URL, so in the fallback cases the
        // guid or UNKNOWN is reported as the URL.
        return new MediaInfo.Builder(videoURL)
                .setStreamType(mediaType)
                .setContentType(contentType)
                .setMetadata(mediaMetadata)
                .setCustomData(json)
                .setMediaTracks(mediaTracks)
                .build();
    }

    /**
     * Builds a Cast track from a Belsario track description. Type and subtype codes are translated
     * by the helpers below. Exceptions from the Cast builder pass to the caller, and toMediaInfo
     * catches them per track.
     */
    public static MediaTrack toMediaTrack(VideoTrackInfo track) throws IllegalArgumentException {
        return new MediaTrack.Builder(track.getId(), getTrackType(track))
                .setContentId(track.getContentId())
                .setContentType(track.getContentType())
                .setCustomData(track.getCustomData())
                .setLanguage(track.getLanguage())
                .setName(track.getName())
                .setSubtype(getTrackSubtype(track))
                .build();
    }

    /**
     * Maps Belsario track type codes 1, 2 and 3 to text, audio and video. Any other code becomes
     * TYPE_UNKNOWN instead of failing.
     */
    public static int getTrackType(VideoTrackInfo track) {
        int type;
        switch (track.getType()) {
            case 1:
                type = MediaTrack.TYPE_TEXT;
                break;
            case 2:
                type = MediaTrack.TYPE_AUDIO;
                break;
            case 3:
                type = MediaTrack.TYPE_VIDEO;
                break;
            default:
                type = MediaTrack.TYPE_UNKNOWN;
                break;
        }
        return type;
    }

    /**
     * Maps Belsario subtype codes 0 to 5 to the matching Cast subtypes. Codes outside that range
     * become SUBTYPE_UNKNOWN.
     */
    public static int getTrackSubtype(VideoTrackInfo track) {
        int subtype;
        switch (track.getSubtype()) {
            case 0:
                subtype = MediaTrack.SUBTYPE_NONE;
                break;
            case 1:
                subtype = MediaTrack.SUBTYPE_SUBTITLES;
                break;
            case 2:
                subtype = MediaTrack.SUBTYPE_CAPTIONS;
                break;
            case 3:
                subtype = MediaTrack.SUBTYPE_DESCRIPTIONS;
                break;
            case 4:
                subtype = MediaTrack.SUBTYPE_CHAPTERS;
                break;
            case 5:
                subtype = MediaTrack.SUBTYPE_METADATA;
                break;
            default:
                subtype = MediaTrack.SUBTYPE_UNKNOWN;
                break;
        }
        return subtype;
    }

    public static VideoStatusMessage toVideoStatusMessage(MediaStatus mediaStatus) {
        // The message is created up front, but null is returned instead when there is no status,
        // no MediaInfo or no content id.
        VideoStatusMessage message = new VideoStatusMessage();
        if (mediaStatus != null && mediaStatus.getMediaInfo() != null &&
                mediaStatus.getMediaInfo().getContentId() != null) {
            // guid stays empty when custom data is absent. A missing guid key makes getString
            // throw a JSONException, which is printed and also leaves guid empty.
            String guid = "";
            try {
                JSONObject customData = mediaStatus.getMediaInfo().getCustomData();
                if (customData != null) {
                    guid = customData.getString("guid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.setGUID(guid);
            message.setVideoURL(mediaStatus.getMediaInfo().getContentId());

            // isLive is only ever set to true here; for buffered streams it keeps whatever
            // VideoStatusMessage defaults to.
            if (MediaInfo.STREAM_TYPE_LIVE == mediaStatus.getMediaInfo().getStreamType()) {
                message.setIsLive(true);
            }

            // Position and duration are copied without conversion, in the units the Cast SDK
            // reports.
            message.setVideoPosition(mediaStatus.getStreamPosition());
            message.setVideoDuration(mediaStatus.getMediaInfo().getStreamDuration());

            int playerState = mediaStatus.getPlayerState();

            switch (playerState) {
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    message.setVideoStatus("BUFFERING");
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    // Any pause on the receiver is reported as a user pause.
                    message.setVideoStatus("PAUSED_BY_USER");
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    message.setVideoStatus("PLAYING");
                    break;
                case MediaStatus.PLAYER_STATE_IDLE:
                    // Idle is split by reason: FINISHED for a natural end, UNKNOWN when no reason
                    // is given, and INTERRUPTED for any other reason.
                    int idleReason = mediaStatus.getIdleReason();
                    switch(idleReason) {
                        case MediaStatus.IDLE_REASON_NONE:
                            message.setVideoStatus("UNKNOWN");
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                            message.setVideoStatus("FINISHED");
                            break;
                        default:
                            message.setVideoStatus("INTERRUPTED");
                            break;
                    }
                    break;
                default:
                    // Player states not listed above are reported as UNKNOWN.
                    message.setVideoStatus("UNKNOWN");
                    break;
            }
            return message;
        }
        return null;
    }
}
