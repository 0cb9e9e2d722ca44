/*
 * Pairs the install card's view and controller: the controller side receives install clicks, and
 * the view is a result listener bound to that controller type.
 */
package manualinstall;

import app.ui.base.FragmentController;
import app.ui.base.ResultListener;

public interface ManualAppInstallContract {

    interface InstallListener extends FragmentController {
        void onInstallClicked();
    }

    interface ManualAppInstallView extends ResultListener<InstallListener> {
    }

}
