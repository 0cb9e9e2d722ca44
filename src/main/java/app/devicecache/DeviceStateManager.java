/*
 * Tracks which device the app is attached to and what connection state it is in, keeping both
 * fields in step on each accepted change. A caller selects a device, then launchAndConnect starts
 * a controller whose callbacks move the state through the in-progress states to SCREEN_CONNECTED,
 * or back to DISCONNECTED. Each accepted change notifies the video session manager and posts a
 * local broadcast on the UI thread. An emptied device cache forces a disconnect. When a screen
 * connection drops, the manager falls back to the local device as PHONE_CONNECTED and runs a
 * post-connect task.
 */
package app.devicecache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.device.DeviceInstance;
import app.discovery2.DeviceCache;
import device.BaseDeviceController;
import device.DeviceSession;
import postconnect.PostConnectTask;
import session.VideoSessionManager;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceStateManager {
    public final String tag = this.getClass().getSimpleName();
    /**
     * The device the state applies to; changeState clears it on every move to DISCONNECTED,
     * whatever device is passed.
     */
    public DeviceInstance currentDevice;
    public ConnectionState state;
    /**
     * Only stored for callers through the pending-device accessors; selectDevice and disconnect
     * clear it, and nothing in this class connects to it.
     */
    public DeviceInstance pendingDevice;
    /**
     * Set from launchAPP when a controller launch starts; disconnectFromScreen clears it, and so
     * do the success, failure and disconnection callbacks, even when they are for a device that is
     * no longer current.
     */
    public boolean connecting;
    /**
     * Set by the progress callback when the app was launched; changeState clears it on any
     * accepted change to a state other than SCREEN_CONNECTED.
     */
    public boolean launched;
    /**
     * Set each time SCREEN_CONNECTED is reached and never cleared in this class, so every later
     * drop from SCREEN_CONNECTED to DISCONNECTED triggers the phone fallback.
     */
    public boolean shouldReconnect;

    public DeviceStateManager() {
        this.connecting = false;
        this.launched = false;
        this.shouldReconnect = false;
        this.pendingDevice = null;
        this.currentDevice = null;
        this.state = ConnectionState.DISCONNECTED;

        // The receiver is registered for the life of the instance and keeps a reference to this
        // manager through DeviceStateManager.this.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DeviceStateManager.this.onDeviceCacheChanged(intent);
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    /**
     * The intent's contents are not read; only an empty sorted device list matters. Trace from
     * SCREEN_CONNECTED: disconnectFromScreen moves to DISCONNECTED and the fallback then moves to
     * PHONE_CONNECTED on the local device. The null-device call below skips changeState's second
     * guard and ends in DISCONNECTED. No second fallback runs, because the old state is
     * PHONE_CONNECTED.
     */
    public void onDeviceCacheChanged(Intent intent) {
        DeviceCache cache = DeviceCache.getInstance();
        if (cache.getSortedDevices().isEmpty()) {
            Logger.d(this.tag, "Got device cache update with 0 devices -- cleaning up");
            if (this.currentDevice != null) {
                this.disconnectFromScreen(false, "WIFI_CHANGED");
            }

            this.changeState(ConnectionState.DISCONNECTED, (DeviceInstance)null);
        }

    }

    /**
     * Applies a transition and its side effects, and returns false only when one of the two guards
     * rejects it. An accepted call returns true even when the state and the device are unchanged,
     * and then does nothing. Reference identity (!=) decides whether anything changed, while the
     * second guard compares with equals.
     */
    public boolean changeState(ConnectionState nextState, DeviceInstance device) {
        ConnectionState old = this.state;

        // Connection-in-progress states are only accepted once a screen has been selected
        if ((nextState.getValue() & ConnectionState.SCREEN_SELECTED_VALUE) != 0 && nextState != ConnectionState.SCREEN_SELECTED && (old == ConnectionState.DISCONNECTED || old == ConnectionState.PHONE_CONNECTED)) {
            Logger.w(this.tag, "Got connecting state when disconnected (IGNORED)");
            return false;
        } else if (device != null && this.currentDevice != null && !device.equals(this.currentDevice) && this.state == ConnectionState.PHONE_CONNECTED && nextState == ConnectionState.DISCONNECTED) {
            Logger.w(this.tag, "Got disconnected from device1 when connected to device2 (IGNORED)");
            return false;
        } else {
            if (this.state != nextState || this.currentDevice != device) {
                Logger.d(this.tag, String.format("Changing state (for device) from %s (%s) => %s (%s)", this.state.name(), this.currentDevice != null ? this.currentDevice.friendlyName : "NULL", nextState.name(), device != null ? device.friendlyName : "NULL"));
                old = this.state;
                if (nextState == ConnectionState.DISCONNECTED) {
                    this.currentDevice = null;
                } else {
                    this.currentDevice = device;
                }

                this.state = nextState;
                if (this.state != ConnectionState.SCREEN_CONNECTED) {
                    this.launched = false;
                }

                VideoSessionManager.getInstance().onConnectedDeviceStateChange();
                Logger.d(this.tag, this.describeState());

                // The intent carries no state, so receivers must read the state and device back
                // from this manager.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).sendBroadcast(new Intent("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
                    }
                });

                if (this.state == ConnectionState.SCREEN_CONNECTED) {
                    this.shouldReconnect = true;
                }

                // This nested call goes from DISCONNECTED to PHONE_CONNECTED and passes both
                // guards. Its own old state is DISCONNECTED, so it cannot recurse again. It sends
                // a second notification and broadcast before the post-connect task starts.
                if (this.state == ConnectionState.DISCONNECTED && old == ConnectionState.SCREEN_CONNECTED && this.shouldReconnect) {
                    this.changeState(ConnectionState.PHONE_CONNECTED, DeviceInstance.getLocalDevice());
                    (new PostConnectTask()).execute();
                }
            }

            return true;
        }
    }

    /**
     * Writes the state directly. It skips the guards, the currentDevice and launched updates, the
     * session manager notification and the broadcast.
     */
    public void setState(ConnectionState newState) {
        Logger.d(this.tag, String.format("Changing state for device (%s) from %s => %s", this.currentDevice != null ? this.currentDevice.friendlyName : "NULL", this.state.name(), newState.name()));
        this.state = newState;
    }

    public ConnectionState getState() {
        return this.state;
    }

    /**
     * True for SCREEN_SELECTED and the five *_STARTED states, which all carry the 524288 bit. For
     * example, SCREEN_CONNECTION_STARTED is 524288 + 8, so the mask is non-zero, while
     * SCREEN_CONNECTED (262144) gives zero.
     */
    public boolean isConnectingState() {
        return (this.state.getValue() & ConnectionState.SCREEN_SELECTED_VALUE) != 0;
    }

    public boolean isActive() {
        return this.isConnectingState() || this.state == ConnectionState.SCREEN_CONNECTED;
    }

    /**
     * Returns null in the selection and in-progress states, even though currentDevice is already
     * set in them.
     */
    public DeviceInstance getActiveDevice() {
        return this.state != ConnectionState.SCREEN_CONNECTED && this.state != ConnectionState.PHONE_CONNECTED ? null : this.currentDevice;
    }

    public DeviceInstance getScreenDevice() {
        return this.state == ConnectionState.SCREEN_CONNECTED ? this.currentDevice : null;
    }

    public boolean isPhoneConnected() {
        return this.state == ConnectionState.PHONE_CONNECTED;
    }

    public void setPendingDevice(DeviceInstance device) {
        this.pendingDevice = device;
    }

    public DeviceInstance getPendingDevice() {
        return this.pendingDevice;
    }

    public void clearPendingDevice() {
        this.pendingDevice = null;
    }

    /**
     * The comparison is by reference, so another instance of the same device still triggers a
     * disconnect. Selecting a screen lands in SCREEN_SELECTED, the only connecting-bit state that
     * changeState accepts from DISCONNECTED or PHONE_CONNECTED. That is what lets a following
     * launchAndConnect move the state on.
     */
    public void selectDevice(DeviceInstance device) {
        this.pendingDevice = null;
        if (this.currentDevice != null && device != this.currentDevice) {
            this.disconnectCurrent();
        }

        if (device == DeviceInstance.getLocalDevice()) {
            this.changeState(ConnectionState.PHONE_CONNECTED, device);
        } else {
            this.changeState(ConnectionState.SCREEN_SELECTED, device);
        }

    }

    public DeviceInstance getCurrentDevice() {
        return this.currentDevice;
    }

    public void disconnectCurrent() {
        this.disconnect(true);
    }

    /**
     * targetDevice is read before disconnectFromScreen can clear currentDevice, so the final call
     * names the device that was current. If a screen drop has already fallen back to the phone,
     * changeState's second guard ignores that call and PHONE_CONNECTED stays.
     */
    public void disconnect(boolean active) {
        this.pendingDevice = null;
        DeviceInstance targetDevice = this.currentDevice;
        if (this.currentDevice != null) {
            this.disconnectFromScreen(active, "USER_INVOKED_DISCONNECT");
        }

        this.changeState(ConnectionState.DISCONNECTED, targetDevice);
    }

    public void launchAndConnect(final DeviceInstance device) {
        this.launchAndConnect(device, false);
    }

    /**
     * With launchAPP true, a different current device is kept. changeState rejects the
     * SCREEN_APP_LAUNCH_STARTED change from DISCONNECTED or PHONE_CONNECTED, so the state moves
     * only if the device was selected first or a connection was already under way. The controller
     * call below does not depend on that result.
     */
    public void launchAndConnect(final DeviceInstance device, final boolean launchAPP) {
        if (!launchAPP && this.currentDevice != null && !device.equals(this.currentDevice)) {
            this.disconnectCurrent();
        }

        if (this.currentDevice != null && device.equals(this.currentDevice) && (this.state == ConnectionState.SCREEN_APP_LAUNCH_STARTED || this.state == ConnectionState.SCREEN_CONNECTION_STARTED)) {
            Logger.w(this.tag, "Duplicate launchAndConnect detected. Ignoring ...");
        } else {
            this.changeState(ConnectionState.SCREEN_APP_LAUNCH_STARTED, device);
            BaseDeviceController deviceSession2 = device != null ? device.connectionInfo : null;
            if (deviceSession2 != null) {
                if (launchAPP) {
                    this.connecting = true;
                } else {
                    this.connecting = false;
                }

                // Each callback first compares the device captured here with currentDevice, so
                // callbacks from an attempt that was replaced or disconnected change no state.
                deviceSession2.launchAndConnect(null, launchAPP, new DeviceSession.ConnectionListener2() {
                    @Override
                    public void onProgress(int progress, String phase, int status) {
                        Logger.d(DeviceStateManager.this.tag, "In connection progressUpdate " + device.friendlyName);
                        if (device.equals(DeviceStateManager.this.currentDevice)) {
                            if (launchAPP) {
                                DeviceStateManager.this.launched = true;
                            }

                            DeviceStateManager.this.changeState(ConnectionState.SCREEN_CONNECTION_STARTED, DeviceStateManager.this.currentDevice);
                        } else {
                            Logger.d(DeviceStateManager.this.tag, "Ignored connection progress update callback");
                        }

                    }

                    @Override
                    public void onConnectionSuccess() {
                        Logger.d(DeviceStateManager.this.tag, "In connectionSuccess " + device.friendlyName);
                        DeviceStateManager.this.connecting = false;
                        if (device.equals(DeviceStateManager.this.currentDevice)) {
                            DeviceStateManager.this.changeState(ConnectionState.SCREEN_CONNECTED, device);
                        } else {
                            Logger.d(DeviceStateManager.this.tag, "Ignored connection success callback");
                        }

                    }

                    @Override
                    public void onConnectionFailure(BelsarioError error) {
                        Logger.d(DeviceStateManager.this.tag, "In connectionFailure " + device.friendlyName);
                        DeviceStateManager.this.connecting = false;
                        // A null device skips changeState's second guard, so a matching failure or
                        // disconnection always ends in DISCONNECTED. A drop from SCREEN_CONNECTED
                        // also triggers the phone fallback.
                        if (device.equals(DeviceStateManager.this.currentDevice)) {
                            DeviceStateManager.this.changeState(ConnectionState.DISCONNECTED, (DeviceInstance)null);
                        } else {
                            Logger.d(DeviceStateManager.this.tag, "Ignored connection failure callback");
                        }

                    }

                    @Override
                    public void onDisconnection(BelsarioError error) {
                        Logger.d(DeviceStateManager.this.tag, "In disconnection " + device.friendlyName);
                        DeviceStateManager.this.connecting = false;
                        if (device.equals(DeviceStateManager.this.currentDevice)) {
                            DeviceStateManager.this.changeState(ConnectionState.DISCONNECTED, (DeviceInstance)null);
                        } else {
                            Logger.d(DeviceStateManager.this.tag, "Ignored disconnection callback");
                        }

                    }
                });
            } else {
                Logger.w(this.tag, "Trying to launch and connect with an invalid device!");
            }
        }
    }

    public boolean isLaunched() {
        return this.launched;
    }

    /**
     * activeDisconnect and reason are passed to the controller unchanged.
     */
    public void disconnectFromScreen(boolean activeDisconnect, String reason) {
        this.connecting = false;
        // A connected screen, or one whose app launch or connection is in flight, gets a
        // controller disconnect; in any other state this just clears the connecting flag.
        if (this.state == ConnectionState.SCREEN_CONNECTED
                || this.state == ConnectionState.SCREEN_APP_LAUNCH_STARTED
                || this.state == ConnectionState.SCREEN_CONNECTION_STARTED) {
            Logger.v(this.tag, String.format("Disconnecting from current device %s", this.currentDevice));
            // Captured first because the changeState call clears currentDevice. The state change,
            // and any phone fallback it triggers, happen before the controller is told to
            // disconnect.
            DeviceInstance disconnectingDevice = this.currentDevice;
            this.changeState(ConnectionState.DISCONNECTED, this.currentDevice);
            BaseDeviceController devCon = disconnectingDevice.connectionInfo;
            if (devCon != null) {
                devCon.disconnect2(activeDisconnect, reason);
            }
        }

    }

    /**
     * Builds a multi-line block for logging, printing NULL when there is no current device.
     */
    public final String describeState() {
        return "\n-------------------------------\nCurrent Device Model\nDevice Instance = " + (this.currentDevice != null ? this.currentDevice.friendlyName : "NULL") + "\nDevice State = " + this.state + "\n-------------------------------\n";
    }

    /**
     * The values are bit flags. 65536, 131072, 262144 and 524288 are single high bits, and each
     * *_STARTED state adds one low bit (1, 2, 4, 8 or 16) to the SCREEN_SELECTED bit, so one mask
     * test finds every connecting state.
     */
    public static enum ConnectionState {
        NONE(0),
        DISCONNECTED(65536),
        PHONE_CONNECTED(131072),
        SCREEN_CONNECTED(262144),
        SCREEN_SELECTED(524288),
        SCREEN_POWER_ON_STARTED(524289),
        SCREEN_PAIRING_STARTED(524290),
        SCREEN_INSTALL_STARTED(524292),
        SCREEN_CONNECTION_STARTED(524296),
        SCREEN_APP_LAUNCH_STARTED(524304);

        public int value;
        public static final int SCREEN_SELECTED_VALUE = 524288;

        private ConnectionState(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static DeviceStateManager.ConnectionState[] all() {
            return new DeviceStateManager.ConnectionState[]{NONE, DISCONNECTED, PHONE_CONNECTED, SCREEN_CONNECTED, SCREEN_SELECTED, SCREEN_POWER_ON_STARTED, SCREEN_PAIRING_STARTED, SCREEN_INSTALL_STARTED, SCREEN_CONNECTION_STARTED, SCREEN_APP_LAUNCH_STARTED};
        }
    }
}
