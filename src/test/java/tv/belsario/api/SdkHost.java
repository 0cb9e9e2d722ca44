package tv.belsario.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import activity.LayoutsHolder;
import app.appcontrol.AppStatusConfig;
import app.device.DeviceType;
import app.devicecache.DeviceStateManagerHolder;
import app.pairing2.SmartPlayState;
import app.player.card.PlayerCardFragment;
import cardcontroller.ControllerNode;
import app.discovery2.DeviceCache;
import device2.ServiceType;
import discovery.test.TestDiscovery;
import tv.belsario.api.session.VideoClient;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.example.Example;
import tv.belsario.standin.SyncRelay;
import tv.belsario.standin.TvApp;
import tv.belsario.standin.cloud.StandInCloud;
import tv.belsario.standin.tv.Roku;
import tv.belsario.standin.tv.SsdpResponder;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.channel.implementations.pubnub.PubnubChannel;
import tv.belsario.utils.ICommandCallback;

/** A host app's start for tests: the stand-in cloud, discovery kept on 127.0.0.1, Wi-Fi up, then init. */
public class SdkHost {

    /** An adapter that knows no videos; tests override what they use. */
    public static class Adapter implements ISmartPlayAdapter {
        @Override public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {}
        @Override public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {}
        @Override public void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {}
        @Override public void playOnLocalDevice(Context context, Object video, long startPosition, boolean success) {}
    }

    public final StandInCloud cloud;
    public final BelsarioContext sdk;
    public SyncRelay relay;
    public SsdpResponder ssdp;
    public Roku roku;
    /** The example's channel on the Roku once launched: the TV side of the sync channel. */
    public volatile TvApp tvApp;

    /** The phone's active network: a connected Wi-Fi, or none. */
    static void setWifi(boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        // With null, ConnectivityManager reports no active network at all, not a Wi-Fi that is
        // down.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Starts the cloud and a fresh SDK, not yet initialised (tests may set it up first). */
    public SdkHost() throws Exception {
        cloud = new StandInCloud(Paths.get(StandInCloud.DATA_FILE), 0);
        cloud.pointSdkHere();
        // System properties last for the whole JVM, so every later test in this process also keeps
        // discovery on 127.0.0.1.
        System.setProperty("belsario.ssdpAddress", "127.0.0.1");
        System.setProperty("belsario.msfAddress", "127.0.0.1");
        System.setProperty("belsario.mdnsAddress", "127.0.0.1");
        setWifi(true);
        // A network watcher left by an earlier test belongs to another application.
        tv.belsario.environment.Environment.networkManager = null;
        // Dropping the singleton makes getInstance build a new SDK, instead of one that an earlier
        // test already initialised.
        BelsarioContext.mInstance = null;
        sdk = BelsarioContext.getInstance();
    }

    /** Starts the cloud and inits the SDK with the example's appId, waiting until it is active. */
    public static SdkHost active(ISmartPlayAdapter adapter) throws Exception {
        SdkHost host = new SdkHost();
        host.init("belsario-example", adapter);
        waitFor("the SDK did not become active", host.sdk::isActive);
        return host;
    }

    /** As active(adapter), with the help card suppressed and no kind filtered out, for TestDiscovery's screens. */
    public static SdkHost activeForTestScreens(ISmartPlayAdapter adapter) throws Exception {
        SdkHost host = new SdkHost();
        // Both settings are made before init, on the SDK that is not yet initialised.
        host.sdk.suppressHelpCard();
        host.sdk.excludeDevices("none");
        host.init("belsario-example", adapter);
        waitFor("the SDK did not become active", host.sdk::isActive);
        return host;
    }

    /** TestDiscovery finds the test screen "Living Room", and the SDK lists it. */
    public static void addLivingRoom() throws InterruptedException {
        discoverLivingRoom();
        // The count must be exactly 1, so this fails if a screen from an earlier step is still
        // cached.
        waitFor("no screen found", () -> DeviceCache.getInstance().getSortedDeviceCount() == 1);
    }

    /** TestDiscovery finds the test screen "Living Room". */
    public static void discoverLivingRoom() {
        TestDiscovery.getInstance().addDeviceAndSetMode(DeviceType.TEST_DEVICE, ServiceType.TEST, "Living Room",
                "living_room", "test_ip_living_room", "living_room", new AppStatusConfig.AppStatusConfigBuilder().build(), true);
    }

    /** As active(adapter), with a Roku found by SSDP whose channel, once launched, joins the sync relay. */
    public static SdkHost activeWithRoku(ISmartPlayAdapter adapter) throws Exception {
        SdkHost host = new SdkHost();
        // host.ssdp must exist before the Roku announces to it below.
        host.startRelayAndSsdp();
        host.roku = new Roku("Living Room Roku", 0);
        host.roku.dial.app("BelsarioExample", "12345", true);
        host.roku.announceTo(host.ssdp);
        // The handler is set before init, so the first launch the SDK sends already starts the TV
        // app.
        host.roku.dial.onLaunch = (app, params) -> {
            try {
                // The channel id is worked out at launch, after init, and not when the handler is
                // set. A checked exception is wrapped because the handler cannot throw it.
                startTvApp(host, ipChannel());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        host.init("belsario-example", adapter);
        waitFor("the SDK did not become active", host.sdk::isActive);
        waitFor("the Roku was not found", () -> !DeviceCache.getInstance().getSortedDevices().isEmpty());
        return host;
    }

    /** Starts the sync relay and the SSDP responder on 127.0.0.1 and points the SDK at them. */
    public void startRelayAndSsdp() throws Exception {
        relay = new SyncRelay(0);
        // The origin is set before any PubnubChannel is created, so both phone and TV reach the
        // relay.
        System.setProperty(PubnubChannel.ORIGIN_PROPERTY, relay.getOrigin());
        ssdp = new SsdpResponder(0);
        ssdp.pointSdkHere();
    }

    /** The TV starts the SDK's app, which joins the sync channel of this id. */
    public static void startTvApp(SdkHost host, String channelId) {
        host.tvApp = new TvApp(SyncChannelFactory.create(SyncChannelConfigFactory.createPubnubChannelConfig(channelId)));
        host.tvApp.start(null);
    }

    /** The channel id "ext_ip:int_ip" of a TV on 127.0.0.1. */
    public static String ipChannel() throws Exception {
        return ConfigManager.getInstance().getExternalIPV4Address() + ":127.0.0.1";
    }

    /** The user taps the first screen, if still asked, on the picker that the app's flow opened in RemoteActivity. */
    public static RemoteActivity pickScreen(Activity app) throws InterruptedException {
        return pickScreenIn(app).get();
    }

    /** As pickScreen, returning RemoteActivity's controller, with which a test closes the cards when done. */
    public static ActivityController<RemoteActivity> pickScreenIn(Activity app) throws InterruptedException {
        // Peeking leaves the intent queued, so the next line can still take it.
        waitFor("no card shown", () -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<RemoteActivity> remote = Robolectric.buildActivity(RemoteActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Idling lets RemoteActivity add its cards before the picker check.
        shadowOf(Looper.getMainLooper()).idle();
        // With a TV already connected no picker is shown, and nothing is clicked.
        if (picker() != null) Example.devices(remote.get().getSupportFragmentManager().getFragments()).performItemClick(null, 0, 0);
        return remote;
    }

    /** Waits until the only card in RemoteActivity is the player card of the video with that title, and returns it. */
    public static PlayerCardFragment playerCard(RemoteActivity remote, String title) throws InterruptedException {
        waitFor("no player card of " + title, () -> {
            java.util.List<Fragment> cards = remote.getSupportFragmentManager().getFragments();
            return cards.size() == 1 && cards.get(0) instanceof PlayerCardFragment
                    && ((PlayerCardFragment) cards.get(0)).footer.titleView.getText().toString().equals(title);
        });
        // The wait above proved that index 0 holds the one PlayerCardFragment.
        return (PlayerCardFragment) remote.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Gives the phone a consumer IR service, as on a phone with an IR blaster (emitter true) or one
     * whose service finds no emitter; each transmission is added to the list returned, as the
     * carrier frequency followed by the pattern. Call before init.
     */
    public static java.util.List<int[]> irBlaster(boolean emitter) {
        // transmit may run off the test thread, so the list copes with a read during a write.
        java.util.List<int[]> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.robolectric.shadows.ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, android.hardware.IConsumerIrService.class,
                new android.hardware.IConsumerIrService.Default() {
                    @Override public boolean hasIrEmitter() { return emitter; }
                    @Override public void transmit(String packageName, int carrierFrequency, int[] pattern) {
                        // For example, carrier 38000 and pattern {9000, 4500} are stored as
                        // {38000, 9000, 4500}.
                        int[] signal = new int[pattern.length + 1];
                        signal[0] = carrierFrequency;
                        System.arraycopy(pattern, 0, signal, 1, pattern.length);
                        sent.add(signal);
                    }
                });
        return sent;
    }

    /** The device picker of the running flow, null when none is shown. */
    public static SmartPlayState picker() {
        ControllerNode node = LayoutsHolder.getPrimaryManager().getEntryPointManager();
        while (node != null && !(node instanceof SmartPlayState)) node = node.child;
        return (SmartPlayState) node;
    }

    /** Waits for the session's video client and follows its status as an app's player view does. */
    public VideoClient watchVideo() throws InterruptedException {
        waitFor("no video session", () -> sdk.getSessionManager().getCurrentSession() != null
                && sdk.getSessionManager().getCurrentSession().getVideoClient() != null);
        VideoClient video = sdk.getSessionManager().getCurrentSession().getVideoClient();
        video.addVideoStatusListener(status -> { });
        return video;
    }

    /** Waits until the TV reports the video in the given state. */
    public static void waitForState(VideoClient video, String guid, int state) throws InterruptedException {
        // guid must not be null. The reported guid may be null before the TV sends its first
        // status.
        waitFor("the TV did not report " + guid + " in state " + state, () -> video.getVideoStatus() != null
                && guid.equals(video.getVideoStatus().guid) && video.getVideoStatus().playerState == state);
    }

    public void init(String appId, ISmartPlayAdapter adapter) {
        sdk.init(RuntimeEnvironment.getApplication(), appId, adapter, new BelsarioOptions.Builder().build());
    }

    public void stop() {
        // tvApp is set only once the Roku launches the app; roku, ssdp and relay are set only by
        // the Roku and relay setup.
        if (tvApp != null) tvApp.stop();
        if (roku != null) roku.close();
        if (ssdp != null) ssdp.close();
        if (relay != null) relay.stop();
        cloud.stop();
        // A later test in this process finds no screens and no connection.
        DeviceCache.getInstance().clearAll();
        // Without this, the next test's SDK would start with this test's device states.
        DeviceStateManagerHolder.setInstance(null);
        TestDiscovery.getInstance().allowedDeviceIds.clear();
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds, at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 20 ms and sleeps 20 ms, so the 10 s limit is about 500
        // rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The deadline is checked after a round, so a condition that holds on the last idle is
            // still missed.
            if (System.currentTimeMillis() > end) fail(what);
            Thread.sleep(20);
        }
    }
}
