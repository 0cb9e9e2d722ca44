/*
 * Turns the result of AppletChannel.launchApplet into the final connection event for the listener
 * held by a LaunchConnectionListener.
 */
package app.channel;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

class LaunchCallback implements ICommandCallback<Boolean> {

    private final LaunchConnectionListener connectionListener;

    LaunchCallback(LaunchConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    @Override
    public void onSuccess(Boolean data) {
        // The Boolean is ignored, so a false result still reports success.
        this.connectionListener.listener.onConnectionSuccess();
    }

    @Override
    public void onFailure(BelsarioError error) {
        this.connectionListener.listener.onConnectionFailure(error);
    }
}
