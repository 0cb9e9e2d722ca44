/*
 * Builds a SimulatedChannel as the controller for a device, with no extension wrapping. It is
 * tagged with the config-aware resolved type when a screen config exists and the plain table type
 * otherwise. Unlike ControllerBuilder, a missing config does not reject the device.
 */
package app.controller;

import tv.belsario.config.api.ScreenDeviceConfig;

import app.appcontrol.SimulatedChannel;
import app.device.DeviceInstance;

import device.SyncDeviceController;

public class SimpleControllerFactory {

    public static SyncDeviceController createBasicController(DeviceInstance inst) {
        SimulatedChannel channel = new SimulatedChannel(inst);
        ScreenDeviceConfig appConfig = inst.getDeviceType().getScreenDeviceConfig();
        device.DeviceType resolvedType = appConfig != null ?
                DeviceTypeMapper.resolveDeviceType(inst, appConfig)
                : DeviceTypeMapper.lookupDeviceType(inst);
        channel.setDeviceType(resolvedType);

        return channel;
    }
}
