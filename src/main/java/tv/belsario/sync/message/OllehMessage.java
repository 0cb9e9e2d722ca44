package tv.belsario.sync.message;

/** Goodbye from the TV app: it is leaving the session. */
public class OllehMessage extends SyncMessage {
}
