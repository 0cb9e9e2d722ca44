/*
 * Runs the install discovery controller against a `FireTv` object announced over loopback mDNS.
 * `setUp` clears the static platform manager, announces the tv and creates the controller. The
 * listener pushes discovered and lost services onto two queues. `await` drains a queue until a
 * service with the tv's uuid arrives or time runs out. The test installs by ASIN through the
 * discovered service, waits for the asynchronous callback, and then makes the tv leave. `tearDown`
 * stops the controller before closing the tv and clearing the address property.
 */
package com.amazon.whisperplay.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.core.android.explorers.JmdnsExplorer;
import com.amazon.whisperlink.platform.PlatformManager;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.standin.FireTv;

/**
 * The install path as the SDK takes it to a Fire TV: the stand-in, announced over mDNS on the
 * loopback interface, is reported with its install service; an install by ASIN reaches the
 * stand-in's installByProductId over the inet channel; the stand-in leaving is reported as lost.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallDiscoveryControllerTest {
    private static final long TIMEOUT_MS = 60000;
    /**
     * Blocking queues let the test thread wait for services handed over by the listener callbacks.
     */
    private final BlockingQueue<RemoteInstallService> discovered = new LinkedBlockingQueue<RemoteInstallService>();
    private final BlockingQueue<RemoteInstallService> lost = new LinkedBlockingQueue<RemoteInstallService>();
    private final InstallDiscoveryController.IInstallDiscoveryListener listener =
            new InstallDiscoveryController.IInstallDiscoveryListener() {
                @Override
                public void installServiceDiscovered(RemoteInstallService service) {
                    discovered.add(service);
                }

                @Override
                public void installServiceLost(RemoteInstallService service) {
                    lost.add(service);
                }

                @Override
                public void discoveryFailure() {
                }
            };
    private FireTv tv;
    private InstallDiscoveryController controller;

    @Before
    public void setUp() throws Exception {
        System.setProperty(JmdnsExplorer.ADDRESS_PROPERTY, "127.0.0.1");
        // Another test of this JVM may have left its own platform manager in place.
        Field field = PlatformManager.class.getDeclaredField("mPlatformManager");
        field.setAccessible(true);
        field.set(null, null);
        tv = new FireTv("Den TV");
        // Announced before the controller exists, so discovery has to find a device that is
        // already present.
        tv.announce();
        controller = new InstallDiscoveryController(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        controller.stop();
        tv.close();
        System.clearProperty(JmdnsExplorer.ADDRESS_PROPERTY);
    }

    private static RemoteInstallService await(BlockingQueue<RemoteInstallService> queue, String uuid) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Each poll waits only for the time left, and a negative remainder makes it return at
        // once. Services with other uuids are dropped, and null means the deadline passed. For
        // example, if another device's service arrives after 1000 ms, the next poll waits about
        // 59000 ms.
        for (RemoteInstallService s; (s = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (uuid.equals(s.getUniqueIdentifier())) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void findsTheTvsInstallServiceInstallsByAsinThroughItAndReportsItLost() throws Exception {
        controller.start(listener);
        RemoteInstallService service = await(discovered, tv.uuid);
        assertNotNull("install service of the stand-in discovered", service);
        assertEquals("Den TV", service.getName());

        assertFalse(tv.isInstalled("B00EXAMPLE"));
        final CountDownLatch done = new CountDownLatch(1);
        // The one-element array hands the future from the callback to the test thread. The latch
        // countdown before `await` returns makes that write visible to the test thread.
        final Future<?>[] result = new Future<?>[1];
        service.installByASIN("B00EXAMPLE").getAsync(new RemoteInstallService.FutureListener<Void>() {
            @Override
            public void futureIsNow(Future<Void> future) {
                result[0] = future;
                done.countDown();
            }
        });
        assertTrue(done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));
        // `get` rethrows a failed install as `ExecutionException`, which fails the test.
        result[0].get();
        assertTrue(tv.isInstalled("B00EXAMPLE"));

        tv.leave();
        // `await` on the lost queue is reached only after `leave`, so the entry must come from
        // this departure.
        assertNotNull("install service of the stand-in lost", await(lost, tv.uuid));
    }
}
