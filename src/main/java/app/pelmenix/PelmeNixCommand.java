/*
 * Holds the config, device and port shared by the PelmeNix commands, checks them, and derives the
 * HTTPS base URL that each subclass extends with its own path.
 */
package app.pelmenix;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import device2.BaseService;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Base for PelmeNix HTTP commands; the base URL is fixed at construction from config, device and
 * port.
 */
public class PelmeNixCommand<T> extends Command<T> {

    public ScreenDeviceConfig deviceConfig;
    public BaseService device;
    public String port;
    /**
     * Set only by buildBaseUrl; reassigning the public config, device or port fields does not
     * update it until buildBaseUrl runs again.
     */
    @VisibleForTesting
    public String baseUrl;

    // ---------------------------------------------------------------------------------------------

    public PelmeNixCommand(ScreenDeviceConfig deviceConfig, BaseService device, String port) {
        super();
        this.deviceConfig = deviceConfig;
        this.device = device;
        this.port = port;
        // Runs last, after the fields it reads are assigned.
        buildBaseUrl();
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public void action(ICommandCallback<T> commandCallback) {
    }

    // ---------------------------------------------------------------------------------------------

    public String getBaseUrl() {
        return baseUrl;
    }

    // ---------------------------------------------------------------------------------------------

    public void buildBaseUrl() {
        if (isConfigInvalid()) {
            // An invalid config gives an empty URL; each subclass checks isConfigInvalid before
            // using it.
            baseUrl = "";
        } else {
            baseUrl = "https://" + device.getBaseIpAddress() + ":" + port;
        }
    }

    /**
     * True when the config is null, its app store id or package name is empty, the device is null
     * or the port is null; an empty port still passes.
     */
    public boolean isConfigInvalid() {
        if (deviceConfig == null
                || TextUtils.isEmpty(deviceConfig.mAppStoreId)
                || TextUtils.isEmpty(deviceConfig.mPackageName)) {
            return true;
        }
        if (this.device == null) {
            return true;
        }
        if (this.port == null) {
            return true;
        }
        return false;
    }
}
