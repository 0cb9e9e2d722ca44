/*
 * Describes one track of a stream: a numeric type from the TYPE_ constants, a subtype from the
 * SUBTYPE_ constants, plus identifiers, language, name and extra JSON. The nested Builder creates
 * the track in its constructor, forwards each chained call to the track's final setters and
 * returns that same object from build().
 */
package tv.belsario.api;

import java.util.Locale;

import org.json.JSONObject;

public class VideoTrackInfo {

    /**
     * Type codes stored in type; the Builder takes one in its constructor, and nothing checks that
     * a value is one of these four.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    /**
     * A track whose subtype is never set holds 0, which is SUBTYPE_NONE; SUBTYPE_UNKNOWN has to be
     * set explicitly.
     */
    public static final int SUBTYPE_UNKNOWN = -1;
    public static final int SUBTYPE_NONE = 0;
    public static final int SUBTYPE_SUBTITLES = 1;
    public static final int SUBTYPE_CAPTIONS = 2;
    public static final int SUBTYPE_DESCRIPTIONS = 3;
    public static final int SUBTYPE_CHAPTERS = 4;
    public static final int SUBTYPE_METADATA = 5;

    /**
     * Fields other than customData start as 0 or null, and the setters store any value given, null
     * included.
     */
    public long id;
    public String contentId;
    public String contentType;
    public String language;
    public String name;
    public int type;
    public int subtype;
    /**
     * Starts as an empty object, but setCustomData stores null as given rather than replacing it.
     */
    public JSONObject customData = new JSONObject();

    public long getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    /**
     * The setters are final, so the Builder's calls reach these plain assignments even when the
     * track is a subclass.
     */
    public final void setId(long id) {
        this.id = id;
    }

    public final void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public final void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public static class Builder {

        /**
         * Created once per Builder. build() returns this same instance, so two build() calls give
         * one object and setters called after build() still change it.
         */
        public final VideoTrackInfo track;

        public Builder(long id, int type) {
            track = new VideoTrackInfo();
            track.setId(id);
            track.setType(type);
        }

        public Builder setContentId(String contentId) {
            track.setContentId(contentId);
            return this;
        }

        public Builder setContentType(String contentType) {
            track.setContentType(contentType);
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            track.setCustomData(customData);
            return this;
        }

        public Builder setLanguage(String language) {
            track.setLanguage(language);
            return this;
        }

        /**
         * Stores only the locale's language code; for example, Locale.FRANCE gives "fr" and the
         * country is dropped.
         */
        public Builder setLanguage(Locale locale) {
            track.setLanguage(locale.getLanguage());
            return this;
        }

        public Builder setName(String name) {
            track.setName(name);
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.setSubtype(subtype);
            return this;
        }

        public VideoTrackInfo build() {
            return track;
        }
    }
}
