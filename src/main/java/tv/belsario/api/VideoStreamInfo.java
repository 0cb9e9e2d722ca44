/*
 * Holds the description of one stream to be cast: an identifier, a URL, the screen protocol, its
 * tracks, DRM settings and free-form JSON. Fields are public and also reachable through getter and
 * setter pairs. The string, enum and JSON setters replace null with the same default the field
 * starts with. copy() produces a separate instance, so a caller can change a stream description
 * without touching the original.
 */
package tv.belsario.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Information about the stream that you wish to cast (e.g. GUID, URL)
 */
public class VideoStreamInfo {
    public static final String TAG = "VideoStreamInfo";

    public String guid = "";
    public String videoUrl = "";
    public ScreenType.Protocol screenProtocol = ScreenType.Protocol.ANY;

    public List<VideoTrackInfo> tracks = new ArrayList<>();
    public ScreenType.DRM drm = ScreenType.DRM.NONE;

    public String drmLicenseUrl = "";

    public String drmCustomData = "";

    public JSONObject customStreamInfo = new JSONObject();

    public String getGUID() {
        return guid;
    }
    public void setGUID(String guid) {
        if (guid == null) {
            guid = "";
        }
        this.guid = guid;
    }

    public String getVideoURL() {
        return videoUrl;
    }
    public void setVideoURL(String videoUrl) {
        if (videoUrl == null) {
            videoUrl = "";
        }
        this.videoUrl = videoUrl;
    }

    public ScreenType.Protocol getScreenProtocol() {
        return screenProtocol;
    }
    public void setScreenProtocol(ScreenType.Protocol screenProtocol) {
        if (screenProtocol == null) {
            screenProtocol = ScreenType.Protocol.ANY;
        }
        this.screenProtocol = screenProtocol;
    }

    public List<VideoTrackInfo> getTracks() {
        return tracks;
    }
    /**
     * Unlike the other setters, this one stores a null argument as is. It also keeps the caller's
     * list by reference, so later changes to that list show through getTracks.
     */
    public void setTracks(List<VideoTrackInfo> tracks) {
         this.tracks = tracks;
    }

    public ScreenType.DRM getDRM() {
        return drm;
    }
    public void setDRM(ScreenType.DRM drm) {
        if (drm == null) {
            drm = ScreenType.DRM.NONE;
        }
        this.drm = drm;
    }

    /**
     * Gets the custom license server URL.
     */
    public String getDrmLicenseURL() {
        return drmLicenseUrl;
    }
    public void setDrmLicenseURL(String drmLicenseUrl) {
        if (drmLicenseUrl == null) {
            drmLicenseUrl = "";
        }
        this.drmLicenseUrl = drmLicenseUrl;
    }

    /**
     * Gets the custom data used as part of the DRM setup.
     */
    public String getDrmCustomData() {
        return drmCustomData;
    }
    public void setDrmCustomData(String drmCustomData) {
        if (drmCustomData == null) {
            drmCustomData = "";
        }
        this.drmCustomData = drmCustomData;
    }

    public JSONObject getCustomStreamInfo() {
        return customStreamInfo;
    }
    public void setCustomStreamInfo(JSONObject customStreamInfo) {
        // A fresh empty object stands in for null, so copy() has a non-null object to serialize
        // when the value came through this setter.
        if (customStreamInfo == null) {
            customStreamInfo = new JSONObject();
        }
        this.customStreamInfo = customStreamInfo;
    }

    public VideoStreamInfo copy() {
        VideoStreamInfo newStreamInfo = new VideoStreamInfo();

        newStreamInfo.guid = guid;
        newStreamInfo.videoUrl = videoUrl;
        // The new list holds the same VideoTrackInfo objects. Adding or removing tracks in the
        // copy leaves the original list alone, but editing a track is seen by both.
        newStreamInfo.tracks = new ArrayList<>(tracks);
        newStreamInfo.screenProtocol = screenProtocol;
        newStreamInfo.drm = drm;
        newStreamInfo.drmLicenseUrl = drmLicenseUrl;
        newStreamInfo.drmCustomData = drmCustomData;
        try {
            // Serializing and reparsing yields a deep copy of the JSON, so nested objects are not
            // shared between the two instances.
            newStreamInfo.customStreamInfo = new JSONObject(customStreamInfo.toString());
        }
        catch (JSONException e) {
            // On a parse failure the copy keeps the empty JSONObject from its field initializer,
            // and the exception does not reach the caller.
            Logger.w(TAG, e.getLocalizedMessage());
        }

        return newStreamInfo;
    }

    @Override
    public String toString() {
        // Shows only the GUID and URL; for example, guid "a1" with an empty URL prints "[a1 ]".
        return String.format("[%s %s]", guid, videoUrl);
    }
}
