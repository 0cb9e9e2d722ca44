package tv.belsario.sync.message;

/** Moves the video on the TV; the param holds the position in milliseconds. */
public class SeekMessage extends SyncMessage {
    public SeekMessage(long position) {
        // Sent as a decimal string, e.g. 30000 for 30 seconds.
        setParam(String.valueOf(position));
    }
}
