package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

import java.util.List;

/**
 * The devices that connect to this one on a channel: the connection's headers tell the device,
 * which the discovery manager reports as found by this explorer. It neither searches nor announces.
 */
public class IncomingConnectionExplorer implements Explorer {
    /**
     * The prefix keeps the explorer id distinct from the channel id.
     */
    private static final String ID_PREFIX = "incoming_";
    private final String channel;
    /**
     * Set by start and read by stopSearch, which may run on another thread.
     */
    private volatile DescriptionProvider provider;

    private IncomingConnectionExplorer(String channel) {
        this.channel = channel;
    }

    /** The explorer of the channel, or null for a channel whose connections carry no device ("inet" only). */
    public static Explorer create(String channel) {
        // Any other channel gives null, so callers must check the result.
        return "inet".equals(channel) ? new IncomingConnectionExplorer(channel) : null;
    }

    @Override
    public String getExplorerIdentifier() {
        return ID_PREFIX + channel;
    }

    @Override
    public String getTransportIdentifier() {
        return channel;
    }

    @Override
    public void start(DescriptionProvider provider) {
        this.provider = provider;
    }

    /**
     * The provider is kept after stop, so stopSearch still reports completion.
     */
    @Override
    public void stop(boolean sleeping) {
    }

    @Override
    public void search() {
    }

    @Override
    public void stopSearch() {
        // search does nothing, so completion is reported at once. Before start there is no
        // provider, and nothing is reported.
        DescriptionProvider p = provider;
        if (p != null) {
            p.searchComplete(this);
        }
    }

    @Override
    public void announce(Device device, List<Description> services) {
    }

    @Override
    public void stopDiscoverable() {
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot snapshot) {
    }
}
