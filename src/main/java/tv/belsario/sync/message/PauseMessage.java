package tv.belsario.sync.message;

/** Pauses the video on the TV. */
public class PauseMessage extends SyncMessage {
}
