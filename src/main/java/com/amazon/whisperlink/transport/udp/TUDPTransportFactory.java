package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Factory class to create UDP Transport instances.
 * 
 */
public class TUDPTransportFactory implements
        TExternalCommunicationChannelFactory {

    private static final String TAG = "TUDPTransportFactory";

    /**
     * Marks a port as absent: parseRoute sets it as the secure port, and getLocalTransportConnInfo
     * rejects a reader whose port equals it. It is the same -1 that java.net.URI.getPort returns
     * for a string with no port.
     */
    public static final int INVALID_PORT = -1;
    
    @Override
    public boolean isDiscoverable() {
        // Always false, so this channel is not offered for discovery.
        return false;
    }

    @Override
    public String getCommunicationChannelId() {
        return "udp";
    }

    @Override
    public void start() {
        Log.debug(TAG, "UDP Transport factory started");
    }

    @Override
    public void stop() {
        Log.debug(TAG, "UDP Transport factory stopped");
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        /*
         * UDP supports data channel but is not reliable. Callers should use the
         * UDP Transport only if the use case is not sensitive to packet loss
         */
        return new TransportFeatures().setDataChannelSupport(true)
                .setDataChannelReliabilitySupport(false);
    }

    @Override
    public int compareTo(TCommunicationChannelFactory that) {
        // Orders factories only by their transport features, so two channels with equal features
        // compare as 0 whatever their ids.
        return this.getTransportFeatures().compareTo(that.getTransportFeatures());
    }

    @Override
    public TServerTransport getSecureServerTransport() throws TTransportException {
        // No server transport is offered; a listening endpoint comes from getTransport with no
        // route, as a TUdpReader.
        return null;
    }

    @Override
    public TServerTransport getServerTransport() throws TTransportException {
        return null;
    }

    @Override
    public TTransport getTransport(TransportOptions transportOptions)
            throws TTransportException {
        // A null options object is handled the same way as options without a route.
        Route connectionInfo = transportOptions == null ? null : transportOptions
                .getConnInfo();
        if (connectionInfo == null) {
            // Without a route there is no peer to send to, so the caller gets a reader that
            // listens on its own local port once opened.
            return new TUdpReader();
        }
        String ipv4 = connectionInfo.ipv4;
        String ipv6 = connectionInfo.ipv6;

        // Neither ipv4 nor ipv6 is set.
        if (StringUtil.isEmpty(ipv4) && StringUtil.isEmpty(ipv6)) {
            return null;
        }

        // IPv4 wins when both addresses are set, and either way the datagrams go to the route's
        // unsecure port.
        if (!StringUtil.isEmpty(ipv4)) {
            return new TUdpWriter(ipv4, connectionInfo.getUnsecurePort());
        } else if (!StringUtil.isEmpty(ipv6)) {
            return new TUdpWriter(ipv6,  connectionInfo.getUnsecurePort());
        } else {
            return null;
        }

    }

    @Override
    public TTransport getSecureTransport(TransportOptions transportOptions)
            throws TTransportException {
        // UDP Transport is not secure.
        return getTransport(transportOptions);
    }

    @Override
    public void updateTransport(TTransport transport,
            TransportOptions transportOptions) {
        // This method has no implementation in TUDPTransportFactory
    }

    @Override
    public Route getLocalConnInfo() throws TTransportException {
        // No local route is published; the local address is given as a string by
        // getLocalTransportConnInfo.
        return null;
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot state) {
        // UDP doesn't handle network state changes.
    }

    @Override
    public boolean isChannelReady() {
        return false;
    }

    @Override
    public boolean isAvailableOnSleep() {
        return false;
    }

    @Override
    public String getConnectionMetadata(Route route) {
        return null;
    }

    @Override
    public Route getRouteFromConnectionMetadata(String connMetadata,
            TTransport transport) {
        return null;
    }

    @Override
    public Route parseRoute(String connectionString) throws TTransportException {
        if (StringUtil.isEmpty(connectionString)) {
            return null;
        }
        // URI.create throws IllegalArgumentException rather than TTransportException for a string
        // that does not parse.
        URI uri = URI.create(connectionString);
        if (getCommunicationChannelId().equals(uri.getScheme())) {
            // The host part is treated as a device UUID and looked up, so the peer's address comes
            // from its stored "inet" route, not from the string.
            String reducedUUID = uri.getHost();
            Device device = WhisperLinkUtil.getDevice(reducedUUID);
            if (device != null && device.getRoutes() != null
                    && device.getRoutes().containsKey("inet")) {
                Route route = device.getRoutes().get("inet");
                
                // Return a copy of the connection info so that caller doesn't modify the original Route object.
                Route uriRoute = new Route(route);
                uriRoute.setUnsecurePort(uri.getPort());
                uriRoute.setSecurePort(INVALID_PORT);
                
                return uriRoute;
            } else {
                throw new TTransportException("Device :" + reducedUUID
                        + " is not reacheable");
            }
        } else {
            throw new TTransportException("Communication channel id :"
                    + uri.getScheme()
                    + " is not supported by " + this);
        }
    }

    @Override
    public String getLocalTransportConnInfo(TTransport transport)
            throws TTransportException {
        // Only a reader has a local port to publish, so writers and null are rejected.
        if (transport != null && transport instanceof TUdpReader) {
            // getPort reads the socket, so the reader must already be open.
            int port = ((TUdpReader)transport).getPort();
            if (port == INVALID_PORT) {
                throw new TTransportException("Transport doesn't contain a valid port");
            }

            try {
                URI uri = new URI(getCommunicationChannelId(), null,
                        WhisperLinkUtil.getLocalDeviceUUID(), port, null, null, null);
                return uri.toString();
            } catch (URISyntaxException e) {
                throw new TTransportException("Could not create a String connection info", e);
            }
        } else {
            throw new TTransportException("Unsupported class as param");
        }
    }

    @Override public String getServerTransportConnInfo(TServerTransport transport,
            boolean secure) throws TTransportException {
        // UDP offers no server transport here, so there is nothing to describe.
        throw new UnsupportedOperationException("Operation not yet implemented");
    }
}
