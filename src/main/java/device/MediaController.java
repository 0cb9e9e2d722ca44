/*
 * Playback commands a device controller accepts; BaseDeviceController implements them by
 * forwarding each one to its sync channel.
 */
package device;

import media.VideoItem;
import app.playback.CardStatus;
import app.playback.MediaStatus2;
import app.playback.VideoStatus2;

public interface MediaController {

    void startVideo(VideoItem video);

    void startVideoAtPosition(VideoItem video, long time);

    void loadMedia(VideoItem video, String cmd);

    void pauseMedia(VideoItem video);

    void playMedia(VideoItem video);

    void seekMedia(VideoItem video, long time);

    boolean isMediaPlaying();


    /**
     * Nested callback contract for loading a video together with its status objects, and for
     * sending a raw command object for a video.
     */
    interface MediaCommandListener {

        void loadMediaWithCallbacks(VideoItem video, VideoStatus2 videoStatus, MediaStatus2 mediaStatus, CardStatus cardStatus);

        void sendMediaCommand(VideoItem video, Object command);

    }

}
