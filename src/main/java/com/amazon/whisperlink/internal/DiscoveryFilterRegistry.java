package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperplay.impl.FilterMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The service filters of endpoint discovery: the callbacks registered for each filter and the
 * endpoints last reported to them. The caller locks the registry around compound use.
 */
public class DiscoveryFilterRegistry {
    /**
     * Each list holds a callback at most once; a filter with no callbacks has no entry.
     */
    private final Map<FilterMatcher, List<DeviceCallback>> callbacks = new HashMap<FilterMatcher, List<DeviceCallback>>();
    private final Map<FilterMatcher, List<ServiceEndpointData>> snapshots = new HashMap<FilterMatcher, List<ServiceEndpointData>>();

    /** @return false if the callback was registered for the filter already. */
    public synchronized boolean addFilter(FilterMatcher filter, DeviceCallback callback) {
        List<DeviceCallback> list = callbacks.get(filter);
        if (list == null) {
            list = new ArrayList<DeviceCallback>();
            callbacks.put(filter, list);
        }
        // A callback already in the list is refused; otherwise add on an ArrayList always returns
        // true.
        return !list.contains(callback) && list.add(callback);
    }

    /** Drops the callback; a filter left without callbacks is dropped with its snapshot. */
    public synchronized boolean removeFilter(FilterMatcher filter, DeviceCallback callback) {
        List<DeviceCallback> list = callbacks.get(filter);
        boolean removed = list != null && list.remove(callback);
        // The snapshot goes with the last callback, so a filter registered again starts with no
        // endpoints reported.
        if (list != null && list.isEmpty()) {
            callbacks.remove(filter);
            snapshots.remove(filter);
        }
        return removed;
    }

    public synchronized boolean containsCallback(DeviceCallback callback) {
        for (List<DeviceCallback> list : callbacks.values()) {
            // Looks through every filter, so the cost grows with the number of filters.
            if (list.contains(callback)) {
                return true;
            }
        }
        return false;
    }

    public synchronized List<DeviceCallback> getCallbacks(FilterMatcher filter) {
        List<DeviceCallback> list = callbacks.get(filter);
        // A copy, so callers can iterate it while callbacks are added or removed.
        return list == null ? Collections.<DeviceCallback>emptyList() : new ArrayList<DeviceCallback>(list);
    }

    public synchronized Set<FilterMatcher> getFilters() {
        return new HashSet<FilterMatcher>(callbacks.keySet());
    }

    public synchronized List<ServiceEndpointData> getSnapshot(FilterMatcher filter) {
        List<ServiceEndpointData> snapshot = snapshots.get(filter);
        // Never null: a filter without a snapshot gives an empty list.
        return snapshot == null ? Collections.<ServiceEndpointData>emptyList() : snapshot;
    }

    public synchronized void updateSnapshot(FilterMatcher filter, List<ServiceEndpointData> snapshot) {
        // Stores a copy, so the caller may keep changing its own list. Works for any filter,
        // registered or not.
        snapshots.put(filter, new ArrayList<ServiceEndpointData>(snapshot));
    }

    public synchronized void clearSnapshot(FilterMatcher filter) {
        snapshots.remove(filter);
    }

    /** True if a filter that searches passively wants devices of any account. */
    public synchronized boolean isSearchAllRequiredByAnyFilter() {
        // False when no filter is registered.
        for (FilterMatcher filter : callbacks.keySet()) {
            // A filter that searches only actively, or that wants only same-account devices, does
            // not count.
            if (!filter.isActiveSearchOnly() && !filter.requiresSameAccount()) {
                return true;
            }
        }
        return false;
    }
}
