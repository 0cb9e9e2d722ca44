package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A channel to other devices, addressed by the device's {@link Route} on this channel.
 */
public interface TExternalCommunicationChannelFactory extends TCommunicationChannelFactory {
    TServerTransport getServerTransport() throws TTransportException;

    TServerTransport getSecureServerTransport() throws TTransportException;

    /**
     * options carry the route and the connect and read timeouts. Options without a route are used
     * to open a local end of an associated transport.
     */
    TTransport getTransport(TransportOptions options) throws TTransportException;

    TTransport getSecureTransport(TransportOptions options) throws TTransportException;

    /**
     * Receives the channel's own transport, with every header layer above it already unwrapped.
     */
    void updateTransport(TTransport transport, TransportOptions options);

    /** This device's route on this channel. */
    Route getLocalConnInfo() throws TTransportException;

    /** Reads a route from a connection string such as "udp://uuid:port". */
    Route parseRoute(String connectionString) throws TTransportException;

    /** Metadata that lets the peer of a connection reach this device back. */
    String getConnectionMetadata(Route route);

    Route getRouteFromConnectionMetadata(String metadata, TTransport transport);

    void onNetworkEvent(NetworkStateSnapshot state);

    /**
     * A channel that is not ready is passed over when TTransportManager picks the channel itself.
     */
    boolean isChannelReady();

    boolean isAvailableOnSleep();

    /** Connection string by which a peer reaches the given local transport. */
    String getLocalTransportConnInfo(TTransport transport) throws TTransportException;

    /** Connection string by which a peer reaches the given local server transport. */
    String getServerTransportConnInfo(TServerTransport transport, boolean secure) throws TTransportException;
}
