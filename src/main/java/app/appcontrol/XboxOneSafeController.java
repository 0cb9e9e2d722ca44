/*
 * Variant of XboxOneController whose connection and install checks answer false, instead of
 * calling into DIAL, when no DialApp can be built or was injected.
 */
package app.appcontrol;

import androidx.annotation.VisibleForTesting;

import app.device.DeviceInstance;
import dial.DialApp;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.ICommandCallback;

public class XboxOneSafeController extends XboxOneController {

    public XboxOneSafeController(DeviceInstance deviceInfo) {
        super(deviceInfo);
    }

    @VisibleForTesting
    public XboxOneSafeController(DeviceInstance objInfo, ConfigManager configManager, DialApp dialClient) {
        super(objInfo, configManager, dialClient);
    }

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {
        // getDialClient retries lazy creation first, so null here means the device still has no
        // usable DIAL service.
        if (getDialClient() == null) {
            callback.onSuccess(Boolean.FALSE);
        } else {
            super.doCheckConnection(callback);
        }
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        if (getDialClient() == null) {
            callback.onSuccess(Boolean.FALSE);
        } else {
            super.checkAppInstalled(callback);
        }
    }
}
