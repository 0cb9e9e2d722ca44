/*
 * Drives a two-step launch: it first launches the app on the device and, only once that succeeds,
 * connects the sync channel, declaring the connection complete when both steps have reported. Each
 * step's outcome is routed back into the inherited handlers, so metrics and the once-only
 * notification come from the parent classes. Launch failures go to onConnectionError and sync
 * failures to onConnectionFailure2; a launch-side drop goes to onDisconnection2 and a sync-side
 * drop to onScreenDisconnected.
 */
package app.launch2;

import java.util.HashMap;

import device.DeviceSession;
import device.SyncDeviceController;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchSyncConnectionExtension extends MetricsConnectionExtension
{
    public final static String TAG = "LaunchSyncConnectionExtension";
    /**
     * Copy of the reconnect argument, used when the sync connection starts later in onAppLaunched.
     */
    public boolean reconnect;

    public LaunchSyncConnectionExtension(SyncDeviceController deviceController)
    {
        super(deviceController);
    }

    @Override
    public void launchAndConnect(HashMap<String, String> app_params, boolean reconnect, DeviceSession.ConnectionListener2 listener)
    {
        // Called first so the flags are cleared and the listener stored before any launch callback
        // can arrive.
        super.launchAndConnect(app_params, reconnect, listener);
        this.reconnect = reconnect;

        Logger.d(TAG, "L&S [1]: STARTING launch app");

        // Add vzb=y to the launch parameters
        if (app_params == null){
            // A non-null map is changed in place, so the caller's own map keeps the added entry.
            app_params = new HashMap<String, String>();
        }
        app_params.put("vzb", "y");

        launchApp(app_params, reconnect, new DeviceSession.ConnectionListener2()
        {
            @Override
            public void onProgress(int stage, String desc, int minStage)
            {
            }
            @Override
            public void onConnectionSuccess()
            {
                Logger.d(TAG, "L&S [1]: SUCCESS with launch app!");
                LaunchSyncConnectionExtension.this.onAppLaunched();
            }
            @Override
            public void onConnectionFailure(BelsarioError belsarioError)
            {
                Logger.w(TAG, "L&S [1]: FAILED with launch app!");
                LaunchSyncConnectionExtension.this.onConnectionError(belsarioError);
            }
            @Override
            public void onDisconnection(BelsarioError belsarioError)
            {
                Logger.w(TAG, "L&S [1]: DISCONNECTION with launch app!");
                LaunchSyncConnectionExtension.this.onDisconnection2(belsarioError);
            }
        });
    }

    @Override
    public void onSyncHelloReceived()
    {
        super.onSyncHelloReceived();
        // Runs after the parents have set the flag, so the check already sees this step as done.
        checkConnectionComplete();
    }

    @Override
    public void onAppLaunched()
    {
        super.onAppLaunched();

        final SyncChannelConfig channelConfig = getChannelConfig();

        if (connectionCallback != null) {
            connectionCallback.onProgress(1, "launched", 2);
        }

        Logger.d(TAG, String.format("L&S [2]: STARTING sync connect on channel=%s ...", channelConfig));
        // The sync step starts only after launch success, so a sync hello normally finds
        // appLaunched already true.
        connectFromSync(channelConfig, reconnect, new IChannelProvider.IChannelStatusCallback()
        {
            @Override
            public void onConnectionSuccess()
            {
                Logger.d(TAG, String.format("L&S [2]: SUCCESS with sync connect on channel=%s!", channelConfig));
                LaunchSyncConnectionExtension.this.onSyncHelloReceived();
            }
            @Override
            public void onConnectionFailure(BelsarioError belsarioError)
            {
                Logger.w(TAG, String.format("L&S [2]: FAILED with sync connect on channel=%s", channelConfig));
                LaunchSyncConnectionExtension.this.onConnectionFailure2(belsarioError);
            }
            @Override
            public void onDisconnection(BelsarioError belsarioError)
            {
                Logger.e(TAG, String.format("L&S [2]: DISCONNECTED from sync on channel=%s", channelConfig));
                LaunchSyncConnectionExtension.this.onScreenDisconnected(belsarioError);
            }
        });
    }

    public final void checkConnectionComplete()
    {
        // Both flags are required; onConnectionSuccess2 also drops repeats through
        // successNotified, so calling this a second time does not notify twice.
        if (this.appLaunched && this.syncHelloReceived)
        {
            Logger.i(TAG, "L&S [3]: CONNECTION-SUCCESS! (both isAppLaunched and isSyncHelloReceived are true");
            LaunchSyncConnectionExtension.this.onConnectionSuccess2();
        }
        else
        {
            Logger.i(TAG, String.format("L&S [3]: STILL-CONNECTING! ... (isAppLaunched=%s isSyncHelloReceived=%s", this.appLaunched, this.syncHelloReceived));
        }
    }
}
