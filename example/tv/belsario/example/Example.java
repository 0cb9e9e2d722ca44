/*
 * Runs one JUnit test under Robolectric that starts local servers and points the SDK at them
 * through system properties and their own calls. It then drives ExampleActivity through SDK
 * activation, discovery, a SmartPlay request, a tap on the first device in the SDK's picker,
 * playback on the TV, and a pause from the player card. Between steps, waitFor pumps the main
 * looper and builds any activity the SDK starts, keeping the newest in the static `shown` that the
 * picker and card lookups read. The finally block stops the TV app and every server whatever the
 * outcome.
 */
package tv.belsario.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.device.DeviceInstance;
import app.player.card.PlayerCardFragment;
import app.discovery2.DeviceCache;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.standin.SyncRelay;
import tv.belsario.standin.TvApp;
import tv.belsario.standin.cloud.StandInCloud;
import tv.belsario.standin.tv.Roku;
import tv.belsario.standin.tv.SsdpResponder;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.channel.implementations.pubnub.PubnubChannel;

/**
 * Runs the example app under Robolectric, the phone app's host here, with the stand-ins it needs
 * on 127.0.0.1: the cloud, the sync relay, and a Roku found by SSDP whose channel is the TV-side app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class Example {

    /**
     * Lets the test run as a plain program: each failure's stack trace is printed, and the exit
     * code is 0 only when every test passed.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("stopped: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Indexed by VideoStatus.playerState in the status listener, so its order must follow those
     * numbers; a state outside 0..9 throws ArrayIndexOutOfBoundsException inside the listener.
     */
    private static final String[] STATES = {"IDLE", "STARTED", "PLAYING", "PAUSED", "BUFFERING", "LOADING", "ERROR", "STOPPED",
            "ENDED", "STOPPED_ON_DISCONNECT"};
    /**
     * Null until the SDK starts an activity, then replaced by each later launch that waitFor sees.
     */
    private static Activity shown;

    /** Runs the main looper with the clock, as Android would, and starts the activities the SDK asks for. */
    private static void waitFor(String what, long ms, BooleanSupplier condition) throws Exception {
        // The condition is tested before each round, so one that is already true returns without
        // idling. Each round advances the looper clock by 20 ms and sleeps 20 ms of real time. The
        // wall-clock deadline is checked before the condition is tested again.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Takes one queued intent per round, so a burst of launches is built over several
            // rounds.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                System.out.println("activity started: " + started.getComponent().getShortClassName());
                // setup runs the activity through its start-up, so its fragments exist for the
                // lookups; asSubclass throws if the named class is not an Activity.
                shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /** The device list the SDK shows in one of its cards (a fragment, or a fragment's dialog). */
    public static ListView devices(List<Fragment> fragments) {
        // Per fragment, searches its view, then its dialog's window, then its child fragments,
        // depth first; the first match wins, and the result is null when none shows a device list.
        for (Fragment card : fragments) {
            ListView list = devices(card.getView());
            if (list == null && card instanceof DialogFragment && ((DialogFragment) card).getDialog() != null) {
                list = devices(((DialogFragment) card).getDialog().getWindow().getDecorView());
            }
            if (list == null) {
                list = devices(card.getChildFragmentManager().getFragments());
            }
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static ListView devices(View view) {
        // A list matches only when its first item is a DeviceInstance, so an empty picker is not
        // found and waitFor keeps waiting; a null view falls through to null.
        if (view instanceof ListView && ((ListView) view).getCount() > 0 && ((ListView) view).getItemAtPosition(0) instanceof DeviceInstance) {
            return (ListView) view;
        }
        // Depth-first over children; a view that is not a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = devices(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        // Every server is started and the SDK is pointed at it before the activity is built,
        // because ExampleActivity.onCreate initialises the SDK.
        StandInCloud cloud = new StandInCloud(Paths.get(StandInCloud.DATA_FILE), 0);
        cloud.pointSdkHere();
        SyncRelay relay = new SyncRelay(0);
        System.setProperty(PubnubChannel.ORIGIN_PROPERTY, relay.getOrigin());
        System.setProperty("belsario.msfAddress", "127.0.0.1");
        SsdpResponder ssdp = new SsdpResponder(0);
        ssdp.pointSdkHere();
        Roku roku = new Roku("Living Room Roku", 0);
        roku.dial.app("BelsarioExample", "12345", true);
        roku.announceTo(ssdp);
        // One-element array so the launch lambda can hand the TV app to the finally block; a
        // captured local could not be assigned.
        TvApp[] tvApp = new TvApp[1];
        roku.dial.onLaunch = (app, params) -> {
            // The channel starts the TV-side app, which joins the sync channel of this TV.
            String channel;
            try {
                // The checked exception is wrapped because the lambda cannot throw it.
                channel = ConfigManager.getInstance().getExternalIPV4Address() + ":127.0.0.1";
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.out.println("TV: " + app.name + " launched with " + params + ", joins sync channel " + channel);
            tvApp[0] = new TvApp(SyncChannelFactory.create(SyncChannelConfigFactory.createPubnubChannelConfig(channel)));
            tvApp[0].start(null);
        };
        // The phone is on Wi-Fi.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The servers are stopped even when a waitFor times out with an AssertionError.
        try {
            BelsarioContext sdk = BelsarioContext.getInstance();
            // Building the activity runs onCreate, which calls init on the same singleton held in
            // sdk.
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            System.out.println("init: appId " + ExampleApplication.APP_ID);
            waitFor("the SDK to become active", 10000, sdk::isActive);
            System.out.println("config fetched from " + cloud.url() + ", SDK active: " + sdk.isActive());

            waitFor("a device", 10000, () -> !DeviceCache.getInstance().getSortedDevices().isEmpty());
            for (DeviceInstance device : DeviceCache.getInstance().getSortedDevices()) {
                System.out.println("device found: " + device.friendlyName + " (" + device.getDeviceType() + ")");
            }

            activity.play("video-1");
            System.out.println("SmartPlay of video-1");
            // The SDK shows its device picker; the user taps the Roku.
            ListView[] list = new ListView[1];
            // The assignment inside the condition leaves the found list in list[0] once waitFor
            // returns; while shown is null, instanceof is false.
            waitFor("the device picker", 10000, () -> shown instanceof RemoteActivity && (list[0] = devices(((RemoteActivity) shown).getSupportFragmentManager().getFragments())) != null);
            System.out.println("device picker shows " + list[0].getCount() + " device(s); tap " + ((DeviceInstance) list[0].getItemAtPosition(0)).friendlyName);
            // Position 0 is the device named in the line above.
            list[0].performItemClick(null, 0, 0);
            // Both checks are needed because the video client is read right after.
            waitFor("a session", 20000, () -> sdk.getSessionManager().getCurrentSession() != null
                    && sdk.getSessionManager().getCurrentSession().getVideoClient() != null);
            System.out.println("session connected: " + sdk.getSessionManager().isConnected());
            VideoClient video = sdk.getSessionManager().getCurrentSession().getVideoClient();
            // Statuses sent before this listener is added are not printed.
            video.addVideoStatusListener(status -> System.out.println("video status: " + status.getGuid() + " "
                    + STATES[status.playerState] + " at " + status.streamPosition + " ms"));
            waitFor("the video to play", 20000, () -> video.getVideoStatus() != null
                    && video.getVideoStatus().playerState == VideoStatus.PLAYER_STATE_PLAYING);
            // The SDK's player card follows the TV; the user pauses from it.
            PlayerCardFragment[] card = new PlayerCardFragment[1];
            // Only top-level fragments of the shown activity are searched, unlike devices(), which
            // also descends into child fragments.
            waitFor("the player card", 10000, () -> (card[0] = (PlayerCardFragment) ((RemoteActivity) shown).getSupportFragmentManager()
                    .getFragments().stream().filter(PlayerCardFragment.class::isInstance).findFirst().orElse(null)) != null);
            System.out.println("player card: " + card[0].footer.titleView.getText() + " at " + card[0].body.videoSeekBar.positionLabel.getText()
                    + ", " + card[0].body.playbackControlsView.playPauseButton.getContentDescription() + " button; tap it");
            card[0].body.playbackControlsView.playPauseButton.performClick();
            waitFor("the video to pause", 10000, () -> video.getVideoStatus().playerState == VideoStatus.PLAYER_STATE_PAUSED);
        } finally {
            // Null when the TV app was never launched.
            if (tvApp[0] != null) {
                tvApp[0].stop();
            }
            // Closes in the reverse order of creation.
            roku.close();
            ssdp.close();
            relay.stop();
            cloud.stop();
        }
    }
}
