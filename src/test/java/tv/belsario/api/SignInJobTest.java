package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.example.ExampleAdapter;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** A video that needs a signed-in user hands back to the app, picked TV or connected one, and plays on the TV once the app reports the user signed in; not before. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    /** The example's catalogue, in which every video needs a signed-in user. */
    static class MembersOnly extends ExampleAdapter {
        @Override
        public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {
            super.getMetadataFromVideo(video, new ICommandCallback<VideoMetadata>() {
                @Override public void onSuccess(VideoMetadata metadata) {
                    // Every video is forced to need sign-in. Failures pass through unchanged.
                    metadata.setAuthenticationRequired(true);
                    callback.onSuccess(metadata);
                }
                @Override public void onFailure(BelsarioError error) { callback.onFailure(error); }
            });
        }
    }

    private SdkHost host;
    private ComponentName home;

    @After
    public void stop() {
        host.stop();
    }

    /** Waits for the hand-off to the app's launcher screen, lets the SDK settle, and checks that no flow is left running. */
    private void handedBack(Activity app) throws InterruptedException {
        SdkHost.waitFor("not handed back to the app", () -> {
            // Each call takes one started intent, so earlier ones, such as RemoteActivity, are
            // skipped until the launcher screen's comes.
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && home.equals(started.getComponent());
        });
        // Three real seconds with the looper running, so any late step of the flow has run before
        // the check.
        long settled = System.currentTimeMillis() + 3000;
        SdkHost.waitFor("not settled", () -> System.currentTimeMillis() > settled);
        // smartHelp returns false while a flow is busy, so true means none was left.
        assertTrue("the flow was left running", host.sdk.smartHelp(app));
    }

    @Test
    public void aVideoThatNeedsSignInWaitsForTheUser() throws Exception {
        // The host app's launcher screen, which the SDK hands back to.
        Application application = RuntimeEnvironment.getApplication();
        home = new ComponentName(application, Activity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without a launcher activity registered, the SDK's hand-off has no screen to resolve to.
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(home, launcher);

        AtomicReference<UserInfo> user = new AtomicReference<>();
        host = SdkHost.activeWithRoku(new MembersOnly());
        // The adapter reports the current user; null means signed out.
        host.sdk.setAuthenticationAdapter(user::get);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        // No TV connected yet: the Roku picked is held back.
        host.sdk.smartPlay(app, new BelsarioRequest("video-1", "video-1", 0));
        SdkHost.pickScreen(app);
        handedBack(app);
        // tvApp stays null until the Roku launches the app.
        assertTrue("the TV got a Start", host.tvApp == null || host.tvApp.getStatus() == null);

        // The app reports sign-in done while the user is still null; playback must not resume.
        host.sdk.onUserAuthCompleted(app, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("resumed for a signed-out user", host.tvApp == null || host.tvApp.getStatus() == null);

        user.set(new UserInfo("token", "user-1"));
        host.sdk.onUserAuthCompleted(app, true);
        VideoClient video = host.watchVideo();
        SdkHost.waitForState(video, "video-1", VideoStatus.PLAYER_STATE_PLAYING);

        // The Roku connected: the next video waits for the user too.
        user.set(null);
        host.sdk.smartPlay(app, new BelsarioRequest("video-2", "video-2", 0));
        handedBack(app);
        assertEquals("the TV got a Start", "video-1", video.getVideoStatus().guid);

        user.set(new UserInfo("token", "user-1"));
        host.sdk.onUserAuthCompleted(app, true);
        SdkHost.waitForState(video, "video-2", VideoStatus.PLAYER_STATE_PLAYING);
    }
}
