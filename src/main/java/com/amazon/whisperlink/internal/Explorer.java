package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

import java.util.List;

/**
 * Finds devices and their services on one channel, and makes this device known there. What it
 * finds goes to the {@link DescriptionProvider} it was started with.
 */
public interface Explorer {
    String getExplorerIdentifier();

    /** The channel the devices found can be reached on. */
    String getTransportIdentifier();

    /**
     * The provider receives what this explorer finds from this call on.
     */
    void start(DescriptionProvider provider);

    /**
     * @param sleeping true when the platform goes to sleep and starts the explorer again on
     *            waking up
     */
    void stop(boolean sleeping);

    /** Looks for devices until stopped; stopSearch reports the search complete. */
    void search();

    /**
     * Ends the current search and reports it complete to the provider.
     */
    void stopSearch();

    /** Makes the device with its services known on the channel, replacing what was announced before. */
    void announce(Device device, List<Description> services);

    void stopDiscoverable();

    /**
     * Called with the network state when it changes.
     */
    void onNetworkEvent(NetworkStateSnapshot snapshot);
}
