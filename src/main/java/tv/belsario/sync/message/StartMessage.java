package tv.belsario.sync.message;

/** Asks the TV to play a video from a position in milliseconds. */
public class StartMessage extends VideoInfoMessage {
    /**
     * Travels in the JSON as "position", in milliseconds.
     */
    private long position;

    public StartMessage(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }
}
