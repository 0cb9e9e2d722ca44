/*
 * Mutable record of the current media item's id, playback state, timing, quality and companion
 * image. Values that are not yet known default to -1, empty strings or UNKNOWN.
 */
package app.playback;

/**
 * Status of the current media item.
 */
public class MediaStatus2 {

  public String guid;
  public PlaybackState status;
  public int duration;
  public int position;
  public int quality;
  public String companionImageUrl;
  public String extra;

  public MediaStatus2() {
    guid = "UNKNOWN";
    status = PlaybackState.UNKNOWN;
    duration = -1;
    position = -1;
    quality = -1;
    companionImageUrl = "";
    extra = "";
  }

  @Override
  public String toString() {
    // Leaves out extra, and throws if status has been set to null.
    return "[" +
        "GUID=" + guid +
        " status=" + status.toString() +
        " du=" + duration +
        " po=" + position +
        " qu=" + quality +
        " companionImageURL = " + companionImageUrl +
        "]";
  }
}
