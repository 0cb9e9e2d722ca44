/*
 * Wraps a running-check callback for an XboxOneController. A plain result is forwarded unchanged.
 * A positive result while the controller's appLaunched flag is set instead triggers a DIAL launch
 * with the configured app id, and the caller receives that launch's outcome. Failures of the check
 * are forwarded as they are.
 */
package app.appcontrol;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppLaunchCallback implements ICommandCallback<Boolean> {

    public final XboxOneController controller;
    public final ICommandCallback callback;

    public AppLaunchCallback(XboxOneController controller, ICommandCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        // Passes the result through when appLaunched is false or the check returned false. For
        // example, appLaunched true with a true result takes the else branch and relaunches.
        if (!controller.appLaunched || !aBoolean) {
            callback.onSuccess(aBoolean);
        } else {
            // Relaunch with the app id and report that result instead
            ICommandCallback<Boolean> controlCallback = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    Logger.v(XboxOneController.TAG, "App launched");
                    AppLaunchCallback.this.callback.onSuccess(aBoolean);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(XboxOneController.TAG, "App is not running");
                    AppLaunchCallback.this.callback.onFailure(error);
                }
            };
            controller.dialClient.launchApp(new AppIdParams(this), controlCallback);
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.v(XboxOneController.TAG, "App not installed");
        callback.onFailure(error);
    }
}
