/*
 * Shows the manual app install card as soon as the state starts, and ends the step with fail()
 * when the user taps install on that card. InstallAppState starts it as a child when the device
 * does not support launch.
 */
package app.pairing2;

import activity.LayoutsHolder;
import manualinstall.ManualAppInstallContract;
import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;

public class SelectionState extends DismissableController implements ManualAppInstallContract.InstallListener {

    public SelectionState(ControllerNode node) {
        super(node);
    }

    @Override
    public boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        fragment = LayoutsHolder.getSettings().showManualAppInstall(this);
        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }
        showCard();
        return true;
    }

    @Override
    public void onInstallClicked() {
        fail();
    }
}
