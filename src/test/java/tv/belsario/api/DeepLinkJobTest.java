/*
 * Opens RemoteActivity with a view intent for a link ending in a video id. The adapter is asked
 * for that id, and the TV plays it once connected. A second link sent to the same activity
 * switches the TV to the new video and shows its player card, while the activity stays open.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.discovery2.DeviceCache;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.utils.ICommandCallback;

/** A link to /{guid} opened in RemoteActivity asks the app for that video and plays it on the TV; a second link switches it, with its player card. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    private SdkHost host;
    private ActivityController<RemoteActivity> remote;

    @After
    public void stop() {
        // Pause, stop and destroy follow the activity lifecycle order before the host is stopped.
        remote.pause().stop().destroy();
        host.stop();
    }

    @Test
    public void aLinkPlaysItsVideoOnTheTv() throws Exception {
        List<String> asked = new ArrayList<>();
        // Records each requested id so the test can check which id the link produced.
        host = SdkHost.activeWithRoku(new SmartPlayJobTest.Catalogue() {
            @Override
            public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {
                asked.add(guid);
                super.getVideoInfoByGUID(guid, callback);
            }
        });
        // The link's path is /video-7, and the test expects the adapter to be asked for "video-7".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.app/video-7"))
                .setClass(RuntimeEnvironment.getApplication(), RemoteActivity.class);
        remote = Robolectric.buildActivity(RemoteActivity.class, link).setup();
        // Either a device picker appears or a session is already connected; only when the picker
        // is shown is the first sorted device picked.
        SdkHost.waitFor("no picker or session", () -> SdkHost.picker() != null || host.sdk.getSessionManager().isConnected());
        if (SdkHost.picker() != null) SdkHost.picker().onDeviceSelected(DeviceCache.getInstance().getSortedDevices().get(0));

        VideoClient video = host.watchVideo();
        SdkHost.waitForState(video, "video-7", VideoStatus.PLAYER_STATE_PLAYING);
        // The first id asked for is the one from the link.
        assertEquals("video-7", asked.get(0));

        // A second link while the TV plays the first: the TV switches and its player card is shown.
        remote.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.app/video-8"))).resume();
        SdkHost.waitForState(video, "video-8", VideoStatus.PLAYER_STATE_PLAYING);
        SdkHost.playerCard(remote.get(), "Example video video-8");
        // The activity stays open to show the player card.
        assertFalse(remote.get().isFinishing());
    }
}
