/*
 * Drives the shared Google Cast facade through connect, application launch, media load and pause
 * under Robolectric, checking the media status after each step. Callbacks only run when the test
 * idles the main looper, so each asynchronous step is followed by an idle before its result is
 * asserted. One list records the connection callback and each status notification in arrival
 * order. The final check on that list covers the whole sequence.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class GoogleCastFacadeTest {
    private final GoogleCastFacade facade = GoogleCastFacade.getInstance();

    /**
     * getInstance gives every test the same facade, so disconnecting and clearing the API client
     * here keeps one test's session from carrying into the next.
     */
    @After
    public void disconnect() {
        facade.disconnect();
        facade.clearGoogleAPIClient();
    }

    @Test
    public void loadsMediaOnTheDeviceAndReadsItsStatus() throws Exception {
        CastDevice device = new CastDevice("Living Room", "Chromecast", InetAddress.getByName("127.0.0.1"));
        final List<String> events = new ArrayList<>();
        facade.connect(device, RuntimeEnvironment.getApplication(), new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean connected) {
                events.add("connected");
            }

            @Override
            public void onFailure(BelsarioError error) {
                events.add("failed");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connected]", events.toString());

        // The launch result's session id is stored on the facade, and the next assertion expects
        // the running application id to be the one just launched.
        Cast.CastApi.launchApplication(facade.getGoogleApiClient(), "APP1", new LaunchOptions.Builder().build())
                .setResultCallback(result -> facade.setSessionID(result.getSessionId()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("APP1", facade.getRunningApplicationId());
        facade.registerRemoteMediaPlayer();
        // The player is registered before its status listener, and both before the load. The final
        // assertion expects exactly two status events by the end of the pause.
        facade.registerRemoteMediaPlayerStatusListener(() -> events.add("status"));

        // Loads with a start position of 5000 ms, so the reported stream position is checked to be
        // at least that.
        facade.load(new MediaInfo.Builder("http://127.0.0.1/v.mp4").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).build(), 5000);
        shadowOf(Looper.getMainLooper()).idle();
        MediaStatus status = facade.getMediaStatus();
        assertEquals("http://127.0.0.1/v.mp4", status.getMediaInfo().getContentId());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, status.getPlayerState());
        assertTrue(status.getStreamPosition() >= 5000);
        assertTrue(facade.isVideoPlaying());

        facade.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, facade.getMediaStatus().getPlayerState());
        assertFalse(facade.isVideoPlaying());
        assertEquals("[connected, status, status]", events.toString());
    }
}
