/*
 * Starts smart play of one video on a Roku and picks the screen. It then pauses, resumes and stops
 * the video through the video client, waiting each time for the state the TV reports back.
 */
package tv.belsario.api;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;

/** The app pauses, resumes and stops the video on the TV and hears each new state back. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest {

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void pausePlayAndStopReachTheTv() throws Exception {
        // The host's adapter here is SmartPlayJobTest's catalogue rather than the plain adapter.
        host = SdkHost.activeWithRoku(new SmartPlayJobTest.Catalogue());
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        host.sdk.smartPlay(app, new BelsarioRequest("video-1", "video-1", 0));
        SdkHost.pickScreen(app);
        VideoClient video = host.watchVideo();
        SdkHost.waitForState(video, "video-1", VideoStatus.PLAYER_STATE_PLAYING);

        video.pause();
        SdkHost.waitForState(video, "video-1", VideoStatus.PLAYER_STATE_PAUSED);
        video.play();
        SdkHost.waitForState(video, "video-1", VideoStatus.PLAYER_STATE_PLAYING);
        video.stop();
        // After stop, only the end of playing is checked, not which state follows it.
        SdkHost.waitFor("not stopped", () -> video.getVideoStatus().playerState != VideoStatus.PLAYER_STATE_PLAYING);
    }
}
