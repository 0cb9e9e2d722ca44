package tv.belsario.api;

/**
 * Implemented by the app to tell the SDK whether the user is signed in.
 */
public interface IAuthenticationAdapter {

    /**
     * @return the signed-in user, or null when nobody is signed in
     */
    UserInfo getUserAuthenticationStatus();
}
