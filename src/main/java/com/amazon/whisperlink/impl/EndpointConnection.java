/*
 * Wraps a single ConnectionV2 built from a discovered service endpoint and turns string parameter
 * maps into ConnectionOptions for it. The constructor takes the device, service description and
 * discovered channel ids from a ServiceEndpointImpl. getConnectionOptions parses and checks each
 * known key and fills defaults for absent ones. connect and updateConnectionOptions both run that
 * parser and then hand the result to the connection; connect also picks which client object to
 * return.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.thrift.ClientFactory;
import com.amazon.whisperlink.thrift.ConnectionV2;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperplay.ServiceEndpoint;
import org.apache.thrift.TException;

import java.util.List;
import java.util.Map;

public class EndpointConnection<T> {
    /**
     * Defaults are in milliseconds: 15000 for reads and 60000 for idle; the connect default of 0
     * makes connect call the overload without a timeout.
     */
    static final int DEFAULT_READ_TIMEOUT = 15 * 1000; // 15 seconds
    static final int DEFAULT_IDLE_TIMEOUT = 60 * 1000; // 60 seconds
    private static final String TAG = "EndpointConnection";
    private static final int DEFAULT_CONNECT_TIMEOUT = 0;
    private ConnectionV2<T> connection;

    public EndpointConnection(ServiceEndpoint se, Class<T> iface) {
        // Only ServiceEndpointImpl carries the uuid, description fields and extended info the
        // connection needs; any other ServiceEndpoint, null included, is rejected.
        if (se instanceof ServiceEndpointImpl) {
            ServiceEndpointImpl sei = (ServiceEndpointImpl) se;
            connection = new ConnectionV2<T>(getDevice(sei), getDescription(sei), iface, getChannelIds(sei), new ServiceEndpointImplSerializer());
        } else {
            throw new IllegalArgumentException("Invalid endpoint object");
        }
    }

    private static Device getDevice(ServiceEndpointImpl endpoint) {
        // Only the uuid comes from the endpoint, so the other Device arguments are left as null
        // and 0.
        return new Device(null, endpoint.getUuid(), 0);
    }

    private static Description getDescription(ServiceEndpointImpl endpoint) {
        return new Description(endpoint.getServiceId(), endpoint.getServiceName(), endpoint.getAccessLevel(), endpoint.getSecurity(), endpoint.getFlags(),
            endpoint.getVersion());
    }

    private static List<String> getChannelIds(ServiceEndpointImpl endpoint) {
        // Takes the channel ids stored under DISCOVERED_CHANNEL_IDS in the endpoint's extended
        // info and converts them with stringAsList.
        return ServiceEndpointImpl.stringAsList(endpoint.getExtendedInfo().getValue("DISCOVERED_CHANNEL_IDS"));
    }

    public static ConnectionOptions getConnectionOptions(@Nullable Map<String, String> params) {
        String fastUnreliableStr = null;
        String highBandwidthStr = null;
        String communicationChannelsStr = null;
        String readTimeoutStr = null;
        String connectTimeoutStr = null;
        String idleTimeoutStr = null;
        String serverReadTimeoutStr = null;
        int readTimeout, connectTimeout, serverReadTimeout, idleTimeout;

        // A null or empty map leaves every string null, so each option below falls back to its
        // default.
        if (params != null && !params.isEmpty()) {
            fastUnreliableStr = params.get("FAST_UNRELIABLE");
            highBandwidthStr = params.get("HIGH_BANDWIDTH");
            communicationChannelsStr = params.get("COMMUNICATION_CHANNELS");
            readTimeoutStr = params.get("READ_TIMEOUT");
            connectTimeoutStr = params.get("CONNECT_TIMEOUT");
            idleTimeoutStr = params.get("IDLE_TIMEOUT");
            serverReadTimeoutStr = params.get("SERVER_READ_TIMEOUT");
        }
        ConnectionOptions.Builder builder = new ConnectionOptions.Builder();
        // FAST_UNRELIABLE and HIGH_BANDWIDTH count only when Boolean.valueOf reads their text as
        // true, ignoring case; any other text leaves the builder untouched.
        if (!StringUtil.isEmpty(fastUnreliableStr) && Boolean.valueOf(fastUnreliableStr)) {
            builder.dataChannel(true);
            builder.dataChannelReliability(false);
        }
        if (!StringUtil.isEmpty(highBandwidthStr) && Boolean.valueOf(highBandwidthStr)) {
            builder.directAppConnection(true);
        }
        // An absent channel setting becomes FILTERED_CHANNELS; any value other than the four
        // accepted strings throws, and the strings are compared case-sensitively.
        if (StringUtil.isEmpty(communicationChannelsStr)) {
            communicationChannelsStr = "FILTERED_CHANNELS";
        }
        if (!"ANY_CHANNEL".equals(communicationChannelsStr) && !"FILTERED_CHANNELS".equals(communicationChannelsStr)
            && !"LOCAL_NETWORK".equals(communicationChannelsStr) && !"cloud".equals(communicationChannelsStr)) {
            throw new IllegalArgumentException("Invalid communication channels: " + communicationChannelsStr);
        } else {
            builder.communicationChannels(communicationChannelsStr);
        }
        // Each timeout is parsed as an int and negatives are rejected. The exception thrown for a
        // negative is not a NumberFormatException, so it leaves the try with its own message
        // instead of being replaced by the catch. For example, "abc" gives "Invalid read timeout:
        // abc".
        if (!StringUtil.isEmpty(readTimeoutStr)) {
            try {
                readTimeout = Integer.parseInt(readTimeoutStr);
                if (readTimeout < 0) {
                    throw new IllegalArgumentException("Read timeout cannot be negative: " + readTimeoutStr);
                }
                builder.readTimeout(readTimeout);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid read timeout: " + readTimeoutStr);
            }
        } else {
            readTimeout = DEFAULT_READ_TIMEOUT;
            builder.readTimeout(readTimeout);
        }
        if (!StringUtil.isEmpty(connectTimeoutStr)) {
            try {
                connectTimeout = Integer.parseInt(connectTimeoutStr);
                if (connectTimeout < 0) {
                    throw new IllegalArgumentException("Connect timeout cannot be negative: " + connectTimeoutStr);
                }
                builder.connectTimeout(connectTimeout);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid connect timeout: " + connectTimeoutStr);
            }
        } else {
            connectTimeout = DEFAULT_CONNECT_TIMEOUT;
            builder.connectTimeout(connectTimeout);
        }
        if (!StringUtil.isEmpty(idleTimeoutStr)) {
            try {
                idleTimeout = Integer.parseInt(idleTimeoutStr);
                // -1 keeps the connection alive
                int negConnectionKeepAlive = Integer.parseInt("-1");
                // Among negatives only -1 is accepted, so "-1" passes while "-5" throws.
                if (idleTimeout < 0 && idleTimeout != negConnectionKeepAlive) {
                    throw new IllegalArgumentException("Invalid idle timeout: " + idleTimeoutStr);
                }
                builder.idleTimeout(idleTimeout);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid idle timeout: " + idleTimeoutStr);
            }
        } else {
            idleTimeout = DEFAULT_IDLE_TIMEOUT;
            builder.idleTimeout(idleTimeout);
        }
        // Unlike the other timeouts, builder.serverReadTimeout is not called at all when this key
        // is missing.
        if (!StringUtil.isEmpty(serverReadTimeoutStr)) {
            try {
                serverReadTimeout = Integer.parseInt(serverReadTimeoutStr);
                if (serverReadTimeout < 0) {
                    throw new IllegalArgumentException("Server read timeout cannot be negative:" + serverReadTimeout);
                }
                builder.serverReadTimeout(serverReadTimeout);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid server read timeout: " + serverReadTimeoutStr);
            }
        }
        return builder.build();
    }

    public void updateConnectionOptions(Map<String, String> params) {
        ConnectionOptions options = getConnectionOptions(params);
        connection.updateConnectionOptions(options);
    }

    public synchronized T connect(Map<String, String> params) throws TException {
        // CONNECT_TIMEOUT is parsed here as well as in getConnectionOptions because it also
        // chooses which connect overload to call.
        String connectTimeoutStr = params == null ? null : params.get("CONNECT_TIMEOUT");
        int connectTimeout;
        if (!StringUtil.isEmpty(connectTimeoutStr)) {
            try {
                connectTimeout = Integer.valueOf(connectTimeoutStr);
                if (connectTimeout < 0) {
                    throw new IllegalArgumentException(String.format("Invalid connect timeout value: %s", connectTimeoutStr));
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(String.format("Invalid connect timeout value: %s", connectTimeoutStr));
            }
        } else {
            connectTimeout = 0;
        }

        ConnectionOptions options = getConnectionOptions(params);

        T client;
        // Zero, which is also the value for a missing key, uses the overload without a timeout
        // argument; "5000" calls connect(options, 5000).
        if (connectTimeout == 0) {
            client = connection.connect(options);
        } else {
            client = connection.connect(options, connectTimeout);
        }

        // When the options request a data channel, which FAST_UNRELIABLE sets above, the data
        // channel client replaces the client that connect returned.
        if (options != null && options.isDataChannelRequested()) {
            client = connection.getDataChannelClient();
        }

        // A client that implements Connectable gets a reference back to this ConnectionV2.
        if (client instanceof ClientFactory.Connectable) {
            ((ClientFactory.Connectable) client).setConnection(connection);
        }
        return client;
    }

    /**
     * connect and close are synchronized on this object, so they never overlap;
     * updateConnectionOptions is not synchronized.
     */
    public synchronized void close() {
        connection.close();
    }
}
