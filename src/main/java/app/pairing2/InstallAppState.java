/*
 * Drives the app-install step of a pairing flow for the currently selected device. On start it
 * asks the device controller whether the app is installed. If it is, the state finishes at once.
 * If not, it shows the install card when the controller supports launch, or otherwise starts a
 * SelectionState child. Install outcomes come back through the AppInstallContract.View2 callbacks,
 * and a selected-device broadcast fails the step if the device drops to DISCONNECTED. Every error
 * path ends in fail(); onInstallError and failCard disconnect the current device first.
 */
package app.pairing2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.install2.AppInstallContract;
import app.entrypoint.EntryPointHandler;
import activity.LayoutsHolder;
import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;
import device.BaseDeviceController;
import session.state.SessionState;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import ui.cards.CardType;

public class InstallAppState extends ChildHostController implements AppInstallContract.View2 {

    public InstallAppState(ControllerNode node) {
        super(node);
    }

    @Override
    public boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        // Runs only once super.showCard() has accepted. The card gets this state as its View2
        // listener, so install outcomes come back to onInstallResult and onInstallError.
        fragment = LayoutsHolder.getSettings().showAppInstall(this);
        return true;
    }

    @Override
    public void addListeners() {
        // The broadcast fires on any change of the selected device's state, so
        // onDeviceDisconnected checks for DISCONNECTED before failing.
        registerReceiver2( new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceDisconnected();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    public boolean tryStart(ControllerNode parentNode) {
        if (!super.tryStart(parentNode)) {
            return false;
        }

        // The check targets the device selected at start time; later selection changes reach this
        // state only through the broadcast and onInstallResult's device comparison.
        DeviceInstance selectedDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        checkInstalled(selectedDevice);
        return true;
    }

    /**
     * The callback either finishes, when the app is present, or calls launchInstallCard; a failed
     * check ends in fail().
     */
    public final void checkInstalled(final DeviceInstance device) {
        Logger.d(className, "STEP 1: GetAppStatus device=" + device);

        // Both a null device and a device with no connection info take the fail() branch below.
        BaseDeviceController selectedDeviceInfo = device != null ? device.connectionInfo : null;
        if (selectedDeviceInfo != null) {
            selectedDeviceInfo.checkAppInstalled(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean resultObj) {
                    boolean installed = resultObj;
                    if (installed) {
                        // App is already installed
                        Logger.d(tagForInstalled(InstallAppState.this), "App is already installed");
                        finish();
                    } else {
                        // App is not installed, proceed with install
                        Logger.d(tagForCallback(InstallAppState.this), "App is not installed, proceeding with install");
                        launchInstallCard(device);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(tagForFailure(InstallAppState.this), "App Install check failed: " + error.getMessage());
                    fail();
                }
            });
        } else {
            fail();
        }
    }

    public final void launchInstallCard(DeviceInstance device) {
        Logger.d(className, "Launching app install card " + device);
        BaseDeviceController deviceController = device.connectionInfo;
        if (deviceController != null) {
            // Devices that support launch get the install card directly. Others are routed to a
            // SelectionState child, whose card shows manual install.
            if (deviceController.isLaunchSupported()) {
                showCard();
            } else {
                startChild(SelectionState.class);
            }
        } else {
            fail();
        }
    }

    @Override
    public void onInstallResult(boolean success, DeviceInstance device) {
        Logger.d(className, String.format("App install completed on %s, success = %s", device.friendlyName, success));
        if (success) {
            // A success for a device that is no longer selected is dropped without finishing or
            // failing, so the step keeps waiting for a result about the current device.
            if (!device.equals(DeviceStateManagerHolder.getInstance().getCurrentDevice())) {
                // Callback belongs to a device that is no longer selected
                Logger.d(className, "Ignoring callback from outdated selection " + device);
                return;
            }

            ownsCard = false;
            finish();
        } else {
            fail();
        }
    }

    @Override
    public void onInstallError(String reason) {
        Logger.d(className, "App install failed with error: " + reason);
        // Like failCard, this drops the current connection before failing the step.
        DeviceStateManagerHolder.getInstance().disconnectCurrent();
        fail();
    }

    @Override
    public int getCurrentStep() {
        // Returns 1 when the workflow was triggered by SMART_HELP, or when its session has a
        // listener for the smart-install, cast-introduction or pairing card, and 0 otherwise. For
        // example, a SMART_HELP session gives 1 whatever its listeners.
        SessionState sessionState = LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this);
        if (sessionState.getStatus() == EntryPointHandler.Trigger.SMART_HELP) {
            return 1;
        }
        else if (sessionState.hasListener(CardType.SMART_INSTALL) ||
                sessionState.hasListener(CardType.CAST_INTRODUCTION) ||
                sessionState.hasListener(CardType.PAIRING)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void failCard() {
        Logger.d(className, "App install card was dismissed");
        DeviceStateManagerHolder.getInstance().disconnectCurrent();
        fail();
    }

    public final void onDeviceDisconnected() {
        if (DeviceStateManagerHolder.getInstance().getState().equals(DeviceStateManager.ConnectionState.DISCONNECTED)) {
            // Fail if the device was disconnected unexpectedly
            fail();
        }
    }

    /**
     * These three helpers each return className; they give each log call in the callback its own
     * tag accessor.
     */
    public static String tagForInstalled(InstallAppState state) {
        return state.className;
    }

    public static String tagForCallback(InstallAppState state) {
        return state.className;
    }

    public static String tagForFailure(InstallAppState state) {
        return state.className;
    }
}
