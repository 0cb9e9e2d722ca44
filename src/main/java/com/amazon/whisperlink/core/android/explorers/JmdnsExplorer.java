/*
 * Finds and announces WhisperLink devices over mDNS through one JmDNS instance, and reports what
 * it finds to the DescriptionProvider given to start. Each public entry point, and each JmDNS
 * callback except serviceAdded, queues a task on a single-thread executor. As a result, jmdns,
 * provider, announced, searching and reported are read and written only on that thread, in call
 * order. open and close create and drop the JmDNS instance, while searching and announced outlive
 * a close. This lets open add the listener back and register the record again after sleep or a
 * network change, without callers repeating search or announce. resolved turns each record into a
 * Device and its Descriptions, and reported keeps the service ids sent for each uuid so that lost
 * services and devices can be reported.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Discovery over mDNS, for devices reached on the "inet" channel.
 * <p>
 * A device is announced as one service of type {@link #SERVICE_TYPE} whose instance name is the
 * device's uuid and whose port is the unsecure port of its inet route; the address comes with the
 * record. Its TXT record holds {@code name} (friendly name), {@code type} (device type number),
 * {@code sport} (secure port) and, for each service, {@code s.<service id>} =
 * {@code <access level>,<security>,<flags>,<version>}.
 * <p>
 * mDNS is bound to the address in the system property {@code belsario.mdnsAddress} when set, else
 * to the address of the local device's inet route; a Wi-Fi multicast lock is held while it is
 * open. All work runs on the explorer's own thread, in order.
 */
public class JmdnsExplorer implements Explorer {
    private static final String SERVICE_TYPE = "_belsario-wl._tcp.local.";
    public static final String ADDRESS_PROPERTY = "belsario.mdnsAddress";
    private static final String TAG = "JmdnsExplorer";
    private static final String CHANNEL = "inet";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String SECURE_PORT = "sport";
    private static final String SERVICE_PREFIX = "s.";

    /**
     * The one thread that owns all explorer state; tasks run one at a time in the order they were
     * queued.
     */
    private final ExecutorService thread = ThreadUtils.newSingleThreadExecutor(TAG);
    /**
     * The service ids last reported for each device uuid; a device with an entry is one the
     * provider has been told about.
     */
    private final Map<String, Set<String>> reported = new HashMap<String, Set<String>>();
    private final ServiceListener listener = new ServiceListener() {
        @Override
        public void serviceAdded(ServiceEvent event) {
            // Runs on a JmDNS thread and touches no explorer field; it only asks the event's own
            // JmDNS to resolve the record, which then comes back through serviceResolved.
            event.getDNS().requestServiceInfo(event.getType(), event.getName());
        }

        @Override
        public void serviceRemoved(final ServiceEvent event) {
            thread.execute(new Runnable() {
                @Override
                public void run() {
                    // The event name is the instance name, which createServiceInfo sets to the
                    // device uuid.
                    removed(event.getName());
                }
            });
        }

        @Override
        public void serviceResolved(final ServiceEvent event) {
            thread.execute(new Runnable() {
                @Override
                public void run() {
                    resolved(event.getInfo());
                }
            });
        }
    };
    /** Lets multicast packets through to this application while mDNS is open. */
    private final WifiManager.MulticastLock multicastLock;
    /**
     * Null until the first start task runs; the tasks that report to it check for that first.
     */
    private DescriptionProvider provider;
    private JmDNS jmdns;
    /**
     * The record that is registered now, or that open will register again when it is kept across a
     * close.
     */
    private ServiceInfo announced;
    /**
     * Whether the listener should be on; open reads it to add the listener to a new JmDNS
     * instance.
     */
    private boolean searching;

    public JmdnsExplorer(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager there is no lock, and every acquire and release is skipped.
        multicastLock = wifi == null ? null : wifi.createMulticastLock(TAG);
        if (multicastLock != null) {
            // Without reference counting, one release undoes any number of acquires, so repeated
            // opens followed by one close leave the lock released.
            multicastLock.setReferenceCounted(false);
        }
    }

    /** The record that announces the device with its services, or null if it has no inet port. */
    public static ServiceInfo createServiceInfo(Device device, List<Description> services) {
        Route route = device.getRoutes() == null ? null : device.getRoutes().get(CHANNEL);
        // Without an inet route, or with a port of 0 or less, there is nothing to announce, and
        // announce logs and returns.
        if (route == null || route.getUnsecurePort() <= 0) {
            return null;
        }
        Map<String, String> text = new HashMap<String, String>();
        // A missing friendly name is sent as an empty value rather than left out of the record.
        text.put(NAME, device.getFriendlyName() == null ? "" : device.getFriendlyName());
        text.put(TYPE, Integer.toString(device.getDeviceType()));
        text.put(SECURE_PORT, Integer.toString(route.getSecurePort()));
        for (Description service : services) {
            // The value order must match what resolved splits: access level 1, security 0, flags 2
            // and version 3 for service "abc" give key "s.abc" with value "1,0,2,3".
            text.put(SERVICE_PREFIX + service.getSid(), service.getAccessLevel() + "," + service.getSecurity() + ","
                    + service.getFlags() + "," + service.getVersion());
        }
        // The uuid becomes the instance name, so removal events and resolved records name the
        // device by its uuid.
        return ServiceInfo.create(SERVICE_TYPE, device.getUuid(), route.getUnsecurePort(), 0, 0, text);
    }

    @Override
    public String getExplorerIdentifier() {
        return "mdns";
    }

    @Override
    public String getTransportIdentifier() {
        return CHANNEL;
    }

    @Override
    public void start(final DescriptionProvider provider) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                // The provider is set on the explorer thread, in order with the other tasks,
                // before mDNS is opened.
                JmdnsExplorer.this.provider = provider;
                open();
            }
        });
    }

    /** Going to sleep, the explorer searches and announces again as before once started again. */
    @Override
    public void stop(final boolean sleeping) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                close();
                // Only a full stop forgets the search, the announcement and the reported devices;
                // when sleeping they are kept, so the next start's open restores the listener and
                // the record.
                if (!sleeping) {
                    searching = false;
                    announced = null;
                    reported.clear();
                }
            }
        });
    }

    @Override
    public void search() {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is added only once. When mDNS is not open, only the flag is set,
                // and open adds the listener later.
                if (!searching && jmdns != null) {
                    jmdns.addServiceListener(SERVICE_TYPE, listener);
                }
                searching = true;
            }
        });
    }

    /** Devices keep being followed, so that they are lost when they leave; the search is reported complete. */
    @Override
    public void stopSearch() {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                // Before start there is no provider and nothing is reported; the listener stays on
                // whatever happens.
                if (provider != null) {
                    provider.searchComplete(JmdnsExplorer.this);
                }
            }
        });
    }

    @Override
    public void announce(final Device device, final List<Description> services) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                ServiceInfo info = createServiceInfo(device, services);
                if (info == null || jmdns == null) {
                    Log.warning(TAG, "Cannot announce " + device.getUuid() + " (no inet route or mDNS)");
                    return;
                }
                try {
                    // With the port unchanged, only the TXT data is updated, and only when its
                    // bytes differ. A new port, or no earlier record, means unregistering the old
                    // record and registering the new one: a move from port 4000 to 4001
                    // re-registers, while a change of services on port 4000 only updates the text.
                    if (announced != null && announced.getPort() == info.getPort()) {
                        if (!Arrays.equals(announced.getTextBytes(), info.getTextBytes())) {
                            announced.setText(info.getTextBytes());
                        }
                    } else {
                        if (announced != null) {
                            jmdns.unregisterService(announced);
                        }
                        jmdns.registerService(info);
                        announced = info;
                    }
                    // Reported after either path, even when nothing changed, but not after an
                    // IOException.
                    provider.discoverableComplete(JmdnsExplorer.this);
                } catch (IOException e) {
                    Log.error(TAG, "Cannot announce " + device.getUuid(), e);
                }
            }
        });
    }

    @Override
    public void stopDiscoverable() {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                // announced is cleared even when mDNS is closed, so that the next open does not
                // register it again.
                if (announced != null && jmdns != null) {
                    jmdns.unregisterService(announced);
                }
                announced = null;
            }
        });
    }

    /** mDNS follows the network: closed while it is down, opened again on a new address. */
    @Override
    public void onNetworkEvent(final NetworkStateSnapshot snapshot) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                if (provider == null) {
                    return;
                }
                // The provider state stays; since close leaves jmdns null, the next connected
                // event opens mDNS again.
                if (!snapshot.isWifiOrEthernetOrMobileConnected()) {
                    close();
                    return;
                }
                try {
                    InetAddress address = address();
                    // An open mDNS is kept when the address is unchanged, or when no address can
                    // be found. Otherwise it is reopened, and an IOException also falls through to
                    // a reopen.
                    if (jmdns != null && (address == null || address.equals(jmdns.getInetAddress()))) {
                        return;
                    }
                } catch (IOException e) {
                    Log.warning(TAG, "No address for mDNS", e);
                }
                close();
                open();
            }
        });
    }

    /** The configured address, else the local device's on the channel; null lets mDNS choose. */
    private InetAddress address() throws IOException {
        // The system property wins over the local device's route.
        String configured = System.getProperty(ADDRESS_PROPERTY);
        if (configured != null) {
            return InetAddress.getByName(configured);
        }
        Device local = WhisperLinkUtil.getLocalDevice(false);
        Route route = local.getRoutes() == null ? null : local.getRoutes().get(CHANNEL);
        // IPv4 is preferred to IPv6.
        return route == null ? null : InetAddress.getByName(route.getIpv4() != null ? route.getIpv4() : route.getIpv6());
    }

    private void open() {
        try {
            // The address is looked up before the lock is taken, so a lookup that throws leaves
            // the lock as it was.
            InetAddress address = address();
            if (multicastLock != null) {
                multicastLock.acquire();
            }
            // The local device uuid is given as the JmDNS instance name.
            jmdns = JmDNS.create(address, WhisperLinkUtil.getLocalDeviceUUID());
            Log.info(TAG, "mDNS on " + jmdns.getInetAddress());
            if (searching) {
                jmdns.addServiceListener(SERVICE_TYPE, listener);
            }
            // A copy is registered with the new instance. announced is cleared first, so if
            // registration throws, announced stays null and nothing is registered again until
            // announce is called.
            if (announced != null) {
                ServiceInfo again = announced.clone();
                announced = null;
                jmdns.registerService(again);
                announced = again;
            }
        } catch (IOException e) {
            Log.error(TAG, "Cannot open mDNS", e);
            // With jmdns null, search and announce only record their state, and the next connected
            // network event tries to open again.
            jmdns = null;
        }
    }

    private void close() {
        if (jmdns != null) {
            try {
                jmdns.close();
            } catch (IOException e) {
                Log.warning(TAG, "Closing mDNS failed", e);
            }
            jmdns = null;
        }
        if (multicastLock != null) {
            multicastLock.release();
        }
    }

    private void resolved(ServiceInfo info) {
        String typeText = info.getPropertyString(TYPE);
        // IPv4 addresses are preferred; with none, the IPv6 addresses are used.
        InetAddress[] addresses = info.getInet4Addresses().length > 0 ? info.getInet4Addresses() : info.getInet6Addresses();
        // Records that arrive after close, before start, without a type value or without an
        // address are dropped.
        if (jmdns == null || provider == null || typeText == null || addresses.length == 0) {
            return;
        }
        try {
            Route route = new Route();
            if (info.getInet4Addresses().length > 0) {
                route.setIpv4(addresses[0].getHostAddress());
            } else {
                route.setIpv6(addresses[0].getHostAddress());
            }
            route.setUnsecurePort(info.getPort());
            // A missing sport value makes parseInt throw, and the whole record is dropped by the
            // catch below.
            route.setSecurePort(Integer.parseInt(info.getPropertyString(SECURE_PORT)));
            Device device = new Device(info.getPropertyString(NAME), info.getName(), Integer.parseInt(typeText));
            device.putToRoutes(CHANNEL, route);

            List<Description> services = new ArrayList<Description>();
            for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
                String key = names.nextElement();
                if (key.startsWith(SERVICE_PREFIX)) {
                    String[] v = info.getPropertyString(key).split(",");
                    // Key "s.abc" with value "1,0,2,3" gives Description("abc", null, 1, 0, 2, 3).
                    // A value with fewer than four parts, or one that is not a number, throws and
                    // drops the record.
                    services.add(new Description(key.substring(SERVICE_PREFIX.length()), null, Integer.parseInt(v[0]),
                            Integer.parseInt(v[1]), Integer.parseInt(v[2]), Short.parseShort(v[3])));
                }
            }
            // Every service is parsed before the provider hears anything, so a malformed entry
            // drops the whole record rather than reporting part of it.
            provider.deviceFound(this, device);
            Set<String> sids = new HashSet<String>();
            for (Description service : services) {
                provider.serviceFound(this, service, device);
                sids.add(service.getSid());
            }
            // Services that were in the last record but not in this one are lost: a device first
            // reported with {a, b} and then with {b, c} loses a. Lost services are reported with
            // their id alone and zero values.
            Set<String> before = reported.put(device.getUuid(), sids);
            if (before != null) {
                before.removeAll(sids);
                for (String sid : before) {
                    provider.serviceLost(this, new Description(sid, null, 0, 0, 0, (short) 0), device);
                }
            }
        } catch (RuntimeException e) {
            Log.warning(TAG, "Ignoring malformed record " + info.getName() + ": " + e.getMessage());
        }
    }

    private void removed(String uuid) {
        // Only devices reported before are lost, so removals of unknown uuids, and removals after
        // a full stop has cleared reported, are ignored.
        if (provider != null && reported.remove(uuid) != null) {
            // Only the uuid identifies the lost device; the name and type are left empty.
            provider.deviceLost(this, new Device(null, uuid, 0));
        }
    }
}
