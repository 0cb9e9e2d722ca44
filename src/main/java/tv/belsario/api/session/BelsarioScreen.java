package tv.belsario.api.session;

import java.util.Locale;

import app.device.DeviceInstance;

import tv.belsario.api.ScreenType;

/**
 * Detailed information about a screen
 */
public class BelsarioScreen {

    /**
     * Always throws; a screen must be built from a device.
     */
    public BelsarioScreen() {
        throw new RuntimeException("Must initialize BelsarioScreen with a DeviceInstance");
    }

    public BelsarioScreen(DeviceInstance device) {
        // The screen type is derived from the device type once, at construction.
        this.screenType = device.getDeviceType().getScreenType();
        this.screenInfo = new ScreenInfo(device);
    }

    /**
     * The type of screen
     */
    public ScreenType screenType;

    /**
     * Information about the screen
     */
    public ScreenInfo screenInfo;

    /**
     * The type of screen
     */
    public ScreenType getScreenType() {
        return screenType;
    }

    /**
     * Information about the screen
     */
    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    @Override
    public String toString() {
        // Calls both getters directly, so a null screen type or info would throw here.
        return String.format(Locale.US,"%s\n%s",
                getScreenInfo().toString(),
                getScreenType().toString());
    }
}
