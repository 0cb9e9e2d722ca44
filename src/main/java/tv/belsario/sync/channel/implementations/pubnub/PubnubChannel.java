/*
 * Runs one PubNub client per connection, subscribed to the channel that getPubnubChannel names and
 * using this end's senderID as its uuid. connect discards any earlier client, builds and
 * subscribes a new one, and keeps the status callback. onStatus turns the client's status events
 * into at most one connection success per connect, then into a disconnection or, before success, a
 * failure, each delivered on the UI thread. Incoming messages go to receive, which drops this
 * end's own echoes. Status and message events from a client that a later connect or disconnect has
 * replaced are ignored.
 */
package tv.belsario.sync.channel.implementations.pubnub;

import com.google.gson.JsonParser;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;

import java.util.Collections;

import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A channel over PubNub: both ends subscribe to the channel named by the channel id and publish
 * their messages to it. The system property {@value #ORIGIN_PROPERTY} (host:port) points the
 * client at another origin over plain HTTP; without it the client uses PubNub's own.
 */
public class PubnubChannel extends BaseChannel {
    public static final String TAG = "PubnubChannel";
    /**
     * Read on every connect, so a change takes effect at the next connection.
     */
    public static final String ORIGIN_PROPERTY = "belsario.pubnubOrigin";
    public static final String PUBLISH_KEY = "pub-c-belsario";
    /**
     * Every client gets these keys, including those of the sender test subclass.
     */
    public static final String SUBSCRIBE_KEY = "sub-c-belsario";

    public PubNub pubnub;
    public IChannelStatusCallback statusCallback;
    /**
     * True between the first connected status and the next disconnect.
     */
    public boolean connected;

    public PubnubChannel(String channelID) {
        super(channelID);
    }

    /** The PubNub channel the messages travel on. */
    public String getPubnubChannel() {
        return getChannelID();
    }

    @Override
    public synchronized void connect(IChannelStatusCallback callback) {
        // Tears down any previous client and clears its callback and connected flag before the new
        // one starts.
        disconnect();
        statusCallback = callback;
        PNConfiguration configuration = new PNConfiguration();
        configuration.setPublishKey(PUBLISH_KEY);
        configuration.setSubscribeKey(SUBSCRIBE_KEY);
        // The same senderID is written into the header of each sent message.
        configuration.setUuid(senderID);
        String origin = System.getProperty(ORIGIN_PROPERTY);
        if (origin != null && !origin.isEmpty()) {
            configuration.setOrigin(origin);
            // A custom origin is reached without TLS.
            configuration.setSecure(false);
        }
        final PubNub client = new PubNub(configuration);
        // Stored before subscribing, so that the identity checks in the listener accept this
        // client's events.
        pubnub = client;
        client.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pn, PNStatus status) {
                onStatus(client, status);
            }

            @Override
            public void message(PubNub pn, PNMessageResult message) {
                // Drops messages from a replaced client; the payload is a JSON element whose
                // toString is the JSON text that receive parses.
                if (pubnub == client) {
                    receive(message.getMessage().toString());
                }
            }

            @Override
            public void presence(PubNub pn, PNPresenceEventResult presence) {
            }

            @Override
            public void signal(PubNub pn, PNSignalResult signal) {
            }

            @Override
            public void user(PubNub pn, PNUserResult user) {
            }

            @Override
            public void space(PubNub pn, PNSpaceResult space) {
            }

            @Override
            public void membership(PubNub pn, PNMembershipResult membership) {
            }

            @Override
            public void messageAction(PubNub pn, PNMessageActionResult messageAction) {
            }
        });
        Logger.d(TAG, "Subscribing to " + getPubnubChannel());
        // Subscribing is asynchronous, and its outcome arrives through status.
        client.subscribe().channels(Collections.singletonList(getPubnubChannel())).execute();
    }

    /** First success connects; later errors are a disconnection, errors before it a failure. */
    public synchronized void onStatus(PubNub client, PNStatus status) {
        // Read under the lock, because disconnect further down clears the field.
        final IChannelStatusCallback callback = statusCallback;
        if (pubnub != client || callback == null) {
            return;
        }
        PNStatusCategory category = status.getCategory();
        Logger.v(TAG, "Status on " + getPubnubChannel() + ": " + category);
        // The connected flag keeps a repeated connected status from firing success a second time.
        if (category == PNStatusCategory.PNConnectedCategory && !connected) {
            connected = true;
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectionSuccess();
                }
            });
        } else if (status.isError() || category == PNStatusCategory.PNUnexpectedDisconnectCategory) {
            // Captured before disconnect resets the flag, to decide between a disconnection and a
            // failure.
            final boolean wasConnected = connected;
            final BelsarioError error = BelsarioError.newError("GENERIC_ERROR",
                    "PubNub channel " + getPubnubChannel() + ": " + category);
            // Destroys the client and clears the callback, so no further events from it reach
            // anyone, and no new connection is attempted.
            disconnect();
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    if (wasConnected) {
                        callback.onDisconnection(error);
                    } else {
                        callback.onConnectionFailure(error);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void disconnect() {
        // The fields are cleared before the client is torn down, so events it sends while
        // unsubscribing fail the identity checks.
        PubNub client = pubnub;
        pubnub = null;
        statusCallback = null;
        connected = false;
        if (client != null) {
            client.unsubscribeAll();
            client.destroy();
        }
    }

    @Override
    public void transmit(String json, final ICommandCallback<Boolean> callback) {
        // A local copy, since transmit is not synchronized and a concurrent disconnect may null
        // the field.
        PubNub client = pubnub;
        if (client == null) {
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "PubNub channel is not connected"));
            }
            return;
        }
        // The text is parsed into a Gson element, so PubNub publishes it as JSON rather than as a
        // quoted string.
        client.publish().channel(getPubnubChannel()).message(JsonParser.parseString(json))
                .async(new PNCallback<PNPublishResult>() {
                    @Override
                    public void onResponse(PNPublishResult result, final PNStatus status) {
                        if (callback == null) {
                            return;
                        }
                        // The publish result is delivered on the UI thread, with an error status
                        // mapped to COMMAND_FAILED.
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (status.isError()) {
                                    callback.onFailure(BelsarioError.newError("COMMAND_FAILED",
                                            "Publish failed: " + status.getCategory()));
                                } else {
                                    callback.onSuccess(true);
                                }
                            }
                        });
                    }
                });
    }
}
