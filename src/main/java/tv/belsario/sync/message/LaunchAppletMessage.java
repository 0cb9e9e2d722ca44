package tv.belsario.sync.message;

/** Asks the receiver app on the TV to open one of its applets; the param holds the applet id. */
public class LaunchAppletMessage extends SyncMessage {
    public LaunchAppletMessage(String appletId) {
        // The applet id is sent as param; a null id leaves it out.
        setParam(appletId);
    }
}
