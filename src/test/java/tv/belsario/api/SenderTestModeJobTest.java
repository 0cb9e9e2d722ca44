/*
 * Starts the phone side with a local sync relay and the sender-test appId, then joins the phone's
 * sender test channel as a test sender and checks its replies to a video info request and to a
 * hello. The ask helper sends a request, resends it each second while the main looper runs, and
 * scans the messages the sender's receiver collects for the first reply of the wanted class. The
 * relay must be running and its origin set before init, and the receiver must be added before the
 * sender connects.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import app.device.DeviceInstance;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.standin.SyncRelay;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.channel.implementations.pubnub.PubnubChannel;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.SyncMessage;

/** An app whose config turns test mode on answers a test sender's video info requests and hellos on the sender test channel. */
@RunWith(RobolectricTestRunner.class)
public class SenderTestModeJobTest {

    private SdkHost host;
    private BaseChannel sender;
    /**
     * A concurrent list, so messages added by the channel's receiver do not disturb the stream
     * scans in ask.
     */
    private final List<SyncMessage> received = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        // The sender goes first, while the relay it talks through is still up; host.stop then
        // stops that relay.
        if (sender != null) sender.disconnect();
        host.stop();
    }

    /** Sends the request once a second until a reply of its kind comes back. */
    private <T extends SyncMessage> T ask(SyncMessage request, Class<T> kind, Predicate<T> reply) throws InterruptedException {
        // A one-element array lets the lambda update the last send time; starting at 0 makes the
        // first check send at once, since now minus 0 is over 1000.
        long[] sentAt = {0};
        SdkHost.waitFor("no reply to " + request, () -> {
            if (System.currentTimeMillis() - sentAt[0] > 1000) {
                sentAt[0] = System.currentTimeMillis();
                sender.send(request, null);
            }
            // The predicate keeps only the wanted reply, so a message of the same class with type
            // req is not taken for it.
            return received.stream().anyMatch(m -> kind.isInstance(m) && reply.test(kind.cast(m)));
        });
        // The same filter picks the reply that ended the wait; get cannot fail because the list
        // only grows after the condition held.
        return received.stream().filter(m -> kind.isInstance(m) && reply.test(kind.cast(m))).map(kind::cast).findFirst().get();
    }

    @Test
    public void answersVideoInfoAndHello() throws Exception {
        host = new SdkHost();
        // Only the relay is started, not an SSDP responder, since this test needs no TV.
        host.relay = new SyncRelay(0);
        System.setProperty(PubnubChannel.ORIGIN_PROPERTY, host.relay.getOrigin());
        host.init("belsario-sendertest", new SmartPlayJobTest.Catalogue());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);

        // The test sender joins the phone's test channel, named by its addresses ("ext_ip:int_ip").
        sender = SyncChannelFactory.create(SyncChannelConfigFactory.createSenderTestChannelConfig(
                ConfigManager.getInstance().getExternalIPV4Address() + ":" + DeviceInstance.getLocalDevice().getBaseIpAddress()));
        // Added before connect, so no reply that arrives early is missed.
        sender.addReceiver(received::add);
        sender.connect(null);

        SenderTestGetVideoInfoMessage request = new SenderTestGetVideoInfoMessage();
        request.setType("req");
        // The param is the GUID that the reply must echo back.
        request.setParam("video-7");
        SenderTestGetVideoInfoMessage info = ask(request, SenderTestGetVideoInfoMessage.class, m -> "rsp".equals(m.getType()));
        assertEquals("video-7", info.getGUID());
        assertEquals("Example video video-7", info.getTitle());
        assertEquals("http://127.0.0.1/videos/video-7.m3u8", info.getVideoURL());

        HelloMessage hello = new HelloMessage();
        hello.setType("req");
        ask(hello, HelloMessage.class, m -> "rsp".equals(m.getType()));
    }
}
