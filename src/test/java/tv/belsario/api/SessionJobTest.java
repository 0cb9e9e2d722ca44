/*
 * Checks how the session manager reports a session to a Roku found over SSDP, whose launched
 * channel joins the local sync relay. The first test starts the cast flow on that Roku, picks it,
 * disconnects and checks the states recorded from connecting on; the second connects through the
 * cast icon and stops the relay, expecting the session to end.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.discovery2.DiscoveryManager2;
import tv.belsario.homeos.flows.HomeFlowOptions;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.homeos.flows.HomeFlowType;

/** The app follows the session from connecting to connected, and its disconnect ends it. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest {

    private SdkHost host;
    private ActivityController<RemoteActivity> remote;

    @After
    public void stop() {
        // remote is set only by the second test, so the first leaves it null.
        if (remote != null) remote.pause().stop().destroy();
        host.stop();
        // The phone leaves the Wi-Fi: discovery ends, to start afresh in the next test of this process.
        DiscoveryManager2.getInstance().onWifiDisconnected();
    }

    @Test
    public void theSessionConnectsAndTheAppDisconnectsIt() throws Exception {
        host = SdkHost.activeWithRoku(new SdkHost.Adapter());
        List<Integer> states = new CopyOnWriteArrayList<>();
        // Registered before the flow starts, so every state change of this session is recorded.
        host.sdk.getSessionManager().addSessionStateListener(states::add);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        host.sdk.getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.SELECT_DEVICE,
                new HomeFlowOptions(app, host.sdk.getHomeDiscovery().getDevices().get(0)));
        SdkHost.pickScreen(app);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());

        host.sdk.getSessionManager().disconnectSession();
        SdkHost.waitFor("still connected", () -> host.sdk.getSessionManager().getSessionState() == 2);
        // Only the states from the first 3 onward are compared; for example a record of 1, 3, 4, 2
        // is cut to 3, 4, 2.
        assertEquals(List.of(3, 4, 2), states.subList(states.indexOf(3), states.size()));
        assertFalse(host.sdk.getSessionManager().isConnected());
    }

    @Test
    public void theSessionEndsWhenTheSyncChannelDrops() throws Exception {
        host = SdkHost.activeWithRoku(new SdkHost.Adapter());
        remote = KindHost.castIcon(host, true);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());

        // Stopping the relay drops the sync channel that both the phone and the TV app use.
        host.relay.stop();
        SdkHost.waitFor("still connected after the channel dropped", () -> !host.sdk.getSessionManager().isConnected());
    }
}
