package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

import org.apache.thrift.TException;

/**
 * Explorers report what they discover through this interface.
 */
public interface DescriptionProvider {
    /**
     * Return the associated device for the given id.
     */
    Device getDevice(String id) throws TException;
    
    // -----------------------------------------------------------------
    // Functions that the Explorer should call to report RemoteService state
    // changes
    // -----------------------------------------------------------------
    boolean deviceFound(Explorer explorer, Device device);

    void deviceLost(Explorer explorer, Device device);

    void serviceFound(Explorer explorer, Description description, Device device);

    void serviceLost(Explorer explorer, Description description, Device device);
    
    // Service discovery of this explorer has completed
    void searchComplete(Explorer explorer);

    // Advertising of this explorer has completed
    void discoverableComplete(Explorer explorer);
    
    DiscoveryStore getDiscoveryStore();

    DiscoveryManager2 getDiscoveryManager2();

    void uuidLost(String uuid);

    CachedServiceUpdates getCachedServiceUpdates();

    void onNetworkEvent(NetworkStateSnapshot networkEvent);
}
