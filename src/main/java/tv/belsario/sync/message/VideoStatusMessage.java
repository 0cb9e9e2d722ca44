/*
 * State report from the TV, read by SyncMessage.fromJson under the name "videoStatus";
 * HelloMessage extends it, so a hello carries the same fields. Gson uses the implicit no-arg
 * constructor, so the initial values below hold for every key the JSON leaves out. Fields without
 * a setter, such as the volume, the subtitle and the may flags, get their values only from the
 * JSON. The same data is exposed through ISyncVideoStatus and ISyncAdStatus.
 */
package tv.belsario.sync.message;

/**
 * The state of the player on the TV: PLAYING, PAUSED_BY_USER, PAUSED_BY_AD, BUFFERING, LOADING,
 * STARTED, FINISHED, FAILED, ERROR, INTERRUPTED, STOPPED_ON_DISCONNECT or UNKNOWN.
 */
public class VideoStatusMessage extends VideoInfoMessage implements ISyncVideoStatus, ISyncAdStatus {
    private String subTitle;
    /**
     * Stays "UNKNOWN" when the JSON has no videoStatus key; an explicit JSON null replaces it with
     * null.
     */
    private String videoStatus = "UNKNOWN";
    private long videoPosition;
    private long videoDuration;
    private long volumeLevel;
    /**
     * Created here so that a status built locally starts with an empty caption state rather than
     * null.
     */
    private SyncTextTrackStatus closedCaptions = new SyncTextTrackStatus();
    private boolean mayPlayPause;
    private boolean maySeekForward;
    private boolean maySeekBackward;
    private boolean mayShowCaptions;
    private boolean mayAdjustVolume;
    private boolean hasAd;
    private String adID;
    private String adStatus;
    private long adDuration;
    private long adPosition;
    private long adQuartile;

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    @Override
    public long getVideoPosition() {
        return videoPosition;
    }

    public void setVideoPosition(long videoPosition) {
        this.videoPosition = videoPosition;
    }

    @Override
    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    @Override
    public long getVolumeLevel() {
        return volumeLevel;
    }

    @Override
    public SyncTextTrackStatus getClosedCaptions() {
        // A JSON null leaves the field null after Gson reads it; a fresh empty status is put in
        // its place so callers need no null check.
        if (closedCaptions == null) {
            closedCaptions = new SyncTextTrackStatus();
        }
        return closedCaptions;
    }

    @Override
    public boolean mayPlayPause() {
        return mayPlayPause;
    }

    @Override
    public boolean maySeekForward() {
        return maySeekForward;
    }

    @Override
    public boolean maySeekBackward() {
        return maySeekBackward;
    }

    @Override
    public boolean mayShowCaptions() {
        return mayShowCaptions;
    }

    @Override
    public boolean mayAdjustVolume() {
        return mayAdjustVolume;
    }

    @Override
    public boolean hasAd() {
        return hasAd;
    }

    @Override
    public String getAdID() {
        return adID;
    }

    @Override
    public String getAdStatus() {
        return adStatus;
    }

    @Override
    public long getAdDuration() {
        return adDuration;
    }

    public void setAdDuration(long adDuration) {
        this.adDuration = adDuration;
    }

    @Override
    public long getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(long adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    public long getAdQuartile() {
        return adQuartile;
    }
}
