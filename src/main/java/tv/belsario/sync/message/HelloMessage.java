package tv.belsario.sync.message;

/**
 * Handshake. A "req" is answered with a "rsp"; the TV's hello also tells whether a video is in
 * progress and, if so, its state.
 */
public class HelloMessage extends VideoStatusMessage implements ISyncVideoHello {
    /**
     * Written to and read from the JSON as "videoInProgress".
     */
    private boolean videoInProgress;

    @Override
    public String getSenderType() {
        // The header's ss value, e.g. "mobile" or "tv".
        return getHeader().ss;
    }

    @Override
    public String getSenderID() {
        // Taken from the header, not from a field of its own.
        return getHeader().senderID;
    }

    @Override
    public boolean isVideoInProgress() {
        return videoInProgress;
    }

    public void setVideoInProgress(boolean videoInProgress) {
        this.videoInProgress = videoInProgress;
    }
}
