/*
 * Runs on a background thread queued by VideoMetadataCommand. It asks the SmartPlay adapter for
 * metadata about the command's source object, and the answer reaches the command's callback
 * through MetadataTaskCallback.
 */
package media;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.ICommandCallback;

/**
 * Background job that asks BelsarioContext for metadata of the command's source object.
 */
public class MetadataTask implements Runnable
{
    public final ICommandCallback callback;
    public final VideoMetadataCommand command;

    public MetadataTask(VideoMetadataCommand command, ICommandCallback callbackObj)
    {
        this.command = command;
        this.callback = callbackObj;
    }

    @Override
    public void run()
    {
        BelsarioContext.getInstance().getSmartPlayAdapter().getMetadataFromVideo(command.metadataSource, new MetadataTaskCallback(this));
    }
}
