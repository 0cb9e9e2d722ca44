/*
 * Connects to a sender test channel instead of launching an app. launchAndConnect goes straight to
 * connectFromSync with the controller's channel config and passes each channel status event on to
 * the caller's listener. The channel is a VideoInfoSyncClient, the default channel config is a
 * sender test config, and the app id is read from ConfigManager. The second constructor takes
 * NetworkUtils and ConfigManager from the caller and passes null as the device.
 */
package app.appcontrol;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import app.device.DeviceInstance;
import app.sync2.VideoInfoSyncClient;
import device.DeviceSession;
import device.SyncDeviceController;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.NetworkUtils;
import tv.belsario.utils.BelsarioError;

public class SenderTestClient extends SyncDeviceController {
    public static final String TAG = "SenderTestClient";

    public NetworkUtils networkUtils;
    public final ConfigManager configManager2;

    /**
     * This constructor uses the local device and the shared ConfigManager instance; networkUtils
     * stays null on this path.
     */
    public SenderTestClient() {
        super(DeviceInstance.getLocalDevice());

        channel = new VideoInfoSyncClient();
        this.configManager2 = ConfigManager.getInstance();
    }

    @VisibleForTesting
    public SenderTestClient(@NonNull NetworkUtils mockedNetworkUtils,
                            @NonNull ConfigManager mockedConfigManager) {
        // No device instance is given here, so this object depends only on the injected
        // collaborators.
        super(null);
        channel = new VideoInfoSyncClient();
        this.networkUtils = mockedNetworkUtils;
        this.configManager2 = mockedConfigManager;
    }

    @Override
    public void launchAndConnect(HashMap<String, String> params, boolean failIfNotRunning, final DeviceSession.ConnectionListener2 listener) {
        // failIfNotRunning goes to connectFromSync unchanged and params is not used. When listener
        // is null, all three events are ignored.
        connectFromSync(getChannelConfig(), failIfNotRunning, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                if (listener != null) {
                    listener.onConnectionSuccess();
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                if (listener != null) {
                    listener.onConnectionFailure(error);
                }
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                if (listener != null) {
                    listener.onDisconnection(error);
                }
            }
        });
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        return SyncChannelConfigFactory.createSenderTestChannelConfig("ext_ip:int_ip");
    }

    @Override
    public String toString() {
        return TAG;
    }

    @Override
    public String getChannelName() {
        return "SenderTestModeChannel";
    }

    @Override
    public String getAppId() {
        // The app id comes from the injected or shared ConfigManager, not from the device.
        return this.configManager2.getAppID();
    }
}
