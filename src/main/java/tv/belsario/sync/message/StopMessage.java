package tv.belsario.sync.message;

/** Stops the video on the TV; the param holds the reason. */
public class StopMessage extends SyncMessage {
}
