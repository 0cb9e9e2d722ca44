package startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.device.DeviceInstance;
import app.entrypoint.EntryPointHandler;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;
import media.VideoItem;
import session.VideoSessionManager;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

/**
 * First scene of the mode switch. A requested video that needs a signed-in user hands back to the
 * app and ends the flow, here and (through handedBackForSignIn) when a device is picked. Otherwise
 * a device picked before the switch (the pending device) is selected and, unless it is the phone,
 * launched and connected; the scene finishes once the connection is settled, so the playback
 * router sees the final state.
 */
public class StartupScene extends DismissableController {

    public StartupScene(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean tryStart(ControllerNode child) {
        // A node that cannot start does nothing further here.
        if (!super.tryStart(child)) {
            return false;
        }

        // Sign-in comes first, so no device is selected or connected for a video the user cannot
        // play yet.
        if (handedBackForSignIn(this)) {
            return true;
        }

        DeviceStateManager deviceStateManager = DeviceStateManagerHolder.getInstance();
        DeviceInstance pendingDevice = deviceStateManager.getPendingDevice();
        // Nothing was picked before the switch, so there is nothing to connect and the scene ends
        // at once.
        if (pendingDevice == null) {
            finish();
            return true;
        }

        // selectDevice sets the state; only SCREEN_SELECTED needs a launch, so the phone or any
        // other outcome finishes here.
        deviceStateManager.selectDevice(pendingDevice);
        if (deviceStateManager.getState() != DeviceStateManager.ConnectionState.SCREEN_SELECTED) {
            finish();
            return true;
        }

        Logger.d(className, "Connecting to " + pendingDevice.friendlyName);
        // Finishing waits for onConnectionChanged; returning true keeps the scene running
        // meanwhile.
        deviceStateManager.launchAndConnect(pendingDevice);
        return true;
    }

    /**
     * When the requested video needs sign-in, hands back to the app and fails the node, which ends
     * its whole flow. The requested video and the pending device stay, for onPostAuth to resume
     * them once the app has signed the user in.
     */
    public static boolean handedBackForSignIn(ControllerNode node) {
        if (!needsSignIn()) {
            return false;
        }
        Logger.d(node.className, "Handing back to the app to sign the user in");
        ((EntryPointHandler) node.getRoot()).returnToApp();
        node.fail();
        return true;
    }

    /**
     * True when authentication is configured, the requested video requires it and the
     * authorization adapter says the user may not play it.
     */
    public static boolean needsSignIn() {
        VideoItem video = VideoSessionManager.getInstance().getRequestedVideo();
        BelsarioContext sdk = BelsarioContext.getInstance();
        // The checks short-circuit, so the authorization adapter is asked only when authentication
        // is required and configured.
        return video != null && video.getMetadata() != null && video.getMetadata().isAuthenticationRequired()
                && sdk.isAuthenticationConfigured() && !sdk.getAuthorizationAdapter().isUserAuthorizedToPlay(video.getAppVideo());
    }

    @Override
    public void addListeners() {
        super.addListeners();
        // Registered so the scene hears how launchAndConnect ends; every broadcast re-reads the
        // current state.
        registerReceiver2(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectionChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    public final void onConnectionChanged() {
        DeviceStateManager.ConnectionState state = DeviceStateManagerHolder.getInstance().getState();
        // Only the two settled states end the scene; any other state keeps it waiting.
        if (state == DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {
            finish();
        } else if (state == DeviceStateManager.ConnectionState.DISCONNECTED) {
            fail();
        }
    }
}
