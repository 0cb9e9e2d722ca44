/*
 * Drives the device-picking step of the play flow as a card state that runs a chain of child
 * states. It starts either by showing the device list or, when a device is already pending, by
 * selecting that device directly; the list is not shown for the local device. Each time a child
 * finishes, tryResume starts the next one. The order is power-on, then SmartPlayInstallAppState,
 * then pre-selection handling, then pairing, install and launch/connect. After launch/connect, the
 * card finishes at once if a video is requested or playing; otherwise it finishes after a
 * two-second UI-thread delay. The shared selectionTimerTask is cancelled on failure, on a new
 * selection and on a disconnect.
 */
package app.selection;

import activity.LayoutsHolder;
import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.devicepicker.DeviceSelectionContract;
import app.metrics.MetricsReporter;
import app.pairing2.InstallAppState;
import app.pairing2.LaunchConnectState;
import app.pairing2.PairingCardPresenter;
import app.pairing2.PowerOnState;
import app.pairing2.SmartPlayState;
import app.smartplay.SmartPlayInstallAppState;
import cardcontroller.ControllerNode;
import session.VideoSessionManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Card responsible for displaying the list of devices to the user and connecting to 
 * a user selected device
 */
public class DeviceSelectionCard extends SmartPlayState {

    /**
     * Holds the pending delayed call to onSelectionTimeout. It is null when no timer is scheduled,
     * so cancelSelectionTimer can be called any number of times.
     */
    public Runnable selectionTimerTask;

    public DeviceSelectionCard(ControllerNode controller) {
        super(controller);
    }
    @Override
    public boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        // Show device selection
        fragment = LayoutsHolder.getSettings().showDeviceSelection(this);

        return true;
    }

    @Override
    public boolean tryStart(ControllerNode controller) {
        if (!super.tryStart(controller)) {
            return false;
        }

        // A pending device means a choice already exists, so it is selected directly instead of
        // waiting for the user.
        DeviceInstance pendingDevice = DeviceStateManagerHolder.getInstance().getPendingDevice();
        if (pendingDevice != null) {
            // The device selection is not shown when the pre-selected device is the local device
            if (!pendingDevice.equals(DeviceInstance.getLocalDevice())) {
                showCard();
            }

            handlePreSelectedDevice();
        } else {
            Logger.d(className, "Showing DeviceSelection card");
            showCard();
        }

        return true;
    }

    @Override
    public boolean tryResume(ControllerNode controller) {
        if (!super.tryResume(controller)) {
            return false;
        }

        // The child that just stopped decides the next step, so this branch order defines the
        // connection sequence; a child type not listed here starts nothing.
        if (child instanceof PowerOnState) {
            // The list is refreshed so it reflects the device state after the power-on step.
            if (fragment != null) {
                ((DeviceSelectionContract.DeviceSelectionView) fragment).onDeviceListChanged();
            }
            startChild(SmartPlayInstallAppState.class);
        } else if (child instanceof SmartPlayInstallAppState) {
            // After the install step, the pending device is handled as pre-selected, which leads
            // either to pairing or to the auto-select check.
            handlePreSelectedDevice ();
        } else if (child instanceof PairingCardPresenter) {
            startChild(InstallAppState.class);
        } else if (child instanceof InstallAppState) {
            startChild(LaunchConnectState.class);
        } else if (child instanceof LaunchConnectState) {
            checkAutoSelect();
        }
        
        return true;
    }

    @Override
    public void clearChildAndFail() {
        DeviceStateManagerHolder.getInstance().disconnectCurrent();
    }

    @Override
    public void failCard() {
        cancelSelectionTimer();
        if (child != null) {
            // A device that is still in the power-on step is marked DISCONNECTED before its child
            // is stopped.
            if (child instanceof PowerOnState)
                DeviceStateManagerHolder.getInstance().changeState(DeviceStateManager.ConnectionState.DISCONNECTED, null);
            child.stop();
            child = null;
        }
        super.failCard();
    }

    /**
     * Connects to the device picked by the user, unless the selection has
     * already been handled by the base card.
     * @param device    DeviceInstance
     */
    @Override
    public void onDeviceSelected(DeviceInstance device) {
        // If the base state's selectDevice returns true, it has dealt with this selection and
        // nothing else happens here.
        if(selectDevice(device)){
            return;
        }
        Logger.d(className, "User selected a device: " + device.friendlyName);
        cancelSelectionTimer();
        // The choice is stored as pending so that handlePreSelectedDevice picks it up once
        // power-on and install have finished.
        DeviceStateManagerHolder.getInstance().setPendingDevice(device);
        startChild(PowerOnState.class);
    }

    @Override
    public void onRetryRequested() {
        finish();
    }

    @Override
    public void onDeviceStateChanged() {
        // Only a disconnect cancels the countdown, but the list is refreshed on every state
        // change.
        if (DeviceStateManagerHolder.getInstance().getState() == DeviceStateManager.ConnectionState.DISCONNECTED) {
            cancelSelectionTimer();
        }
        if (fragment != null) {
            ((DeviceSelectionContract.DeviceSelectionView) fragment).onDeviceListChanged();
        }
    }

    public final void checkAutoSelect() {
        // The countdown starts only when there is neither a requested video nor a current video.
        if (VideoSessionManager.getInstance().getRequestedVideo() == null
                && VideoSessionManager.getInstance().getCurrentVideo() == null) {
            startSelectionTimer();
        } else {
            // A video is requested or playing, finish without owning the card
            ownsCard = false;
            finish();
        }
    }
    
    public final void startSelectionTimer() {
        Logger.d(className, "Starting selection count down timer");
        // Cancelling first keeps at most one timeout scheduled, so a restart gives a full 2000 ms
        // again.
        cancelSelectionTimer();
        selectionTimerTask = new Runnable() {
            @Override
            public void run() {
                onSelectionTimeout();
            }
        };
        AsyncManager.runOnUIDelayed(selectionTimerTask, 2 * 1000);
    }

    /**
     * When pre-Selection is done, handle the device. For e.g move the device list to the top
     * or call auto-select
     */
    public final void handlePreSelectedDevice() {
        DeviceInstance pendingDevice = DeviceStateManagerHolder.getInstance().getPendingDevice();
        Logger.d(className, "handlePreSelectedDevice: " + (pendingDevice != null ? pendingDevice.friendlyName : "NULL"));
        // The pending device becomes the selected one
        DeviceStateManagerHolder.getInstance().selectDevice(pendingDevice);
        MetricsReporter.logDeviceSelected();
        // Scroll the device list to the top
        if (fragment != null)
            ((DeviceSelectionContract.DeviceSelectionView) fragment).scrollToPosition(0);

        // NOTE : if pre-selected device is local device , auto-select it and do not show PairingCardPresenter
        if (pendingDevice.equals(DeviceInstance.getLocalDevice())) {
            checkAutoSelect();
        } else {
            // Remote devices go to pairing next; when pairing completes, tryResume starts
            // InstallAppState.
            startChild(PairingCardPresenter.class);
        }
    }
    public final void cancelSelectionTimer() {
        Logger.d(className, "Aborting selection count down timer");

        if (selectionTimerTask != null) {
            AsyncManager.cancelUIRunnable(selectionTimerTask);
            // Clearing the field records that no timer is pending.
            selectionTimerTask = null;
        }
    }

    public final void onSelectionTimeout() {
        Logger.d(className, "Finished selection count down timer");
        // Reached only through the timer Runnable, so the card finishes unless a selection,
        // failure or disconnect cancelled the timer first.
        finish();
    }
}
