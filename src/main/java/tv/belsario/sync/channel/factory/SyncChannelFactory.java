/*
 * Builds the channel that a config's type calls for, and passes it the config's channel id, which
 * serves as the Cast namespace or the PubNub channel name.
 */
package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastChannel;
import tv.belsario.sync.channel.implementations.pubnub.PubnubChannel;
import tv.belsario.sync.channel.implementations.sendertest.SenderTestChannel;

/**
 * Makes the channel a config names.
 */
public class SyncChannelFactory {

    public static BaseChannel create(SyncChannelConfig config) {
        switch (config.getType()) {
            case GOOGLE_CAST:
                return new GoogleCastChannel(config.getChannelId());
            case SENDER_TEST:
                return new SenderTestChannel(config.getChannelId());
            default:
                // Any type other than GOOGLE_CAST and SENDER_TEST, including PUBNUB, gets a
                // PubnubChannel.
                return new PubnubChannel(config.getChannelId());
        }
    }
}
