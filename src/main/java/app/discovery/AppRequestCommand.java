/*
 * Wraps appId and the caller's callback in a LaunchAppStoreCommand and enqueues it on the given
 * queue; action itself reports nothing, so any result reaches the caller only through that
 * callback.
 */
package app.discovery;

import message.LaunchAppStoreCommand;
import app.websocket.WsCommandQueue;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class AppRequestCommand extends Command {

    public WsCommandQueue connector;
    public String appId;

    public AppRequestCommand(WsCommandQueue connector, String appId) {
        this.connector = connector;
        this.appId = appId;
    }

    @Override
    public void action(ICommandCallback callback) {
        LaunchAppStoreCommand foregroundAppCommand = new LaunchAppStoreCommand(appId, callback);

        connector.enqueue(foregroundAppCommand);
    }
}
