package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The devices this device knows, with their services: the local device and the ones the explorers
 * found. A device is available while it has a route on some channel; a route lost on a channel is
 * kept aside (the device is "disabled" there) so it can be checked and found again. An unavailable
 * device keeps its services and counts as stale. Thread safe.
 */
public class DiscoveryStore {
    /**
     * Routes and lostRoutes never share a channel: removeRoute moves a route across, and
     * addOrUpdateDevice takes it back. The LinkedHashMap keeps services in first-added order, and
     * replacing a sid keeps its place.
     */
    private static class Entry {
        Device device;
        final Map<String, Route> lostRoutes = new HashMap<String, Route>();
        final Map<String, Description> services = new LinkedHashMap<String, Description>();

        Entry(Device device) {
            // The device is copied so the caller's object does not alias the store. Routes is
            // never null afterwards.
            this.device = new Device(device);
            if (this.device.getRoutes() == null) {
                this.device.setRoutes(new HashMap<String, Route>());
            }
        }
    }

    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    private static boolean isLocal(String uuid) {
        return uuid != null && uuid.equals(WhisperLinkUtil.getLocalDeviceUUID());
    }

    private boolean isAvailable(Entry entry) {
        // The local device is always available, even without routes.
        return entry.device.getRoutesSize() > 0 || isLocal(entry.device.getUuid());
    }

    /**
     * Both devices and services create the entry. A device known only from a service has no
     * routes, so it stays unavailable until a route is added.
     */
    private Entry entry(Device device) {
        Entry entry = entries.get(device.getUuid());
        if (entry == null) {
            entry = new Entry(device);
            entries.put(device.getUuid(), entry);
        }
        return entry;
    }

    /** A service is exposed unless it is hidden, local, or above the level granted to this device. */
    private static boolean isExposed(Description service, Device device) {
        // Hidden or local services are never exposed, whatever level is granted.
        return !ThriftEnumBitFieldUtil.contains(service.getAccessLevel(), AccessLevel.HIDDEN)
                && !ThriftEnumBitFieldUtil.contains(service.getAccessLevel(), AccessLevel.LOCAL)
                && WhisperLinkUtil.isServiceWithinAccessLevel(service, WhisperLinkUtil.getHintedAuthLevel(device));
    }

    /** The services of the remote device that this device may see and use. */
    public static List<Description> getExposedServices(List<Description> services, Device device) {
        List<Description> exposed = new ArrayList<Description>();
        for (Description service : services) {
            if (isExposed(service, device)) {
                exposed.add(service);
            }
        }
        return exposed;
    }

    /**
     * Adds the device or takes its details and routes; a route given again is no longer lost.
     *
     * @return true if the stored device changed.
     */
    public synchronized boolean addOrUpdateDevice(Device device) {
        // This is checked before entry() creates the entry. Otherwise a new device would compare
        // equal to its own fresh copy and report no change.
        boolean added = !entries.containsKey(device.getUuid());
        Entry entry = entry(device);
        Device before = new Device(entry.device);
        // Routes are merged, not replaced: channels missing from the given device keep their
        // route. Only removeRoute takes one away.
        if (device.getRoutes() != null) {
            for (Map.Entry<String, Route> route : device.getRoutes().entrySet()) {
                entry.device.putToRoutes(route.getKey(), new Route(route.getValue()));
                entry.lostRoutes.remove(route.getKey());
            }
        }
        // Only the fields that are set overwrite stored ones; an unset field never clears
        // anything.
        if (device.isSetFriendlyName()) {
            entry.device.setFriendlyName(device.getFriendlyName());
        }
        if (device.isSetDeviceType()) {
            entry.device.setDeviceType(device.getDeviceType());
        }
        if (device.isSetExInfo()) {
            entry.device.setExInfo(device.getExInfo());
        }
        if (device.isSetAccountHint()) {
            entry.device.setAccountHint(device.getAccountHint());
        }
        return added || !before.equals(entry.device);
    }

    /** @return true if the device had a route on the channel, which is now kept as lost. */
    public synchronized boolean removeRoute(String uuid, String channel) {
        Entry entry = entries.get(uuid);
        // The route size is checked before getRoutes() is used. A device with no route on the
        // channel keeps its earlier lost route untouched.
        if (entry == null || entry.device.getRoutesSize() == 0 || !entry.device.getRoutes().containsKey(channel)) {
            return false;
        }
        // This overwrites any route already kept as lost on the same channel.
        entry.lostRoutes.put(channel, entry.device.getRoutes().remove(channel));
        return true;
    }

    /** @return true if the service is new or changed. */
    public synchronized boolean addOrUpdateService(Description service, Device device) {
        // A copy is stored; the entry is created if the device is unknown.
        Description old = entry(device).services.put(service.getSid(), new Description(service));
        return old == null || !old.equals(service);
    }

    /** @return true if the device had the service. */
    public synchronized boolean removeService(String uuid, String sid) {
        Entry entry = entries.get(uuid);
        return entry != null && entry.services.remove(sid) != null;
    }

    /** Forgets every device but the local one; returns the uuids forgotten. */
    public synchronized List<String> clearExternalDevices() {
        List<String> removed = new ArrayList<String>();
        // Removing through the iterator avoids a ConcurrentModificationException during the loop.
        for (Iterator<String> it = entries.keySet().iterator(); it.hasNext(); ) {
            String uuid = it.next();
            if (!isLocal(uuid)) {
                removed.add(uuid);
                it.remove();
            }
        }
        return removed;
    }

    /**
     * A copy of the device; the local device as it is now, with its current routes. With
     * availableOnly, null for a device without routes.
     */
    public synchronized Device getDevice(String uuid, boolean availableOnly) {
        if (isLocal(uuid)) {
            // The local device comes from WhisperLinkUtil, not from its entry, whatever
            // availableOnly is.
            return WhisperLinkUtil.getLocalDevice(false);
        }
        Entry entry = entries.get(uuid);
        return entry == null || (availableOnly && !isAvailable(entry)) ? null : new Device(entry.device);
    }

    /** A copy of the device with only its lost routes, or null if it has none. */
    public synchronized Device getDisabledDevice(String uuid) {
        Entry entry = entries.get(uuid);
        if (entry == null || entry.lostRoutes.isEmpty()) {
            return null;
        }
        Device device = new Device(entry.device);
        device.setRoutes(new HashMap<String, Route>(entry.lostRoutes));
        return device;
    }

    /** A copy of the device's services (a new list, the caller's to change). */
    public synchronized List<Description> getServices(String uuid) {
        Entry entry = entries.get(uuid);
        return entry == null ? new ArrayList<Description>() : new ArrayList<Description>(entry.services.values());
    }

    /** The service of an available device, or null. */
    public synchronized Description getEnabledService(String uuid, String sid) {
        Entry entry = entries.get(uuid);
        // Returns the stored Description itself, not a copy.
        return entry == null || !isAvailable(entry) ? null : entry.services.get(sid);
    }

    /** The local services other devices may know: neither hidden nor local. */
    public synchronized List<Description> getPublicServicesOnLocalDevice() {
        List<Description> result = new ArrayList<Description>();
        // With no local entry, the list is empty.
        Entry entry = entries.get(WhisperLinkUtil.getLocalDeviceUUID());
        if (entry != null) {
            for (Description service : entry.services.values()) {
                if (!ThriftEnumBitFieldUtil.contains(service.getAccessLevel(), AccessLevel.HIDDEN)
                        && !ThriftEnumBitFieldUtil.contains(service.getAccessLevel(), AccessLevel.LOCAL)) {
                    result.add(service);
                }
            }
        }
        return result;
    }

    /** Hash of the local public services, by which other devices can tell they changed. */
    public String getLocalSnapshotHash() {
        StringBuilder sb = new StringBuilder();
        // Sorting by sid keeps the hash independent of the order services were added.
        Map<String, Description> sorted = new TreeMap<String, Description>();
        for (Description service : getPublicServicesOnLocalDevice()) {
            sorted.put(service.getSid(), service);
        }
        // Each service gives "sid:accessLevel:security:flags:version;". A change to any other
        // field of Description leaves the hash unchanged.
        for (Description service : sorted.values()) {
            sb.append(service.getSid()).append(':').append(service.getAccessLevel()).append(':')
                    .append(service.getSecurity()).append(':').append(service.getFlags()).append(':')
                    .append(service.getVersion()).append(';');
        }
        return WhisperLinkUtil.hash(sb.toString());
    }

    /** Every available device with all its services. */
    public synchronized List<DeviceServices> getAllDeviceServices() {
        List<DeviceServices> result = new ArrayList<DeviceServices>();
        for (Entry entry : entries.values()) {
            if (isAvailable(entry)) {
                result.add(new DeviceServices(new Device(entry.device), new ArrayList<Description>(entry.services.values())));
            }
        }
        return result;
    }

    /** Every available device with the services it exposes to this device; the local one with its public services. */
    public synchronized List<DeviceServices> getAllExposedDeviceServices() {
        List<DeviceServices> result = new ArrayList<DeviceServices>();
        for (Entry entry : entries.values()) {
            if (isAvailable(entry)) {
                List<Description> services = new ArrayList<Description>(entry.services.values());
                // The local device lists its public services. Any other device lists what its
                // hinted auth level allows.
                result.add(new DeviceServices(new Device(entry.device), isLocal(entry.device.getUuid())
                        ? getPublicServicesOnLocalDevice() : getExposedServices(services, entry.device)));
            }
        }
        return result;
    }

    /** Every device, available or not, with the routes of all explorers, lost ones included. */
    public synchronized List<DeviceServices> getDevicesAndAllExplorerRoutes() {
        List<DeviceServices> result = new ArrayList<DeviceServices>();
        for (Entry entry : entries.values()) {
            Device device = new Device(entry.device);
            // Lost and current routes never share a channel, so no current route is overwritten
            // here.
            for (Map.Entry<String, Route> lost : entry.lostRoutes.entrySet()) {
                device.putToRoutes(lost.getKey(), new Route(lost.getValue()));
            }
            result.add(new DeviceServices(device, new ArrayList<Description>(entry.services.values())));
        }
        return result;
    }

    /**
     * The other devices that expose the service (any service when sid is null); stale ones, which
     * have no routes, only with includeStale.
     */
    public synchronized List<Device> getDevicesWithExposedService(String sid, boolean includeStale) {
        List<Device> result = new ArrayList<Device>();
        for (Entry entry : entries.values()) {
            // The local device is always skipped.
            if (isLocal(entry.device.getUuid()) || (!includeStale && !isAvailable(entry))) {
                continue;
            }
            Description service = sid == null ? null : entry.services.get(sid);
            // A null sid matches every device, whether or not it exposes anything.
            if (sid == null || (service != null && isExposed(service, entry.device))) {
                result.add(new Device(entry.device));
            }
        }
        return result;
    }
}
