/*
 * Stands in for Google Play services' MediaInfo (not served here): the media a sender loads.
 */
package com.google.android.gms.cast;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;
    /** The sender does not know the duration. */
    public static final long UNKNOWN_DURATION = -1L;

    private final String contentId;
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;
    private JSONObject customData;
    private List<MediaTrack> mediaTracks = new ArrayList<>();

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public int getStreamType() {
        return streamType;
    }

    /**
     * This stub always returns UNKNOWN_DURATION, as its builder offers no way to set a duration,
     * whereas Play services returns the duration set on the media.
     */
    public long getStreamDuration() {
        return UNKNOWN_DURATION;
    }

    boolean hasTrack(long id) {
        for (MediaTrack track : mediaTracks) {
            if (track.id == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "MediaInfo{" + contentId + ", " + contentType + ", streamType=" + streamType + ", "
                + metadata + ", tracks=" + mediaTracks + "}";
    }

    public static final class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            if (TextUtils.isEmpty(contentId)) {
                throw new IllegalArgumentException("contentId cannot be empty");
            }
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            info.customData = customData;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            info.mediaTracks = new ArrayList<>(mediaTracks);
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
