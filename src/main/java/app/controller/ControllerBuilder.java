/*
 * Assembles the controller for a discovered device as a stack of wrappers built partly by
 * reflection. It rejects instances without services, disallowed by config, lacking a screen config
 * or mapping to no usable type. It then instantiates the type's controller class and, when the
 * type names a listener class, attaches a sync client from SyncClientFactory. The listener is
 * wrapped around the controller, with an AppDisconnectionExtension in between when the innermost
 * client is a default or custom-channel one. Receivers with applets get a second AppletChannel
 * layer built the same way, and PlayerExtension wraps the result.
 */
package app.controller;

import java.lang.reflect.Constructor;

import app.channel.AppletChannel;
import app.device.DeviceInstance;
import app.disconnect.AppDisconnectionExtension;
import app.extension.DeviceClientExtension;
import app.launch2.AppConnectionExtension;
import app.player3.PlayerExtension;
import app.sync.SyncClientFactory;
import app.sync.base.BaseSyncClient;

import cast.client.CustomChannelClient;

import device.SyncDeviceController;

import sync.client.DefaultSyncClient;
import sync.ext.SyncClientExtension;

import tv.belsario.config.api.ConfigHelper;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.TargetAppType;
import tv.belsario.utils.Logger;

public class ControllerBuilder {

    public static final String TAG = "c";

    /**
     * Returns null for every rejection and for any exception during construction, so callers must
     * treat null as "no controller" rather than as an error they can inspect.
     */
    public static SyncDeviceController buildController(DeviceInstance inst) {
        Logger.v(TAG,
                String.format("\n\nCreating new Controller for %s",
                        inst.getDeviceType().getDisplayName()));

        if (inst.services == null) {
            Logger.e(TAG, "Services is null!");
            return null;
        }

        if (!inst.isAllowedByConfig2()) {
            Logger.v(TAG, "Device is not allowed: " + inst.friendlyName + ", not creating controller");
            return null;
        }

        ScreenDeviceConfig screenConfig = inst.getDeviceType().getScreenDeviceConfig();
        if (screenConfig == null) {
            Logger.e(TAG, "Device app config is null for allowed device: " + inst.friendlyName);
            return null;
        }

        // Mapping yields UNKNOWN for unmapped types. Both null and UNKNOWN stop here, before the
        // reflective steps read controllerClass.
        device.DeviceType resolvedDeviceType = DeviceTypeMapper.resolveDeviceType(inst, screenConfig);

        if (resolvedDeviceType == null) {
            Logger.wtf();
            return null;
        }

        if (resolvedDeviceType.equals(device.DeviceType.UNKNOWN)) {
            Logger.wtf();
            return null;
        }

        try {
            final Class<? extends SyncDeviceController> syncDeviceControllerClass = resolvedDeviceType.controllerClass;
            // The controller class must declare a constructor taking exactly one DeviceInstance,
            // and setAccessible lets it be non-public. A missing constructor throws
            // NoSuchMethodException, which the catch below turns into null.
            Constructor<? extends SyncDeviceController> deviceControllerConstructor = syncDeviceControllerClass.getDeclaredConstructor(DeviceInstance.class);
            deviceControllerConstructor.setAccessible(true);

            SyncDeviceController deviceController = deviceControllerConstructor.newInstance(inst);
            deviceController.setDeviceType(resolvedDeviceType);

            final Class<?> deviceClientExtensionClass = resolvedDeviceType.listenerClass;

            // With no listener class, the bare controller is returned: no sync client is put on
            // its channel and it is not wrapped in PlayerExtension.
            if (deviceClientExtensionClass == null) {
                return deviceController;
            }

            // The listener class needs a constructor taking a SyncDeviceController. Every later
            // newInstance call on it passes some wrapper, which must therefore be a
            // SyncDeviceController too, or the reflective call throws and the method returns null.
            Constructor<?> deviceClientConstructor =
                    deviceClientExtensionClass.getDeclaredConstructor(SyncDeviceController.class);
            deviceClientConstructor.setAccessible(true);

            Logger.i(TAG, String.format("Creating DeviceController for DeviceInstance with type = %s",
                    inst.getDeviceType().mConfigName));

            Logger.v(TAG, String.format("Using deviceController = %s and appConnectionStrategy = %s",
                    syncDeviceControllerClass.getSimpleName(),
                    deviceClientExtensionClass.getSimpleName()));

            // The factory's client becomes the controller's channel and may itself be a stack of
            // SyncClientExtension layers. innermost() finds the base client beneath them, so the
            // disconnection decision looks at that client and not at the outermost layer.
            BaseSyncClient syncClient = SyncClientFactory.createClient(inst, resolvedDeviceType);
            deviceController.channel = syncClient;

            Logger.d(TAG, "Dumping sync extensions ...");
            if (deviceController.getChannel() instanceof SyncClientExtension) {
                ((SyncClientExtension) deviceController.getChannel()).logChain();
            }

            BaseSyncClient channel = deviceController.getChannel();

            BaseSyncClient innermostExt = (channel instanceof SyncClientExtension)
                    ? ((SyncClientExtension) channel).innermost()
                    : channel;

            // Default and custom channel sync clients get a disconnection extension in between
            DeviceClientExtension deviceExtensionAfterDisconnect;
            // Example: when the innermost client is a DefaultSyncClient, the result so far is
            // Listener(AppDisconnectionExtension(controller)); for any other base client it is
            // Listener(controller).
            if (innermostExt instanceof DefaultSyncClient
                    || innermostExt instanceof CustomChannelClient) {
                Logger.d(TAG, "[Adding APP Extension] DISCONNECTION extension for "
                        + inst.getDeviceType().getDisplayName());

                AppDisconnectionExtension deviceAppExtensionForDisconnect =
                        new AppDisconnectionExtension(deviceController);

                Logger.d(TAG, String.format("[Adding APP Extension] %s extension for %s",
                        deviceClientExtensionClass.getSimpleName(),
                        inst.getDeviceType().getDisplayName()));

                deviceExtensionAfterDisconnect = (DeviceClientExtension) deviceClientConstructor
                        .newInstance(deviceAppExtensionForDisconnect);
            } else {
                Logger.d(TAG, String.format("[Adding APP Extension] %s extension for %s",
                        deviceClientExtensionClass, inst.getDeviceType().getDisplayName()));

                deviceExtensionAfterDisconnect = (DeviceClientExtension) deviceClientConstructor
                        .newInstance(deviceController);
            }

            // Receivers with applets get an additional applet device client wrapping the app extension
            if (ConfigHelper.Companion.isTargetAppReceiverWithApplets(inst.getDeviceType().mConfigName)) {
                Logger.v(TAG, ">>> Target APP ID is " +
                        (screenConfig.mTargetAppType.equals(TargetAppType.RECEIVER_WITH_APPLETS)
                                ? "RECEIVER_WITH_APPLETS" : "VGA!"));
                Logger.v(TAG, "Setting up appletDeviceClient with appConnectionStrategy = "
                        + deviceClientExtensionClass.getSimpleName());

                // The AppletChannel wraps the extension built above and gets its own, separate
                // sync client from the factory. The same innermost check then decides whether a
                // second AppDisconnectionExtension sits between it and a second listener instance.
                AppletChannel appletDeviceClient = new AppletChannel(deviceExtensionAfterDisconnect);
                appletDeviceClient.channel = SyncClientFactory.createClient(inst, resolvedDeviceType);

                channel = appletDeviceClient.getChannel();

                innermostExt = (channel instanceof SyncClientExtension)
                        ? ((SyncClientExtension) channel).innermost()
                        : channel;

                // Default and custom channel sync clients get a disconnection extension in between
                DeviceClientExtension extension;
                if (innermostExt instanceof DefaultSyncClient
                        || innermostExt instanceof CustomChannelClient) {
                    Logger.v(TAG, "[Adding VGA Extension] DISCONNECTION extension for VGA "
                            + inst.getDeviceType().getDisplayName());

                    AppDisconnectionExtension vgaDisconnectExtension =
                            new AppDisconnectionExtension(appletDeviceClient);

                    Logger.v(TAG, String.format(String.format("[Adding VGA Extension] %s extension for VGA %s",
                            deviceClientExtensionClass.getSimpleName(),
                            inst.getDeviceType().getDisplayName())));

                    extension = (DeviceClientExtension) deviceClientConstructor
                            .newInstance(vgaDisconnectExtension);
                } else {
                    Logger.v(TAG, String.format(String.format("[Adding VGA Extension] %s extension for VGA %s",
                            deviceClientExtensionClass.getSimpleName(),
                            inst.getDeviceType().getDisplayName())));

                    extension = (DeviceClientExtension) deviceClientConstructor
                            .newInstance(appletDeviceClient);
                }
                ((AppConnectionExtension) deviceExtensionAfterDisconnect).setVtvMode(true);
                // Before being replaced, the inner extension is cast to AppConnectionExtension and
                // switched with setVtvMode(true); if the listener class is not that type, the cast
                // throws and the build returns null. With both checks true, the final shape is
                // PlayerExtension(Listener(AppDisconnectionExtension(AppletChannel(Listener(AppDisconnectionExtension(controller)))))).
                deviceExtensionAfterDisconnect = extension;
            }

            // Metrics Player Extension
            Logger.v(TAG, "[Adding Device Extension] METRICS extension for " +
                    inst.getDeviceType().getDisplayName());
            // Every path with a listener class ends wrapped in PlayerExtension, so the returned
            // object is the outermost layer, not the controller built by reflection.
            return new PlayerExtension(deviceExtensionAfterDisconnect);

        } catch (Exception e) {
            // Catches every Exception, including bad casts and failing constructors, and all of
            // them yield null.
            Logger.d(TAG, "No deviceController constructor found! "
                    + e.toString() + " cause = " + e.getLocalizedMessage());
            return null;
        }
    }
}
