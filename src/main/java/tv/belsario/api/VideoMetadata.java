/*
 * Holds descriptive data for a video: identifiers and text, a live flag, an authentication flag,
 * cue points and free-form JSON. The text setters turn null into an empty string and the custom
 * metadata setter turns null into an empty JSON object, so the getters never return null for those
 * fields. Cue points are stored as a Long array in milliseconds; input in seconds is multiplied by
 * 1000 on the way in, and a null list leaves the old points in place.
 */
package tv.belsario.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoMetadata
{

    public String guid = "";
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public String imageURL = "";
    public boolean live = false;
    public boolean authenticationRequired = false;
    /**
     * Cue points in milliseconds, replaced as a whole by setCuePoints and never changed in place
     * here.
     */
    public Long[] cuePoints = new Long[0];
    public JSONObject customMetadata = new JSONObject();

    //-----------------------------------------------
    // Getters/setters
    //-----------------------------------------------

    public String getGUID() {
        return guid;
    }

    public void setGUID(String guid) {
        if (guid == null) {
            guid = "";
        }

        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }

        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        if (subtitle == null) {
            subtitle = "";
        }

        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        if (description == null) {
            description = "";
        }

        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        if (imageURL == null) {
            imageURL = "";
        }

        this.imageURL = imageURL;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean isLive) {
        live = isLive;
    }

    public boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    public void setAuthenticationRequired(boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired;
    }

    public JSONObject getCustomMetadata() {
        return this.customMetadata;
    }

    public void setCustomMetadata(JSONObject custom) {
        this.customMetadata = custom != null ? custom : new JSONObject();
    }

    /**
     * Converts seconds to milliseconds; for example [5, 90] becomes [5000, 90000]. A null list
     * returns early and keeps the current cue points, while a null element throws
     * NullPointerException when unboxed.
     */
    public void setCuePointsInSeconds(List<Long> seconds) {
        if (seconds == null) {
            return;
        }

        List<Long> msecs = new ArrayList<>();
        for (int i = 0; i < seconds.size(); ++i) {
            msecs.add(seconds.get(i) * 1000);
        }

        setCuePointsInMilliseconds(msecs);
    }

    /**
     * Null is filtered here because setCuePoints calls msecs.size() and would throw on null.
     */
    public void setCuePointsInMilliseconds(List<Long> msecs) {
        if (msecs == null) {
            return;
        }

        setCuePoints(msecs);
    }

    public List<Long> getCuePoints() {
        // Arrays.asList returns a fixed-size view backed by the array: set writes through to the
        // stored cue points, while add and remove throw UnsupportedOperationException.
        return Arrays.asList(cuePoints);
    }

    public JSONArray getCuePointsJSONArray() {
        JSONArray array = new JSONArray();

        for (Long cuePoint : cuePoints) {
            array.put(cuePoint);
        }

        return array;
    }

    //-----------------------------------------------
    // Overrides
    //-----------------------------------------------

    @Override
    public String toString() {
        return String.format("[%s %s]", guid, title);
    }

    /**
     * Text and flags are copied and cue points go into a new array, but custom metadata is the
     * same JSONObject instance, so changes to it show in both objects.
     */
    public VideoMetadata copy() {
        VideoMetadata copy = new VideoMetadata();
        copy.setGUID(this.guid);
        copy.setTitle(this.title);
        copy.setSubtitle(this.subtitle);
        copy.setDescription(this.description);
        copy.setImageURL(this.imageURL);

        copy.setLive(this.live);
        copy.setAuthenticationRequired(this.authenticationRequired);
        copy.setCuePoints(this.getCuePoints());

        copy.setCustomMetadata(this.customMetadata);

        return copy;
    }

    public final void setCuePoints(List<Long> msecs)
    {
        // Copies the list into a new array, so later changes to the caller's list do not affect
        // the stored cue points.
        cuePoints = msecs.toArray(new Long[msecs.size()]);
    }

}
