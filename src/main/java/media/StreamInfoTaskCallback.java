/*
 * Passes the SmartPlay adapter's stream info answer, or its error, unchanged to the callback that
 * StreamInfoCommand.action stored in its StreamInfoTask.
 */
package media;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class StreamInfoTaskCallback implements ICommandCallback<VideoStreamInfo>
{
    public final StreamInfoTask task;

    public StreamInfoTaskCallback(StreamInfoTask task)
    {
        this.task = task;
    }

    @Override
    public void onSuccess(VideoStreamInfo object)
    {
        task.callback.onSuccess(object);
    }

    @Override
    public void onFailure(BelsarioError error)
    {
        task.callback.onFailure(error);
    }
}
