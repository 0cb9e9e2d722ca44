/*
 * First stage of the app store launch chain: a successful launch request starts foreground
 * polling, while a launch failure goes straight to the caller.
 */
package app.webos;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class AppStoreLaunchCallback implements ICommandCallback<Boolean> {

    public final WebOsAppControl owner;
    public final ICommandCallback callback;

    public AppStoreLaunchCallback(WebOsAppControl owner, ICommandCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean aResp) {
        // Any success value, true or false, moves on to polling; aResp is not checked.
        owner.pollAppStoreForeground(new DelayedSuccessCallback(this));
    }

    @Override
    public void onFailure(BelsarioError error) {
        callback.onFailure(error);
    }

}
