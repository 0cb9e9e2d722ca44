/*
 * Grants playback to any caller whenever the authentication adapter reports a non-null user
 * authentication status, ignoring the argument.
 */
package app.auth;

import tv.belsario.api.IAuthorizationAdapter;
import tv.belsario.api.BelsarioContext;

public class UserAuthorizationAdapter implements IAuthorizationAdapter {

    @Override
    public boolean isUserAuthorizedToPlay(Object o) {
        return BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null;
    }

}
