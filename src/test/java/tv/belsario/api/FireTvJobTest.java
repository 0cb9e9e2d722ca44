package tv.belsario.api;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.belsario.R;
import tv.belsario.standin.FireTv;
import tv.belsario.standin.tv.DialTv;

/**
 * For a Fire TV without the app: found by SSDP, picked on the cast icon's card, the app
 * installed from the install card through WhisperPlay (the TV's amzn.wp.install service found over
 * mDNS, installByProductId), then launched over DIAL and joined on the sync channel.
 */
@RunWith(RobolectricTestRunner.class)
public class FireTvJobTest {

    private SdkHost host;
    private DialTv tv;
    private FireTv whisperLink;
    private ActivityController<RemoteActivity> remote;

    @After
    public void stop() throws Exception {
        if (remote != null) remote.pause().stop().destroy();
        host.stop();
        tv.close();
        // WhisperLink is closed last; it stays reachable until the SDK and TV have stopped.
        whisperLink.close();
    }

    @Test
    public void theInstallCardInstallsTheAppThroughWhisperPlayThenItConnects() throws Exception {
        whisperLink = new FireTv("Den Fire TV");
        // Announced before discovery starts, so the TV's install service can be found over mDNS.
        whisperLink.announce();
        tv = new DialTv(DialTv.Kind.FIRETV, "Den Fire TV", 0);
        // Not installed at first: the install card must appear.
        DialTv.App app = tv.app("tv.belsario.example", "B0BELSARIO", false);
        // The DIAL app counts as installed only once WhisperPlay has installed it.
        app.installedVia = () -> whisperLink.isInstalled("B0BELSARIO");
        host = new SdkHost();
        DialKindsJobTest.withTv(host, tv, DialKindsJobTest.BY_IP);

        remote = KindHost.castIcon(host, true);
        SdkHost.waitFor("no install card", () -> remote.get().findViewById(R.id.vzb_appInstallPrompt_installButton) != null);
        remote.get().findViewById(R.id.vzb_appInstallPrompt_installButton).performClick();
        SdkHost.waitFor("not installed through WhisperPlay", () -> whisperLink.isInstalled("B0BELSARIO"));
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());
        // Launched once, after the install.
        assertEquals(1, app.launches.size());
    }
}
