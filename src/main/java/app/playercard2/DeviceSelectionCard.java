/*
 * Picks the device to play on and drives the power-on, pairing and app-install chain for it.
 * tryStart checks, in order, a pending device, a current device, an auto-selected device and an
 * empty device cache, and shows the selection card when none of them decides. Choosing a device
 * stores it as pending in the shared DeviceStateManager and starts PowerOnState. When that step
 * finishes, connectSelectedDevice selects the pending device and either finishes for the local
 * device or starts pairing, whose completion starts InstallAppState.
 */
package app.playercard2;

import activity.LayoutsHolder;
import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import app.config.ConfigProxy;
import app.metrics.MetricsReporter;
import app.pairing2.InstallAppState;
import app.pairing2.PairingCardPresenter;
import app.pairing2.PowerOnState;
import app.pairing2.SmartPlayState;
import app.entrypoint.EntryPointHandler;
import cardcontroller.ControllerNode;
import device.selection.AutoSelector;
import session.state.SessionState;
import startup.StartupScene;
import tv.belsario.utils.Logger;

public class DeviceSelectionCard extends SmartPlayState {

    public DeviceSelectionCard(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        this.fragment = LayoutsHolder.getSettings().showDeviceSelection(this);
        return true;
    }

    @Override
    public boolean tryStart(ControllerNode child) {
        if (!super.tryStart(child)) return false;

        DeviceInstance pendingDevice = DeviceStateManagerHolder.getInstance().getPendingDevice();
        DeviceInstance currentDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        AutoSelector autoSelector = LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).getTracker();
        DeviceInstance autoSelectedDevice = autoSelector.getSelectedDevice();
        // A pending device always proceeds straight to connecting; the card is shown first only
        // when that device is not the local one.
        if (pendingDevice != null) {
            if (!DeviceInstance.getLocalDevice().equals(pendingDevice)) {
                showCard();
            }

            connectSelectedDevice();

            return true;
        } else if (currentDevice != null) {
            // With a current device, a state other than PHONE_CONNECTED finishes the card, and
            // PHONE_CONNECTED with no auto-selection shows it; PHONE_CONNECTED with an
            // auto-selected device falls through to the auto-selection below.
            boolean connectionAlive = DeviceStateManagerHolder.getInstance().getState() == DeviceStateManager.ConnectionState.PHONE_CONNECTED;
            if (!connectionAlive) {
                finish();
                return true;
            } else if (autoSelectedDevice == null) {
                Logger.i(this.className, "Showing DeviceSelection card when no autoSelectedDevice and selectedDeviceState is PHONE_CONNECTED");
                showCard();
                return true;
            }
        }
        if (autoSelectedDevice != null) {
            onDeviceSelected(autoSelectedDevice);
            return true;
        }

        // With no devices in the cache, the card is still shown only for the CAST_ICON entry when
        // silent mode is on; any other case plays on the local device.
        if (DeviceCache.getInstance().getSortedDeviceCount() == 0) {
            Logger.v(this.className, "Allowed device count is zero");
            boolean configAllowsAutoPlay = ConfigProxy.getInstance().isSilentMode();
            SessionState sessionState = LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this);
            if (configAllowsAutoPlay && sessionState.getStatus() == EntryPointHandler.Trigger.CAST_ICON) {
                Logger.i(this.className, "Show DeviceSelectionCard OnNoAvailableDevices for CastIcon flow");
                showCard();
            } else {
                onDeviceSelected(DeviceInstance.getLocalDevice());
            }
            return true;
        }

        // Devices are available but nothing is pending, current or auto-selected, so the user
        // chooses from the card.
        Logger.w(this.className, "Showing DeviceSelection card");
        showCard();

        return true;
    }

    @Override
    public boolean onChildFinished(ControllerNode child) {
        if (!super.onChildFinished(child)) return false;

        // this.child is the node that just finished, and the chain runs power-on, then pairing,
        // then app install.
        if (this.child instanceof PowerOnState) {
            // Power-on is done, so the pending device can now be selected and paired.
            connectSelectedDevice();
        } else if (this.child instanceof PairingCardPresenter) {
            startChild(InstallAppState.class);
        } else if (this.child instanceof InstallAppState) {
            ownsCard = false;
            finish();
        }

        return true;
    }

    @Override
    public void clearChildAndFail() {
        DeviceStateManagerHolder.getInstance().disconnectCurrent();

        // With a card on screen the step stays open after the disconnect; without one there is
        // nothing to return to, so it finishes.
        if (fragment == null) {
            finish();
        }
    }

    @Override
    public void onDeviceSelected(DeviceInstance device) {
        // The device is stored as pending before the sign-in check, so the choice survives when
        // handedBackForSignIn returns true and PowerOnState is not started.
        DeviceStateManagerHolder.getInstance().setPendingDevice(device);
        if (StartupScene.handedBackForSignIn(this)) {
            return;
        }
        startChild(PowerOnState.class);
    }

    @Override
    public void failCard() {
        // The running child is stopped and dropped before fail so that it cannot report back to a
        // failed card.
        if (this.child != null) {
            this.child.stop();
            this.child = null;
        }

        fail();
    }

    public final void connectSelectedDevice() {
        DeviceInstance pendingDevice = DeviceStateManagerHolder.getInstance().getPendingDevice();
        if (pendingDevice == null) {
            return;
        }

        DeviceStateManagerHolder.getInstance().selectDevice(pendingDevice);

        // Selecting the local device ends the step with ownsCard cleared; any other device logs
        // the selection metric and moves on to pairing.
        if (pendingDevice.equals(DeviceInstance.getLocalDevice())) {
            ownsCard = false;
            finish();
        } else {
            MetricsReporter.logDeviceSelected();
            startChild(PairingCardPresenter.class);
        }
    }
}
