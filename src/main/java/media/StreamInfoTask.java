package media;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.ICommandCallback;

/**
 * Background job asking BelsarioContext for streaming info using the command's source and screen
 * type.
 */
public class StreamInfoTask implements Runnable
{
    public final ICommandCallback callback;
    public final StreamInfoCommand command;

    public StreamInfoTask(StreamInfoCommand command, ICommandCallback callbackObj)
    {
        this.command = command;
        this.callback = callbackObj;
    }

    @Override
    public void run()
    {
        BelsarioContext.getInstance().getSmartPlayAdapter().getStreamingInfoFromVideo(command.streamSource, command.screenType, new StreamInfoTaskCallback(this));
    }
}
