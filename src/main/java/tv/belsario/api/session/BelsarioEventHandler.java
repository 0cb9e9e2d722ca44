package tv.belsario.api.session;

/**
 * Receives the custom events, registered by name with {@link BelsarioEventManager}, that the
 * app on the screen sends.
 */
public interface BelsarioEventHandler {

    /**
     * Called for each received event whose name this handler was registered under.
     */
    void onEvent(BelsarioEvent event);
}
