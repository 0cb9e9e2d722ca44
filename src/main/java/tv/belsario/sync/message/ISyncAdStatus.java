package tv.belsario.sync.message;

/** The ad the player on the TV is showing, if any. */
public interface ISyncAdStatus {
    /**
     * Tells whether there is an ad; the other getters describe that ad.
     */
    boolean hasAd();

    String getAdID();

    String getAdStatus();

    long getAdDuration();

    long getAdPosition();

    long getAdQuartile();
}
