package tv.belsario.sync.channel.implementations.sendertest;

import tv.belsario.sync.channel.implementations.pubnub.PubnubChannel;

/**
 * The channel of sender test mode: a PubNub channel of its own, apart from those of the apps on
 * the TVs, on which a test sender asks this SDK for video info.
 */
public class SenderTestChannel extends PubnubChannel {
    public static final String PREFIX = "sendertest.";

    public SenderTestChannel(String channelID) {
        super(channelID);
    }

    @Override
    public String getPubnubChannel() {
        // Keeps test traffic off the TV app's channel of the same id, e.g. id abc becomes
        // sendertest.abc.
        return PREFIX + getChannelID();
    }
}
