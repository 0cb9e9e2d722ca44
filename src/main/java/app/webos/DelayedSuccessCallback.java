/*
 * Takes the result of polling for the app store in the foreground and, on success, holds it back
 * for a configured wait before handing it to the original caller; failures skip the wait.
 */
package app.webos;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DelayedSuccessCallback implements ICommandCallback<Boolean> {

    public final AppStoreLaunchCallback appStoreCallback;

    public DelayedSuccessCallback(AppStoreLaunchCallback appStoreCallback) {
        this.appStoreCallback = appStoreCallback;
    }

    @Override
    public void onSuccess(final Boolean aParam) {
        // Read from the device config path
        // controllerInfo.postAppStoreLaunchWaitTimeInMilliseconds, with 4000 passed as the default
        // value.
        long aDelay = JSONReader.getInteger(
                appStoreCallback.owner.deviceConfig.mJson,
                "controllerInfo.postAppStoreLaunchWaitTimeInMilliseconds", 4000);

        Logger.v(WebOsAppControl.LOG_TAG, "Delaying success for time (msecs) = "
                + aDelay);
        // The Boolean passed on is the polling result, not the launch result.
        AsyncManager.runOnUIDelayed(new DelayedSuccessRunnable(this, aParam), aDelay);
    }

    @Override
    public void onFailure(BelsarioError error) {
        appStoreCallback.callback.onFailure(error);
    }

}
