package tv.belsario.sync.message;

/** What a hello tells about its sender. */
public interface ISyncVideoHello {
    /**
     * The sending side from the header, e.g. "mobile" or "tv".
     */
    String getSenderType();

    String getSenderID();

    boolean isVideoInProgress();
}
