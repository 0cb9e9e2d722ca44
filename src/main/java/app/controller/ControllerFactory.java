/*
 * Picks how a controller is made for a device. When the Belsario context reports help cards
 * suppressed, it returns a simulated controller from SimpleControllerFactory; otherwise it returns
 * the wrapped stack from ControllerBuilder, which may be null.
 */
package app.controller;

import app.device.DeviceInstance;

import device.SyncDeviceController;

import tv.belsario.api.BelsarioContext;

public class ControllerFactory {

    public static SyncDeviceController createController(DeviceInstance inst) {
        boolean isSampleAppExperience = BelsarioContext.getInstance().isHelpCardSuppressed();
        if(isSampleAppExperience) {
            return SimpleControllerFactory.createBasicController(inst);
        }
        return ControllerBuilder.buildController(inst);
    }
}
