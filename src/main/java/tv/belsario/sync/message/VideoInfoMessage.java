/*
 * Shared video description for StartMessage, SenderTestGetVideoInfoMessage and VideoStatusMessage.
 * SyncMessage.toJson hands the object to Gson, which writes the fields of its runtime class, so
 * each field below goes on the wire under its own name, and fromJson fills them back the same way.
 * Fields that have only a setter are filled by the sending side and leave this object only through
 * the JSON.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

import java.util.List;

/**
 * Base of the messages that describe a video: the start request, the sender-test video info and
 * the TV's video status.
 */
public abstract class VideoInfoMessage extends SyncMessage implements ISyncVideoInfo {
    /**
     * Field names are the JSON keys, so renaming one changes what the other side reads; e.g. the
     * GUID travels as "guid" although its accessors say GUID.
     */
    private String title;
    private String guid;
    private String videoURL;
    /**
     * The key on the wire is "isLive"; both setIsLive and isLive() map to it.
     */
    private boolean isLive;
    private String imageURL;
    private String videoDescription;
    private List<Long> cuepoints;
    /**
     * JSONObject fields go through the JSONObject adapter registered in SyncMessage, so they
     * appear as nested JSON objects rather than as strings.
     */
    private JSONObject customMetadata;
    private String protocolType;
    private String drmType;
    private String drmLicenseURL;
    private String drmCustomData;
    private JSONObject customStreamInfo;

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Also satisfies ISyncVideoStatus.getGUID for VideoStatusMessage, which declares no GUID field
     * of its own.
     */
    public String getGUID() {
        return guid;
    }

    public void setGUID(String guid) {
        this.guid = guid;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    @Override
    public boolean isLive() {
        return isLive;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    @Override
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public String getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    public void setCuepoints(List<Long> cuepoints) {
        this.cuepoints = cuepoints;
    }

    public void setCustomMetadata(JSONObject customMetadata) {
        this.customMetadata = customMetadata;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    public void setDrmLicenseURL(String drmLicenseURL) {
        this.drmLicenseURL = drmLicenseURL;
    }

    public void setDrmCustomData(String drmCustomData) {
        this.drmCustomData = drmCustomData;
    }

    public void setCustomStreamInfo(JSONObject customStreamInfo) {
        this.customStreamInfo = customStreamInfo;
    }
}
