/*
 * Reports the outcome of the ENTER key sent after a successful wake-up key, passing that ENTER
 * result to the caller held by the WakeUpCallback.
 */
package app.webos;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class EnterOnSuccessCallback implements ICommandCallback<Boolean> {

    public final WakeUpCallback wakeUpCallback;

    public EnterOnSuccessCallback(WakeUpCallback wakeUpCallback) {
        this.wakeUpCallback = wakeUpCallback;
    }

    @Override
    public void onSuccess(Boolean aParam) {
        Logger.v(WebOsAppControl.LOG_TAG, "ENTER onSuccess()");
        // The caller callback may be null; then only the log line happens.
        if (wakeUpCallback.callback != null) {
            wakeUpCallback.callback.onSuccess(aParam);
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.v(WebOsAppControl.LOG_TAG, "ENTER onFailure()");
        // An ENTER failure is reported even though the wake-up key itself succeeded.
        if (wakeUpCallback.callback != null) {
            wakeUpCallback.callback.onFailure(error);
        }
    }

}
