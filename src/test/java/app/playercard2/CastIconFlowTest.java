/*
 * Robolectric end-to-end test of the cast-icon entry point. It starts an SdkHost limited to test
 * discovery, adds a test screen that needs pairing, then drives the card flow by hand. After each
 * user step it idles the main looper so posted work runs, and it finds the card now in charge by
 * walking the ControllerNode chain to its last child. stop shuts the host down after the test.
 */
package app.playercard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import activity.LayoutsHolder;
import app.appcontrol.AppStatusConfig;
import app.device.DeviceInstance;
import app.device.DeviceType;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import app.entrypoint.EntryPointHandler;
import app.pairing2.PairingCardPresenter;
import app.pairing2.SmartPlayState;
import cardcontroller.ControllerNode;
import device2.ServiceType;
import discovery.test.TestDiscovery;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.SdkHost;

/** The cast icon opens the picker; a screen picked there asks for its PIN, then gets connected. */
@RunWith(RobolectricTestRunner.class)
public class CastIconFlowTest {

    private SdkHost host;

    /**
     * Linear search of the cache's sorted devices by deviceId; null while the device has not been
     * discovered.
     */
    private static DeviceInstance cached(String id) {
        for (DeviceInstance device : DeviceCache.getInstance().getSortedDevices()) {
            if (id.equals(device.deviceId)) return device;
        }
        return null;
    }

    private static ControllerNode leaf(ControllerNode node) {
        // Follows child links down to the deepest node, which is the card currently driving the
        // flow.
        return node.child == null ? node : leaf(node.child);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void pickerThenPinThenConnected() throws Exception {
        host = new SdkHost();
        // Test devices only, and of the built-in ones only one that needs no PIN.
        host.sdk.suppressHelpCard();
        // Of the built-in test devices, only DEVICE_2_TEST is let through.
        TestDiscovery.getInstance().allowDevices(TestDiscovery.DEVICE_2_TEST);
        host.init("belsario-example", new SdkHost.Adapter());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        TestDiscovery.getInstance().addDeviceAndSetMode(DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL, ServiceType.TEST,
                "Living Room", "living_room", "test_ip_living_room", "living_room",
                new AppStatusConfig.AppStatusConfigBuilder().setAutoRetry(false).setStopDelayMs(100).build(), true);
        // Both the added screen and the built-in test device must be cached before the icon is
        // tapped.
        SdkHost.waitFor("two screens found", () -> cached("living_room") != null && cached("test_device_2") != null);
        DeviceInstance tv = cached("living_room");

        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        EntryPointHandler flow = LayoutsHolder.getPrimaryManager().createEntryPointManager();
        flow.onCastIcon(app);
        // Runs the work onCastIcon posted. Robolectric records started activities without
        // launching them, so the intent is taken from the shadow and RemoteActivity is built by
        // hand.
        shadowOf(Looper.getMainLooper()).idle();
        Intent remote = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), remote.getComponent().getClassName());
        Robolectric.buildActivity(RemoteActivity.class, remote).setup();
        shadowOf(Looper.getMainLooper()).idle();

        SmartPlayState picker = (SmartPlayState) leaf(flow);
        assertNotNull("device picker shown", picker.fragment);
        picker.onDeviceSelected(tv);
        // One second of looper time for the selection to move the flow on to the PIN card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        PairingCardPresenter pairing = (PairingCardPresenter) leaf(flow);
        assertNotNull("PIN card shown", pairing.fragment);
        pairing.submitPin("123");
        // Five seconds of looper time for pairing and connection to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        DeviceStateManager devices = DeviceStateManagerHolder.getInstance();
        assertEquals(DeviceStateManager.ConnectionState.SCREEN_CONNECTED, devices.getState());
        // assertSame: the connected device must be the very cached instance that was picked, not
        // an equal copy.
        assertSame(tv, devices.getCurrentDevice());
    }
}
