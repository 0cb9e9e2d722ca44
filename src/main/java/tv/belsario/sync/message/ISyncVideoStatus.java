/*
 * Read-only view of the TV player's state, implemented by VideoStatusMessage and through it by
 * HelloMessage; the may flags tell which controls the player allows now.
 */
package tv.belsario.sync.message;

/** The state of the player on the TV. */
public interface ISyncVideoStatus {
    String getVideoStatus();

    String getGUID();

    long getVideoDuration();

    long getVideoPosition();

    long getVolumeLevel();

    SyncTextTrackStatus getClosedCaptions();

    boolean mayPlayPause();

    boolean maySeekForward();

    boolean maySeekBackward();

    boolean mayShowCaptions();

    boolean mayAdjustVolume();
}
