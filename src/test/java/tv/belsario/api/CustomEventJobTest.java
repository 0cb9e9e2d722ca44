/*
 * Connects to a Roku through the cast flow, then uses the session's event manager in both
 * directions. A named event sent from the phone reaches the TV app with its data. An event the TV
 * app sends under a registered name reaches the phone-side handler.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.api.session.BelsarioEvent;
import tv.belsario.api.session.BelsarioEventManager;
import tv.belsario.homeos.flows.HomeFlowOptions;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.homeos.flows.HomeFlowType;
import tv.belsario.sync.message.SyncMessageEvent;

/** The app's custom event reaches the app on the TV, and the TV's event reaches the app's handler. */
@RunWith(RobolectricTestRunner.class)
public class CustomEventJobTest {

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void eventsTravelBothWays() throws Exception {
        host = SdkHost.activeWithRoku(new SdkHost.Adapter());
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the cast flow at device selection on the first device home discovery lists.
        host.sdk.getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.SELECT_DEVICE,
                new HomeFlowOptions(app, host.sdk.getHomeDiscovery().getDevices().get(0)));
        SdkHost.pickScreen(app);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());
        // The event manager belongs to the connected session, so it can only be taken once the
        // connection is made.
        BelsarioEventManager events = host.sdk.getSessionManager().getCurrentSession().getBelsarioEventManager();
        List<BelsarioEvent> heard = new CopyOnWriteArrayList<>();
        // Registers only for "score"; other names are not collected.
        events.registerForEvent("score", heard::add);

        events.sendEventWithName("like", new JSONObject().put("video", "video-1"));
        // The TV app's received events are checked once any arrive.
        SdkHost.waitFor("the TV got no event", () -> !host.tvApp.getEvents().isEmpty());
        SyncMessageEvent sent = host.tvApp.getEvents().get(0);
        assertEquals("like", sent.getEventName());
        assertEquals("video-1", sent.getEventData().getString("video"));

        // The TV sends "score", the name registered above, with points=3.
        host.tvApp.sendEvent("score", new JSONObject().put("points", 3));
        SdkHost.waitFor("the app heard no event", () -> !heard.isEmpty());
        assertEquals(3, heard.get(0).getData().getInt("points"));
    }
}
