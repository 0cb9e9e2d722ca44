/*
 * Implements the inet channel over plain TCP sockets. Server transports bind to the address from
 * getLocalAddress, trying the port the previous server socket of the same kind used and falling
 * back to a free one; the remembered ports feed getLocalConnInfo and getConnectionMetadata. Client
 * transports connect to a Route's IPv4 address, else its IPv6 one, on the unsecure or secure port.
 * Routes are also read from inet connection strings, or from port metadata plus the peer address
 * of a connected socket. Readiness is a flag that start and stop set, and network events call
 * them.
 */
package com.amazon.whisperlink.port.android.transport;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.settings.ConnectionSettings;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The "inet" channel: TCP sockets on this device's network address, which is the Wi-Fi address,
 * or the loopback address when the device has none. The server sockets
 * take free ports, kept across restarts where possible; a Route carries the address with the
 * unsecure and the secure port.
 */
public class TExternalSocketFactory implements TExternalCommunicationChannelFactory {
    /**
     * The channel id is also the URI scheme of connection strings, so parseRoute accepts only
     * strings whose scheme equals it.
     */
    public static final String COMM_CHANNEL_ID = "inet";
    private static final String TAG = "TExternalSocketFactory";
    /**
     * Given to the transport features, by which compareTo orders channels.
     */
    private static final int PRIORITY = 1;
    private static final String SCHEME = COMM_CHANNEL_ID + "://";

    private final Context context;
    private final ConnectionSettings settings;
    private final TransportFeatures features = new TransportFeatures().setPriority(PRIORITY);
    /**
     * Volatile so a change made by start or stop is seen by readers that take no lock.
     */
    private volatile boolean channelReady;
    /**
     * Both ports are -1 until a server socket of that kind is bound, and getLocalConnInfo reports
     * them as they are; the synchronized methods read and write them under this object's lock.
     */
    private int unsecurePort = -1;
    private int securePort = -1;

    public TExternalSocketFactory(Context context, ConnectionSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /** This device's address on the network: the Wi-Fi address, else the loopback address. */
    private InetAddress getLocalAddress() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Zero stands for no Wi-Fi address, as do a missing Wi-Fi manager and missing connection
        // info.
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip != 0) {
            try {
                // The Wi-Fi address int holds the first octet in its low byte. Example: ip
                // 0x0101A8C0 gives bytes C0, A8, 01, 01, that is 192.168.1.1.
                return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            } catch (UnknownHostException e) {
                Log.warning(TAG, "Bad Wi-Fi address " + ip);
            }
        }
        // With no Wi-Fi address the servers bind to loopback, which only this device can reach.
        return InetAddress.getLoopbackAddress();
    }

    private TServerSocket openServerSocket(int port) throws TTransportException {
        InetAddress address = getLocalAddress();
        try {
            ServerSocket socket = new ServerSocket();
            // Set before binding so a port released a moment ago can be bound again while the old
            // connection is still closing.
            socket.setReuseAddress(true);
            try {
                // A remembered port of -1 becomes 0, which lets the system choose. Example: the
                // first call binds 0 and gets, say, 40123; later calls try 40123 and fall back to
                // a free port if it is taken.
                socket.bind(new InetSocketAddress(address, Math.max(port, 0)));
            } catch (IOException e) {
                // The port used before is taken: any free port will do.
                socket.bind(new InetSocketAddress(address, 0));
            }
            // Connections this server accepts get the configured read timeout.
            return new TServerSocket(socket, settings.getReadTimeOut());
        } catch (IOException e) {
            // Reached when the fallback bind to a free port fails as well.
            throw new TTransportException("Cannot listen on " + address, e);
        }
    }

    @Override
    public synchronized TServerTransport getServerTransport() throws TTransportException {
        TServerSocket socket = openServerSocket(unsecurePort);
        // Remembers the port actually bound, so the next server socket of this kind tries it again
        // and the local route reports it.
        unsecurePort = socket.getServerSocket().getLocalPort();
        return socket;
    }

    @Override
    public synchronized TServerTransport getSecureServerTransport() throws TTransportException {
        TServerSocket socket = openServerSocket(securePort);
        securePort = socket.getServerSocket().getLocalPort();
        return socket;
    }

    private TTransport getTransport(TransportOptions options, boolean secure) throws TTransportException {
        // Null options and options without a route both fail before any socket is made.
        Route route = options == null ? null : options.getConnInfo();
        if (route == null) {
            throw new TTransportException("No route to connect to");
        }
        // IPv4 is preferred; an empty IPv4 falls back to IPv6.
        String host = !StringUtil.isEmpty(route.getIpv4()) ? route.getIpv4() : route.getIpv6();
        int port = secure ? route.getSecurePort() : route.getUnsecurePort();
        // Ports of zero or less, such as the -1 of a side with no bound server, are rejected.
        if (StringUtil.isEmpty(host) || port <= 0) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Route has no address or port: " + route);
        }
        // A read timeout of zero or less in the options means the configured default.
        final int readTimeout = options.getReadTimeout() > 0 ? options.getReadTimeout() : settings.getReadTimeOut();
        // The socket connects within the connect timeout, then reads with the read timeout.
        return new TSocket(host, port, options.getConnectTimeout()) {
            @Override
            public void open() throws TTransportException {
                super.open();
                // TSocket uses its one timeout for the connect; once connected, the read timeout
                // replaces it for reads.
                setTimeout(readTimeout);
            }
        };
    }

    @Override
    public TTransport getTransport(TransportOptions options) throws TTransportException {
        return getTransport(options, false);
    }

    @Override
    public TTransport getSecureTransport(TransportOptions options) throws TTransportException {
        return getTransport(options, true);
    }

    @Override
    public void updateTransport(TTransport transport, TransportOptions options) {
        // Only TSocket transports get the new read timeout; other transports and null options are
        // left as they are.
        if (transport instanceof TSocket && options != null) {
            ((TSocket) transport).setTimeout(options.getReadTimeout() > 0 ? options.getReadTimeout() : settings.getReadTimeOut());
        }
    }

    @Override
    public synchronized Route getLocalConnInfo() throws TTransportException {
        Route route = new Route();
        InetAddress address = getLocalAddress();
        // The kind of the local address decides which route field is filled, and the other stays
        // unset.
        if (address instanceof Inet4Address) {
            route.setIpv4(address.getHostAddress());
        } else {
            route.setIpv6(address.getHostAddress());
        }
        route.setUnsecurePort(unsecurePort);
        route.setSecurePort(securePort);
        return route;
    }

    /** Reads "inet://host:port", as made by getServerTransportConnInfo; both ports are that port. */
    @Override
    public Route parseRoute(String connectionString) throws TTransportException {
        if (StringUtil.isEmpty(connectionString)) {
            // An empty string gives no route rather than an error.
            return null;
        }
        URI uri;
        try {
            uri = URI.create(connectionString);
        } catch (IllegalArgumentException e) {
            throw new TTransportException("Bad connection string " + connectionString, e);
        }
        // A wrong scheme, a missing host or a missing port, for which URI reports -1, are all
        // rejected.
        if (!COMM_CHANNEL_ID.equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() <= 0) {
            throw new TTransportException("Not an inet connection string: " + connectionString);
        }
        Route route = new Route();
        String host = uri.getHost().startsWith("[") ? uri.getHost().substring(1, uri.getHost().length() - 1) : uri.getHost();
        // Only an IPv6 host contains a colon, so that decides the field.
        if (host.contains(":")) {
            route.setIpv6(host);
        } else {
            route.setIpv4(host);
        }
        route.setUnsecurePort(uri.getPort());
        route.setSecurePort(uri.getPort());
        return route;
    }

    /**
     * The ports of this device's route, "unsecure,secure"; the peer takes the address from the
     * socket of the connection.
     */
    @Override
    public String getConnectionMetadata(Route route) {
        // Example: a route with ports 4000 and 4001 gives "4000,4001"; a null route gives null.
        return route == null ? null : route.getUnsecurePort() + "," + route.getSecurePort();
    }

    @Override
    public Route getRouteFromConnectionMetadata(String metadata, TTransport transport) {
        // The address can only come from a connected TSocket; empty metadata or any other
        // transport gives no route.
        if (StringUtil.isEmpty(metadata) || !(transport instanceof TSocket)
                || ((TSocket) transport).getSocket().getInetAddress() == null) {
            return null;
        }
        String[] ports = metadata.split(",");
        try {
            Route route = new Route();
            InetAddress address = ((TSocket) transport).getSocket().getInetAddress();
            if (address instanceof Inet4Address) {
                route.setIpv4(address.getHostAddress());
            } else {
                route.setIpv6(address.getHostAddress());
            }
            route.setUnsecurePort(Integer.parseInt(ports[0]));
            // Metadata holding a single port leaves the secure port at -1; a non-numeric part
            // makes the whole result null.
            route.setSecurePort(ports.length > 1 ? Integer.parseInt(ports[1]) : -1);
            return route;
        } catch (NumberFormatException e) {
            Log.warning(TAG, "Bad connection metadata " + metadata);
            return null;
        }
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot state) {
        // A connected Wi-Fi, Ethernet or mobile network marks the channel ready and losing all of
        // them marks it not ready; neither opens nor closes sockets.
        if (state.isWifiOrEthernetOrMobileConnected()) {
            start();
        } else {
            stop();
        }
    }

    @Override
    public boolean isChannelReady() {
        return channelReady;
    }

    @Override
    public boolean isAvailableOnSleep() {
        // Reports that this channel is not available while the platform sleeps.
        return false;
    }

    @Override
    public String getLocalTransportConnInfo(TTransport transport) throws TTransportException {
        // This channel has no connection info for a client transport, so the call always throws.
        throw new TTransportException("No associated transports on " + COMM_CHANNEL_ID);
    }

    @Override
    public String getServerTransportConnInfo(TServerTransport transport, boolean secure) throws TTransportException {
        if (!(transport instanceof TServerSocket) || ((TServerSocket) transport).getServerSocket() == null) {
            throw new TTransportException("Not an inet server transport: " + transport);
        }
        ServerSocket socket = ((TServerSocket) transport).getServerSocket();
        String host = socket.getInetAddress().getHostAddress();
        return SCHEME + (host.contains(":") ? "[" + host + "]" : host) + ":" + socket.getLocalPort();
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    @Override
    public void start() {
        // Only sets the flag; server sockets are opened by the two server transport getters.
        channelReady = true;
        Log.debug(TAG, "inet channel ready on " + getLocalAddress().getHostAddress());
    }

    @Override
    public void stop() {
        channelReady = false;
        Log.debug(TAG, "inet channel stopped");
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        return features;
    }

    @Override
    public int compareTo(TCommunicationChannelFactory other) {
        // Channels are ordered by their transport features, which here carry priority 1.
        return getTransportFeatures().compareTo(other.getTransportFeatures());
    }
}
