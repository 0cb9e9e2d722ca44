/*
 * Last step of VideoItem.loadAppVideo: when metadata arrives, it builds a new VideoItem from the
 * app video object and that metadata and returns it through the parent's callback. Failures are
 * passed on unchanged.
 */
package media;

import tv.belsario.api.VideoMetadata;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class VideoItemCallback implements ICommandCallback<VideoMetadata>
{
    public final MetadataFetchCallback parent;
    public final Object appVideo;

    public VideoItemCallback(MetadataFetchCallback metadataFetchCallback, Object appVideo)
    {
        parent = metadataFetchCallback;
        this.appVideo = appVideo;
    }

    /**
     * The returned item is not the one that ran the fetch, and its streamInfo is the fresh object
     * from the no-argument constructor.
     */
    @Override
    public void onSuccess(VideoMetadata videoMetadata)
    {
        // build the resulting video item from the appVideo and its metadata
        VideoItem newVideoInfo = new VideoItem();
        newVideoInfo.setAppVideo(appVideo);
        newVideoInfo.setMetadata(videoMetadata);

        parent.callback.onSuccess(newVideoInfo);
    }

    @Override
    public void onFailure(BelsarioError error)
    {
        parent.callback.onFailure(error);
    }
}
