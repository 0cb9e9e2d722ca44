/*
 * Controller stage that starts the smart install rule check and, after SmartInstallRunnable sets
 * the device, shows the smart install card as overlay host. The overlay reads the device through
 * getDevice; confirming continues to DeviceSelectionFlow unless the app store check below ends the
 * stage, and dismissing finishes it.
 */
package app.cast;

import activity.LayoutsHolder;
import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.metrics.MetricsReporter;
import app.overlay.OverlayContract;
import app.smarthelp.SmartHelpChecker;
import app.smarthelp.SmartInstallRule;
import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;
import device.selection.DeviceSelectionFlow;
import ui.cards.CardType;

/**
 * SmartInstallStage runs a smart install card
 */
public class SmartInstallStage extends DismissableController implements OverlayContract.OverlayHost {

    /**
     * this stage, kept for the callback that runs on the UI thread
     */
    public DismissableController owner;

    public SmartInstallStage(ControllerNode anchor) {
        super(anchor);
    }

    @Override
    public boolean tryStart(ControllerNode aParent) {
        if (!super.tryStart(aParent)) {
            return false;
        }

        // Set before the check starts, because SmartInstallRunnable reads callback.stage.owner to
        // find the workflow tracker.
        owner = this;

        SmartHelpChecker helpChecker = new SmartHelpChecker();
        helpChecker.check(
                new SmartInstallRule(),
                new SmartInstallCallback(this)
        );
        return true;
    }

    @Override
    public boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        fragment = LayoutsHolder.getSettings().showSmartInstall(this);
        if (fragment == null) {
            fail(); // abandon ship
            return false;
        }

        LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).addListener(CardType.SMART_INSTALL);
        // device is already set here when SmartInstallRunnable calls showCard, so the metric
        // records the chosen device.
        MetricsReporter.logSmartInstallCardShown(device);
        return true;
    }

    /**
     * *
     * * overlay host callbacks
     * *
     **/
    public DeviceInstance device;

    @Override
    public DeviceInstance getDevice() {
        return device;
    }

    @Override
    public void onConfirm()
    {
        boolean isPersistent = ConfigProxy.getInstance().isPersistent();
        boolean isSecure = ConfigProxy.getInstance().isSecure();

        // Example: connection info not app store launchable, persistent true, secure false, so the
        // stage finishes without device selection.
        if (!device.connectionInfo.isAppStoreLaunchable() && isPersistent && !isSecure) {
            finish();
            return;
        }

        ownsCard = false;
        if (fragment != null) {
            LayoutsHolder.getCardManager().removeCard(fragment);
        }
        tryFinish(new DeviceSelectionFlow(this)); // continue with device selection
    }

    @Override
    public void onDismiss()
    {
        finish();
    }
}
