package tv.belsario.sync.message;

/** Resumes the video on the TV. */
public class PlayMessage extends SyncMessage {
}
