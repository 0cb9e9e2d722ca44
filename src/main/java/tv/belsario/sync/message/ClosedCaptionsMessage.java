package tv.belsario.sync.message;

/** Picks the text track to show on the TV; the param holds its id, "" for none. */
public class ClosedCaptionsMessage extends SyncMessage {
    /**
     * A null id leaves param out of the JSON; use "" for none.
     */
    public ClosedCaptionsMessage(String trackId) {
        setParam(trackId);
    }
}
