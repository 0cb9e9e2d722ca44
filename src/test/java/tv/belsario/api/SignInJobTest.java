package tv.belsario.api;

import static org.junit.Assert.assertNull;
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

import tv.belsario.api.session.VideoStatus;
import tv.belsario.example.ExampleAdapter;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** J16: a video that needs a signed-in user hands back to the app, and plays on the TV once the app reports the user signed in; not before. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    /** The example's catalogue, in which every video needs a signed-in user. */
    static class MembersOnly extends ExampleAdapter {
        @Override
        public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {
            super.getMetadataFromVideo(video, new ICommandCallback<VideoMetadata>() {
                @Override public void onSuccess(VideoMetadata metadata) {
                    metadata.setAuthenticationRequired(true);
                    callback.onSuccess(metadata);
                }
                @Override public void onFailure(BelsarioError error) { callback.onFailure(error); }
            });
        }
    }

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aVideoThatNeedsSignInWaitsForTheUser() throws Exception {
        // The host app's launcher screen, which the SDK hands back to.
        Application application = RuntimeEnvironment.getApplication();
        ComponentName home = new ComponentName(application, Activity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(home, launcher);

        AtomicReference<UserInfo> user = new AtomicReference<>();
        host = SdkHost.activeWithRoku(new MembersOnly());
        host.sdk.setAuthenticationAdapter(user::get);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        host.sdk.smartPlay(app, new BelsarioRequest("video-1", "video-1", 0));
        SdkHost.pickScreen(app);
        SdkHost.waitFor("not handed back to the app", () -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && home.equals(started.getComponent());
        });
        assertNull("the TV got a Start", host.tvApp.getStatus());

        host.sdk.onUserAuthCompleted(app, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("resumed for a signed-out user", host.tvApp.getStatus());

        user.set(new UserInfo("token", "user-1"));
        host.sdk.onUserAuthCompleted(app, true);
        SdkHost.waitForState(host.watchVideo(), "video-1", VideoStatus.PLAYER_STATE_PLAYING);
    }
}
