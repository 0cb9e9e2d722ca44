package app.search;

import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;

import app.device.DeviceInstance;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import app.flow.state.ModeSwitchHandler;
import activity.LayoutsHolder;

import tv.belsario.environment.Environment;

/**
 * Controller that checks, in order, for WiFi, an active connection and discovered devices, then
 * dispatches to a hook that subclasses override.
 */
public class SearchState extends DismissableController
{

    public SearchState(ControllerNode triggeringScreen)
    {
        super(triggeringScreen);
    }

    @Override
    public boolean start()
    {

        // Stops here if the base controller refused to start.
        if (!super.start())
        {
            return false;
        }

        // If there's no WiFi connection, we should select phone as the active device
        if (!Environment.isConnectedToLocalNetwork())
        {
            onNoWifi();
            return true;
        }

        // If already connected to a device, don't do search again, just close
        if (DeviceStateManagerHolder.getInstance().isActive())
        {
            finish();
            return true;
        }

        // If no devices, select phone
        if (DeviceCache.getInstance().getSortedDeviceCount() == 0)
        {
            onNoDevices();
            return true;
        }
        else
        {
            // If there's a device that's detected, close the dialog
            onWifiAndDevices2();
            return true;
        }
    }

    public void onNoDevices()
    {
        showPhoneScreen();
    }

    public void onNoWifi()
    {
        showPhoneScreen();
    }

    public void onWifiAndDevices2()
    {
        finish();
    }

    /**
     * Makes the local device active, then finishes through a mode switch.
     */
    public final void showPhoneScreen()
    {
        DeviceStateManagerHolder.getInstance().selectDevice(DeviceInstance.getLocalDevice());
        tryFinish(new ModeSwitchHandler(this));
    }

}
