package app.playercard2;

import app.player.VideoStatusHandler;
import cardcontroller.ControllerNode;
import media.VideoItem;
import session.VideoSessionManager;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Player controls of the cast flow: statuses of any video other than the current one (such as the
 * end of the video just switched away from) are dropped before they can update or close the card.
 */
public class FilteringVideoManager extends VideoStatusHandler {

    public FilteringVideoManager(ControllerNode parent) {
        super(parent);
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        // With no current video every status passes through.
        VideoItem current = VideoSessionManager.getInstance().getCurrentVideo();
        // Only status messages are filtered; other sync messages always reach the parent handler.
        if (syncMessage instanceof VideoStatusMessage && current != null
                && !current.getGuid().equals(((VideoStatusMessage) syncMessage).getGUID())) {
            Logger.v(className, "IGNORING status of another video: " + ((VideoStatusMessage) syncMessage).getGUID());
            return;
        }
        super.onReceive(syncMessage);
    }
}
