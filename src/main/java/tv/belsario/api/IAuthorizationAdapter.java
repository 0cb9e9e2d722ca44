package tv.belsario.api;

/**
 * Decides whether the user may play a given video of the app.
 */
public interface IAuthorizationAdapter {

    /**
     * Receives the app's own video object, as StartupScene passes it.
     */
    boolean isUserAuthorizedToPlay(Object video);
}
