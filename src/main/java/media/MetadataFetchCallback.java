/*
 * Second step of VideoItem.loadAppVideo: once the app video object arrives, it starts the metadata
 * fetch on the same VideoItem, and any failure is passed straight to the caller's callback.
 */
package media;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class MetadataFetchCallback implements ICommandCallback<Object>
{
    public final ICommandCallback callback;
    public final VideoItem item;

    public MetadataFetchCallback(VideoItem videoItem, ICommandCallback objectICommandCallback)
    {
        item = videoItem;
        callback = objectICommandCallback;
    }

    /**
     * fetchMetadata reads item.appVideo, not this argument; it works because fetchAppVideo stores
     * the object on the item before calling this method.
     */
    @Override
    public void onSuccess(Object appVideo)
    {
        // fetch the metadata
        item.fetchMetadata(new VideoItemCallback(this, appVideo));
    }

    @Override
    public void onFailure(BelsarioError error)
    {
        // just propagate onFailure
        callback.onFailure(error);
    }
}
