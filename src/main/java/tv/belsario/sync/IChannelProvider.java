package tv.belsario.sync;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * A transport to the app on the TV, named by its channel id.
 */
public interface IChannelProvider {

    /** How the connection of a channel goes. */
    interface IChannelStatusCallback {
        void onConnectionSuccess();

        void onConnectionFailure(BelsarioError error);

        void onDisconnection(BelsarioError error);
    }

    String getChannelID();

    /**
     * BaseChannel calls the connect callback on the UI thread and accepts a null send callback.
     */
    void connect(IChannelStatusCallback callback);

    void disconnect();

    void send(SyncMessage message, ICommandCallback<Boolean> callback);
}
