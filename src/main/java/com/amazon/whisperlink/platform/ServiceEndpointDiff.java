package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.impl.ServiceEndpointImpl;
import com.amazon.whisperplay.ServiceEndpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares two snapshots of discovered endpoints; an endpoint is the same in both when it names
 * the same service on the same device.
 */
public final class ServiceEndpointDiff {
    private ServiceEndpointDiff() {
    }

    /**
     * @return the endpoints of the new snapshot that the old one lacks
     */
    public static List<ServiceEndpoint> addedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot) {
        // Copies newSnapshot, so neither argument is changed. removeAll then drops every entry
        // equal to one in oldSnapshot. For example, old [A, B] and new [B, C] give [C].
        List<ServiceEndpoint> added = new ArrayList<ServiceEndpoint>(newSnapshot);
        added.removeAll(oldSnapshot);
        return added;
    }

    public static List<ServiceEndpoint> removedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot) {
        // The same diff with the snapshots swapped. For example, old [A, B] and new [B, C] give
        // [A].
        return addedEndpoints(newSnapshot, oldSnapshot);
    }

    /**
     * @return the endpoints of the new snapshot whose extended info differs from the old one's
     * under one of the keys, or under any key when none is given
     */
    public static List<ServiceEndpoint> changedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot,
            String... extendedInfoKeys) {
        List<ServiceEndpoint> changed = new ArrayList<ServiceEndpoint>();
        for (ServiceEndpoint endpoint : newSnapshot) {
            // Matches the first equal endpoint in the old snapshot. Endpoints found only in the
            // new snapshot are added, not changed.
            int i = oldSnapshot.indexOf(endpoint);
            // Only ServiceEndpointImpl carries extended info here. Other endpoint types are never
            // reported as changed.
            if (i >= 0 && endpoint instanceof ServiceEndpointImpl && oldSnapshot.get(i) instanceof ServiceEndpointImpl
                    && differ((ServiceEndpointImpl) oldSnapshot.get(i), (ServiceEndpointImpl) endpoint, extendedInfoKeys)) {
                changed.add(endpoint);
            }
        }
        return changed;
    }

    private static boolean differ(ServiceEndpointImpl before, ServiceEndpointImpl after, String[] keys) {
        // With no keys, any difference in the whole value map counts.
        if (keys == null || keys.length == 0) {
            return !before.getExtendedInfo().getValues().equals(after.getExtendedInfo().getValues());
        }
        for (String key : keys) {
            String a = before.getExtendedInfo().getValue(key);
            String b = after.getExtendedInfo().getValue(key);
            // Null-aware: a key absent on both sides counts as unchanged, and absent on one side
            // as changed.
            if (a == null ? b != null : !a.equals(b)) {
                return true;
            }
        }
        return false;
    }
}
