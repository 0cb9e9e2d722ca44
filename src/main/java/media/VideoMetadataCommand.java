/*
 * Command that fetches metadata for a source object, which VideoItem sets to its appVideo, by
 * running a MetadataTask in the background that reads metadataSource when it runs.
 */
package media;

import tv.belsario.api.VideoMetadata;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 *
 * Simple command to fetch Video Metadata
 *
 */
public class VideoMetadataCommand  extends Command<VideoMetadata>
{
    public Object metadataSource;

    public VideoMetadataCommand(Object obj)
    {
        metadataSource = obj;
    }

    @Override
    public void action(ICommandCallback<VideoMetadata> callback)
    {
        AsyncManager.runInBackground(new MetadataTask(this, callback));
    }
}
