/*
 * Hosts the device-selection step of smart play. Starting the state turns on discovery scanners,
 * and both finishing and failing call initScanPostConfig before the base handling. While the state
 * runs, three broadcasts are routed. Device-cache and connectivity changes refresh the selection
 * view through the fragment. Selected-device state changes finish the step once a connection
 * attempt is under way. selectDevice screens a picked device: it returns true when the pick should
 * be ignored and false when it should go ahead.
 */
package app.pairing2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.devicepicker.DeviceSelectionContract;
import app.poweron.PowerOnManager;
import activity.LayoutsHolder;
import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;
import app.discovery2.DiscoveryManager2;

public class SmartPlayState extends ChildHostController implements DeviceSelectionContract.DeviceSelectionPresenter {
    public SmartPlayState(ControllerNode node) {
        super(node);
    }

    @Override
    public boolean tryStart(ControllerNode parentNode) {
        // Scanners are added before super.tryStart, so they are turned on even if the base class
        // refuses to start.
        DiscoveryManager2.getInstance().addScanners();
        return super.tryStart(parentNode);
    }

    @Override
    public boolean tryFinish(ControllerNode childNode) {
        // Runs before super.tryFinish and whatever it returns, so the post-config scan setup
        // happens even when the finish is rejected.
        DiscoveryManager2.getInstance().initScanPostConfig();
        return super.tryFinish(childNode);
    }

    @Override
    public boolean fail() {
        // Same scan reset as tryFinish, applied on the failure path.
        DiscoveryManager2.getInstance().initScanPostConfig();
        return super.fail();
    }

    @Override
    public void addListeners() {
        // Keeps the receivers registered by the base class alongside the three added here.
        super.addListeners();

        registerReceiver2( new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(tagForStart(SmartPlayState.this), "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                onDeviceCacheChanged();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        registerReceiver2( new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(tagForSelect(SmartPlayState.this), "SELECTED_DEVICE_STATE_CHANGED_EVENT received");
                onDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        registerReceiver2( new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(tagForNetwork(SmartPlayState.this), "CONNECTIVITY_ACTION received");
                onNetworkChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDeviceSelected(DeviceInstance deviceInstance) {
        // ignored for this implementation
    }

    @Override
    public void onRetryRequested() {
        // ignored for this implementation
    }

    @Override
    public SmartPlayOptions getPlayOptions() {
        // Play options come from the session state that the primary manager tracks for this
        // controller.
        return LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).getPlayOptions();
    }


    public void onDeviceStateChanged() {
        DeviceStateManager.ConnectionState state = DeviceStateManagerHolder.getInstance().getState();
        // Launch-started, connection-started and connected all count as progress, so the step ends
        // as soon as a connection attempt begins, without waiting for SCREEN_CONNECTED. ownsCard
        // is cleared before finish(), as in InstallAppState.onInstallResult.
        if (state == DeviceStateManager.ConnectionState.SCREEN_APP_LAUNCH_STARTED ||
                state == DeviceStateManager.ConnectionState.SCREEN_CONNECTION_STARTED ||
                state == DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {
            Logger.d(className, "onFinish() - Device state changed to: " + state);
            ownsCard = false;
            finish();
        }
    }

    /**
     * Checks run in order: a pick equal to the pending device, then one equal to the current
     * device, then an off device that cannot be powered on. Each of these returns true, and any
     * other pick returns false. For example, an off device whose type display name is X shows
     * "Power on your X to play videos" when a fragment is present.
     */
    public boolean selectDevice(DeviceInstance deviceInstance) {
        // A new PowerOnManager is built on each call, used here only for canPowerOn.
        PowerOnManager powerOnManager = new PowerOnManager(BelsarioContext.getInstance().getContext());

        final DeviceInstance pendingDevice = DeviceStateManagerHolder.getInstance().getPendingDevice();
        DeviceInstance currentDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();

        if (pendingDevice != null && deviceInstance.equals(pendingDevice)) {
            Logger.d(className, "Ignoring newly selected device - already pre-selected");
            return true;
        } else if (currentDevice != null && deviceInstance.equals(currentDevice)) {
            Logger.d(className, "Ignoring newly selected device - already selected");
            return true;
        } else if (deviceInstance.isOff() && !powerOnManager.canPowerOn(deviceInstance)) {
            // Off devices that cannot be powered on are ignored
            Logger.d(className, "Ignoring newly selected device - cannot be powered on");
            if (fragment != null) {
                fragment.showMessage(String.format("Power on your %1$s to play videos", deviceInstance.getDeviceType().getDisplayName()));
            }

            return true;
        }
        return false;
    }

    /**
     * These casts assume fragment also implements DeviceSelectionView.
     */
    public final void onNetworkChanged() {
        if (fragment != null) {
            ((DeviceSelectionContract.DeviceSelectionView)fragment).onWifiStatusChanged();
        }
    }

    public final void onDeviceCacheChanged() {
        if (fragment != null) {
            ((DeviceSelectionContract.DeviceSelectionView)fragment).onScanningChanged();
        }
    }

    /**
     * Like the InstallAppState helpers, these three each return className and only give each
     * receiver its own log tag accessor.
     */
    public static String tagForStart(SmartPlayState state) {
        return state.className;
    }

    public static String tagForSelect(SmartPlayState state) {
        return state.className;
    }

    public static String tagForNetwork(SmartPlayState state) {
        return state.className;
    }
}
