package tv.belsario.api;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.appcontrol.AppStatusConfig;
import app.device.DeviceType;
import app.discovery2.DeviceCache;
import device2.ServiceType;
import discovery.test.TestDiscovery;
import tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType;

/** J13: the app's analytics listener hears the screen that the cast icon's flow selected. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theSelectedScreenReachesTheAnalyticsListener() throws Exception {
        host = new SdkHost();
        host.sdk.suppressHelpCard();
        host.sdk.excludeDevices("none");
        host.init("belsario-example", new SdkHost.Adapter());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        TestDiscovery.getInstance().addDeviceAndSetMode(DeviceType.TEST_DEVICE, ServiceType.TEST, "Living Room",
                "living_room", "test_ip_living_room", "living_room", new AppStatusConfig.AppStatusConfigBuilder().build(), true);
        SdkHost.waitFor("no screen found", () -> DeviceCache.getInstance().getSortedDeviceCount() == 1);
        List<VZBAnalyticsEventType> heard = new CopyOnWriteArrayList<>();
        host.sdk.getAnalyticsManager().enable();
        host.sdk.getAnalyticsManager().addAnalyticsListener((type, attributes) -> heard.add(type));
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        host.sdk.getSessionManager().onCastIconClicked(app);
        SdkHost.pickScreen(app);
        SdkHost.waitFor("no selection heard", () -> heard.contains(VZBAnalyticsEventType.VZBAnalyticsEventTypeScreenDeviceSelected));
    }
}
