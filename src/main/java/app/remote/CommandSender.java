/*
 * Forwards a key press to the device's connection controller. If the device or its connectionInfo
 * is null, the key is dropped and the callback is never called.
 */
package app.remote;

import androidx.annotation.Nullable;

import app.device.DeviceInstance;
import input.KeyCode;

import tv.belsario.utils.ICommandCallback;

public class CommandSender {

    public DeviceInstance device;

    public void sendKey(KeyCode key, @Nullable ICommandCallback<Boolean> callback) {
        if (this.device != null && this.device.connectionInfo != null) {
            this.device.connectionInfo.sendKey(key, callback);
        }
    }
}
