package app.diagnostics;

import app.device.DeviceInstance;
import app.discovery2.DeviceCache;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Logs the state the SDK reached after init: its config mode and the devices found, each with
 * whether the config allows it.
 */
public class SdkInitDiagnosticsCommand extends Command<Boolean> {

    @Override
    public void action(ICommandCallback<Boolean> callback) {
        StringBuilder report = new StringBuilder("SDK diagnostics: config mode = ")
                .append(ConfigManager.getInstance().getConfigMode()).append('\n');
        // Each cached device adds its config status, a space, then formatTable's text; no
        // separator of its own is added between devices.
        for (DeviceInstance device : DeviceCache.getInstance().getDevices()) {
            report.append(device.getConfigStatus()).append(' ').append(device.formatTable());
        }
        Logger.i(LOG_TAG, report.toString());
        // Always reports success, also when no device is cached; the report is only logged.
        callback.onSuccess(true);
    }
}
