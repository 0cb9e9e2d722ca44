/*
 * Loads a VideoItem for a guid in three chained steps: the app video by guid, then its metadata,
 * then its stream info. Each step starts only from the previous step's success. A failure or a
 * null result at any step stops the chain and reports an error whose code is that step's name. On
 * success the same VideoItem instance goes to the callback. The callback is held weakly and
 * cleared after its first use, so it is notified at most once, and not at all if it was collected.
 */
package sendertest;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;

import media.VideoItem;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class VideoInfoLoader implements Invokable<VideoItem> {

    /**
     * The step names double as the error codes and as the keys buildError switches on.
     */
    public static final String STEP_GUID_INFO = "getVideoInfoByGUID";
    public static final String STEP_METADATA = "getMetadataFromVideo";
    public static final String STEP_STREAM_INFO = "getStreamingInfoFromVideo";

    @NonNull
    public final String guid;

    @NonNull
    public final VideoItem videoInfo;

    /**
     * Holds the caller's callback weakly; the caller must keep its own strong reference until
     * notified.
     */
    public WeakReference<ICommandCallback<VideoItem>> callbackRef;

    public VideoInfoLoader(@NonNull String guid) {
        this.guid = guid;
        this.videoInfo = new VideoItem();
    }

    /**
     * Lets tests supply their own VideoItem instead of a new one.
     */
    @VisibleForTesting
    public VideoInfoLoader(@NonNull String guid, @NonNull VideoItem videoInfo) {
        this.guid = guid;
        this.videoInfo = videoInfo;
    }

    @Override
    public void invoke(@NonNull ICommandCallback<VideoItem> callback) {
        // A second invoke replaces the reference, so notifications go to the newest callback.
        this.callbackRef = new WeakReference<>(callback);
        videoInfo.fetchAppVideo(guid, new ICommandCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // A null result counts as failure at the guid step, with no upstream error.
                if (o == null) {
                    notifyFailure(buildError(null, STEP_GUID_INFO));
                    return;
                }

                fetchMetadata();
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                notifyFailure(buildError(belsarioError, STEP_GUID_INFO));
            }
        });
    }

    public final void fetchMetadata() {
        videoInfo.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata videoMetadata) {
                if (videoMetadata == null) {
                    notifyFailure(buildError(null, STEP_METADATA));
                    return;
                }
                fetchStreamInfo();
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                notifyFailure(buildError(belsarioError, STEP_METADATA));
            }
        });
    }


    public final void fetchStreamInfo() {
        // A new default ScreenType is passed for every stream info fetch.
        videoInfo.fetchStreamInfo(new ScreenType(), new ICommandCallback<VideoStreamInfo>() {
            @Override
            public void onSuccess(VideoStreamInfo videoStreamInfo) {
                if (videoStreamInfo == null) {
                    notifyFailure(buildError(null, STEP_STREAM_INFO));
                    return;
                }

                notifySuccess();
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                notifyFailure(buildError(belsarioError, STEP_STREAM_INFO));
            }
        });
    }

    public final BelsarioError buildError(BelsarioError belsarioError, String step) {
        String errorMessage;

        // An upstream error with a non-empty message keeps that message; otherwise a step text is
        // used, e.g. a null error at STEP_METADATA for guid g gives code "getMetadataFromVideo"
        // and message "Failed to fetch video metadata for guid: g".
        if(hasErrorMessage(belsarioError)) {
            errorMessage = belsarioError.getMessage();
        }
        else {
            switch (step) {
                case STEP_GUID_INFO:
                    errorMessage = "Failed to fetch video info for guid: " + guid;
                    break;
                case STEP_METADATA:
                    errorMessage = "Failed to fetch video metadata for guid: " + guid;
                    break;
                case STEP_STREAM_INFO:
                    errorMessage = "Failed to fetch video stream info for guid: " + guid;
                    break;
                // Reached only for a step name outside the three constants, which this class never
                // passes.
                default:
                    errorMessage = "Unknown error";
                    break;
            }
        }

        // The code is always the step name, even when the message came from the upstream error.
        return BelsarioError.newError(step, errorMessage);
    }

    public final boolean hasErrorMessage(BelsarioError error) {
        return error != null && !TextUtils.isEmpty(error.getMessage());
    }

    public final void notifySuccess() {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onSuccess(videoInfo);
            // Clearing after the call makes any later notify call do nothing.
            callbackRef.clear();
        }
    }

    public final void notifyFailure(BelsarioError error) {
        // Same single-use rule as notifySuccess: the error is delivered only if the callback is
        // still reachable, then the reference is cleared.
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onFailure(error);
            callbackRef.clear();
        }
    }
}
