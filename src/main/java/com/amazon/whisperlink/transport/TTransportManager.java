/*
 * Holds the platform's internal and external channel maps and turns a device and service into an
 * unopened transport. Local targets go through getLocalTransport; remote ones go through
 * getRemoteTransport, which asks the registrar for connection info, picks a channel and route,
 * builds TransportOptions and has wrap add the connection headers. wrap uses the
 * SecureTransportFeature's transport when the service needs encryption and the platform supports
 * the feature, and the plain wrapper otherwise. The associated-transport and server-transport
 * helpers reuse the same channel lookup. When no channel or route is found, the result holds a
 * null transport rather than an exception.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.ConnectionInfo;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Knows the platform's channels and makes the transports of connections: for a service on this
 * device over an internal channel, for another device over the best external channel it has a
 * route on. Every transport except the object cache's is wrapped in a {@link TWhisperLinkTransport},
 * which carries the connection headers.
 */
public class TTransportManager {
    private static final String TAG = "TTransportManager";
    /**
     * Eagerly created, so getTransportManager never returns null, but lookups find nothing until
     * setChannels is called.
     */
    private static final TTransportManager INSTANCE = new TTransportManager();
    /** Device type capability, as the connection headers carry it. */
    private static final String AMAZON_DEVICE_TYPE = "dev.amazon.device.type";

    /**
     * Volatile so a map swapped in by setChannels is seen by other threads; the initial empty maps
     * make lookups return null instead of failing before the platform sets them.
     */
    private volatile Map<String, TInternalCommunicationChannelFactory> internalChannels =
            new ConcurrentHashMap<String, TInternalCommunicationChannelFactory>();
    private volatile Map<String, TExternalCommunicationChannelFactory> externalChannels =
            new ConcurrentHashMap<String, TExternalCommunicationChannelFactory>();

    /** Which registrar view of the remote device a connection uses. */
    public enum ApiLevel {
        /**
         * API_LEVEL1 asks the registrar for getConnectionInfo, API_LEVEL2 for getConnectionInfo2.
         */
        API_LEVEL1,
        API_LEVEL2
    }

    /** A transport with the id of the channel it uses and, for an associated transport, how to reach it. */
    public static class TTransportExtended {
        /**
         * Null when no channel or route was found, and, for the remote case, when the factory made
         * no transport.
         */
        public final TTransport transport;
        /**
         * Null when no internal channel exists; on a failed remote lookup it is the requested
         * channel, which is null in automatic selection.
         */
        public final String commID;
        /**
         * Set only by getOpenTransport; null in every other result.
         */
        public final String connInfo;

        public TTransportExtended(TTransport transport, String commID, String connInfo) {
            this.transport = transport;
            this.commID = commID;
            this.connInfo = connInfo;
        }
    }

    public static TTransportManager getTransportManager() {
        return INSTANCE;
    }

    /**
     * The platform hands over its channel maps, keyed by channel id; they are used as they are,
     * so channels the platform adds or removes later are seen here too.
     */
    public void setChannels(Map<String, TInternalCommunicationChannelFactory> internal,
            Map<String, TExternalCommunicationChannelFactory> external) {
        this.internalChannels = internal;
        this.externalChannels = external;
    }

    public TInternalCommunicationChannelFactory getInternalChannel(String id) {
        // A null id is answered here because ConcurrentHashMap.get throws on a null key.
        return id == null ? null : internalChannels.get(id);
    }

    public TExternalCommunicationChannelFactory getExternalChannel(String id) {
        return id == null ? null : externalChannels.get(id);
    }

    public TInternalCommunicationChannelFactory[] getInternalChannels() {
        TInternalCommunicationChannelFactory[] channels =
                internalChannels.values().toArray(new TInternalCommunicationChannelFactory[0]);
        // Sorted by the factories' own compareTo; each call returns a new array, so later map
        // changes do not affect it.
        Arrays.sort(channels);
        return channels;
    }

    /** The external channels, preferred first. */
    public TExternalCommunicationChannelFactory[] getExternalChannels() {
        TExternalCommunicationChannelFactory[] channels =
                externalChannels.values().toArray(new TExternalCommunicationChannelFactory[0]);
        // The order comes from the factories' compareTo, and the loops in getRemoteTransport and
        // getDataChannel take the first match in it.
        Arrays.sort(channels);
        return channels;
    }

    public TTransportExtended getTransportWithChannel(Device device, Description service, String channel,
            String protocol, int timeout, ConnectionOptions options, Set<String> excludedChannels)
            throws TTransportException {
        // Callers without a level use the registrar's first connection info view.
        return getTransportWithChannel(device, service, channel, protocol, timeout, options, excludedChannels,
                ApiLevel.API_LEVEL1);
    }

    /**
     * Makes the transport to the service, unopened. A null device, or this device, is reached over
     * the named internal channel or the platform's choice for the service. Another device is
     * reached over the named external channel, or the most preferred ready one it has a route on
     * that is not excluded. The returned transport is null when there is no route.
     */
    public TTransportExtended getTransportWithChannel(Device device, Description service, String channel,
            String protocol, int timeout, ConnectionOptions options, Set<String> excludedChannels, ApiLevel level)
            throws TTransportException {
        // A null device is treated as this device.
        if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
            return getLocalTransport(service, channel, protocol, timeout);
        }
        // A null exclusion set becomes an empty one so getRemoteTransport can call contains
        // without a null check.
        return getRemoteTransport(device, service, channel, protocol, timeout, options,
                excludedChannels == null ? Collections.<String>emptySet() : excludedChannels, level);
    }

    private TTransportExtended getLocalTransport(Description service, String channel, String protocol, int timeout)
            throws TTransportException {
        PlatformManager platform = PlatformManager.getPlatformManager();
        // An unknown or null channel name falls back to the platform's choice for the service,
        // given its default internal channel.
        TInternalCommunicationChannelFactory factory = getInternalChannel(channel);
        if (factory == null) {
            factory = platform.getInternalChannel(service, platform.getDefaultInternalChannel());
        }
        if (factory == null) {
            Log.warning(TAG, "No internal channel for " + service.getSid());
            return new TTransportExtended(null, null, null);
        }
        String id = factory.getCommunicationChannelId();
        // Internal encryption is decided by serviceRequiresInternalEncryption, while wrap decides
        // the secure wrapper by connectionRequiresEncryption, so the two choices can differ.
        TTransport transport = WhisperLinkUtil.serviceRequiresInternalEncryption(service.getSecurity())
                ? factory.getSecureTransport(service.getSid(), timeout)
                : factory.getTransport(service.getSid(), timeout);
        // Object cache transports are returned unwrapped, so they carry no connection headers; a
        // null transport is returned with the channel id.
        if (transport == null || transport instanceof TWpObjectCacheTransport) {
            return new TTransportExtended(transport, id, null);
        }
        // Local connections have no associated transport, no remote device, no services hash,
        // version 0 and no metadata, account hint or device type.
        return new TTransportExtended(wrap(transport, null, service, WhisperLinkUtil.getLocalDevice(false), null, id,
                protocol, null, 0, null, null, null), id, null);
    }

    private TTransportExtended getRemoteTransport(Device device, Description service, String channel,
            String protocol, int timeout, ConnectionOptions options, Set<String> excluded, ApiLevel level)
            throws TTransportException {
        // Null when the registrar could not be reached or had no info; the given device is then
        // used for routes.
        ConnectionInfo info = getConnectionInfo(device.getUuid(), level);
        // The registrar's destination replaces the given device only when it has at least one
        // route.
        Device destination = info != null && info.getDestination() != null && info.getDestination().getRoutesSize() > 0
                ? info.getDestination() : device;
        // A direct route from the options is used only when a channel is named.
        Route directRoute = options == null ? null : options.getDirectConnectionRoute();

        TExternalCommunicationChannelFactory factory = null;
        Route route = null;
        // With a named channel nothing checks readiness or the exclusion set, and an unknown
        // channel leaves factory null.
        if (channel != null) {
            factory = getExternalChannel(channel);
            route = directRoute != null ? directRoute : routeOf(destination, channel);
        } else {
            // Takes the first channel in preference order that is not excluded, is ready and has a
            // route. Example: sorted [A, B], A excluded, B ready with a route on the destination
            // gives B.
            for (TExternalCommunicationChannelFactory candidate : getExternalChannels()) {
                String id = candidate.getCommunicationChannelId();
                if (!excluded.contains(id) && candidate.isChannelReady() && routeOf(destination, id) != null) {
                    factory = candidate;
                    route = routeOf(destination, id);
                    break;
                }
            }
        }
        if (factory == null || route == null) {
            Log.warning(TAG, "No route to " + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(destination)
                    + " on channel " + channel + ", excluded " + excluded);
            // The requested channel is returned as the id so the caller can tell which channel
            // failed.
            return new TTransportExtended(null, channel, null);
        }

        String id = factory.getCommunicationChannelId();
        // Option timeouts win only when positive. Example: options read 0, connect 5000 and
        // timeout 3000 give read 3000 and connect 5000.
        int readTimeout = options != null && options.getReadTimeout() > 0 ? options.getReadTimeout() : timeout;
        int connectTimeout = options != null && options.getConnectTimeout() > 0 ? options.getConnectTimeout() : timeout;
        TransportOptions transportOptions = new TransportOptions.Builder().connInfo(route)
                .connectTimeout(connectTimeout).readTimeout(readTimeout).build();
        // Remote connections use connectionRequiresEncryption, the same test wrap uses.
        TTransport transport = WhisperLinkUtil.connectionRequiresEncryption(service.getSecurity())
                ? factory.getSecureTransport(transportOptions)
                : factory.getTransport(transportOptions);
        if (transport == null) {
            return new TTransportExtended(null, id, null);
        }

        // The source is what the headers present as this end; without registrar info it is the
        // local device.
        Device source = info != null && info.getSource() != null ? info.getSource() : WhisperLinkUtil.getLocalDevice(false);
        // The device type stays null if any level of the extended info, capabilities or entries is
        // missing.
        String amazonDeviceType = source.getExInfo() == null || source.getExInfo().getCapabilities() == null
                || source.getExInfo().getCapabilities().getEntries() == null
                ? null : source.getExInfo().getCapabilities().getEntries().get(AMAZON_DEVICE_TYPE);
        // The data channel id goes in as the associated transport id, and the metadata comes from
        // the source's own route on the chosen channel, which may be null.
        TWhisperLinkTransport wrapped = wrap(transport, getDataChannel(options), service, source, destination, id,
                protocol, info == null ? null : info.getSourceServicesHash(),
                info == null ? 0 : info.getConnectionInfoVersion(),
                factory.getConnectionMetadata(routeOf(source, id)), source.getAccountHint(), amazonDeviceType);
        // The direct app connection request is set on the wrapper after construction, so it
        // applies to both the secure and the plain wrapper.
        if (options != null && options.isDirectAppConnectionRequested()) {
            wrapped.setDirectAppConnectionRequest(true);
        }
        return new TTransportExtended(wrapped, id, null);
    }

    private TWhisperLinkTransport wrap(TTransport transport, String associatedTransportId, Description service,
            Device localDevice, Device remoteDevice, String channel, String protocol, String servicesHash,
            int connectionInfoVersion, String connectionMetadata, String accountHint, String amazonDeviceType)
            throws TTransportException {
        PlatformManager platform = PlatformManager.getPlatformManager();
        // If encryption is required but the feature is unsupported, the plain wrapper is used
        // around whatever transport the factory returned.
        if (WhisperLinkUtil.connectionRequiresEncryption(service.getSecurity())
                && platform.isFeatureSupported(SecureTransportFeature.class)) {
            return platform.getFeature(SecureTransportFeature.class).getSecureWhisperLinkTransport(transport,
                    associatedTransportId, service, localDevice, remoteDevice, channel, protocol, servicesHash,
                    connectionInfoVersion, connectionMetadata, accountHint, amazonDeviceType);
        }
        return new TWhisperLinkTransport(transport, associatedTransportId, service, localDevice, remoteDevice,
                channel, protocol, servicesHash, connectionInfoVersion, connectionMetadata, accountHint,
                amazonDeviceType);
    }

    private static Route routeOf(Device device, String channel) {
        // A null device or a device without a routes map gives null, which the callers treat as no
        // route.
        return device == null || device.getRoutes() == null ? null : device.getRoutes().get(channel);
    }

    /** The registrar's connection info for the device, or null if it has none. */
    private ConnectionInfo getConnectionInfo(String uuid, ApiLevel level) {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            // conn stays null if this call throws, hence the null check before closing.
            conn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrar = conn.getClient();
            return level == ApiLevel.API_LEVEL2 ? registrar.getConnectionInfo2(uuid) : registrar.getConnectionInfo(uuid);
        } catch (TException e) {
            Log.debug(TAG, "No connection info for " + uuid + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /** The id of the preferred channel that can carry the data channel the options ask for, or null. */
    private String getDataChannel(ConnectionOptions options) {
        if (options == null || !options.isDataChannelRequested()) {
            return null;
        }
        // Takes the first channel in preference order that supports a data channel and, when
        // reliability is requested, a reliable one; readiness and exclusions are not checked.
        for (TExternalCommunicationChannelFactory factory : getExternalChannels()) {
            TransportFeatures features = factory.getTransportFeatures();
            if (features.isDataChannelSupported()
                    && (!options.isDataChannelReliabilityRequested() || features.isDataChannelReliable())) {
                return factory.getCommunicationChannelId();
            }
        }
        return null;
    }

    /** Applies new options (the read timeout) to the channel's transport under a connection. */
    public void updateTransportConnectionOptions(TTransport transport, String channel, TransportOptions options) {
        // An unknown or null channel leaves the transport unchanged.
        TExternalCommunicationChannelFactory factory = getExternalChannel(channel);
        if (factory == null) {
            return;
        }
        // Every layer is peeled off so the factory receives the raw transport it made; delegate is
        // readable here because both classes share a package.
        while (transport instanceof TLayeredTransport) {
            transport = ((TLayeredTransport) transport).delegate;
        }
        factory.updateTransport(transport, options);
    }

    /** Client side of an associated transport: connects to what the server's answer names. */
    public TTransport getTransport(String associatedTransportId, String connectionInfo) throws TTransportException {
        TExternalCommunicationChannelFactory factory = getExternalChannel(associatedTransportId);
        if (factory == null) {
            throw new TTransportException("No channel for associated transport " + associatedTransportId);
        }
        // The connection string is parsed by the same channel, and no timeouts are set on the
        // builder.
        return factory.getTransport(new TransportOptions.Builder().connInfo(factory.parseRoute(connectionInfo)).build());
    }

    /** Server side of an associated transport: opens a local end and tells how to reach it. */
    public TTransportExtended getOpenTransport(String associatedTransportId) throws TTransportException {
        TExternalCommunicationChannelFactory factory = getExternalChannel(associatedTransportId);
        if (factory == null) {
            throw new TTransportException("No channel for associated transport " + associatedTransportId);
        }
        // This transport is opened here, unlike the others this class makes, so its local
        // connection info can be read and sent to the client.
        TTransport transport = factory.getTransport(new TransportOptions.Builder().build());
        transport.open();
        return new TTransportExtended(transport, associatedTransportId, factory.getLocalTransportConnInfo(transport));
    }

    /** A server transport on the external channel for direct connections to one application. */
    public TServerTransport getExternalServerTransport(String channel, boolean secure) throws TTransportException {
        TExternalCommunicationChannelFactory factory = getExternalChannel(channel);
        if (factory == null) {
            throw new TTransportException("No external channel " + channel);
        }
        TServerTransport underlying = secure ? factory.getSecureServerTransport() : factory.getServerTransport();
        PlatformManager platform = PlatformManager.getPlatformManager();
        // Secure with the feature gives the secure wrapper; secure without it still wraps the
        // secure server transport in the plain wrapper.
        if (secure && platform.isFeatureSupported(SecureTransportFeature.class)) {
            return platform.getFeature(SecureTransportFeature.class)
                    .getSecureWhisperLinkServerTransport(underlying, null, channel, false, false);
        }
        return new TWhisperLinkServerTransport(underlying, channel);
    }

    /**
     * The server transport on which a hosted service takes connections over an internal channel.
     * Connections may come through the external router, so they may tell their outer channel.
     */
    public TServerTransport getInternalServerTransport(Description service,
            TInternalCommunicationChannelFactory factory, int timeout) throws TTransportException {
        // Throws instead of returning null, unlike the client-side lookups.
        if (factory == null) {
            throw new TTransportException("No internal channel for " + service.getSid());
        }
        TServerTransport underlying = WhisperLinkUtil.serviceRequiresInternalEncryption(service.getSecurity())
                ? factory.getSecureServerTransport(service.getSid(), timeout)
                : factory.getServerTransport(service.getSid(), timeout);
        // Object cache server transports are returned unwrapped, matching the client side in
        // getLocalTransport.
        if (underlying instanceof TWpObjectCacheServerTransport) {
            return underlying;
        }
        String id = factory.getCommunicationChannelId();
        PlatformManager platform = PlatformManager.getPlatformManager();
        // The underlying transport was chosen by serviceRequiresInternalEncryption, while this
        // wrapper choice uses connectionRequiresEncryption, so a plain underlying transport can
        // get the secure wrapper.
        if (WhisperLinkUtil.connectionRequiresEncryption(service.getSecurity())
                && platform.isFeatureSupported(SecureTransportFeature.class)) {
            return platform.getFeature(SecureTransportFeature.class)
                    .getSecureWhisperLinkServerTransport(underlying, null, id, false, true);
        }
        // The last argument is true, as in the secure branch.
        return new TWhisperLinkServerTransport(underlying, null, id, true);
    }
}
