/*
 * Passes the GUID lookup result or error, unchanged, to the callback stored in the VideoInfoTask
 * that issued the lookup.
 */
package media;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class VideoInfoTaskCallback implements ICommandCallback<Object>
{
    public final VideoInfoTask task;

    public VideoInfoTaskCallback(VideoInfoTask task)
    {
        this.task = task;
    }

    @Override
    public void onSuccess(Object object)
    {
        task.callback.onSuccess(object);
    }

    @Override
    public void onFailure(BelsarioError error)
    {
        task.callback.onFailure(error);
    }
}
