package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.appcontrol.AppStatusConfig;
import app.device.DeviceType;
import app.discovery2.DeviceCache;
import device2.ServiceType;
import discovery.test.TestDiscovery;

/** J6: Smart Help opens its card over the app's activity, and only one flow runs at a time. */
@RunWith(RobolectricTestRunner.class)
public class SmartHelpJobTest {

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void smartHelpOpensOnceFromAnActivity() throws Exception {
        host = new SdkHost();
        host.sdk.suppressHelpCard();
        host.sdk.excludeDevices("none");
        host.init("belsario-example", new SdkHost.Adapter());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        TestDiscovery.getInstance().addDeviceAndSetMode(DeviceType.TEST_DEVICE, ServiceType.TEST, "Living Room",
                "living_room", "test_ip_living_room", "living_room", new AppStatusConfig.AppStatusConfigBuilder().build(), true);
        SdkHost.waitFor("no screen found", () -> DeviceCache.getInstance().getSortedDeviceCount() == 1);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse("not an activity", host.sdk.smartHelp(RuntimeEnvironment.getApplication()));
        assertTrue(host.sdk.smartHelp(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RemoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse("a flow is busy", host.sdk.smartHelp(app));
    }
}
