/*
 * Stands in for Google Play services' MediaTrack (not served here): a text, audio or video track
 * of loaded media, which the sender can make active.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaTrack {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    public static final int SUBTYPE_UNKNOWN = -1;
    public static final int SUBTYPE_NONE = 0;
    public static final int SUBTYPE_SUBTITLES = 1;
    public static final int SUBTYPE_CAPTIONS = 2;
    public static final int SUBTYPE_DESCRIPTIONS = 3;
    public static final int SUBTYPE_CHAPTERS = 4;
    public static final int SUBTYPE_METADATA = 5;

    final long id;
    final int type;
    private String contentId;
    private String contentType;
    private JSONObject customData;
    private String language;
    private String name;
    private int subtype = SUBTYPE_NONE;

    MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public String toString() {
        return "MediaTrack{" + id + ", type=" + type + ", subtype=" + subtype + ", " + name + ", "
                + language + ", " + contentId + ", " + contentType + ", " + customData + "}";
    }

    public static final class Builder {
        private final MediaTrack track;

        public Builder(long id, int type) {
            if (type < TYPE_UNKNOWN || type > TYPE_VIDEO) {
                throw new IllegalArgumentException("Invalid track type " + type);
            }
            track = new MediaTrack(id, type);
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public Builder setContentType(String contentType) {
            track.contentType = contentType;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            track.customData = customData;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        /** Only text tracks have a subtype. */
        public Builder setSubtype(int subtype) {
            if (subtype < SUBTYPE_UNKNOWN || subtype > SUBTYPE_METADATA
                    || (subtype != SUBTYPE_NONE && track.type != TYPE_TEXT)) {
                throw new IllegalArgumentException("Invalid subtype " + subtype + " for track type " + track.type);
            }
            track.subtype = subtype;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
