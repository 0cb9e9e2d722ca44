package tv.belsario.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import app.device.DeviceInstance;
import app.discovery2.DeviceCache;
import app.discovery2.DiscoveryManager2;
import app.ui.DeviceListItemView;
import infrared.IrTransmitter;
import tv.belsario.R;
import tv.belsario.standin.tv.SonyTv;

/** A Sony TV the phone found goes to standby and stays listed as off; picked, the phone powers it on by IR if it has a blaster, else by wake-on-LAN to the MAC learnt when it paired, and connects. */
@RunWith(RobolectricTestRunner.class)
public class PowerOnJobTest {

    private SdkHost host;
    private SonyTv sony;
    private ActivityController<RemoteActivity> remote;

    @After
    public void stop() {
        if (remote != null) remote.pause().stop().destroy();
        if (sony != null) sony.close();
        host.stop();
        // The app leaves the foreground: discovery stops, to start afresh in the next test of this process.
        DiscoveryManager2.getInstance().onBackground();
    }

    /** The TV goes to standby (its app closes, it stops answering) while the app is in the foreground; it stays listed, off. */
    private void standby() throws InterruptedException {
        DeviceInstance tv = DeviceCache.getInstance().getSortedDevices().get(0);
        if (host.tvApp != null) host.tvApp.stop();
        sony.running = null;
        sony.on = false;
        DiscoveryManager2.getInstance().onForeground();
        SdkHost.waitFor("the TV is not listed as off", () -> tv.isOff() && DeviceCache.getInstance().getSortedDevices().contains(tv));
    }

    @Test
    public void aPhoneWithAnIrBlasterSendsTheTvsPowerCode() throws Exception {
        List<int[]> ir = SdkHost.irBlaster(true);
        host = KindHost.lan();
        sony = SonyJobTest.sonyOn(host);
        SdkHost.waitFor("the TV was not found", () -> !DeviceCache.getInstance().getSortedDevices().isEmpty());
        standby();
        // The cast icon: the SDK picks the only screen itself.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        host.sdk.getSessionManager().onCastIconClicked(app);
        SdkHost.waitFor("no IR sent", () -> !ir.isEmpty());
        // While it powers on, the TV's row in a device list shows it turning on.
        DeviceListItemView row = new DeviceListItemView(new ContextThemeWrapper(app, R.style.Widget_Belsario_DeviceInfoView));
        row.setDevice(DeviceCache.getInstance().getSortedDevices().get(0));
        assertEquals(View.VISIBLE, row.turningOnBar.getVisibility());
        int[] power = ir.get(0);
        assertEquals(IrTransmitter.CARRIER_40K, power[0]);
        assertArrayEquals(IrTransmitter.SONY_ALT_ON, Arrays.copyOfRange(power, 1, power.length));
        assertEquals(0, sony.wakes);
    }

    @Test
    public void withoutAnEmitterThePairedTvIsWokenOnLan() throws Exception {
        SdkHost.irBlaster(false);
        host = KindHost.lan();
        sony = SonyJobTest.sonyOn(host);
        sony.pointWakeOnLanHere();
        remote = KindHost.castIcon(host, true);
        KindHost.pinCard().submitPin(sony.pin);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());
        host.sdk.getSessionManager().disconnectSession();

        standby();
        remote.pause().stop().destroy();
        remote = KindHost.castIcon(host, true);
        SdkHost.waitFor("the TV was not woken", () -> sony.on);
        assertTrue(sony.wakes > 0);
        SdkHost.waitFor("not connected after power on", () -> host.sdk.getSessionManager().isConnected());
    }
}
