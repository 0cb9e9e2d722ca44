/*
 * Answers the SDK's catalogue calls for videos that are plain GUID strings: each answer is built
 * from the string and passed to onSuccess synchronously, with no failure path.
 */
package tv.belsario.example;

import android.content.Context;

import java.util.Collections;

import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.ICommandCallback;

/** The app's catalogue for the SDK: a video is its GUID (a String). */
public class ExampleAdapter implements ISmartPlayAdapter {

    @Override
    public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {
        VideoMetadata metadata = new VideoMetadata();
        // A video that is not a String throws ClassCastException here.
        metadata.setGUID((String) video);
        metadata.setTitle("Example video " + video);
        metadata.setCuePointsInSeconds(Collections.<Long>emptyList());
        callback.onSuccess(metadata);
    }

    @Override
    public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {
        // The GUID itself serves as the video object, so the other methods receive it back.
        callback.onSuccess(guid);
    }

    @Override
    public void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {
        VideoStreamInfo info = new VideoStreamInfo();
        info.guid = (String) video;
        info.videoUrl = "http://127.0.0.1/videos/" + video + ".m3u8";
        callback.onSuccess(info);
    }

    @Override
    public void playOnLocalDevice(Context context, Object video, long startPosition, boolean success) {
        System.out.println("play on the phone: " + video + " at " + startPosition + " ms");
    }
}
