package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.homeos.flows.HomeFlowOptions;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.homeos.flows.HomeFlowType;

/** J9: the app follows the session from connecting to connected, and its disconnect ends it. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest {

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theSessionConnectsAndTheAppDisconnectsIt() throws Exception {
        host = SdkHost.activeWithRoku(new SdkHost.Adapter());
        List<Integer> states = new CopyOnWriteArrayList<>();
        host.sdk.getSessionManager().addSessionStateListener(states::add);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        host.sdk.getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.SELECT_DEVICE,
                new HomeFlowOptions(app, host.sdk.getHomeDiscovery().getDevices().get(0)));
        SdkHost.pickScreen(app);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());

        host.sdk.getSessionManager().disconnectSession();
        SdkHost.waitFor("still connected", () -> host.sdk.getSessionManager().getSessionState() == 2);
        assertEquals(List.of(3, 4, 2), states.subList(states.indexOf(3), states.size()));
        assertFalse(host.sdk.getSessionManager().isConnected());
    }
}
