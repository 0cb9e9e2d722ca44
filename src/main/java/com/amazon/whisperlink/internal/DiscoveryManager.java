/*
 * Explorers report through the DescriptionProvider callbacks. A change is forwarded only when the
 * store accepts it: it goes to the registrar, then DiscoveryManager2 is asked to update that
 * device's uuid. Repeated reports that change nothing therefore cause no notifications, and
 * reports about the local device are dropped in every found and lost callback. The started flag
 * gates the work: start and stop are synchronized and do nothing when repeated, and choosing
 * explorers by id throws while stopped. Per-explorer discoverability lives in the undiscoverable
 * set and a token map, both guarded by the set's monitor, so a timed discoverable window ends only
 * for explorers not made discoverable again meanwhile.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.verifier.ConnectivityVerifier;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the platform's explorers and receives what they find: devices and services go into the
 * registrar's {@link DiscoveryStore}, changes go to the registrar's callbacks and, merged per
 * device, to endpoint discovery. It announces the local device with its public services on the
 * explorers that are discoverable, and has found devices checked by a {@link ConnectivityVerifier}.
 */
public class DiscoveryManager implements DescriptionProvider {
    private static final String TAG = "DiscoveryManager";
    private final RegistrarService registrar;
    private final EndpointDiscoveryService endpointDiscovery;
    private final DiscoveryStore store;
    /**
     * Built over the same store, it merges a device's changes for endpoint discovery each time
     * update is called with its uuid.
     */
    private final DiscoveryManager2 discoveryManager2;
    /**
     * Given this manager at construction; started and stopped together with the explorers.
     */
    private final ConnectivityVerifier verifier;
    /**
     * Explorer ids whose discoverability was stopped; re-announcements skip them.
     */
    private final Set<String> undiscoverable = new HashSet<String>();
    /**
     * For each explorer id, the token of the latest startDiscoverable call that included it; a
     * timer ends the window only while its own token is still stored.
     */
    private final Map<String, Object> discoverableTokens = new HashMap<String, Object>();
    /**
     * Volatile because the delayed discoverable timer and the network callbacks read it without
     * the manager's lock.
     */
    private volatile boolean started;

    public DiscoveryManager(RegistrarService registrar, EndpointDiscoveryService endpointDiscovery) {
        this.registrar = registrar;
        this.endpointDiscovery = endpointDiscovery;
        this.store = registrar.getDiscoveryStore();
        this.discoveryManager2 = new DiscoveryManager2(store, endpointDiscovery);
        this.verifier = new ConnectivityVerifier(this);
    }

    private Collection<Explorer> explorers() {
        return PlatformCoreManager.getPlatformManager().getExplorers();
    }

    private List<Explorer> explorers(List<String> ids) {
        // Fails before any explorer is touched; a null id list means every explorer.
        if (!started) {
            throw new IllegalStateException("Discovery is not started");
        }
        if (ids == null) {
            return new ArrayList<Explorer>(explorers());
        }
        List<Explorer> result = new ArrayList<Explorer>();
        for (String id : ids) {
            Explorer explorer = getExplorerById(id);
            if (explorer != null) {
                result.add(explorer);
            } else {
                // An unknown id is skipped with a warning rather than failing the whole call.
                Log.warning(TAG, "No explorer " + id);
            }
        }
        return result;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        Log.info(TAG, "Starting discovery");
        started = true;
        for (Explorer explorer : explorers()) {
            // Each explorer gets this manager as the receiver of its found and lost reports.
            explorer.start(this);
        }
        verifier.start();
        // Runs after started is set, because reAnnounceDiscoveryRecords does nothing while
        // stopped.
        reAnnounceDiscoveryRecords(false);
    }

    /**
     * Stops the explorers and the verifier. Going to sleep, the devices found are kept to be
     * checked on waking up; otherwise they are forgotten.
     */
    public synchronized void stop(boolean sleeping) {
        if (!started) {
            return;
        }
        Log.info(TAG, "Stopping discovery, sleeping=" + sleeping);
        // Cleared first, so the discoverable timer and network events no longer act.
        started = false;
        for (Explorer explorer : explorers()) {
            explorer.stop(sleeping);
        }
        verifier.stop();
        if (!sleeping) {
            // Forgetting reports every external service lost through the registrar; a sleeping
            // stop skips that and keeps the store.
            clearExternalDevices();
        }
    }

    @Override
    public Device getDevice(String uuid) throws TException {
        // A missing device becomes a TException rather than a null result.
        Device device = store.getDevice(uuid, true);
        if (device == null) {
            throw new TException("No device with uuid=" + uuid);
        }
        return device;
    }

    public Device getDisabledDevice(String uuid) {
        return store.getDisabledDevice(uuid);
    }

    @Override
    public boolean deviceFound(Explorer explorer, Device device) {
        if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
            return false;
        }
        // Read before the update: only a device not available before has its stored services
        // reported found as well.
        boolean wasAvailable = store.getDevice(device.getUuid(), true) != null;
        // A report that changes nothing returns false and causes no callbacks.
        boolean changed = store.addOrUpdateDevice(device);
        if (changed) {
            Log.debug(TAG, "Device found by " + explorer.getExplorerIdentifier() + ": "
                    + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device));
            registrar.deviceFound(explorer, device);
            if (!wasAvailable) {
                // Re-read so the services are reported with the device as stored after the merge.
                Device found = store.getDevice(device.getUuid(), true);
                for (Description service : store.getServices(device.getUuid())) {
                    registrar.serviceFound(explorer, service, found);
                }
            }
            discoveryManager2.update(device.getUuid());
        }
        return changed;
    }

    @Override
    public void deviceLost(Explorer explorer, Device device) {
        if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
            return;
        }
        lost(explorer, device.getUuid(), explorer.getTransportIdentifier());
    }

    /** The device is lost on the channel; once it has no route left its services are lost too. */
    private void lost(Explorer explorer, String uuid, String channel) {
        // When the store reports no change, nothing is announced.
        if (!store.removeRoute(uuid, channel)) {
            return;
        }
        Device device = store.getDevice(uuid, false);
        Log.debug(TAG, "Device lost on " + channel + ": " + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device));
        registrar.deviceLost(explorer, device);
        // Example: a device on two channels lost on one keeps a route and its services; losing the
        // second leaves zero routes, and each stored service is reported lost.
        if (device.getRoutesSize() == 0) {
            for (Description service : store.getServices(uuid)) {
                registrar.serviceLost(explorer, service, device);
            }
        }
        discoveryManager2.update(uuid);
    }

    @Override
    public void serviceFound(Explorer explorer, Description description, Device device) {
        if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
            return;
        }
        if (store.addOrUpdateService(description, device)) {
            Device current = store.getDevice(device.getUuid(), true);
            // A service for a device the store does not list as available is stored, but no
            // callback is made.
            if (current != null) {
                registrar.serviceFound(explorer, description, current);
                discoveryManager2.update(device.getUuid());
            }
        }
    }

    @Override
    public void serviceLost(Explorer explorer, Description description, Device device) {
        if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
            return;
        }
        if (store.removeService(device.getUuid(), description.getSid())) {
            registrar.serviceLost(explorer, description, device);
            discoveryManager2.update(device.getUuid());
        }
    }

    @Override
    public void searchComplete(Explorer explorer) {
        registrar.searchComplete(explorer);
    }

    @Override
    public void discoverableComplete(Explorer explorer) {
        registrar.discoverableComplete(explorer);
    }

    @Override
    public DiscoveryStore getDiscoveryStore() {
        return store;
    }

    @Override
    public DiscoveryManager2 getDiscoveryManager2() {
        return discoveryManager2;
    }

    /** The device is lost on all its channels. */
    @Override
    public void uuidLost(String uuid) {
        Device device = store.getDevice(uuid, true);
        if (device != null && !WhisperLinkUtil.isLocalDevice(device)) {
            // Iterates over a copy of the channel ids, so routes removed during the loop cannot
            // disturb the iteration.
            for (String channel : new ArrayList<String>(device.getRoutes().keySet())) {
                lost(explorerOf(channel), uuid, channel);
            }
        }
    }

    @Override
    public CachedServiceUpdates getCachedServiceUpdates() {
        return registrar.getCachedServiceUpdates();
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot snapshot) {
        if (!started) {
            return;
        }
        for (Explorer explorer : explorers()) {
            explorer.onNetworkEvent(snapshot);
        }
        // Explorers hear of the event first; a re-announcement follows only when some connection
        // is up.
        if (snapshot.isWifiOrEthernetOrMobileConnected()) {
            reAnnounceDiscoveryRecords(false);
        }
    }

    /** A device that connected to this one, reported as found by the incoming explorer of its channels. */
    public void deviceFoundFromConnection(Device device, String servicesHash) {
        // A device without routes has no channel to match an explorer, so nothing is reported.
        if (device == null || device.getRoutesSize() == 0) {
            return;
        }
        for (String channel : device.getRoutes().keySet()) {
            for (Explorer explorer : getExplorersByTransport(channel)) {
                // Only incoming-connection explorers report such devices; other explorers on the
                // same channel are skipped.
                if (explorer instanceof IncomingConnectionExplorer) {
                    deviceFound(explorer, device);
                }
            }
        }
    }

    /** Forgets the other devices; their services are reported lost. */
    public void clearExternalDevices() {
        for (DeviceServices ds : store.getAllDeviceServices()) {
            Device device = ds.getDevice();
            if (!WhisperLinkUtil.isLocalDevice(device)) {
                // All of a device's services are reported with an explorer of the first channel in
                // its routes.
                Explorer explorer = explorerOf(device.getRoutes().keySet().iterator().next());
                for (Description service : ds.getServices()) {
                    registrar.serviceLost(explorer, service, device);
                }
            }
        }
        // The store returns the uuids it dropped, and each goes to DiscoveryManager2 so endpoint
        // discovery sees the change.
        for (String uuid : store.clearExternalDevices()) {
            discoveryManager2.update(uuid);
        }
    }

    /** An explorer of the channel, or null. */
    private Explorer explorerOf(String channel) {
        Collection<Explorer> onChannel = getExplorersByTransport(channel);
        // When several explorers share a channel the first one listed is taken; null when none
        // matches.
        return onChannel.isEmpty() ? null : onChannel.iterator().next();
    }

    public List<String> getAvailableExplorers() {
        List<String> ids = new ArrayList<String>();
        for (Explorer explorer : explorers()) {
            ids.add(explorer.getExplorerIdentifier());
        }
        return ids;
    }

    public Explorer getExplorerById(String id) {
        // A null id gives null without asking the platform manager.
        return id == null ? null : PlatformCoreManager.getPlatformManager().getExplorer(id);
    }

    public Collection<Explorer> getExplorersByTransport(String channel) {
        List<Explorer> result = new ArrayList<Explorer>();
        for (Explorer explorer : explorers()) {
            // A null channel matches no explorer.
            if (explorer.getTransportIdentifier().equals(channel)) {
                result.add(explorer);
            }
        }
        return result;
    }

    /** Announces the local device with its public services again on the discoverable explorers. */
    public void reAnnounceDiscoveryRecords(boolean regenerateServiceUpdates) {
        if (!started) {
            return;
        }
        Device local = WhisperLinkUtil.getLocalDevice(false);
        endpointDiscovery.setLocalDevice(local);
        List<Description> services = store.getPublicServicesOnLocalDevice();
        // Pending service changes are dropped because this announcement carries the full current
        // list of public services.
        getCachedServiceUpdates().clear();
        for (Explorer explorer : explorers()) {
            // The skip check holds the lock one explorer at a time; announce itself runs outside
            // it.
            synchronized (undiscoverable) {
                if (undiscoverable.contains(explorer.getExplorerIdentifier())) {
                    continue;
                }
            }
            explorer.announce(local, services);
        }
    }

    /** Makes the local device known on the explorers; for duration seconds when that is positive. */
    public void startDiscoverable(int duration, List<String> explorerIds) {
        final List<Explorer> chosen = explorers(explorerIds);
        final List<String> ids = new ArrayList<String>();
        for (Explorer explorer : chosen) {
            ids.add(explorer.getExplorerIdentifier());
        }
        // A fresh object per call records which call last made each explorer discoverable.
        final Object token = new Object();
        synchronized (undiscoverable) {
            // Taken off the skip list so later re-announcements reach these explorers too.
            undiscoverable.removeAll(ids);
            for (String id : ids) {
                discoverableTokens.put(id, token);
            }
        }
        Device local = WhisperLinkUtil.getLocalDevice(false);
        List<Description> services = store.getPublicServicesOnLocalDevice();
        for (Explorer explorer : chosen) {
            explorer.announce(local, services);
        }
        // A duration of zero or less leaves the explorers discoverable until stopDiscoverable is
        // called.
        if (duration > 0) {
            ThreadUtils.postDelayedToWPThread("DiscoveryManager_discoverableEnd", new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        List<String> expired = new ArrayList<String>();
                        synchronized (undiscoverable) {
                            for (String id : ids) {
                                // Example: one explorer is made discoverable at 0 s for 60 s and
                                // again at 30 s for 60 s. The first timer, at 60 s, finds the
                                // second token and leaves it; the second ends the window at 90 s.
                                if (discoverableTokens.get(id) == token) {
                                    expired.add(id);
                                }
                            }
                        }
                        // An empty list stops nothing, since only the listed ids are looked up.
                        stopDiscoverable(expired);
                    }
                }
            }, duration * 1000L);
        }
    }

    public void stopDiscoverable(List<String> explorerIds) {
        for (Explorer explorer : explorers(explorerIds)) {
            synchronized (undiscoverable) {
                // Recorded before the explorer stops, so re-announcements from then on skip it.
                undiscoverable.add(explorer.getExplorerIdentifier());
            }
            explorer.stopDiscoverable();
        }
    }

    /** Searches on the explorers (all when null); the filter and fastOnly do not narrow what explorers look for. */
    public void startSearch(Description filter, List<String> explorerIds, boolean fastOnly) {
        // Each explorer starts its own search; results come back through deviceFound and
        // serviceFound.
        for (Explorer explorer : explorers(explorerIds)) {
            explorer.search();
        }
    }

    public void stopSearch(List<String> explorerIds) {
        for (Explorer explorer : explorers(explorerIds)) {
            explorer.stopSearch();
        }
    }

    /** Has the devices checked for reachability on each of their channels. */
    public void verifyConnectivity(List<Device> devices) {
        // The verifier was given this manager at construction.
        verifier.checkConnectivity(devices);
    }
}
