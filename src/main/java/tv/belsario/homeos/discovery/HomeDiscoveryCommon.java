package tv.belsario.homeos.discovery;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the listeners: the first one added subscribes to the device source, the last one removed
 * unsubscribes from it.
 */
public abstract class HomeDiscoveryCommon extends HomeDiscovery {

    public final CopyOnWriteArraySet<DiscoveryListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public synchronized void addDiscoveryListener(DiscoveryListener listener) {
        // add() is false for a listener already held, so adding it twice never subscribes again.
        if (listeners.add(listener) && listeners.size() == 1) {
            subscribe();
        }
    }

    @Override
    public synchronized void removeDiscoveryListener(DiscoveryListener listener) {
        // Removing a listener that was never added does nothing and never unsubscribes.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            unsubscribe();
        }
    }

    /**
     * This iterates a snapshot, so a listener removed while notification runs still gets the
     * current call.
     */
    public void notifyDiscoveryListeners() {
        for (DiscoveryListener listener : listeners) {
            listener.onDevicesChanged(this);
        }
    }

    /**
     * Starts watching the device source.
     */
    protected abstract void subscribe();

    /**
     * Stops watching the device source.
     */
    protected abstract void unsubscribe();
}
