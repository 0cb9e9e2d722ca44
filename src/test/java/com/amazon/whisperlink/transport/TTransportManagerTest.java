/*
 * Builds one device's transport stack by hand and calls a thrift service through it.
 * `TestPlatform` installs itself as the static platform manager with a fixed local device. That
 * device's inet route comes from a started `TExternalSocketFactory`. Internal channel lookups
 * return the cache channel for the registrar and the channel named by the uri for every other
 * service. The registrar is a dynamic proxy over the `registered` map, placed in the object cache
 * transport. The tests take `LookupService`'s description from that map, so the server must have
 * registered it there on start. An extra listener thread serves `SID` on the inet server transport
 * for the TCP test.
 */
package com.amazon.whisperlink.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.port.android.transport.TExternalSocketFactory;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.memory.TWpMemoryChannelFactory;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A thrift call from a Connection to a service hosted by a WPServer, over the memory channel and
 * over the inet channel (TCP on 127.0.0.1 with the WhisperLink headers), and the refusal of a
 * service the device does not have. The registrar is a small in-test one that keeps the
 * registered services; the platform is this device with the memory, cache and inet channels.
 */
@RunWith(RobolectricTestRunner.class)
public class TTransportManagerTest {
    /**
     * The sid under which `LookupService` is described, registered and served on inet.
     */
    private static final String SID = "test.lookup";
    private static final Device LOCAL = new Device("phone", "phone-uuid", 1);

    /**
     * Keyed by sid. `registerService` puts an entry, replacing any with the same sid.
     * `deregisterService` removes it, and the tests read `registered.get(SID)`.
     */
    private final Map<String, Description> registered = new ConcurrentHashMap<String, Description>();
    /**
     * Channel name to factory. `setUp` fills it with "memory" and "cache", and
     * `getInternalChannel` reads it.
     */
    private final Map<String, TInternalCommunicationChannelFactory> internal =
            new ConcurrentHashMap<String, TInternalCommunicationChannelFactory>();
    private TExternalSocketFactory inet;
    private WPServer server;
    private WPServer.ServerTransportRunnable inetListener;

    /** This device: a fixed local device whose services run on the memory channel. */
    private class TestPlatform extends PlatformManager {
        TestPlatform() {
            // Assigning the static field in the constructor is what makes `new TestPlatform()` in
            // `setUp` the active platform manager, replacing one left by an earlier test.
            mPlatformManager = this;
        }

        @Override
        public String getAppId() {
            return "test.app";
        }

        @Override
        public String getLocalDeviceUUID() {
            return LOCAL.getUuid();
        }

        @Override
        public Device getLocalDevice(boolean full) {
            // Copies `LOCAL` on every call and adds the current inet route, so `inet` must be
            // started first. Any failure getting the route becomes `IllegalStateException`,
            // because this override declares no checked exception.
            Device device = new Device(LOCAL);
            try {
                device.putToRoutes("inet", inet.getLocalConnInfo());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return device;
        }

        @Override
        public String getDefaultInternalChannel() {
            return "memory";
        }

        @Override
        public TInternalCommunicationChannelFactory getInternalChannel(Description service, String uri) {
            // For example, the registrar's description gets "cache" whatever the uri is. A service
            // with uri "memory" gets the memory factory, and an unknown uri gets null from the
            // map.
            return internal.get(WhisperLinkUtil.getRegistrarServiceDescription().getSid().equals(service.getSid())
                    ? "cache" : uri);
        }

        @Override
        public <F extends PlatformFeature> boolean isFeatureSupported(Class<F> feature) {
            return false;
        }

        @Override
        public RemoteSettingsMonitor getRemoteSettingsMonitor() {
            // `getValue` returns its third argument as given.
            // `parseConnectionPolicyOnePerRemoteDevice` returns an empty set, and every other
            // method returns null.
            return proxy(RemoteSettingsMonitor.class, (p, m, a) ->
                    "getValue".equals(m.getName()) ? a[2] : "parseConnectionPolicyOnePerRemoteDevice".equals(m.getName())
                            ? Collections.emptySet() : null);
        }
    }

    /** Answers getLocalService(sid) with a description named after the sid. */
    private static class LookupService extends DefaultService {
        LookupService() {
            super(new Description(SID, null, 0, 0, 0, (short) 1));
        }

        @Override
        public TProcessor createProcessor() {
            // The processor wraps the proxy from `getProcessorImpl`, so any `DeviceManager` method
            // other than `getLocalService` throws `UnsupportedOperationException` on the server
            // side.
            return new DeviceManager.Processor<DeviceManager.Iface>((DeviceManager.Iface) getProcessorImpl());
        }

        @Override
        public Object getProcessorImpl() {
            return proxy(DeviceManager.Iface.class, (p, m, a) -> {
                if (!"getLocalService".equals(m.getName())) {
                    throw new UnsupportedOperationException(m.getName());
                }
                // For example, `getLocalService("a.b")` returns a description whose friendly name
                // is "found a.b", which is what the tests compare against.
                return new Description((String) a[0], "found " + a[0], 0, 0, 0, (short) 1);
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> iface, InvocationHandler handler) {
        // `Object` methods are answered here and never reach the handler. `equals` is identity,
        // `hashCode` is the identity hash, and `toString` gives the interface's simple name.
        // Without this, the handlers above would treat `hashCode` or `equals` as unknown methods
        // and throw.
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (p, m, a) ->
                m.getDeclaringClass() == Object.class
                        ? ("equals".equals(m.getName()) ? p == a[0] : "hashCode".equals(m.getName())
                                ? System.identityHashCode(p) : iface.getSimpleName())
                        : handler.invoke(p, m, a));
    }

    /** The registrar keeps the registered services; it knows no other device. */
    private Registrar.Iface registrar() {
        // Only four method names are answered. Any other `Registrar` call throws `TException`
        // naming the method.
        return proxy(Registrar.Iface.class, (p, m, a) -> {
            switch (m.getName()) {
                case "registerService":
                    registered.put(((Description) a[0]).getSid(), (Description) a[0]);
                    return a[0];
                case "deregisterService":
                    registered.remove(((Description) a[0]).getSid());
                    return null;
                case "getServicesByDevice":
                    return new ArrayList<Description>(registered.values());
                case "getFilteredServices":
                    // Matches on the filter's sid alone, ignoring its other fields, and returns
                    // zero or one description.
                    Description d = registered.get(((DescriptionFilter) a[0]).getSid());
                    return d == null ? Collections.emptyList() : Collections.singletonList(d);
                default:
                    throw new TException("Not known here: " + m.getName());
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        new TestPlatform();
        internal.put("memory", new TWpMemoryChannelFactory());
        internal.put("cache", new TWpObjectCacheChannelFactory());
        inet = new TExternalSocketFactory(RuntimeEnvironment.getApplication(), () -> 10000);
        // Started before the channels are set and the server starts, because `getLocalDevice`
        // reads its route.
        inet.start();
        Map<String, TExternalCommunicationChannelFactory> external =
                new ConcurrentHashMap<String, TExternalCommunicationChannelFactory>();
        external.put("inet", inet);
        TTransportManager.getTransportManager().setChannels(internal, external);
        // The registrar proxy is stored under the registrar's sid, so calls that
        // `getInternalChannel` sends over the "cache" channel reach it inside this process.
        TWpObjectCacheTransport.setProcImpl(WhisperLinkUtil.getRegistrarServiceDescription().getSid(), registrar());

        server = WhisperLinkUtil.createDefaultServer(new WPProcessor[]{new LookupService()});
        server.start();
        // A separate runnable serves `SID` on the external inet server transport and runs on its
        // own thread. `tearDown` interrupts it before stopping the server.
        inetListener = server.new ServerTransportRunnable(
                TTransportManager.getTransportManager().getExternalServerTransport("inet", false), SID, "inet");
        new Thread(inetListener).start();
    }

    @After
    public void tearDown() {
        inetListener.interrupt();
        server.stop();
    }

    private static String lookup(Connection<DeviceManager.Iface, DeviceManager.Client> connection, String sid)
            throws TException {
        try {
            // Connects, calls and closes in `finally`, so the connection is closed even when the
            // call throws.
            return connection.connect().getLocalService(sid).getFriendlyName();
        } finally {
            connection.close();
        }
    }

    @Test
    public void callsServiceOnThisDeviceOverMemoryChannel() throws Exception {
        // Built from a description with no device, so it targets this device. `getChannel` then
        // reports the default internal channel, "memory".
        Connection<DeviceManager.Iface, DeviceManager.Client> connection =
                new Connection<DeviceManager.Iface, DeviceManager.Client>(registered.get(SID),
                        new DeviceManager.Client.Factory());
        assertEquals("found a.b", lookup(connection, "a.b"));
        assertEquals("memory", connection.getChannel());
    }

    @Test
    public void callsServiceOnOtherDeviceOverInetAndRefusesUnknownService() throws Exception {
        // The route comes from this process's socket factory. A device carrying it points back at
        // the inet listener started in `setUp`, so the call crosses TCP even though the target is
        // in this process.
        Route route = inet.getLocalConnInfo();
        assertEquals("127.0.0.1", route.getIpv4());
        Device tv = new Device("tv", "tv-uuid", 1);
        tv.putToRoutes("inet", route);

        Connection<DeviceManager.Iface, DeviceManager.Client> connection =
                new Connection<DeviceManager.Iface, DeviceManager.Client>(tv, registered.get(SID),
                        new DeviceManager.Client.Factory());
        assertEquals("found c.d", lookup(connection, "c.d"));
        assertEquals("inet", connection.getChannel());

        // This sid is neither registered nor served on inet.
        Connection<DeviceManager.Iface, DeviceManager.Client> unknown =
                new Connection<DeviceManager.Iface, DeviceManager.Client>(tv,
                        new Description("no.such.service", null, 0, 0, 0, (short) 1), new DeviceManager.Client.Factory());
        try {
            lookup(unknown, "c.d");
            fail("a service the device does not have was reached");
        } catch (WPTException e) {
            // The service is refused at the connection headers (401), which is not retried past
            // the second attempt.
            assertTrue(e.getCause() instanceof WPTException);
            assertEquals(1005, ((WPTException) e.getCause()).getType());
        }
    }
}
