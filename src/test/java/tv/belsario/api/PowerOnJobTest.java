package tv.belsario.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import app.device.DeviceInstance;
import app.discovery2.DeviceCache;
import app.discovery2.DiscoveryManager2;
import app.poweron.PowerOnManager;
import infrared.IrTransmitter;
import tv.belsario.standin.tv.SonyTv;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** J18: a Sony TV the phone found goes to standby; the phone powers it on by IR if it has a blaster, else by wake-on-LAN to the MAC learnt when it paired. */
@RunWith(RobolectricTestRunner.class)
public class PowerOnJobTest {

    private SdkHost host;
    private SonyTv sony;
    private ActivityController<RemoteActivity> remote;
    private PowerOnManager powerOn;

    @After
    public void stop() {
        if (powerOn != null) powerOn.cancelPowerOn();
        if (remote != null) remote.pause().stop().destroy();
        if (sony != null) sony.close();
        host.stop();
        // The app leaves the foreground: discovery stops, to start afresh in the next test of this process.
        DiscoveryManager2.getInstance().onBackground();
    }

    /** The TV goes to standby (its app closes, it stops answering) while the app is in the foreground; then the phone powers it on. */
    private DeviceInstance turnOffAndPowerOn() throws InterruptedException {
        DeviceInstance tv = DeviceCache.getInstance().getSortedDevices().get(0);
        if (host.tvApp != null) host.tvApp.stop();
        sony.running = null;
        sony.on = false;
        DiscoveryManager2.getInstance().onForeground();
        SdkHost.waitFor("the TV is not seen off", tv::isOff);
        powerOn = new PowerOnManager(RuntimeEnvironment.getApplication());
        assertTrue(powerOn.canPowerOn(tv));
        powerOn.powerOn(tv, 45000, new ICommandCallback<Boolean>() {
            @Override public void onSuccess(Boolean on) { }
            @Override public void onFailure(BelsarioError error) { }
        });
        return tv;
    }

    @Test
    public void aPhoneWithAnIrBlasterSendsTheTvsPowerCode() throws Exception {
        List<int[]> ir = SdkHost.irBlaster(true);
        host = KindHost.lan();
        sony = SonyJobTest.sonyOn(host);
        SdkHost.waitFor("the TV was not found", () -> !DeviceCache.getInstance().getSortedDevices().isEmpty());
        turnOffAndPowerOn();
        SdkHost.waitFor("no IR sent", () -> !ir.isEmpty());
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

        turnOffAndPowerOn();
        SdkHost.waitFor("the TV was not woken", () -> sony.on);
        assertTrue(sony.wakes > 0);
    }
}
