/*
 * Passes the SmartPlay adapter's metadata answer, success or error, unchanged to the callback held
 * by the MetadataTask that made the request, which is the one given to
 * VideoMetadataCommand.action.
 */
package media;

import tv.belsario.api.VideoMetadata;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class MetadataTaskCallback implements ICommandCallback<VideoMetadata>
{
    public final MetadataTask task;

    public MetadataTaskCallback(MetadataTask task)
    {
        this.task = task;
    }

    @Override
    public void onSuccess(VideoMetadata object)
    {
        task.callback.onSuccess(object);
    }

    @Override
    public void onFailure(BelsarioError error)
    {
        task.callback.onFailure(error);
    }
}
