package tv.belsario.api;

import android.content.Context;

import tv.belsario.utils.ICommandCallback;

/**
 * Implemented by the app: the SDK calls back into it to learn about the app's videos and to play
 * a video on the phone.
 */
public interface ISmartPlayAdapter {

    /**
     * Resolves the metadata (title, image, GUID, ...) of the app's video object.
     */
    void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback);

    /**
     * Resolves the app's video object for a GUID, e.g. from a deep link.
     */
    void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback);

    /**
     * Resolves the stream (URL, protocol, DRM) of the app's video object for the given screen.
     */
    void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback);

    /**
     * Plays the video on the phone, from startPosition in milliseconds.
     */
    void playOnLocalDevice(Context context, Object video, long startPosition, boolean success);
}
