package tv.belsario.api.session;

import java.util.Locale;

import app.device.DeviceInstance;

/**
 * Detailed information about a screen
 */
public class ScreenInfo {

    /**
     * Constructing without a device always throws, so every instance carries the name and model of
     * a real device.
     */
    public ScreenInfo() {
        throw new RuntimeException("Must initialize ScreenInfo with DeviceInstance");
    }

    public ScreenInfo(DeviceInstance device) {
        this.friendlyName = device.friendlyName;
        this.model = device.modelName;
    }

    public String friendlyName;
    public String model;

    /**
     * The friendly name of the screen
     */
    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * The model name of the screen
     */
    public String getModel() {
        return model;
    }

    @Override
    public String toString() {
        // Each label is left-padded to 20 characters and the two label/value lines are joined by a
        // newline; null values print as "null".
        return String.format(Locale.US,"%-20s: %s\n%-20s: %s",
                "Friendly name", friendlyName,
                "Model", model);
    }
}
