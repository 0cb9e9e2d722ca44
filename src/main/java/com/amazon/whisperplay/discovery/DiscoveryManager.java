package com.amazon.whisperplay.discovery;

import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;

import java.util.List;

/**
 * Finds the services of the devices on the network that match a listener's filter.
 */
public interface DiscoveryManager {
    /**
     * The devices discovery knows at the time of the call.
     */
    List<DeviceInfo> getDeviceInfos();

    /**
     * Throws until WhisperPlay is ready.
     */
    void addListener(DiscoveryListener listener, Filter filter) throws WPNotReadyException;

    void removeListener(DiscoveryListener listener);

    /**
     * Searches again for the listener's filter; the listener hears refreshComplete at the end.
     */
    void refresh(DiscoveryListener listener) throws WPNotReadyException;

    /**
     * Snapshot diffs: added gives endpoints only in the new snapshot, removed gives endpoints only
     * in the old one.
     */
    List<ServiceEndpoint> addedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot);

    List<ServiceEndpoint> removedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot);

    /**
     * @return the endpoints of both snapshots whose extended info differs under the given keys
     * (under any key when none is given)
     */
    List<ServiceEndpoint> changedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot,
            String... extendedInfoKeys);

    interface DiscoveryListener {
        /**
         * @param serviceEndpoints every endpoint that now matches the filter
         */
        void servicesAvailable(List<ServiceEndpoint> serviceEndpoints);

        /**
         * The search started by refresh for this listener's filter has finished.
         */
        void refreshComplete();
    }
}
