package com.amazon.whisperlink.services.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.whisperlink.core.android.explorers.JmdnsExplorer;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.DeviceType;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.thrift.TException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The platform's life cycle through bind and unbind, and discovery over mDNS on the loopback
 * interface: a second platform, announced there, shows up with its services in the registrar's
 * results and is lost when it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class WhisperLinkPlatformTest {
    /**
     * One limit in milliseconds, used both for latch waits and for the registrar poll in `await`.
     */
    private static final long TIMEOUT_MS = 60000;

    /**
     * Only the connect and disconnect callbacks are recorded, each as a one-shot latch. The
     * failure callbacks do nothing, so a failed bind or unbind shows up as a latch wait returning
     * false after the timeout.
     */
    private static class Listener implements WhisperLinkPlatformListener {
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);

        @Override
        public void onConnected() {
            connected.countDown();
        }

        @Override
        public void onDisconnected() {
            disconnected.countDown();
        }

        @Override
        public void onConnectFailed(int errorCode) {
        }

        @Override
        public void onDisconnectFailed(int errorCode) {
        }
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty(JmdnsExplorer.ADDRESS_PROPERTY, "127.0.0.1");
        // Another test of this JVM may have left its own platform manager in place.
        Field field = PlatformManager.class.getDeclaredField("mPlatformManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void tearDown() {
        // Cleared so the address setting does not reach later tests in the same JVM.
        System.clearProperty(JmdnsExplorer.ADDRESS_PROPERTY);
    }

    /**
     * Scans `getAllServices` for the device with this UUID and returns null when none matches.
     * Each call asks the registrar again.
     */
    private static DeviceServices find(Registrar.Iface registrar, String uuid) throws TException {
        for (DeviceServices ds : registrar.getAllServices()) {
            if (uuid.equals(ds.getDevice().getUuid())) {
                return ds;
            }
        }
        return null;
    }

    /** A found device is listed before its services are added to it, so presence waits for a service. */
    private static DeviceServices await(Registrar.Iface registrar, String uuid, boolean present) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        DeviceServices ds = find(registrar, uuid);
        // When waiting for presence, it keeps polling while the device is missing or has no
        // services. When waiting for absence, it keeps polling while the device is still listed.
        // It polls every 200 ms up to the deadline, so at most about 300 polls fit into 60000 ms.
        while ((present ? ds == null || ds.getServicesSize() == 0 : ds != null) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            ds = find(registrar, uuid);
        }
        assertEquals("device " + uuid + " present", present, ds != null);
        return ds;
    }

    @Test
    public void bindStartsThePlatformWhichFindsAnotherOverMdnsAndTheLastUnbindStopsIt() throws Exception {
        Listener first = new Listener();
        Listener second = new Listener();
        assertTrue(WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), first));
        assertTrue(first.connected.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));
        assertTrue(WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), second));
        assertTrue(second.connected.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));

        Connection<Registrar.Iface, Registrar.Client> connection = WhisperLinkUtil.getRegistrarConnection();
        Registrar.Iface registrar = connection.getClient();
        registrar.searchAll(null, null, false);

        Device tv = new Device("Living room", "tv-0001", DeviceType.SET_TOP_BOX.getValue());
        Route route = new Route();
        route.setIpv4("127.0.0.1");
        route.setUnsecurePort(4711);
        route.setSecurePort(4712);
        // The route is stored under "inet". The later assertion compares this same `Route` with
        // what the registrar reports, so address and both ports must come through the mDNS record.
        tv.putToRoutes("inet", route);
        // The record describes the device and its one service. The checks below look for that
        // service by its sid, `amzn.wp.install`.
        ServiceInfo record = JmdnsExplorer.createServiceInfo(tv,
                Collections.singletonList(new Description("amzn.wp.install", null, 0, 0, 0, (short) 1)));
        // A second, separate `JmDNS` instance bound to loopback and named after the device UUID.
        // It plays the other platform on the interface the explorer was pointed at in `setUp`.
        JmDNS other = JmDNS.create(InetAddress.getByName("127.0.0.1"), "tv-0001");
        try {
            other.registerService(record);
            DeviceServices found = await(registrar, "tv-0001", true);
            assertEquals("Living room", found.getDevice().getFriendlyName());
            assertEquals(route, found.getDevice().getRoutes().get("inet"));
            assertEquals(1, found.getServices().size());
            assertEquals("amzn.wp.install", found.getServices().get(0).getSid());

            other.unregisterService(record);
            await(registrar, "tv-0001", false);
        } finally {
            // Runs even when an assertion above fails, so neither the `JmDNS` instance nor the
            // registrar connection stays open after the test.
            other.close();
            connection.close();
        }

        WhisperLinkPlatform.unbind(first);
        assertTrue(first.disconnected.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));
        // The second listener is still bound here, so a fresh registrar connection must still
        // answer.
        Connection<Registrar.Iface, Registrar.Client> stillThere = WhisperLinkUtil.getRegistrarConnection();
        assertNotNull(stillThere.getClient().getLocalRegisteredServices());
        stillThere.close();

        WhisperLinkPlatform.unbind(second);
        assertTrue(second.disconnected.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));
        // After the last unbind any registrar call is expected to throw `TException`. Reaching
        // `fail` means it still answered.
        try {
            WhisperLinkUtil.getRegistrarConnection().getClient().getLocalRegisteredServices();
            fail("the registrar still answers after the last unbind");
        } catch (TException expected) {
            // The registrar's server is stopped.
        }
    }
}
