/*
 * Runs a phone-side channel and a TV app against a local relay and checks the request and response
 * exchange between them. Setup starts the relay and publishes its origin through a system
 * property. It then connects a TV channel and a phone channel built from one config and waits for
 * both connection callbacks. The test sends hello, start, pause and exit from the phone and takes
 * the TV's replies one at a time, asserting each reply's class and fields. Teardown disconnects
 * both sides before stopping the relay and clearing the property.
 */
package tv.belsario.sync.channel.implementations.pubnub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.standin.SyncRelay;
import tv.belsario.standin.TvApp;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.message.ExitMessage;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.BelsarioError;

@RunWith(RobolectricTestRunner.class)
public class PubnubChannelTest {
    private SyncRelay relay;
    private TvApp tv;
    private BaseChannel phone;
    /**
     * Copy-on-write lists let channel callbacks add entries while the polling test thread reads
     * and removes them, without extra locking.
     */
    private final List<SyncMessage> received = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * One callback object serves both sides, so the events list holds the TV's and the phone's
     * connection results in arrival order.
     */
    private final IChannelProvider.IChannelStatusCallback status = new IChannelProvider.IChannelStatusCallback() {
        @Override
        public void onConnectionSuccess() {
            events.add("connected");
        }

        @Override
        public void onConnectionFailure(BelsarioError error) {
            events.add("failed " + error);
        }

        @Override
        public void onDisconnection(BelsarioError error) {
            events.add("disconnected " + error);
        }
    };

    @Before
    public void startRelayAndTv() throws Exception {
        // Port 0 lets the relay take a free port. Its origin is read back and set as the system
        // property before either channel is created.
        relay = new SyncRelay(0);
        System.setProperty(PubnubChannel.ORIGIN_PROPERTY, relay.getOrigin());
        SyncChannelConfig config = SyncChannelConfigFactory.createPubnubChannelConfig("203.0.113.7:192.168.1.20");
        tv = new TvApp(SyncChannelFactory.create(config));
        tv.start(status);
        phone = SyncChannelFactory.create(config);
        phone.addReceiver(received::add);
        phone.connect(status);
        // Two events are expected, one connection result per side. A failure would appear as a
        // "failed" entry in the assertion below.
        waitFor(() -> events.size() == 2);
        assertEquals("[connected, connected]", events.toString());
    }

    @After
    public void stop() {
        phone.disconnect();
        tv.stop();
        relay.stop();
        System.clearProperty(PubnubChannel.ORIGIN_PROPERTY);
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round so callbacks
     * posted to it can run. The assertion fails the test once the deadline passes.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Removes the oldest received message and fails unless its class is exactly the given kind, so
     * a subclass does not match. Replies must therefore arrive in the order the test takes them.
     */
    private <T extends SyncMessage> T next(Class<T> kind) throws InterruptedException {
        waitFor(() -> !received.isEmpty());
        SyncMessage message = received.remove(0);
        assertEquals(kind, message.getClass());
        return kind.cast(message);
    }

    @Test
    public void theTvAppAnswersThroughTheRelay() throws Exception {
        HelloMessage hello = new HelloMessage();
        hello.setType("req");
        phone.send(hello, null);
        HelloMessage answer = next(HelloMessage.class);
        assertEquals("rsp", answer.getType());
        assertEquals("tv", answer.getSenderType());
        // The hello answer carries the TV channel's own sender id.
        assertEquals(tv.channel.senderID, answer.getSenderID());

        // The start position of 5000 ms must come back as a PLAYING status at or past that
        // position. The send callback must report true exactly once.
        StartMessage start = new StartMessage(5000);
        start.setGUID("guid-1");
        start.setTitle("Title");
        final List<Boolean> sent = new CopyOnWriteArrayList<>();
        phone.send(start, new tv.belsario.utils.ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                sent.add(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                sent.add(false);
            }
        });
        VideoStatusMessage playing = next(VideoStatusMessage.class);
        assertEquals("PLAYING", playing.getVideoStatus());
        assertEquals("guid-1", playing.getGUID());
        assertTrue(playing.getVideoPosition() >= 5000);
        assertEquals("[true]", sent.toString());

        phone.send(new PauseMessage(), null);
        assertEquals("PAUSED_BY_USER", next(VideoStatusMessage.class).getVideoStatus());

        phone.send(new ExitMessage(), null);
        // Exit is answered with an Olleh message, after which nothing else may be queued.
        next(OllehMessage.class);
        // The phone's own messages are not handed back to it.
        assertTrue(received.isEmpty());
    }
}
