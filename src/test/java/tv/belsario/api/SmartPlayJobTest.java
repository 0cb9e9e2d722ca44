package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.session.VideoStatus;
import tv.belsario.utils.BelsarioError;
import tv.belsario.example.ExampleAdapter;
import tv.belsario.utils.ICommandCallback;

/** J5: SmartPlay sends the video to the TV, or hands it back to the phone when its metadata fails. */
@RunWith(RobolectricTestRunner.class)
public class SmartPlayJobTest {

    /** The example app's catalogue, in which "missing" has no metadata. */
    public static class Catalogue extends ExampleAdapter {
        @Override
        public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {
            if (video.equals("missing")) {
                callback.onFailure(BelsarioError.newError("NOT_FOUND"));
                return;
            }
            super.getMetadataFromVideo(video, callback);
        }
    }

    private SdkHost host;
    private final List<Integer> onPhone = new ArrayList<>();

    private Activity app;

    private void play(String guid) throws Exception {
        host = SdkHost.activeWithRoku(new Catalogue());
        app = Robolectric.buildActivity(Activity.class).setup().get();
        BelsarioRequest request = new BelsarioRequest(guid, guid, 0);
        request.setCallback(status -> onPhone.add(status.getStatusCode()));
        host.sdk.smartPlay(app, request);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theVideoPlaysOnTheTv() throws Exception {
        play("video-1");
        SdkHost.pickScreen(app);
        SdkHost.waitForState(host.watchVideo(), "video-1", VideoStatus.PLAYER_STATE_PLAYING);
        assertTrue(host.sdk.getSessionManager().isConnected());
        assertTrue(onPhone.isEmpty());
    }

    @Test
    public void withoutMetadataItPlaysOnThePhone() throws Exception {
        play("missing");
        SdkHost.waitFor("not handed back to the phone", () -> !onPhone.isEmpty());
        assertEquals(List.of(BelsarioStatus.FAILED_TO_RESOLVE_METADATA), onPhone);
    }
}
