/*
 * Carries sync messages over a Cast custom namespace on the API client of the shared
 * GoogleCastFacade. connect registers this object as the callback for that namespace and keeps the
 * client, transmit sends through that client, and disconnect unregisters the callback and drops
 * the client. Sending therefore only works between a successful connect and a disconnect. Text
 * that arrives from the device goes to receive, which parses it and emits it.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A channel over the custom message namespace (the channel id) of the receiver app that the
 * GoogleCastFacade's session runs on the Cast device.
 */
public class GoogleCastChannel extends BaseChannel implements Cast.MessageReceivedCallback {
    public static final String TAG = "GoogleCastChannel";

    /**
     * Set only by a successful connect and cleared by disconnect; transmit treats null as not
     * connected.
     */
    public GoogleApiClient client;

    public GoogleCastChannel(String namespace) {
        super(namespace);
    }

    @Override
    public void connect(final IChannelStatusCallback callback) {
        GoogleCastFacade facade = GoogleCastFacade.getInstance();
        BelsarioError error = null;
        // Needs both a connected client and a session id set through setSessionID; without them,
        // the failure is reported without calling the Cast API.
        if (facade.isConnected() && facade.sessionID != null) {
            try {
                Cast.CastApi.setMessageReceivedCallbacks(facade.getGoogleApiClient(), getChannelID(), this);
                // The client is stored only after the registration succeeds, so an exception
                // leaves it null and transmit keeps failing.
                client = facade.getGoogleApiClient();
            } catch (Exception e) {
                error = BelsarioError.newError("GENERIC_ERROR", "Could not listen on " + getChannelID() + ": " + e.getMessage());
            }
        } else {
            error = BelsarioError.newError("GENERIC_ERROR", "No Google Cast session");
        }
        final BelsarioError failure = error;
        // Both outcomes reach the callback later, on the UI thread, even though they are already
        // known here.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    callback.onConnectionSuccess();
                } else {
                    callback.onConnectionFailure(failure);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        if (client != null) {
            try {
                Cast.CastApi.removeMessageReceivedCallbacks(client, getChannelID());
            } catch (Exception e) {
                Logger.w(TAG, "Could not stop listening on " + getChannelID() + ": " + e.getMessage());
            }
            // Cleared even when unregistering throws, so later transmits fail instead of using a
            // stale client.
            client = null;
        }
    }

    @Override
    public void transmit(String json, final ICommandCallback<Boolean> callback) {
        if (client == null) {
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Google Cast channel is not connected"));
            }
            return;
        }
        // The outcome arrives when Cast reports it; a failed status becomes COMMAND_FAILED
        // carrying Cast's status message.
        Cast.CastApi.sendMessage(client, getChannelID(), json).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (callback == null) {
                    return;
                }
                if (status.isSuccess()) {
                    callback.onSuccess(true);
                } else {
                    callback.onFailure(BelsarioError.newError("COMMAND_FAILED", status.getStatusMessage()));
                }
            }
        });
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // The device and namespace are not checked, since connect registers this object only for
        // its own channel id.
        receive(message);
    }
}
