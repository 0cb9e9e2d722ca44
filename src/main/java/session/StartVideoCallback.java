/*
 * Handles the outcome of fetching stream info for a requested video on behalf of
 * VideoSessionManager.startVideo. A successful fetch runs the manager's streamInfoFetcher
 * transaction with the fromUi flag. When that transaction succeeds, a STARTED VideoStatusMessage
 * for the manager's current video is emitted through the manager, and the Boolean result goes to
 * the caller's callback. A failure at either stage goes to the caller's callback, and a failed
 * fetch also logs a warning naming the video. A null callback is allowed at every step.
 */
package session;

import android.util.Log;

import media.VideoItem;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class StartVideoCallback implements ICommandCallback<VideoStreamInfo> {
    private final VideoSessionManager manager;
    private final ICommandCallback callback;
    private final boolean fromUi;
    private final VideoItem video;

    StartVideoCallback(VideoSessionManager manager, ICommandCallback callback, boolean fromUi, VideoItem video) {
        this.manager = manager;
        this.callback = callback;
        this.fromUi = fromUi;
        this.video = video;
    }

    @Override
    public void onSuccess(VideoStreamInfo videoStreamInfo) {

        manager.streamInfoFetcher.startTransaction(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean objectName) {
                // Reads the manager's current video at completion time, not the video this
                // callback was built for; with no current video, no STARTED message is sent but
                // the caller still gets success.
                VideoItem currentVideo = manager.getCurrentVideo();
                if (currentVideo != null) {
                    VideoStatusMessage videoStatusMessage = new VideoStatusMessage();
                    videoStatusMessage.setGUID(currentVideo.getGuid());
                    videoStatusMessage.setIsLive(currentVideo.isLive());
                    videoStatusMessage.setVideoStatus("STARTED");
                    manager.emit(videoStatusMessage);
                }
                if (callback != null) {
                    callback.onSuccess(objectName);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        }, fromUi);
    }

    @Override
    public void onFailure(BelsarioError error) {
        // The same warning goes both to the Android log and to the app Logger.
        Log.w("VZBSDK", ("WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + video));
        Logger.w("VZBSDK", ("WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + video));

        if (callback != null) {
            callback.onFailure(error);
        }
    }
}
