/*
 * Tracks one launch-and-connect attempt as a set of flags and passes its outcome to a single
 * listener. launchAndConnect clears the flags and stores the listener; callbacks then set
 * appLaunched and syncHelloReceived and report success, failure or disconnection. Success and
 * failure share the successNotified guard, so whichever comes first wins and later ones are only
 * logged; the two disconnection paths share disconnectNotified. Teardown goes through disconnect2,
 * which stops the base session, leaves the sync channel and unlaunches the app.
 */
package app.launch2;

import java.util.HashMap;

import app.extension.DeviceClientExtension;
import app.sync.base.BaseSyncClient;
import device.DeviceSession;
import device.SyncDeviceController;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppConnectionExtension extends DeviceClientExtension
{
    public final static String TAG = "AppConnectionExtension";

    public boolean reconnection;
    public boolean syncHelloReceived;
    public boolean appLaunched;
    public boolean successNotified;
    public boolean disconnectNotified;
    public boolean vtvMode;
    /**
     * Listener for the current attempt; while it is null every notify method below only logs a
     * duplicate warning.
     */
    public DeviceSession.ConnectionListener2 connectionCallback;

    public void setVtvMode(boolean vtvMode)
    {
        this.vtvMode = vtvMode;
    }

    public AppConnectionExtension(SyncDeviceController deviceController)
    {
        super(deviceController);
    }

    @Override
    public void launchAndConnect(HashMap<String, String> app_params, boolean reconnection, DeviceSession.ConnectionListener2 listener)
    {
        // Resets per-attempt state so a reused instance can report again; vtvMode is not touched,
        // so setVtvMode has to be called before this to affect the attempt. Nothing is launched
        // here; LaunchSyncConnectionExtension starts the launch after calling this.
        this.appLaunched = false;
        this.syncHelloReceived = false;
        this.reconnection = reconnection;

        this.successNotified = false;
        this.disconnectNotified = false;

        this.connectionCallback = listener;
    }

    @Override
    public void disconnect2(boolean disconnect_screen, String info)
    {
        Logger.d(TAG, "Before stop video");
        super.disconnect2(disconnect_screen, info);
        Logger.d(TAG, "After stop video");

        disconnectFromSync();
        unlaunchApp(info);
    }

    public void onAppLaunched()
    {
        appLaunched = true;
    }

    public void onSyncHelloReceived()
    {
        syncHelloReceived = true;
    }

    public void onConnectionSuccess2()
    {
        BaseSyncClient syncChannelClient = getChannel();

        // Stays empty when there is no channel, so the log line still prints.
        String deviceChannelId = "";
        if (syncChannelClient != null) {
            deviceChannelId = syncChannelClient.getChannelId();
        }
        Logger.d(TAG, "*** ON SUCCESS callback " + deviceChannelId);

        if (connectionCallback != null && !successNotified)
        {
            Logger.d(TAG, "*** EXECUTING SUCCESS callback " + deviceChannelId);
            // Set before calling out, so a success raised again from inside the listener is
            // dropped.
            successNotified = true;
            connectionCallback.onConnectionSuccess();
        }
        else
        {
            Logger.w(TAG, "DUPLICATE SUCCESS callback ignored! " + deviceChannelId);
        }
    }

    public void onDisconnection2(BelsarioError error)
    {
        if (connectionCallback != null && !disconnectNotified)
        {
            disconnectNotified = true;
            // Leaves the sync channel before notifying; the screen-side path below unlaunches the
            // app instead.
            disconnectFromSync();
            connectionCallback.onDisconnection(error);
        }
        else
        {
            Logger.w(TAG, "DUPLICATE DISCONNECTION callback ignored!");
        }
    }

    public void onScreenDisconnected(BelsarioError error)
    {
        if (connectionCallback != null && !disconnectNotified)
        {
            disconnectNotified = true;
            unlaunchApp("SCREEN_APP_DISCONNECTED");
            connectionCallback.onDisconnection(error);
        }
        else
        {
            Logger.w(TAG, "DUPLICATE DISCONNECTION callback ignored!");
        }
    }

    public void onConnectionError(BelsarioError error)
    {
        // The passed error is not forwarded; the listener receives the generic error built in
        // notifyFailure.
        notifyFailure();
    }

    public void onConnectionFailure2(BelsarioError error)
    {
        notifyFailure();
    }

    public void notifyFailure()
    {
        // Shares successNotified with the success path: after a success a late failure is ignored,
        // and after a failure a late success is ignored too. The app is unlaunched only after the
        // listener has heard of the failure.
        if (connectionCallback != null && !successNotified)
        {
            successNotified = true;
            connectionCallback.onConnectionFailure(
                    BelsarioError.newError("GENERIC_ERROR", "LaunchAndConnect connection failure!"));
            unlaunchApp("SCREEN_APP_CONNECTION_FAILURE");
        }
        else
        {
            Logger.w(TAG, "DUPLICATE FAILURE callback ignored!");
        }
    }


}
