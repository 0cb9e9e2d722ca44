/*
 * Runs after SearchState.start has sorted the situation into no WiFi, no devices, or WiFi with
 * devices, and picks an outcome for each. Every path sets SdkStateHolder's enabled flag. It is set
 * true only for a deeplink cold start, where the state finishes without selecting anything. In
 * every other case it is set false, and the state then either selects the local phone or finishes.
 */
package app.search;

import cardcontroller.ControllerNode;

import app.device.DeviceInstance;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import app.flow.state.ModeSwitchHandler;
import app.settings.SdkStateHolder;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public class DefaultSearchState extends SearchState
{

    // Time after the WiFi connection within which an empty device cache is treated as a deeplink cold start.
    public static final long COLD_START_WINDOW_MS = 3 * 1000;

    public DefaultSearchState(ControllerNode triggeringScreen)
    {
        super(triggeringScreen);
    }


    @Override
    public void onNoWifi()
    {
        Logger.d(className, "onNoWifi()");

        selectPhone();
    }

    @Override
    public void onNoDevices()
    {
        // If deeplink cold start, display nothing, just finish the controller
        Logger.d(className, "onNoDevices");
        // The device count is checked again here, and -1 means no WiFi connection time was
        // recorded. Example: WiFi connected at 10,000 ms and now is 12,500 ms, so 2,500 < 3,000
        // and the case counts as a cold start. At 13,000 ms the difference is 3,000, which is not
        // below the window, so the phone is selected.
        if (DeviceCache.getInstance().getSortedDeviceCount() == 0 &&
                BelsarioContext.getInstance().mWifiConnectedTimeMs != -1 &&
                System.currentTimeMillis() -  BelsarioContext.getInstance().mWifiConnectedTimeMs < COLD_START_WINDOW_MS)
        {
            Logger.d(className, "Setting Deeplink cold start flag");
            // This is the only place in this class that sets the flag to true.
            SdkStateHolder.getInstance().enabled = true;
            finish();
        }
        else
        {
            selectPhone();
        }
    }

    @Override
    public void onWifiAndDevices2() {
        Logger.d(className, "onWifiAndDevices()");
        SdkStateHolder.getInstance().enabled = false;
        finish();
    }
    /**
     * Behaves like showPhoneScreen in the base class, but clears the cold-start flag before
     * selecting the local device.
     */
    public final void selectPhone()
    {
        Logger.d(className, "Selecting phone");
        SdkStateHolder.getInstance().enabled = false;
        DeviceStateManagerHolder.getInstance().selectDevice(DeviceInstance.getLocalDevice());
        // Selection happens before tryFinish, so the ModeSwitchHandler built on this state sees
        // the phone as the selected device.
        tryFinish(new ModeSwitchHandler(this));
    }

}
