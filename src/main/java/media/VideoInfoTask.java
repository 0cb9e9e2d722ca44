/*
 * Background job that asks the SmartPlay adapter for the app video object matching the command's
 * GUID, and routes the answer through VideoInfoTaskCallback to the command's callback.
 */
package media;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.ICommandCallback;

public class VideoInfoTask implements Runnable
{
    public final ICommandCallback callback;

    public final VideoInfoCommand command;

    public VideoInfoTask(VideoInfoCommand videoInfoCommand, ICommandCallback objectICommandCallback)
    {
        command = videoInfoCommand;
        callback = objectICommandCallback;
    }

    @Override
    public void run()
    {
        BelsarioContext.getInstance().getSmartPlayAdapter().getVideoInfoByGUID(command.guid, new VideoInfoTaskCallback(this));
    }
}
