/*
 * Playback states of a media item, with pauses split by cause; all() returns them in declaration
 * order as a new array.
 */
package app.playback;

/**
 * Playback state of a media item.
 */
public enum PlaybackState {
  SELECTED,
  LOADING,
  PLAYING,

  PAUSED_BY_UNKNOWN,
  PAUSED_BY_AD,
  PAUSED_BY_USER,

  BUFFERING,
  FAILED,
  INTERRUPTED,
  FINISHED,
  UNKNOWN;

  public static PlaybackState[] all() {
    return new PlaybackState[] {
        SELECTED, LOADING, PLAYING, PAUSED_BY_UNKNOWN, PAUSED_BY_AD, PAUSED_BY_USER, BUFFERING, FAILED, INTERRUPTED, FINISHED, UNKNOWN
    };
  }
}
