/*
 * Handles the outcome of the wake-up key sent by wakeUpAndLaunch. When shouldEnter is set, either
 * outcome triggers an ENTER key through sendKeyWithMouse, and the ENTER result, not the wake-up
 * result, reaches the caller. Otherwise the wake-up result is passed straight through.
 */
package app.webos;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WakeUpCallback implements ICommandCallback<Boolean> {

    public final WebOsAppControl owner;
    public final boolean shouldEnter;
    public final ICommandCallback callback;

    public WakeUpCallback(WebOsAppControl owner, boolean aShouldCallEnter, ICommandCallback aCallback) {
        this.owner = owner;
        this.shouldEnter = aShouldCallEnter;
        this.callback = aCallback;
    }

    @Override
    public void onSuccess(Boolean aParam) {
        if (this.shouldEnter) {
            Logger.v(WebOsAppControl.LOG_TAG, "WAKEUP onSuccess()");
            Logger.v(WebOsAppControl.LOG_TAG, "Invoking ENTER ...");
            owner.sendKeyWithMouse(MouseSocketClient.ENTER_KEY, new EnterOnSuccessCallback(this));
        } else {
            // A null caller callback is tolerated in both branches.
            if (callback != null) {
                callback.onSuccess(aParam);
            }
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        // The wake-up error is dropped here, because EnterOnFailureCallback reports only the ENTER
        // outcome.
        if (this.shouldEnter) {
            Logger.v(WebOsAppControl.LOG_TAG, "WAKEUP onFailure()");
            Logger.v(WebOsAppControl.LOG_TAG, "Invoking ENTER ...");
            owner.sendKeyWithMouse(MouseSocketClient.ENTER_KEY, new EnterOnFailureCallback(this));
        } else {
            if (callback != null) {
                callback.onFailure(error);
            }
        }
    }

}
