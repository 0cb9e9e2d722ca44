/*
 * Command that fetches streaming info for a source object and screen type by queuing a
 * StreamInfoTask in the background; the task reads both public fields only when it runs.
 */
package media;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 *
 * Simple command to fetch Stream Info for a Video
 *
 */
public class StreamInfoCommand  extends Command<VideoStreamInfo>
{
    public Object streamSource;
    public ScreenType screenType;

    public StreamInfoCommand(Object obj, ScreenType type)
    {
        streamSource = obj; screenType = type;
    }

    @Override
    public void action(ICommandCallback<VideoStreamInfo> callback)
    {
        AsyncManager.runInBackground(new StreamInfoTask(this, callback));
    }
}
