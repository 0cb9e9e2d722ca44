/*
 * Builds the sender for a device: null for a null device, a RokuCommandSender wrapping a plain
 * CommandSender for Roku devices, and otherwise the plain sender itself.
 */
package app.remote;

import app.device.DeviceInstance;

public class CommandSenderFactory {

    public static CommandSender create(DeviceInstance device) {
        if (device == null) {
            return null;
        }

        CommandSender sender = new CommandSender();
        sender.device = device;

        switch (device.getDeviceType()) {
            case ROKU:
                RokuCommandSender rokuCommandSender = new RokuCommandSender();
                // The wrapper's own device field stays unset, so every key it sends goes through
                // this wrapped sender.
                rokuCommandSender.sender = sender;
                return rokuCommandSender;

            default:
                return sender;
        }
    }
}
