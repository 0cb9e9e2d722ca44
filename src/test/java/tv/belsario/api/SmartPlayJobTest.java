/*
 * Drives smartPlay end to end against a Roku host built by SdkHost. play sets up the host, an
 * Activity and a request whose callback records in onPhone every status code handed back to the
 * phone, then starts smartPlay. The first test follows the video onto the TV and checks the player
 * card's looks. It checks that the card's controls and the TV stay in step, then plays a second
 * video and closes the card. The second test relies on the Catalogue's metadata failure and
 * expects a single hand-back code, and stop releases the host after each test.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.player.card.PlayerCardFragment;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.utils.BelsarioError;
import tv.belsario.example.ExampleAdapter;
import tv.belsario.utils.ICommandCallback;

/** SmartPlay sends the video to the TV, or hands it back to the phone when its metadata fails. */
@RunWith(RobolectricTestRunner.class)
public class SmartPlayJobTest {

    /** The example app's catalogue, in which "missing" has no metadata. */
    public static class Catalogue extends ExampleAdapter {
        /**
         * Fails only the guid "missing", with a NOT_FOUND error; every other video gets the
         * ExampleAdapter's metadata.
         */
        @Override
        public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {
            if (video.equals("missing")) {
                callback.onFailure(BelsarioError.newError("NOT_FOUND"));
                // Returning here keeps the superclass from also answering the same callback.
                return;
            }
            super.getMetadataFromVideo(video, callback);
        }
    }

    private SdkHost host;
    /**
     * Stays empty while the video plays on the TV; each hand-back appends its status code here, in
     * order of arrival.
     */
    private final List<Integer> onPhone = new ArrayList<>();

    private Activity app;

    /**
     * Must run first in each test, since it sets host and app, which stop and the assertions read;
     * the guid goes in as both of the request's first two arguments.
     */
    private void play(String guid) throws Exception {
        host = SdkHost.activeWithRoku(new Catalogue());
        app = Robolectric.buildActivity(Activity.class).setup().get();
        BelsarioRequest request = new BelsarioRequest(guid, guid, 65000);
        request.setCallback(status -> onPhone.add(status.getStatusCode()));
        host.sdk.smartPlay(app, request);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theVideoPlaysOnTheTvAndItsPlayerCardDrivesIt() throws Exception {
        play("video-1");
        RemoteActivity remote = SdkHost.pickScreen(app);
        VideoClient video = host.watchVideo();
        SdkHost.waitForState(video, "video-1", VideoStatus.PLAYER_STATE_PLAYING);
        assertTrue(host.sdk.getSessionManager().isConnected());
        // Nothing was handed back to the phone, so the video stayed on the TV.
        assertTrue(onPhone.isEmpty());

        // The player card replaces the picker, shows the video and its position, and drives the TV.
        PlayerCardFragment card = SdkHost.playerCard(remote, "Example video video-1");
        // play asked for 65000, which as milliseconds is 1:05, so any label from 1:05 to 1:09
        // passes this check.
        SdkHost.waitFor("no position shown", () -> card.body.videoSeekBar.positionLabel.getText().toString().startsWith("1:0"));
        BelsarioImageButton playPause = card.body.playbackControlsView.playPauseButton;
        assertEquals("Pause", playPause.getContentDescription());
        // A disabled button looks disabled.
        int enabledColour = ((GradientDrawable) playPause.getBackground().getCurrent()).getColors()[0];
        playPause.setEnabled(false);
        assertNotEquals(enabledColour, ((GradientDrawable) playPause.getBackground().getCurrent()).getColors()[0]);
        playPause.setEnabled(true);
        // The header's close button stands out from the card behind it, in each of its states.
        TypedValue behind = new TypedValue();
        card.header.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, behind, true);
        // Three state sets are tried: none, pressed, and one holding the negated enabled
        // attribute.
        for (int[] state : new int[][] {{}, {android.R.attr.state_pressed}, {-android.R.attr.state_enabled}}) {
            card.header.closeButton.getDrawable().setState(state);
            int drawn = ((PorterDuffColorFilter) card.header.closeButton.getDrawable().getCurrent().getColorFilter()).getColor();
            // This is the WCAG contrast ratio of the drawn colour against the theme background;
            // for example, white on black gives (1 + 0.05) / (0 + 0.05) = 21, and 3 is the least
            // allowed.
            float lighter = Math.max(Color.luminance(drawn), Color.luminance(behind.data));
            float darker = Math.min(Color.luminance(drawn), Color.luminance(behind.data));
            assertTrue("close button hardly seen", (lighter + 0.05f) / (darker + 0.05f) >= 3);
        }

        // Each click flips the TV: the first pauses it, the second resumes it.
        playPause.performClick();
        SdkHost.waitFor("the TV did not pause", () -> "PAUSED_BY_USER".equals(host.tvApp.getStatus()));
        playPause.performClick();
        SdkHost.waitFor("the TV did not resume", () -> "PLAYING".equals(host.tvApp.getStatus()));
        // Pausing from the VideoClient side checks the other direction, the card following the TV,
        // its button then offering Play.
        video.pause();
        SdkHost.waitFor("the card did not follow the TV", () -> "Play".equals(playPause.getContentDescription()));
        // The card is the only fragment left, so it replaced the picker.
        assertEquals(List.of(card), remote.getSupportFragmentManager().getFragments());

        // The device row opens device selection, which with the TV connected goes on without a picker.
        card.header.deviceInfoView.performClick();
        // Runs two seconds of main-looper time, so whatever the device row posted has run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(host.sdk.getSessionManager().isConnected());
        // Device selection neither dropped the session nor resumed the paused video.
        assertEquals("PAUSED_BY_USER", host.tvApp.getStatus());

        // A second video while connected: RemoteActivity stays open from the first card to the next.
        host.sdk.smartPlay(app, new BelsarioRequest("video-2", "video-2", 0));
        SdkHost.waitForState(video, "video-2", VideoStatus.PLAYER_STATE_PLAYING);
        PlayerCardFragment second = SdkHost.playerCard(remote, "Example video video-2");
        assertFalse(remote.isFinishing());
        // Its close button closes RemoteActivity.
        second.header.closeButton.performClick();
        // The check is only that the activity was asked to finish, not that it was destroyed.
        assertTrue(remote.isFinishing());
    }

    @Test
    public void withoutMetadataItPlaysOnThePhone() throws Exception {
        play("missing");
        SdkHost.waitFor("not handed back to the phone", () -> !onPhone.isEmpty());
        // Exactly one hand-back, carrying FAILED_TO_RESOLVE_METADATA, and nothing else.
        assertEquals(List.of(BelsarioStatus.FAILED_TO_RESOLVE_METADATA), onPhone);
    }
}
