package tv.belsario.sync.message;

/** The video a message is about. */
public interface ISyncVideoInfo {
    boolean isLive();

    String getTitle();

    String getImageURL();

    String getVideoDescription();
}
