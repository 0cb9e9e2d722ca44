package app.launch2;

import java.util.HashMap;

import device.DeviceSession.ConnectionListener2;
import device.SyncDeviceController;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
    Connection extension that starts the sync connection and the app launch in parallel
 */
public class SyncLaunchExtension extends MetricsConnectionExtension
{
    public static final String TAG = "SyncLaunchConnectionExtension";

    /**
     * Shares the controller with the metrics base class, which owns the appLaunched and
     * syncHelloReceived flags read by checkConnectionState.
     */
    public SyncLaunchExtension(SyncDeviceController controller)
    {
        super(controller);
    }

    // ----------------------------------------------------------------------
    //
    // Abstract method overrides
    //
    // ----------------------------------------------------------------------

    @Override
    public void launchAndConnect(HashMap<String, String> statusData,
                                 boolean autoPlay,
                                 final ConnectionListener2 listener)
    {
        // The base call runs first so its bookkeeping is in place before either parallel step can
        // report back.
        super.launchAndConnect(statusData, autoPlay, listener);

        final SyncChannelConfig channelConfig = getChannelConfig();

        // STEP - 1
        // Start the sync connection, this succeeds when the hello is received
        {
            Logger.d(TAG, String.format("S&L [1]: STARTING sync connect on channel = %s ...", channelConfig));
            // Step 1 and step 2 are both started without waiting on each other; success needs both
            // callbacks, in either order, to reach checkConnectionState.
            connectFromSync(channelConfig, autoPlay, new IChannelProvider.IChannelStatusCallback() {
                @Override
                public void onConnectionSuccess() {
                    Logger.d(TAG, String.format("S&L [1]: SUCCESS with sync connect on channel = %s", channelConfig));

                    // Update the connection state
                    onSyncHelloReceived();
                }

                @Override
                public void onConnectionFailure(final BelsarioError belsarioError) {
                    Logger.w(TAG, String.format("S&L [1]: FAILED with sync connect on channel = %s", channelConfig));
                    // A sync failure is reported through onConnectionFailure2, while a launch
                    // failure goes through onConnectionError, so the two steps fail by different
                    // paths.
                    onConnectionFailure2(belsarioError);
                }


                @Override
                public void onDisconnection(BelsarioError belsarioError) {
                    Logger.w(TAG, String.format("S&L [1]: DISCONNECTED with sync connect on channel = %s", channelConfig));
                    onScreenDisconnected(belsarioError);
                }

            });
        }

        // STEP - 2
        // Parallely start launching the app
        {
            // Start the connection by launching the app
            Logger.d(TAG, "S&L [2]: STARTING Launch apps ...");

            // If the status data is null, allocate a new hashmap
            if (statusData == null) {
                // Replaces only the local reference, so a null map from the caller is never
                // mutated and a non-null one gets the extra entry below.
                statusData = new HashMap<String, String>();
            }

            // Pass an argument to the app to inform it that it's launched by Belsario
            statusData.put("vzb", "y");
            launchApp(statusData, autoPlay, new ConnectionListener2() {
                @Override
                public void onConnectionSuccess()
                {
                    Logger.d(TAG, "S&L [2]: SUCCESS with launch app " + channelConfig);
                    onAppLaunched();
                }

                @Override
                public void onConnectionFailure(BelsarioError belsarioError)
                {
                    Logger.w(TAG, "S&L [2]: FAILED with launch app " + channelConfig);
                    onConnectionError(belsarioError);
                }


                @Override
                public void onDisconnection(BelsarioError belsarioError)
                {
                    Logger.w(TAG, "S&L [2]: DISCONNECTED with launch app " + channelConfig);
                    onDisconnection2(belsarioError);
                }


                @Override
                public void onProgress(int stepNumber, String statusMessage, int totalSteps)
                {
                }
            });
        }
    }

    @Override
    public void onSyncHelloReceived()
    {
        super.onSyncHelloReceived();
        checkConnectionState();
    }

    @Override
    public void onAppLaunched()
    {
        super.onAppLaunched();
        checkConnectionState();
    }


    /**
     * Runs after each of the two steps completes; the first call reports progress and the second,
     * with both flags true, reports success.
     */
    public final void checkConnectionState()
    {
        // STEP - 3
        // Proceed only if both app is launched and sync hello is received
        if (appLaunched && syncHelloReceived)
        {
            //
            // Update the connection state to account for a successful connection
            //
            Logger.i(TAG, "S&L [3]: CONNECTION-SUCCESS! (" +
                          "both isAppLaunched and isSyncHelloReceived are true");
            onConnectionSuccess2();
        }
        else
        {
            Logger.i(TAG, String.format("S&L [3]: STILL-CONNECTING! ... (isAppLaunched=%s isSyncHelloReceived=%s",
                                        appLaunched, syncHelloReceived));

            // Report progress while still waiting for the other step
            if (connectionCallback != null) {
                // Progress is reported as step 1 of 2, labelled by whichever of the two steps has
                // already finished.
                connectionCallback.onProgress(1, (appLaunched? "launched" : "connected"), 2);
            }
        }
    }

}
