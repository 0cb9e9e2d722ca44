package com.amazon.whisperlink.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * The factories that activated plug-ins hand over, looked up by the factory type they implement.
 */
public class PlugInStore {
    private final List<Object> factories = new ArrayList<Object>();

    /** The factories of the given type, in the order they were added; empty if none. */
    public synchronized <F> List<F> getFactories(Class<F> type) {
        // A new list on each call, so the caller may change it. A factory that implements several
        // types appears under each of them.
        List<F> result = new ArrayList<F>();
        for (Object factory : factories) {
            if (type.isInstance(factory)) {
                result.add(type.cast(factory));
            }
        }
        return result;
    }

    public synchronized void addFactories(List<?> pluginFactories) {
        // A null list adds nothing. Duplicates are kept.
        if (pluginFactories != null) {
            factories.addAll(pluginFactories);
        }
    }
}
