/*
 * Runs the launch-and-connect step. On start it asks the device state manager to launch the app on
 * the current device and connect, then waits for selected-device broadcasts to decide the outcome.
 * SCREEN_CONNECTED finishes the step, DISCONNECTED fails it, and any other state is ignored, so
 * the step keeps waiting.
 */
package app.pairing2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;
import tv.belsario.utils.Logger;

public class LaunchConnectState extends DismissableController {

    public LaunchConnectState(ControllerNode node) {
        super(node);
    }

    @Override
    public boolean tryStart(ControllerNode parentNode) {
        if (!super.tryStart(parentNode)) {
            return false;
        }

        // call launch and connect on selected device
        Logger.d(className, "Calling Launch and connect");
        DeviceInstance selectedDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        // Only the request is issued here. tryStart returns true before any outcome is known; the
        // result arrives later through onConnectionChanged.
        DeviceStateManagerHolder.getInstance().launchAndConnect(selectedDevice);
        return true;
    }

    @Override
    public void addListeners() {
        registerReceiver2( new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectionChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    public final void onConnectionChanged() {

        DeviceStateManager deviceManager = DeviceStateManagerHolder.getInstance();
        if (deviceManager.getState() == DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {
            Logger.d(className, "App launch success");
            finish();
        } else if (deviceManager.getState() == DeviceStateManager.ConnectionState.DISCONNECTED) {
            Logger.d(className, "App connection failed or disconnected");
            fail();
        }
    }

}
