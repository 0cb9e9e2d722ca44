/*
 * Starts a cast home flow at the device-selection step with a discovered device already in its
 * options. It then checks that no device picker is left showing and that the session connects.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.homeos.flows.HomeFlowOptions;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.homeos.flows.HomeFlowType;

/** A home flow for a listed device connects to that device without asking the user to pick. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowJobTest {

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void selectingAHomeDeviceConnectsIt() throws Exception {
        host = SdkHost.activeWithRoku(new SdkHost.Adapter());
        SdkHost.waitFor("no home device", () -> !host.sdk.getHomeDiscovery().getDevices().isEmpty());
        // Index 0 exists because the wait above returns only once discovery lists a device.
        HomeDevice tv = host.sdk.getHomeDiscovery().getDevices().get(0);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        host.sdk.getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.SELECT_DEVICE, new HomeFlowOptions(app, tv));
        SdkHost.pickScreen(app);
        // A null picker after the screen step shows the flow used the device given in its options
        // without asking the user.
        assertNull("the user was asked to pick", SdkHost.picker());
        // The connection can come after the flow's cards, so it is polled rather than read once.
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());
        assertEquals(4, host.sdk.getSessionManager().getSessionState());
    }
}
