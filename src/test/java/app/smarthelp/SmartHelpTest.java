/*
 * Checks when the smart help flow registers a listener for the cast introduction card. One SDK
 * host is started against test discovery that allows no devices. `introShown` then runs a new
 * entry point flow with a chosen subflow mask on a real activity and reads the session state once
 * the main looper has drained. The test checks this three times: with no screen, with a screen but
 * without the introduction bit, and with a screen and both bits.
 */
package app.smarthelp;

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

import activity.LayoutsHolder;
import app.appcontrol.AppStatusConfig;
import app.device.DeviceType;
import app.discovery2.DeviceCache;
import app.entrypoint.EntryPointHandler;
import device2.ServiceType;
import discovery.test.TestDiscovery;
import tv.belsario.api.SdkHost;
import tv.belsario.api.SmartHelpOptions;
import ui.cards.CardType;

/** Smart Help shows the cast introduction only with its subflow enabled and a screen to show. */
@RunWith(RobolectricTestRunner.class)
public class SmartHelpTest {

    private SdkHost host;

    /**
     * Builds a new `EntryPointHandler` from the primary manager on each call. Idling the main
     * looper runs the work the flow posted there before `hasListener` is asked.
     */
    private static boolean introShown(Activity app, int subflows) {
        SmartHelpOptions options = new SmartHelpOptions();
        options.enabledSubflows = subflows;
        EntryPointHandler flow = LayoutsHolder.getPrimaryManager().createEntryPointManager();
        flow.onSmartHelp(options, app);
        shadowOf(Looper.getMainLooper()).idle();
        return flow.getSessionState().hasListener(CardType.CAST_INTRODUCTION);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void introductionNeedsItsSubflowAndAScreen() throws Exception {
        host = new SdkHost();
        // Test devices only, none of them built in.
        host.sdk.suppressHelpCard();
        TestDiscovery.getInstance().allowDevices("none");
        host.init("belsario-example", new SdkHost.Adapter());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        // Both subflow bits are OR'd together. The middle check passes only the smart install bit,
        // so the introduction bit is the only difference between it and the last check.
        int all = SmartHelpOptions.SUBFLOW_CAST_INTRODUCTION | SmartHelpOptions.SUBFLOW_SMART_INSTALL;
        assertFalse("no screen to introduce", introShown(app, all));

        TestDiscovery.getInstance().addDeviceAndSetMode(DeviceType.TEST_DEVICE, ServiceType.TEST, "Living Room",
                "living_room", "test_ip_living_room", "living_room", new AppStatusConfig.AppStatusConfigBuilder().build(), true);
        // Waits until the cache holds exactly one sorted device, so the two checks below run with
        // one screen present.
        SdkHost.waitFor("a screen found", () -> DeviceCache.getInstance().getSortedDeviceCount() == 1);
        assertFalse("introduction not enabled", introShown(app, SmartHelpOptions.SUBFLOW_SMART_INSTALL));
        assertTrue(introShown(app, all));
    }
}
