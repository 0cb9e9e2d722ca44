package tv.belsario.api;

/**
 * Set on a {@link BelsarioRequest}: called when the video is to be played on the phone instead of
 * a screen, with the reason in the status.
 */
public interface RequestCallback {

    /**
     * The app plays the video itself; status tells it why the screen was not used.
     */
    void doPlayOnPhone(BelsarioStatus status);
}
