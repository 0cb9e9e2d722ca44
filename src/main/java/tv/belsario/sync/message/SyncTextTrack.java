package tv.belsario.sync.message;

/** A text track (captions) of the video on the TV. */
public class SyncTextTrack {
    /**
     * Both fields are fixed at construction; nothing checks languageCode, so it may be null.
     */
    private final long trackId;
    private final String languageCode;

    public SyncTextTrack(long trackId, String languageCode) {
        this.trackId = trackId;
        this.languageCode = languageCode;
    }

    public long getTrackId() {
        return trackId;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
