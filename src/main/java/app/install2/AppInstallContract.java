/*
 * Declares the two sides of the app-install screen: a view that reports its step and receives
 * install results or errors, and a presenter that listens for that view.
 */
package app.install2;

import app.device.DeviceInstance;
import app.ui.base.FragmentController;
import app.ui.base.ResultListener;

public interface AppInstallContract {
    interface View2 extends FragmentController {
        int getCurrentStep();

        void onInstallResult(boolean success, DeviceInstance device);
        void onInstallError(String error);
    }

    interface Presenter extends ResultListener<AppInstallContract.View2> {
    }
}
