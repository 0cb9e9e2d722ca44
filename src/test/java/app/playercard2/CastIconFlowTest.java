package app.playercard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import java.time.Duration;
import java.util.function.BooleanSupplier;

import activity.LayoutsHolder;
import app.appcontrol.AppStatusConfig;
import app.device.DeviceInstance;
import app.device.DeviceType;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import app.dortevan.DorteVanHandler;
import app.pairing2.PairingCardPresenter;
import app.pairing2.SmartPlayState;
import cardcontroller.ControllerNode;
import device2.ServiceType;
import discovery.test.TestDiscovery;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.environment.Environment;
import tv.belsario.standin.cloud.StandInCloud;
import tv.belsario.utils.ICommandCallback;

/** The cast icon opens the picker; a screen picked there asks for its PIN, then gets connected. */
@RunWith(RobolectricTestRunner.class)
public class CastIconFlowTest {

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

    private static DeviceInstance cached(String id) {
        for (DeviceInstance device : DeviceCache.getInstance().getSortedDevices()) {
            if (id.equals(device.deviceId)) return device;
        }
        return null;
    }

    private static ControllerNode leaf(ControllerNode node) {
        return node.child == null ? node : leaf(node.child);
    }

    @After
    public void stop() {
        BelsarioContext.getInstance().unsuppressHelpCard();
        cloud.stop();
    }

    @Test
    public void pickerThenPinThenConnected() throws Exception {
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
        // Test devices only, and of the built-in ones only one that needs no PIN.
        sdk.suppressHelpCard();
        TestDiscovery.getInstance().allowedDeviceIds.clear();
        TestDiscovery.getInstance().allowDevices(TestDiscovery.DEVICE_2_TEST);
        sdk.init(RuntimeEnvironment.getApplication(), "belsario-example", new Adapter(), new BelsarioOptions.Builder().build());
        waitFor("the SDK did not become active", sdk::isActive);
        DeviceCache.getInstance().clearAll();
        DeviceStateManagerHolder.setInstance(null);
        TestDiscovery.getInstance().start2();

        TestDiscovery.getInstance().addDeviceAndSetMode(DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL, ServiceType.TEST,
                "Living Room", "living_room", "test_ip_living_room", "living_room",
                new AppStatusConfig.AppStatusConfigBuilder().setAutoRetry(false).setStopDelayMs(100).build(), true);
        waitFor("two screens found", () -> cached("living_room") != null && cached("test_device_2") != null);
        DeviceInstance tv = cached("living_room");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DorteVanHandler flow = LayoutsHolder.getPrimaryManager().createEntryPointManager();
        flow.onCastIcon(host);
        shadowOf(Looper.getMainLooper()).idle();
        Intent remote = shadowOf(host).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), remote.getComponent().getClassName());
        Robolectric.buildActivity(RemoteActivity.class, remote).setup();
        shadowOf(Looper.getMainLooper()).idle();

        SmartPlayState picker = (SmartPlayState) leaf(flow);
        assertNotNull("device picker shown", picker.fragment);
        picker.onDeviceSelected(tv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        PairingCardPresenter pairing = (PairingCardPresenter) leaf(flow);
        assertNotNull("PIN card shown", pairing.fragment);
        pairing.submitPin("123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        DeviceStateManager devices = DeviceStateManagerHolder.getInstance();
        assertEquals(DeviceStateManager.ConnectionState.SCREEN_CONNECTED, devices.getState());
        assertSame(tv, devices.getCurrentDevice());
    }
}
