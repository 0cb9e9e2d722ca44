package tv.belsario.sync.message;

import tv.belsario.utils.BelsarioError;

/**
 * Sender test mode: the "req" names a video GUID in its param; the "rsp" carries that video's info,
 * or the error met while resolving it.
 */
public class SenderTestGetVideoInfoMessage extends VideoInfoMessage {
    /**
     * Written as {"error":...,"message":...} by SyncMessage's adapter; when null it is left out.
     */
    public BelsarioError error;
}
