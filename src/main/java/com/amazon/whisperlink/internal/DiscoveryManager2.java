/*
 * Keeps the last merged snapshot of each available remote device and, on update(uuid), compares
 * the store's current view with it. The comparison builds a MergeResult of services found, lost
 * and changed, channels whose route differs, and whether other device details differ. update,
 * getDevice and getDeviceServices all run under networkLock, so readers never see a half-applied
 * merge, and getNetworkLock returns that same lock object.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The endpoint view of discovery: the available remote devices with their services, merged from
 * the store one device at a time. Each merge that changes something is handed to endpoint
 * discovery as a {@link MergeResult}, under the network lock.
 */
public class DiscoveryManager2 {
    private final Object networkLock = new Object();
    private final DiscoveryStore store;
    private final EndpointDiscoveryService endpointDiscovery;
    /**
     * Last merged snapshot per uuid; a uuid stays here only while the store last reported the
     * device as available.
     */
    private final Map<String, DeviceServices> devices = new HashMap<String, DeviceServices>();

    /** What one merge changed on one device. */
    public static class MergeResult {
        private final DeviceServices deviceServices;
        private final List<String> routesChanged = new ArrayList<String>();
        private final Map<String, Description> servicesFound = new HashMap<String, Description>();
        private final Map<String, Description> servicesLost = new HashMap<String, Description>();
        private final Map<String, Description> servicesChanged = new HashMap<String, Description>();
        private boolean deviceChanged;

        MergeResult(DeviceServices deviceServices) {
            this.deviceServices = deviceServices;
        }

        /** The device and its services after the merge; no routes and no services once it is lost. */
        public DeviceServices getDeviceServices() {
            return deviceServices;
        }

        /** The channels whose route was added, changed or lost. */
        public List<String> getRoutesChanged() {
            return routesChanged;
        }

        public Map<String, Description> getServicesFound() {
            return servicesFound;
        }

        public Map<String, Description> getServicesLost() {
            return servicesLost;
        }

        public Map<String, Description> getServicesChanged() {
            return servicesChanged;
        }

        /** True if the device's details other than its routes changed. */
        public boolean isDeviceChanged() {
            return deviceChanged;
        }

        /**
         * update sends nothing when this is true, so a merge that finds no difference is never
         * reported.
         */
        boolean isEmpty() {
            return !deviceChanged && routesChanged.isEmpty() && servicesFound.isEmpty() && servicesLost.isEmpty()
                    && servicesChanged.isEmpty();
        }
    }

    public DiscoveryManager2(DiscoveryStore store, EndpointDiscoveryService endpointDiscovery) {
        this.store = store;
        this.endpointDiscovery = endpointDiscovery;
    }

    public Object getNetworkLock() {
        return networkLock;
    }

    public Device getDevice(String uuid) {
        synchronized (networkLock) {
            DeviceServices ds = devices.get(uuid);
            // Returns a new Device built from the snapshot's device, or null for an unknown uuid.
            return ds == null ? null : new Device(ds.getDevice());
        }
    }

    /** Each device that has the service, with that service alone. */
    public List<DeviceServices> getDeviceServices(String sid) {
        List<DeviceServices> result = new ArrayList<DeviceServices>();
        synchronized (networkLock) {
            for (DeviceServices ds : devices.values()) {
                for (Description service : ds.getServices()) {
                    if (service.getSid().equals(sid)) {
                        // One entry per matching service, each wrapping just that service; the
                        // list is empty when no device has the sid.
                        result.add(new DeviceServices(new Device(ds.getDevice()), Collections.singletonList(service)));
                    }
                }
            }
        }
        return result;
    }

    /** Takes the store's current view of the remote device and reports what changed. */
    public void update(String uuid) {
        synchronized (networkLock) {
            // With availableOnly set, the store returns null for an unknown device or one without
            // routes, and update treats that as lost.
            Device now = store.getDevice(uuid, true);
            List<Description> services = now == null ? new ArrayList<Description>() : store.getServices(uuid);
            // Both put and remove return the previous snapshot, so before is null for a device
            // seen for the first time.
            DeviceServices before = now == null ? devices.remove(uuid) : devices.put(uuid, new DeviceServices(now, services));
            // Neither stored before nor available now, so there is nothing to report.
            if (before == null && now == null) {
                return;
            }
            Device lost = null;
            if (now == null) {
                // The lost device is reported from its last snapshot with an empty route map, so
                // every channel it had ends up in routesChanged.
                lost = new Device(before.getDevice());
                lost.setRoutes(new HashMap<String, Route>());
            }
            MergeResult result = new MergeResult(new DeviceServices(now != null ? new Device(now) : lost, services));
            // Each sid still present is removed from old in the loop below, so what remains
            // afterwards is lost. Example: before {A, B}, now {B', C} gives C found, B changed if
            // B' differs from B, and A lost.
            Map<String, Description> old = new HashMap<String, Description>();
            if (before != null) {
                for (Description service : before.getServices()) {
                    old.put(service.getSid(), service);
                }
            }
            for (Description service : services) {
                Description previous = old.remove(service.getSid());
                if (previous == null) {
                    result.servicesFound.put(service.getSid(), service);
                } else if (!previous.equals(service)) {
                    result.servicesChanged.put(service.getSid(), service);
                }
            }
            result.servicesLost.putAll(old);
            // A missing snapshot or null route map counts as empty, so a new device reports each
            // of its channels.
            Map<String, Route> oldRoutes = before == null || before.getDevice().getRoutes() == null
                    ? new HashMap<String, Route>() : before.getDevice().getRoutes();
            Map<String, Route> newRoutes = result.deviceServices.getDevice().getRoutes() == null
                    ? new HashMap<String, Route>() : result.deviceServices.getDevice().getRoutes();
            Set<String> channels = new HashSet<String>(oldRoutes.keySet());
            channels.addAll(newRoutes.keySet());
            for (String channel : channels) {
                Route a = oldRoutes.get(channel);
                Route b = newRoutes.get(channel);
                // A channel counts as changed when it was added, removed, or its route is not
                // equal.
                if (a == null || b == null || !a.equals(b)) {
                    result.routesChanged.add(channel);
                }
            }
            // Only a device present on both sides gets this check. Routes are nulled on the copies
            // so that route differences, already in routesChanged, don't also set deviceChanged.
            if (before != null && now != null) {
                Device a = new Device(before.getDevice());
                Device b = new Device(now);
                a.setRoutes(null);
                b.setRoutes(null);
                result.deviceChanged = !a.equals(b);
            }
            if (!result.isEmpty()) {
                // The listener is called while networkLock is still held.
                endpointDiscovery.onDiscoveryMerged(Collections.singletonList(result));
            }
        }
    }
}
