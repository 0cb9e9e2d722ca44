package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.device.DeviceInstance;

/** J16: once the app reports the user signed in, the SDK resumes the request its picker held; not before. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    private SdkHost host;
    private final List<Object> playedOnPhone = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        host.stop();
    }

    /** The phone opens the SDK's cards when the SDK asks it to, until the picker is shown. */
    private static void showPicker(Activity app) throws InterruptedException {
        SdkHost.waitFor("no picker shown", () -> {
            Intent cards = shadowOf(app).getNextStartedActivity();
            if (cards != null) Robolectric.buildActivity(RemoteActivity.class, cards).setup();
            return SdkHost.picker() != null;
        });
    }

    @Test
    public void theHeldRequestResumesOnlyForASignedInUser() throws Exception {
        host = new SdkHost();
        host.sdk.suppressHelpCard();
        host.sdk.excludeDevices("none");
        AtomicReference<UserInfo> user = new AtomicReference<>();
        host.init("belsario-example", new SmartPlayJobTest.Catalogue() {
            @Override
            public void playOnLocalDevice(Context context, Object video, long startPosition, boolean success) {
                playedOnPhone.add(video);
            }
        });
        host.sdk.setAuthenticationAdapter(user::get);
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        SdkHost.addLivingRoom();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // The user watches on the phone: picked on the SDK's picker.
        host.sdk.smartPlay(app, new BelsarioRequest("video-0", "video-0", 0));
        showPicker(app);
        SdkHost.picker().onDeviceSelected(DeviceInstance.getLocalDevice());
        SdkHost.waitFor("video-0 not played on the phone", () -> playedOnPhone.contains("video-0"));
        // The next video waits on the picker while the app signs the user in.
        host.sdk.smartPlay(app, new BelsarioRequest("video-1", "video-1", 0));
        showPicker(app);

        host.sdk.onUserAuthCompleted(app, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("resumed for a signed-out user", List.of("video-0"), playedOnPhone);

        user.set(new UserInfo("token", "user-1"));
        host.sdk.onUserAuthCompleted(app, true);
        SdkHost.waitFor("video-1 not resumed", () -> playedOnPhone.contains("video-1"));
    }
}
