/*
 * Command that looks up the app video object for a GUID by running a VideoInfoTask in the
 * background; the caller sets retries and timeout, as VideoItem.fetchAppVideo does.
 */
package media;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 *
 * Simple command to fetch Video Information (VideoInfo)
 *
 */
public class VideoInfoCommand extends Command<Object>
{
    public String guid;

    public VideoInfoCommand(String guid)
    {
        this.guid = guid;
    }

    @Override
    public void execute(ICommandCallback<Object> callback)
    {
        super.execute(callback);
    }

    @Override
    public void action(ICommandCallback<Object> callback)
    {
        AsyncManager.runInBackground(new VideoInfoTask(this, callback));
    }
}
