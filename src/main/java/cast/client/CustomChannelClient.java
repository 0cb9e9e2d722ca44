/*
 * Extends the Cast playback client so that sync messages also travel over a separate sync channel
 * built from the channel config. The parent connect calls finishConnect, which here builds the
 * channel once, registers this client as its receiver and connects it. During that,
 * connectionState moves through CONNECTING to CONNECTED or NOT_CONNECTED, and each outcome is
 * passed on to the caller's callback. sendMessage, hello and sendEvent all go out over the channel
 * once it exists. disconnect closes the channel and clears the field, so the next connect creates
 * a new one.
 */
package cast.client;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Client that sends messages to a Google Cast device over a sync channel.
 */
public class CustomChannelClient extends DefaultClient {
    public static final String LOG_TAG2 = "GCCustomChannelClient";
    /**
     * Null until the first finishConnect and again after disconnect; sendMessage skips the channel
     * send while it is null.
     */
    public BaseChannel channel;

    /**
     * This method connects to the sync channel.
     * @param channelConfig Channel config
     * @param appID app id
     */
    @Override
    public void finishConnect(SyncChannelConfig channelConfig, final String appID,
                              final boolean shouldLaunchApp, final IChannelProvider.IChannelStatusCallback callback) {
        // An existing channel is reused across reconnects. Only the first connect after creation
        // or disconnect builds one and records appID as alias, so a later connect with another
        // config or appID keeps the old channel and alias.
        if (channel == null) {
            channel = SyncChannelFactory.create(channelConfig);
            alias = appID;
        }
        // Registers this client for inbound messages on every call, including reconnects that
        // reuse an existing channel.
        channel.addReceiver(this);
        // This override does not call super, so the parent's synthesized hello and status request
        // do not happen here; the state stays CONNECTING until the channel reports back.
        connectionState = ConnectionState.CONNECTING;
        channel.connect(new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                connectionState = ConnectionState.CONNECTED;
                logState();
                if (callback != null) {
                    callback.onConnectionSuccess();
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError belsarioError) {
                // Connection failure and a later disconnection both reset the state to
                // NOT_CONNECTED before the caller's callback runs.
                connectionState = ConnectionState.NOT_CONNECTED;
                logState();
                if (callback != null) {
                    callback.onConnectionFailure(belsarioError);
                }
            }

            @Override
            public void onDisconnection(BelsarioError belsarioError) {
                connectionState = ConnectionState.NOT_CONNECTED;
                logState();
                if (callback != null) {
                    callback.onDisconnection(belsarioError);
                }
            }

        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect() {
        // The parent disconnect unregisters the media player status listener first; nulling the
        // field afterwards makes the next finishConnect build a fresh channel.
        super.disconnect();
        if (channel != null) {
            channel.disconnect();
            channel = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendMessage(final SyncMessage message, final ICommandCallback callback) {
        // The parent sendMessage runs first. The message goes over the channel only when one exists, and
        // otherwise the callback is never invoked from here.
        super.sendMessage(message, callback);
        if (channel != null) {
            channel.send(message, callback);
        }
    }

    @Override
    public void hello(String originDeviceId) {
        final HelloMessage message = new HelloMessage();
        message.setType(originDeviceId);
        // Goes through sendMessage, so the hello travels over the channel only when one exists;
        // the outcome is only logged.
        sendMessage(message, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.d(LOG_TAG2, String.format("[%s] Successfully sent HELLO message %s",
                        this.getClass().getSimpleName(), message));
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG2, String.format("[%s] Failed to send HELLO message %s",
                        this.getClass().getSimpleName(), message));
            }
        });
    }

    @Override
    public void sendEvent(@NonNull String eventName, @NonNull JSONObject eventData) {
        // The parent handling runs first. The same name and data are then wrapped in a
        // SyncMessageEvent and sent with a null callback, so delivery results are not reported to
        // anyone.
        super.sendEvent(eventName, eventData);
        final SyncMessageEvent syncMessage = new SyncMessageEvent();
        syncMessage.setEventName(eventName);
        syncMessage.setEventData(eventData);

        sendMessage(syncMessage, null);
        Logger.d(LOG_TAG2, String.format("[%s] Sent EVENT message %s", this.getClass().getSimpleName(), syncMessage));
    }

    /**
     * Replaces the parent listener, so Cast status updates are not converted into
     * VideoStatusMessages for this client.
     */
    @Override
    public void onStatusUpdated() {
        MediaStatus mediaStatus = GoogleCastFacade.getInstance().getMediaStatus();
        // The video status is not forwarded here; it is only logged for debugging.
        Logger.v(LOG_TAG2, "Got media status = " + mediaStatus);
    }

    @Override
    public BaseChannel getChannel() {
        return channel;
    }


}
