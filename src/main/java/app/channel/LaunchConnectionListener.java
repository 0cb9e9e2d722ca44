/*
 * Sits between the delegate's connection events and the caller's listener during
 * AppletChannel.launchApp. Failure, progress and disconnection are passed straight through with a
 * log line. Success either reaches the caller at once or first triggers launchApplet on the owner,
 * whose outcome LaunchCallback then reports.
 */
package app.channel;

import device.DeviceSession;

import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class LaunchConnectionListener implements DeviceSession.ConnectionListener2 {

    private final AppletChannel owner;
    /**
     * Package-private so LaunchCallback can reach the caller's listener.
     */
    final DeviceSession.ConnectionListener2 listener;
    /**
     * Holds the isDeferredDeeplink value from AppletChannel.launchApp.
     */
    private final boolean directConnect;

    LaunchConnectionListener(AppletChannel owner,
                             DeviceSession.ConnectionListener2 listener,
                             boolean directConnect) {
        this.owner = owner;
        this.listener = listener;
        this.directConnect = directConnect;
    }

    @Override
    public void onConnectionFailure(BelsarioError error) {
        // Failure case for real device
        Logger.w(AppletChannel.TAG, "VGA [A] LaunchAndConnect FAILED for real device!");
        this.listener.onConnectionFailure(error);
    }

    @Override
    public void onProgress(int progressType, String runID, int vgaState) {
        this.listener.onProgress(progressType, runID, vgaState);
    }

    @Override
    public void onConnectionSuccess() {
        Logger.w(AppletChannel.TAG, "VGA [A] LaunchAndConnect SUCCEEDED for real device!");
        // When false, the caller sees onConnectionSuccess only after the applet launch finishes,
        // and a failed applet launch turns into onConnectionFailure instead.
        if (this.directConnect) {
            // report success right away
            this.listener.onConnectionSuccess();
        } else {
            // launch the applet first, then report its result
            this.owner.launchApplet(new LaunchCallback(this));
        }
    }

    @Override
    public void onDisconnection(BelsarioError error) {
        Logger.w(AppletChannel.TAG, "VGA [A] LaunchAndConnect DISCONNECTED for real device!");
        this.listener.onDisconnection(error);
    }
}
