/*
 * Mutable status of the current video, like MediaStatus2 but with a buffer level and a bit set of
 * flags. reset restores the defaults, and copyFrom copies every instance field from another
 * instance.
 */
package app.playback;

/**
 * Status of the current video.
 */
public class VideoStatus2 {
  public static int FLAG_1 = 1 << 0;
  public static int FLAG_2 = 1 << 1;
  public static int FLAG_4 = 1 << 2;
  public static int FLAG_8 = 1 << 3;
  public static int FLAG_16 = 1 << 4;

  /**
   * Combines bits 1, 2, 4 and 16 for a value of 23, leaving FLAG_8 as the only flag clear.
   */
  public static int FLAG_DEFAULT = FLAG_1 | FLAG_2 | FLAG_4 | FLAG_16;

  public String guid;
  public PlaybackState status;
  public int duration;
  public int position;
  public int quality;
  public int bufferLevel;

  public int flags;

  public VideoStatus2() {
    reset();
  }

  public void reset() {
    guid = "UNKNOWN";
    status = PlaybackState.UNKNOWN;
    duration = -1;
    position = -1;
    quality = -1;
    bufferLevel = -1;

    flags = FLAG_DEFAULT;
  }

  /**
   * Copies field by field, so guid and status end up referring to the same objects as the source.
   */
  public void copyFrom(VideoStatus2 otherVideoStatus) {
    guid = otherVideoStatus.guid;
    status = otherVideoStatus.status;
    duration = otherVideoStatus.duration;
    position = otherVideoStatus.position;
    quality = otherVideoStatus.quality;
    bufferLevel = otherVideoStatus.bufferLevel;

    flags = otherVideoStatus.flags;
  }

  @Override
  public String toString() {
    // Leaves out quality, bufferLevel and flags.
    return "VideoStatus [" +
        "GUID=" + guid +
        " status=" + status.toString() +
        " du=" + duration +
        " po=" + position +
        "]";
  }

}
