package app.smarthelp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import activity.LayoutsHolder;
import app.appcontrol.AppStatusConfig;
import app.device.DeviceType;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import app.dortevan.DorteVanHandler;
import device2.ServiceType;
import discovery.test.TestDiscovery;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.environment.Environment;
import tv.belsario.standin.cloud.StandInCloud;
import tv.belsario.utils.ICommandCallback;
import ui.cards.CardType;

/** Smart Help shows the cast introduction only with its subflow enabled and a screen to show. */
@RunWith(RobolectricTestRunner.class)
public class SmartHelpTest {

    private static class Adapter implements ISmartPlayAdapter {
        @Override public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {}
        @Override public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {}
        @Override public void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {}
        @Override public void playOnLocalDevice(Context context, Object video, long startPosition, boolean success) {}
    }

    private StandInCloud cloud;

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail(what);
            Thread.sleep(20);
        }
    }

    private static boolean introShown(Activity app, int subflows) {
        SmartHelpOptions options = new SmartHelpOptions();
        options.enabledSubflows = subflows;
        DorteVanHandler flow = LayoutsHolder.getPrimaryManager().createEntryPointManager();
        flow.onSmartHelp(options, app);
        shadowOf(Looper.getMainLooper()).idle();
        return flow.getSessionState().hasListener(CardType.CAST_INTRODUCTION);
    }

    @After
    public void stop() {
        BelsarioContext.getInstance().unsuppressHelpCard();
        cloud.stop();
    }

    @Test
    public void introductionNeedsItsSubflowAndAScreen() throws Exception {
        cloud = new StandInCloud(Paths.get(StandInCloud.DATA_FILE), 0);
        cloud.pointSdkHere();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // A network watcher left by an earlier test belongs to another application.
        Environment.networkManager = null;
        BelsarioContext.mInstance = null;
        BelsarioContext sdk = BelsarioContext.getInstance();
        // Test devices only, none of them built in.
        sdk.suppressHelpCard();
        TestDiscovery.getInstance().allowedDeviceIds.clear();
        TestDiscovery.getInstance().allowDevices("none");
        sdk.init(RuntimeEnvironment.getApplication(), "belsario-example", new Adapter(), new BelsarioOptions.Builder().build());
        waitFor("the SDK did not become active", sdk::isActive);
        DeviceCache.getInstance().clearAll();
        DeviceStateManagerHolder.setInstance(null);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        int all = SmartHelpOptions.SUBFLOW_CAST_INTRODUCTION | SmartHelpOptions.SUBFLOW_SMART_INSTALL;
        assertFalse("no screen to introduce", introShown(app, all));

        TestDiscovery.getInstance().addDeviceAndSetMode(DeviceType.TEST_DEVICE, ServiceType.TEST, "Living Room",
                "living_room", "test_ip_living_room", "living_room", new AppStatusConfig.AppStatusConfigBuilder().build(), true);
        waitFor("a screen found", () -> DeviceCache.getInstance().getSortedDeviceCount() == 1);
        assertFalse("introduction not enabled", introShown(app, SmartHelpOptions.SUBFLOW_SMART_INSTALL));
        assertTrue(introShown(app, all));
    }
}
