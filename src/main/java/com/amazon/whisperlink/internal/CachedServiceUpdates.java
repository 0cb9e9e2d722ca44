package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The changes to the local services that are still to be announced: only services other devices
 * learn of (neither hidden nor local) count. Cleared once the discovery records are announced again.
 */
public class CachedServiceUpdates {
    private final Set<String> added = new HashSet<String>();
    private final Set<String> removed = new HashSet<String>();

    /** @return true if the service is announced and was not pending already. */
    public synchronized boolean addAddedService(Description service) {
        // Access level is a bit field; either bit alone keeps the service out.
        if (ThriftEnumBitFieldUtil.contains(service.getAccessLevel(), AccessLevel.HIDDEN)
                || ThriftEnumBitFieldUtil.contains(service.getAccessLevel(), AccessLevel.LOCAL)) {
            return false;
        }
        // An addition cancels a pending removal of the same id, so only the latest change is
        // pending.
        removed.remove(service.getSid());
        return added.add(service.getSid());
    }

    /** @return true if any of the services is a new pending change. */
    public synchronized boolean addAddedServices(List<Description> services) {
        boolean changed = false;
        for (Description service : services) {
            // "|=" instead of "||", so every service is recorded even after the first one reports
            // a change. The nested call takes the same lock again, which Java allows.
            changed |= addAddedService(service);
        }
        return changed;
    }

    /** @return true if any of the service ids is a new pending removal. */
    public synchronized boolean addRemovedServices(List<String> serviceIds) {
        boolean changed = false;
        for (String sid : serviceIds) {
            // A removal cancels a pending addition. Removals are not filtered by access level.
            added.remove(sid);
            changed |= removed.add(sid);
        }
        return changed;
    }

    public synchronized void clear() {
        added.clear();
        removed.clear();
    }
}
