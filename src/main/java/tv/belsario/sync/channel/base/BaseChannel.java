package tv.belsario.sync.channel.base;

import java.util.UUID;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * One end of a channel to the app on the TV. The base class has no transport: it is connected at
 * once and takes every message without sending it anywhere. A transport overrides connect,
 * disconnect and {@link #transmit}, and hands each text it receives to {@link #receive}, which
 * reads it and emits it to the receivers on the UI thread.
 */
public class BaseChannel extends SyncMessageEmitter implements IChannelProvider {
    public static final String TAG = "BaseChannel";

    /** Sending side written into the header of a message sent from here that names none. */
    public static final String SENDER_SIDE = "mobile";

    public final String channelID;
    /** Marks the messages sent from this end, so that their echo on a shared channel is dropped. */
    public final String senderID = UUID.randomUUID().toString();

    public BaseChannel(String channelID) {
        this.channelID = channelID;
    }

    @Override
    public String getChannelID() {
        return channelID;
    }

    @Override
    public void connect(final IChannelStatusCallback callback) {
        // Success is posted rather than called here, so it never runs inside connect and the
        // caller can finish its setup first.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                callback.onConnectionSuccess();
            }
        });
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        // Any sender id already in the header is overwritten; the message itself is changed.
        message.getHeader().senderID = senderID;
        // A sending side the caller has set is kept.
        if (message.getHeader().ss == null) {
            message.getHeader().ss = SENDER_SIDE;
        }
        transmit(message.toJson(), callback);
    }

    /** Sends a message in the wire format; the callback, if any, hears whether it went. */
    public void transmit(String json, ICommandCallback<Boolean> callback) {
        // A null callback is allowed.
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** Takes a message in the wire format from the transport. */
    public void receive(String json) {
        final SyncMessage message = SyncMessage.fromJson(json);
        // fromJson gives null for text it cannot read; such text is logged and dropped.
        if (message == null) {
            Logger.w(TAG, "Dropped what is not a sync message on " + channelID + ": " + json);
            return;
        }
        // A message with no sender id still passes, because equals(null) is false.
        if (senderID.equals(message.getHeader().senderID)) {
            return;
        }
        // Receivers always run on the UI thread, whatever thread the transport receives on.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                emit(message);
            }
        });
    }
}
