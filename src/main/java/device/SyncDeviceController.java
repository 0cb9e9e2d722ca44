/*
 * Device controller built on a sync channel. It works out which app id to target from per-device
 * config or the global one, picks a channel config from device settings or a default, and enriches
 * that config with device details and the app id. connectFromSync passes a config and a display
 * name from getChannelName to the inherited channel, and disconnectFromSync closes it. Connection
 * checks fail by default, and launchApp only confirms an app that is already connected.
 */
package device;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.ConfigHelper;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

import app.device.DeviceInstance;

/**
 * 基于同步频道的设备控制器
 */
public class SyncDeviceController extends BaseDeviceController {
    public final String logTag = getClass().getSimpleName();

    /**
     * Used by getAppId; the one-argument constructor takes the shared instance, while the other
     * lets a caller supply its own.
     */
    public final ConfigManager configManager;

    public SyncDeviceController(DeviceInstance deviceInfo) {
        super(deviceInfo);
        configManager = ConfigManager.getInstance();
    }

    public SyncDeviceController(DeviceInstance deviceInfo, ConfigManager configManager) {
        super(deviceInfo);
        this.configManager = configManager;
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        // Subclasses that override doCheckConnection change both entry points at once.
        doCheckConnection(callback);
    }

    @Override
    public void doCheckConnection(final ICommandCallback<Boolean> callback) {
        callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED"));
    }

    /**
     * Reports success and returns true only when the app is already connected; otherwise it
     * returns false without calling the listener, so the caller must handle that path.
     */
    public boolean launchApp(HashMap<String, String> params, boolean isAppConnected, DeviceSession.ConnectionListener2 listener) {
        Logger.v(logTag, "launchApp()");

        if (isAppConnected) {
            listener.onConnectionSuccess();
            return true;
        }
        return false;
    }

    public void unlaunchApp(String s) {
        Logger.v(logTag, "unLaunchApp()");
    }

    public void connectFromSync(SyncChannelConfig connData,
                                 boolean isPingOnly,
                                 IChannelProvider.IChannelStatusCallback listener) {

        Logger.v(logTag, "connectFromSync() " + connData);
        // channel must already be set; the channel name is rebuilt from config on every call.
        channel.connect(connData, getChannelName(), isPingOnly, listener);
    }

    public void disconnectFromSync() {
        Logger.v(logTag, "disconnectFromSync()");
        channel.disconnect();
    }

    //region Channel Config

    public SyncChannelConfig getChannelConfig() {
        return getChannelConfigForApp(getAppId());
    }

    public SyncChannelConfig getChannelConfigForApp(String appId) {
        // First verify device data for channel config
        SyncChannelConfig deviceChannelConfig = getDeviceChannelConfig();
        // The device's own config wins only when it is present and valid; otherwise the default is
        // used, and both then go through the same enrichment.
        SyncChannelConfig channelConfig = deviceChannelConfig != null && deviceChannelConfig.isValid() ? deviceChannelConfig : createDefaultChannelConfig();
        return enrichChannelConfig(channelConfig, appId);
    }

    public SyncChannelConfig createDefaultChannelConfig() {
        // The id names the ext_ip and int_ip keys that buildEnrichmentData supplies.
        String channelID = "ext_ip:int_ip";
        return SyncChannelConfigFactory.createPubnubChannelConfig(channelID);
    }

    public final SyncChannelConfig getDeviceChannelConfig() {
        SyncChannelConfig syncChannelConfig = null;

        try {
            // Reads through ConfigManager.getInstance(); a missing screen config or any other
            // exception is logged and leaves the result null.
            syncChannelConfig = ConfigManager.getInstance().getScreenDeviceConfig(deviceInfo.getDeviceType().mConfigName).getSyncChannelConfig();
        } catch (Exception exc) {
            Logger.e(logTag, "Failed to enrich the channel id" + exc.getMessage());
        }

        return syncChannelConfig;
    }

    public HashMap<String, String> buildEnrichmentData(String appId) {
        // Entries are added one by one, so an exception stops the filling and the partial map is
        // returned; for example, if getBaseIpAddress throws, the map comes back empty.
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("int_ip", deviceInfo.getBaseIpAddress());
            map.put("serial_number", deviceInfo.serialNumber);
            map.put("friendly_name", deviceInfo.friendlyName);
            map.put("device_id", deviceInfo.deviceId);
            map.put("app_id", appId);
            map.put("<ws_base_url>", deviceInfo.extraData);
            map.put("device_type", deviceInfo.getDeviceType().toString());
            map.put("ext_ip", ConfigManager.getInstance().getExternalIPV4Address());
        } catch (Exception exc) {
            Logger.e(logTag, "Failed to provide enrichment data, " + exc.getMessage());
        }

        return map;
    }

    public final SyncChannelConfig enrichChannelConfig(SyncChannelConfig channelConfig, final String appId) {
        SyncChannelConfigFactory factory = new SyncChannelConfigFactory();
        // The provider defers building the map until the factory calls getData, and then uses the
        // appId captured here.
        SyncChannelConfig syncChannelConfig = factory.getEnrichedSyncChannelConfig(channelConfig, new SyncChannelConfigFactory.ChannelConfigDataProvider() {
            @Override
            @NonNull
            public HashMap<String, String> getData() {
                return buildEnrichmentData(appId);
            }
        });
        return syncChannelConfig;

    }

    //endregion

    //region Application ID

    public String getAppId() {
        String appId = "";
        try {
            // Get the app id to use from local config
            ScreenDeviceConfig screenDeviceConfig = configManager.getScreenDeviceConfig(deviceInfo.getDeviceType().mConfigName);

            if (screenDeviceConfig != null && screenDeviceConfig.mTargetAppId != null && !screenDeviceConfig.mTargetAppId.isEmpty()) {
                appId = screenDeviceConfig.mTargetAppId;
            } else {
                // Default to global app id, if none supplied in config
                appId = configManager.getAppID();
            }
        } catch (Exception exc) {
            Logger.e(logTag, "Error getting AppId: " + exc.getLocalizedMessage());
        }
        return appId;
    }

    //endregion

    public String getChannelName() {
        String channelName = null;
        // Example: with friendlyName Den and a device not flagged as an applet receiver, the
        // result is APP Channel [Den]. Applet receivers get the RECEIVER_WITH_APPLETS label
        // instead, which is replaced by the VGA label for one specific app id.
        ConfigHelper.Companion configHelper = ConfigHelper.Companion;
        if (configHelper.isTargetAppReceiverWithApplets(deviceInfo.getDeviceType().mConfigName)) {
            channelName = String.format(("RECEIVER_WITH_APPLETS" + " Channel [%s]"), deviceInfo.friendlyName);
            if (getAppId().equals("vzb0000000")) {
                channelName = String.format(("VGA" + " Channel [%s]"), deviceInfo.friendlyName);
            }
        } else {
            channelName = String.format("APP Channel [%s]", deviceInfo.friendlyName);
        }
        return channelName;
    }
}
