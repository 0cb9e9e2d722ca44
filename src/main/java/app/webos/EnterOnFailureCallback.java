/*
 * Reports the outcome of the ENTER key sent after a failed wake-up key. The caller gets the ENTER
 * result, not the wake-up error, so a successful ENTER reads as overall success.
 */
package app.webos;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class EnterOnFailureCallback implements ICommandCallback<Boolean> {

    public final WakeUpCallback wakeUpCallback;

    public EnterOnFailureCallback(WakeUpCallback wakeUpCallback) {
        this.wakeUpCallback = wakeUpCallback;
    }

    @Override
    public void onSuccess(Boolean aParam) {
        Logger.v(WebOsAppControl.LOG_TAG, "ENTER onSuccess()");
        // With a null caller callback, only the log line happens.
        if (wakeUpCallback.callback != null) {
            wakeUpCallback.callback.onSuccess(aParam);
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.v(WebOsAppControl.LOG_TAG, "ENTER onFailure()");
        if (wakeUpCallback.callback != null) {
            wakeUpCallback.callback.onFailure(error);
        }
    }

}
