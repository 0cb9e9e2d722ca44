/*
 * Runs one connection test for each of the three device kinds listed by kinds, each with the PIN
 * it needs or null. Each run registers a single TestDiscovery screen of its kind and opens the
 * cast icon's card. When the kind has a PIN, the run submits it on the deepest card controller,
 * reached through leaf. It then waits until DeviceStateManager reports that cached screen
 * connected.
 */
package tv.belsario.api;

import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collection;

import activity.LayoutsHolder;
import app.appcontrol.AppStatusConfig;
import app.device.DeviceType;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import app.pairing2.PairingCardPresenter;
import cardcontroller.ControllerNode;
import device2.ServiceType;
import discovery.test.TestDiscovery;

/** For the test kinds: a TestService screen (SimulatedChannel) picked on the cast icon's card, paired with its PIN where it pairs, and connected. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TestDeviceJobTest {

    /**
     * The name pattern labels each run with its DeviceType; a null PIN marks a kind that connects
     * without pairing.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        return Arrays.asList(new Object[][]{
                {DeviceType.TEST_DEVICE, null},
                {DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL, null},
                {DeviceType.TEST_DEVICE_PAIRING, "12345678"},
        });
    }

    private final DeviceType kind;
    private final String pin;
    private SdkHost host;
    private ActivityController<RemoteActivity> remote;

    public TestDeviceJobTest(DeviceType kind, String pin) {
        this.kind = kind;
        this.pin = pin;
    }

    /**
     * Follows child links from the entry point manager down to the last controller, the card now
     * shown.
     */
    private static ControllerNode leaf() {
        ControllerNode node = LayoutsHolder.getPrimaryManager().getEntryPointManager();
        while (node.child != null) node = node.child;
        return node;
    }

    @After
    public void stop() {
        if (remote != null) remote.pause().stop().destroy();
        host.stop();
    }

    @Test
    public void theCastIconConnectsToTheScreen() throws Exception {
        host = SdkHost.activeForTestScreens(new SdkHost.Adapter());
        // For example, TEST_DEVICE_PAIRING gives the id test_device_pairing and the address
        // test_ip_test_device_pairing.
        String id = kind.name().toLowerCase();
        // Auto retry is on only for kinds without a PIN; the 10 ms delays and timeouts keep each
        // wait short.
        TestDiscovery.getInstance().addDeviceAndSetMode(kind, ServiceType.TEST, "Den", id, "test_ip_" + id, id,
                new AppStatusConfig.AppStatusConfigBuilder().setAutoRetry(pin == null).setPollDelayMs(10).setLaunchTimeoutMs(10)
                        .setSyncIntervalMs(10).setStopDelayMs(10).build(), true);
        SdkHost.waitFor("the screen was not found", () -> DeviceCache.getInstance().getSortedDevices().size() == 1);

        remote = KindHost.castIcon(host, true);
        if (pin != null) {
            // The presenter's fragment must exist before submitPin is called, so the wait checks
            // both conditions.
            SdkHost.waitFor("no PIN card", () -> leaf() instanceof PairingCardPresenter && ((PairingCardPresenter) leaf()).fragment != null);
            ((PairingCardPresenter) leaf()).submitPin(pin);
        }
        DeviceStateManager devices = DeviceStateManagerHolder.getInstance();
        SdkHost.waitFor("not connected", () -> devices.getState() == DeviceStateManager.ConnectionState.SCREEN_CONNECTED);
        // The connected device must be the very object cached at discovery, not merely an equal
        // one.
        assertSame(DeviceCache.getInstance().getSortedDevices().get(0), devices.getCurrentDevice());
    }
}
