package tv.belsario.sync.message;

/** Asks the TV app to close; the param holds the reason. */
public class ExitMessage extends SyncMessage {
}
