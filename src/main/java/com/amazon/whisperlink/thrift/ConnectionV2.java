/*
 * Opens and keeps one Thrift client connection to a service on a device, over a transport chosen
 * by the shared transport manager. Every connect variant ends in the retrying doConnect loop,
 * which calls doConnectOnce for each attempt; a metrics wrapper around the loop counts attempts,
 * successes and failures. doConnectOnce gets and opens a transport, then builds or rebinds the
 * client, and turns failures into a WPTException or a RetryableException. The loop retries a
 * transport up to twice on retryable response codes, and fails over to another transport on
 * unreachable-device errors unless the caller fixed the channel. Transport, client and channel are
 * shared under the instance lock, and ConnectionManager tracking starts on success and stops on
 * close.
 */
package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.impl.ConnectionManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.ConnectionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import org.apache.thrift.TException;

import com.amazon.whisperplay.thrift.ServiceClient;
import com.amazon.whisperplay.thrift.ClientFactory2;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class ConnectionV2<T> {
    private static final String TAG = "ConnectionV2";
    /**
     * Sentinel idle timeout; hasIdleTimeout compares the option's idle timeout with it, and an
     * equal value disables auto-close.
     */
    private static final int NO_IDLE_TIMEOUT = Integer.parseInt("-1");
    /**
     * Substring looked for in an exception message by isSocketTimeout.
     */
    private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    /**
     * Substring looked for in a transport exception message to detect a refused local callback
     * connection.
     */
    private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";

    /** Error codes that indicate device not reachable :timeout, host unreachable, connection
     * refused. Defined in errno.h. */
    private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = new String[]{"ETIMEDOUT",
            "EHOSTUNREACH", "ECONNREFUSED"};

    // Limits the number of retries over the same channel.
    private static final int MAX_ATTEMPTS_PER_TRANSPORT = 2;

    /**
     * Current transport, or null after close; isClosed treats null as not closed, and
     * getDirectApplicationConnectedTransport may replace it with the direct transport.
     */
    @Concurrency.GuardedBy("this")
    protected TTransport transport;
    @Concurrency.GuardedBy("this")
    protected T client = null;
    /**
     * Client built from the WhisperLink transport's associated protocol; stays null for other
     * transports or when no associated protocol exists.
     */
    @Concurrency.GuardedBy("this")
    protected T dataChannelClient = null;
    /**
     * Set once in initialize from clientClass and used for every client that doConnectOnce or
     * createDataChannelClient builds.
     */
    @Concurrency.GuardedBy("this")
    protected ClientFactory2<? extends ServiceClient> factory = null;
    /**
     * Comm ID of the transport last returned by getTransport; used in metric names, in fail-over
     * exclusions and for service exchange on a 505 response.
     */
    @Concurrency.GuardedBy("this")
    protected String channel;
    protected Class<T> clientClass;

    /**
     * Null means the local device, because initialize turns a local device into null.
     */
    @Concurrency.GuardedBy("this")
    protected Device device;
    /**
     * Protocol header for the next attempt; a 501 response can replace it so that the loop's next
     * doConnectOnce uses another protocol.
     */
    @Concurrency.GuardedBy("this")
    protected String protocol;
    @Concurrency.GuardedBy("this")
    protected Description service;
    /**
     * Private copy, or null when none was given; connect(options, timeout) may reorder it in
     * place.
     */
    private List<String> limitToChannels;
    /**
     * Timeout and options from the last doConnect call, reused by reconnect.
     */
    private int reconnectTimeout;
    private ConnectionOptions connectOptions;
    private EndpointSerializer endpointSerializer;

    /**
     * Milliseconds added to lastUsedTime in checkAndAutoClose; set from connection options in
     * doConnectOnce.
     */
    private int idleTimeout;
    /**
     * Wall-clock time when the connection was last released by setInUse(false), or reset by
     * handleSystemTimeChange.
     */
    private volatile long lastUsedTime;
    private volatile boolean isInUse = false;

    private int readTimeout;
    /**
     * Pushed to a WhisperLink transport only when it is not -1, that is, only when the options
     * supplied a value.
     */
    private int serverReadTimeout = -1;

    /**
     * Decides whether an AUTHENTICATION_LOST event closes this connection.
     */
    private boolean isAuthenticated = false;

    /**
     * Gates every metric call in the class.
     */
    private boolean logMetric;
    private String serviceIdForMetrics;
    /**
     * Collects metrics during a connect; the metrics wrapper around doConnect flushes it with a
     * RECORD call in its finally block.
     */
    private Log.LogHandler.MetricEventHolder metricEventHolder;

    /**
     * Same as the full constructor with metric logging turned on.
     */
    public ConnectionV2(@NotNull Device device, @NotNull Description service,
                        @NotNull Class<T> clientClass, List<String> limitToChannels,
                        EndpointSerializer endpointSerializer) {
        this(device, service, clientClass, limitToChannels, endpointSerializer, true);
    }

    /**
     * Rejects a null device, service or client class with IllegalArgumentException before any
     * state is set.
     */
    public ConnectionV2(@NotNull Device device, @NotNull Description service,
                        @NotNull Class<T> clientClass, List<String> limitToChannels,
                        EndpointSerializer endpointSerializer, boolean logMetric) {
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        }
        if (service == null) {
            throw new IllegalArgumentException("Input Description is null");
        }
        if (clientClass == null) {
            throw new IllegalArgumentException("Input client interface is null");
        }
        initialize(device, service, clientClass, limitToChannels, endpointSerializer, logMetric);
    }

    /**
     * Sets up all per-connection state; no transport is opened until a connect call runs.
     */
    private void initialize(@Nullable Device device, @NotNull Description service,
                            @NotNull Class<T> clientClass, List<String> limitToChannels,
                            EndpointSerializer endpointSerializer, boolean logMetric) {
        client = null;
        transport = null;
        this.clientClass = clientClass;
        factory = ClientFactory.createClientFactory(clientClass);

        // Turning a local device into null lets later checks, such as
        // isSocketExceptionForLocalConnection, treat device == null as local, and the transport
        // manager then receives a null device.
        if (device != null && WhisperLinkUtil.isLocalDevice(device)) {
            device = null; // local device ==> null
        }
        this.device = device;
        this.service = service;
        // Bit test on the service's security flags: the flag is true only when the AUTHENTICATED
        // bit is set in that mask.
        this.isAuthenticated = (service.getSecurity() & Security.AUTHENTICATED.getValue()) != 0;
        // An empty list is stored as null, so the FILTERED_CHANNELS branch of connect is skipped;
        // the copy keeps the in-place swap there from changing the caller's list.
        this.limitToChannels = limitToChannels == null || limitToChannels.isEmpty() ? null
                : new ArrayList<String>(limitToChannels);
        // Callback services are counted under this application's id rather than the service id.
        if (WhisperLinkUtil.isCallback(service)) {
            this.serviceIdForMetrics = PlatformManager.getPlatformManager().getAppId();
        } else {
            this.serviceIdForMetrics = service.getSid();
        }
        this.endpointSerializer = endpointSerializer;
        this.metricEventHolder = Log.createMetricEventHolder();
        this.logMetric = logMetric;
    }

    /**
     * Callback form of connect: a WPTException becomes connectFail with its type, and success
     * passes the stored client; any other TException propagates to the caller without a callback.
     */
    private synchronized void doConnect(final ConnectCompleteHandler<T> handler,
                                        final String channel, final boolean shouldRetry,
                                        final String protocol, final int timeout) throws TException {
        if (handler == null) {
            throw new IllegalArgumentException("Handler can't be null.");
        } else {
            try {
                this.doConnect(channel, shouldRetry, protocol, timeout, null);
            } catch (WPTException exception) {
                handler.connectFail(exception.getType());
                return;
            }

            handler.connectSuccess(this.client);
        }
    }

    /**
     * Metrics wrapper: builds a fresh exclusion set for this call, so fail-over exclusions never
     * carry over between calls, and counts one attempt plus either a success or failures.
     */
    private synchronized T doConnect(String channel, boolean shouldRetry,
                                     String protocol, int timeout, ConnectionOptions connectionOptions) throws TException {
        Set<String> excludedTransports = new HashSet<>();
        try {
            if (logMetric) {
                Log.metric(metricEventHolder, "CONNECTION_ATTEMPTS_" + serviceIdForMetrics, Log.LogHandler.Metrics.COUNTER, 1.0);
            }
            // The loop adds each failed-over transport to excludedTransports, so the set is read
            // again below.
            T doConnect = doConnect(channel, shouldRetry, protocol, timeout, connectionOptions, excludedTransports);
            if (logMetric) {
                Log.metric(metricEventHolder,
                        "CONNECTION_SUCCESS_" + serviceIdForMetrics + "_" + this.channel,
                        Log.LogHandler.Metrics.COUNTER, 1);
            }
            return doConnect;
        } catch (TException e) {
            if (logMetric) {
                // One failure is counted for each transport excluded during fail-over, then one
                // more for the channel in use when the error escaped.
                if (!excludedTransports.isEmpty()) {
                    for (String excludedTransport : excludedTransports) {
                        Log.metric(metricEventHolder,
                                "CONNECTION_FAILURE_" + serviceIdForMetrics + "_" + excludedTransport,
                                Log.LogHandler.Metrics.COUNTER, 1.0);
                    }
                }
                Log.metric(metricEventHolder, "CONNECTION_FAILURE_" + serviceIdForMetrics + "_" + this.channel,
                        Log.LogHandler.Metrics.COUNTER, 1.0);
            }
            throw e;
        } finally {
            if (logMetric) {
                Log.metric(metricEventHolder, null, Log.LogHandler.Metrics.RECORD, 0);
            }
        }
    }

    /**
     * Create whisperlink dataChannel client.
     *
     * @param transport transport of the incoming client connection.
     */
    private T createDataChannelClient(TWhisperLinkTransport transport) {
        // Returns null when the transport has no associated protocol, so getDataChannelClient can
        // return null after a successful connect.
        TProtocol associatedProtocol = transport.getAssociatedTransportProtocol();
        T dataChannelClient = null;
        if (associatedProtocol != null) {
            dataChannelClient = (T) getFactory().getClient(associatedProtocol);
        }
        return dataChannelClient;
    }

    /**
     * For an object-cache transport, sets the client field to the service's in-VM processor, which
     * may be null; for any other transport, returns the client field unchanged.
     */
    private T getClientFromObjectCachedTransport() {
        if (this.transport instanceof TWpObjectCacheTransport) {
            // If this is an object cached transport (aka. same-device service), return the
            // associated in-VM service handler as the client.
            client = (T) TWpObjectCacheTransport.getProcessor(((TWpObjectCacheTransport)
                    this.transport).getService());
            if (client == null) {
                Log.warning(TAG, "Unable to get client for TWpObjectCacheTransport: " +
                        ((TWpObjectCacheTransport) this.transport).getService());
                if (logMetric) {
                    Log.metric(metricEventHolder,
                            Log.CLIENT_TWPOCTRANSPORT_ERROR + serviceIdForMetrics + "_" + channel,
                            Log.LogHandler.Metrics.COUNTER, 1.0);
                }
            }
        }
        return client;
    }

    /**
     * Get the transport for connecting to the service.
     *
     * @param connectionParams  The connection params for the service.
     * @param supportedHeaders  The protocol to use.
     * @param connectionTimeout Connection timeout in milliseconds.
     * @param excludedTransport Optional set of transports to exclude to get the transport.
     * @return The transport.
     * @throws TTransportException when it is failed to get the transport.
     */
    private TTransport getTransport(ConnectionParams connectionParams, String supportedHeaders,
                                    int connectionTimeout, Set<String> excludedTransport)
            throws TTransportException {
        // API level 2 is fixed here; the exclusion set tells the manager which transports to skip.
        TTransportManager.TTransportExtended transportExtended = getTTransportManager()
                .getTransportWithChannel(connectionParams.getDevice(),
                        connectionParams.getService(),
                        connectionParams.getChannel(),
                        supportedHeaders,
                        connectionTimeout,
                        connectionParams.getOptions(),
                        excludedTransport,
                        TTransportManager.ApiLevel.API_LEVEL2);
        // Side effect: channel now names the transport actually chosen, so later metrics and
        // fail-over exclusions refer to it rather than to the requested channel.
        channel = transportExtended.commID;
        return transportExtended.transport;
    }

    /**
     * Type 1 is what doConnectOnce throws when the manager returns no transport, so that case is
     * logged and reported as no route.
     */
    private boolean isRouteUnavailable(Exception e) throws WPTException {
        // Check if no route is available.
        if (e instanceof WPTException && ((WPTException) e).getType() == 1) {
            Log.warning(TAG, "No route to service :" + service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(device));
            return true;
        }
        return false;
    }

    /**
     * Scans the message for each errno name in turn and stops at the first match; for example, a
     * message containing ECONNREFUSED counts the metric
     * CLIENT_WPTE_ERROR_CODE_ECONNREFUSED_<service>_<channel> and returns true.
     */
    private boolean isDeviceUnreachable(Exception e) throws WPTException {
        String message = e.getMessage();
        if (message != null) {
            for (String errorCode : DEVICE_UNREACHABLE_ERROR_CODES) {
                if (message.contains(errorCode)) {
                    Log.warning(TAG, "Could not reach service." + service
                            + "On device :" + WhisperLinkUtil.getFormattedDeviceUuid(device) +
                            ". Error code :" + errorCode);
                    Log.debug(TAG, "Message :" + message);
                    if (logMetric) {
                        Log.metric(metricEventHolder,
                                "CLIENT_WPTE_ERROR_CODE_" + errorCode +
                                        "_" + serviceIdForMetrics + "_" + channel,
                                Log.LogHandler.Metrics.COUNTER, 1.0);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the next supported protocol from the list of supported headers.
     */
    private String getNextSupportedProtocol(String supportedHeaders) {
        // Null or empty header value yields null, and then isRetryNeededAndSleepIfBusy does not
        // retry.
        if (StringUtil.isEmpty(supportedHeaders)) {
            return null;
        }
        // Entries are comma-separated and trimmed; the first supported one that differs from the
        // current protocol wins, so "p1, p2" with current protocol p1 returns p2 if p2 is
        // supported.
        for (String supportedHeader : supportedHeaders.split(",")) {
            supportedHeader = supportedHeader.trim();
            if (isProtocolSupported(supportedHeader) && !supportedHeader.equals(this.protocol)) {
                return supportedHeader;
            }
        }
        return null;
    }

    /**
     * Returns if external channel was pre-defined by caller.
     */
    private boolean hasPreDefinedExternalChannel(String channel) {
        // A channel fixed by the caller turns off fail-over to other transports in the doConnect
        // loop.
        return !StringUtil.isEmpty(channel);
    }

    /**
     * Throws the exception if no more retries are allowed.
     */
    private void throwIfNoMoreRetryAllowed(boolean shouldRetry, int numAttempts,
                                           RetryableException retryableException) throws WPTException {
        // With a limit of 2: the first retryable failure brings the count to 1, and 1 < 2 allows a
        // second attempt; a second failure brings it to 2 and this throws WPTException(-1)
        // wrapping the underlying cause. With shouldRetry false it throws before any second
        // attempt.
        Log.info(TAG, "Attempts per channel :" + numAttempts +
                ": channel :" + this.channel + ": should Retry :" + shouldRetry);

        if (!(shouldRetry && numAttempts < MAX_ATTEMPTS_PER_TRANSPORT)) {
            // no more retries needed.
            throw new WPTException(-1, retryableException.getUnderlyingException());
        }
    }

    /**
     * Called before every attempt; a request for a direct connection fails with type 1013 when the
     * service flags do not allow it, and nothing is checked when no direct connection is
     * requested.
     */
    private void serviceAllowsDirectConnectionIfRequested(ConnectionOptions connectionOptions)
            throws WPTException {
        if (connectionOptions != null && connectionOptions.isDirectAppConnectionRequested()) {
            if (WhisperLinkUtil.serviceAllowsDirectConnection(service.getFlags())) {
                Log.debug(TAG, "Direct application connection requested and allowed");
            } else {
                throw new WPTException(1013,
                        "Service does not allow direct connection: " + service.getSid());
            }
        }
    }

    /**
     * Requests a direct connection by using the the connection info from the server.
     *
     * @param defaultTransport     the default transport returned. This may be over-written as this is
     *                             created for requesting the direct connection.
     * @param connectionParams     the connection parameters
     * @param supportedHeader      the protocol to use
     * @param connectionTimeout    connection timeout
     * @param excludedTransports   excluded transports
     * @return the new transport, if a direct connection over a different transport is possible
     * @throws TTransportException when the direct connection cannot be made
     */
    private TTransport getDirectApplicationConnectedTransport(TTransport defaultTransport,
                                                              ConnectionParams connectionParams,
                                                              String supportedHeader,
                                                              int connectionTimeout,
                                                              Set<String> excludedTransports) throws TTransportException {
        // Only the inet channel qualifies; any other channel fails with type 1013, which
        // doConnectOnce's catch block then classifies.
        if (isChannelSupportedForDirectAppConnection(channel)) {
            // The first transport is closed before its direct-connection info is read; that info
            // is what names the second transport.
            defaultTransport.close();
            String directConnectionInfo =
                    ((TWhisperLinkTransport) defaultTransport).getDirectAppConnectionInfo();

            if (directConnectionInfo != null) {
                Log.info(TAG, "Direct application connection info: " + directConnectionInfo);
                // The URI scheme of the server-supplied info names the external channel whose
                // plugin parses the route and carries the new connection.
                URI directConnectionUri = URI.create(directConnectionInfo);
                String communicationChannel = directConnectionUri.getScheme();

                TExternalCommunicationChannelFactory pluginFactory =
                        PlatformManager.getPlatformManager().getExternalChannel(communicationChannel);
                if (pluginFactory != null) {
                    Route route;
                    try {
                        Log.debug(TAG, "Parsing direct connection information for channel: " + channel);
                        route = pluginFactory.parseRoute(directConnectionInfo);
                        Log.debug(TAG, "Direct application connection route: " + route.toString());
                    } catch (org.apache.thrift.transport.TTransportException e) {
                        throw new WPTException(1013,
                                "Failed to parse direct connection info");
                    }

                    // The caller enters this method only when options are non-null, so prevOptions
                    // is non-null; the copy turns direct connection off and adds the parsed route,
                    // so the second transport is an ordinary connection along that route.
                    ConnectionOptions prevOptions = connectionParams.getOptions();
                    ConnectionOptions connectionOptions = new ConnectionOptions.Builder()
                            .dataChannel(prevOptions.isDataChannelRequested())
                            .directAppConnection(false)
                            .communicationChannels(prevOptions.getCommunicationChannels())
                            .readTimeout(prevOptions.getReadTimeout())
                            .idleTimeout(prevOptions.getIdleTimeout())
                            .directConnectionRoute(route).build();

                    // getTransport also sets the channel field to the new transport's comm ID, so
                    // later metrics name the direct channel.
                    TTransport directConnectionTransport = getTransport(
                            getConnectionParams(communicationChannel, connectionOptions),
                            supportedHeader,
                            connectionTimeout,
                            excludedTransports);

                    // The field is replaced before the null check, so a null result leaves no
                    // transport for close to release.
                    transport = directConnectionTransport;
                    if (directConnectionTransport != null) {
                        transport.open();
                        return transport;
                    } else {
                        throw new WPTException(1,
                                "No route for direct application connection");
                    }
                } else {
                    throw new WPTException(1013,
                            "Failed to obtain communication channel factory for: "
                                    + directConnectionUri.getScheme());
                }
            } else {
                throw new WPTException(1013,
                        "Failed to get direct connection information from server, check server logs");
            }
        } else {
            throw new WPTException(1013,
                    "Direct application for connection for channel: " + channel + " not supported");
        }
    }

    /**
     * Only inet is accepted, which matches the check in getDirectApplicationConnectedTransport.
     */
    private boolean isChannelSupportedForDirectAppConnection(String channelName) {
        if ("inet".equals(channelName)) {
            return true;
        }
        return false;
    }

    /**
     * Only AUTHENTICATION_LOST is handled, and it closes the connection only when the service
     * requires authentication; other events do nothing.
     */
    public synchronized void onEvent(ConnectionEvent connectionEvent) {
        if (connectionEvent == ConnectionEvent.AUTHENTICATION_LOST) {
            Log.debug(TAG, "onEvent AUTHENTICATION_LOST.");
            if (isAuthenticated) {
                close();
            }
        }
    }

    /**
     * Connects to the service asynchronously on a worker thread.
     */
    public void connectAsync(final ConnectCompleteHandler<T> handler) {
        // Lets the transport manager pick the channel.
        connectAsync(handler, null);
    }

    /**
     * Connects to the service asynchronously on a worker thread, optionally over the given channel.
     */
    public void connectAsync(final ConnectCompleteHandler<T> handler,
                             final String channel) {
        // Always retries with the default protocol and timeout 0. An error that doConnect does
        // not report reaches the handler as a failure.
        ThreadUtils.runInWorker("ConnectionV2_Connect",
                new Runnable() {
                    @Override
                    public void run() {
                        // A one-element array is a mutable flag that the anonymous handler below
                        // can set, since captured locals must be effectively final.
                        final boolean[] notified = new boolean[1];
                        // The wrapper records whether the caller's handler was already told the
                        // result, so an exception thrown after a callback does not produce a
                        // second one.
                        ConnectCompleteHandler<T> tracking = handler == null ? null : new ConnectCompleteHandler<T>() {
                            @Override
                            public void connectSuccess(T client) throws TException {
                                notified[0] = true;
                                handler.connectSuccess(client);
                            }

                            @Override
                            public void connectFail(int type) throws TException {
                                notified[0] = true;
                                handler.connectFail(type);
                            }
                        };
                        try {
                            ConnectionV2.this.doConnect(tracking, channel,
                                    true, null, 0);
                        } catch (TException e) {
                            // Fallback failure type -1 is sent only if neither callback has run;
                            // an exception from this fallback callback is ignored.
                            if (!notified[0]) {
                                try {
                                    handler.connectFail(-1);
                                } catch (TException ignored) {
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Performs a synchronous connection to the service. When the connection is complete
     * the callback on the {@link ConnectCompleteHandler} is called.
     */
    public synchronized void connect(ConnectCompleteHandler<T> handler)
            throws TException {
        // Runs on the caller's thread, which also receives the callback.
        this.doConnect(handler, null, true, null, 0);
    }

    /**
     * Performs a synchronous connection to the service.
     */
    public synchronized T connect(String channel) throws TException {
        // Default protocol and no connect timeout.
        return connect(channel, null, 0);
    }

    /**
     * Performs a synchronous connection to the service.
     */
    public synchronized T connect(String channel, String protocol,
                                  int connectionTimeout) throws TException {
        // Retries are on, and no connection options are passed, so the stored options become null.
        return doConnect(channel, true, protocol, connectionTimeout, null);
    }

    /**
     * Performs a synchronous connection to the service.
     * @return a thrift client for the service
     */
    public synchronized T connect() throws TException {
        // No channel, protocol or options; the manager chooses, with retries on.
        return doConnect(null, true, null, 0, null);
    }

    /**
     * Performs a synchronous connection to the service.
     */
    public synchronized T connect(ConnectionOptions options) throws TException {
        // No connect timeout.
        return connect(options, 0);
    }

    /**
     * Performs a synchronous connection to the service.
     */
    public synchronized T connect(ConnectionOptions options, int timeout) throws TException {
        // FILTERED_CHANNELS tries each allowed channel in turn and returns the first client
        // obtained; otherwise the last failure is thrown.
        if (options != null && "FILTERED_CHANNELS".equals(options.getCommunicationChannels())
                && limitToChannels != null && !limitToChannels.isEmpty()) {
            TException lastEx = null;
            int inetPos = limitToChannels.indexOf("inet");
            // Moves inet to the front of the stored list, and the move persists for later calls:
            // [cloud, inet] becomes [inet, cloud]. An index of 0 or -1 leaves the list as it is.
            if (inetPos > 0) {
                Collections.swap(limitToChannels, inetPos, 0);
            }
            for (String channel : limitToChannels) {
                try {
                    // Each channel gets its own metrics wrapper call, so exclusions and metric
                    // records are separate for each try.
                    return doConnect(channel, true, null, timeout, options);
                } catch (TException ex) {
                    Log.warning(TAG, String.format("Connection with %s fails", channel));
                    Log.debug(TAG, "Error:", ex);
                    lastEx = ex;
                }
            }
            if (lastEx != null) {
                throw lastEx;
            } else {
                throw new TException("Cannot make connection");
            }
        } else if (options != null && ("LOCAL_NETWORK".equals(options.getCommunicationChannels())
                || "cloud".equals(options.getCommunicationChannels()))) {
            // LOCAL_NETWORK maps to the inet channel, and cloud maps to cloud.
            final String channel = "LOCAL_NETWORK".equals(options.getCommunicationChannels()) ?
                       "inet" : "cloud";
            return doConnect(channel, true, null, timeout, options);
        } else {
            // Null options, or any other channel value, leave the choice of channel to the
            // transport manager.
            return doConnect(null, true, null, timeout, options);
        }
    }


    public synchronized T connect(int timeout) throws TException {
        // No options are passed, so the stored options become null and hasIdleTimeout reports
        // true.
        return doConnect(null, true, null, timeout, null);
    }

    /**
     * Performs a synchronous connection to the service. When the connection is complete
     * the callback on the {@link ConnectCompleteHandler} is called.
     *
     * @deprecated Use {@link #connect(ConnectCompleteHandler)} instead.
     */
    @Deprecated
    public synchronized void connect(ConnectCompleteHandler<T> handler,
                                     String channel) throws TException {
        // Same as the callback connect, with a fixed channel that turns off fail-over.
        doConnect(handler, channel, true, null, 0);
    }

    /**
     * Retry loop. It returns the existing client when one is present and its transport is open or
     * absent. Otherwise it keeps calling doConnectOnce until success, until the retry limit for a
     * retryable response, or until an error that cannot fail over.
     */
    public synchronized T doConnect(String channel, boolean shouldRetry,
                                    String protocol, int timeout, ConnectionOptions connectionOptions,
                                    Set<String> excludedTransports) throws TException {
        // Stored before the early return, so a later reconnect uses the most recent call's options
        // and timeout.
        this.reconnectTimeout = timeout;
        this.connectOptions = connectionOptions;
        if (client != null && !isClosed()) {
            return client;
        }
        // The caller's protocol, which may be null, is set once here; later attempts read
        // this.protocol so that a 501 response can change it.
        this.protocol = protocol;
        boolean connected = false;
        int numConnectionAttempts = 0;
        RetryableException retryableException = null;
        // Leaves only by returning a client or by throwing.
        while (true) {
            Log.debug(TAG, "Connection Attempt #:" + numConnectionAttempts + ": Excluded transports :" + excludedTransports);
            try {
                if (numConnectionAttempts > 0 && retryableException != null) {
                    // Should not retry if retry is not needed.
                    throwIfNoMoreRetryAllowed(shouldRetry, numConnectionAttempts,
                            retryableException);
                }
                // Rechecked on every attempt; a 1013 failure is a WPTException that cannot fail
                // over, so it propagates.
                serviceAllowsDirectConnectionIfRequested(connectionOptions);
                this.client = doConnectOnce(channel, this.protocol, timeout, connectionOptions, excludedTransports);
                connected = true;
                // Tracking lets ConnectionManager act on this connection; close, also called from
                // the finally block on failure, stops it.
                ConnectionManager.getInstance().startTracking(this);
                return this.client;
            } catch (RetryableException ex) {
                retryableException = ex;
                if (logMetric && ex.getUnderlyingException() instanceof WPTException) {
                    WPTException wpTException = (WPTException) ex.getUnderlyingException();
                    String metricName = "CLIENT_WPTE_ERROR_CODE_" + wpTException.getType() +
                            "_" + serviceIdForMetrics + "_" + this.channel;
                    Log.metric(metricEventHolder, metricName, Log.LogHandler.Metrics.COUNTER, 1);
                }
                numConnectionAttempts++;
            } catch (WPTException ex) {
                String metricName;
                if (logMetric) {
                    // A socket timeout is reported under code 1007 in the metric name, whatever
                    // the exception's own type.
                    if (isSocketTimeout(ex)) {
                        metricName = "CLIENT_WPTE_ERROR_CODE_" + 1007 +
                                "_" + serviceIdForMetrics + "_" + this.channel;
                    } else {
                        metricName = "CLIENT_WPTE_ERROR_CODE_" + ex.getType() +
                                "_" + serviceIdForMetrics + "_" + this.channel;
                    }
                    Log.metric(metricEventHolder, metricName, Log.LogHandler.Metrics.COUNTER, 1);
                }
                Log.warning(TAG, "Exception in connection. Exception code :" + ex.getType() +
                        " :" + ex.getClass().toString() +
                        " :" + ex.getMessage());
                // Rethrow unless the connection can be recovered on a different transport.
                if (hasPreDefinedExternalChannel(channel) || !canRecoverOnDifferentTransport(ex)
                        || this.channel == null) {
                    throw ex;
                }
                // Exclude the failed transport and retry on another one.
                Log.info(TAG, "Excluded transport :" + this.channel);
                if (logMetric) {
                    metricName = "CONNECTION_FAIL_OVER_" + serviceIdForMetrics +
                            "_" + this.channel;
                    Log.metric(metricEventHolder, metricName, Log.LogHandler.Metrics.COUNTER, 1);
                }
                // The set is shared with the metrics wrapper, which reports each excluded
                // transport if the whole connect fails; the manager skips these transports on the
                // next attempt.
                excludedTransports.add(this.channel);

                // Attempts are counted anew for the next transport.
                numConnectionAttempts = 0;
            } finally {
                // Every failed attempt, retried or not, closes the transport and clears the client
                // first, so the next attempt starts from an empty state.
                if (!connected) {
                    close();
                }
            }
        }
    }

    /**
     * One connection attempt. Any exception from the steps below is sorted into a network-error
     * WPTException, a response-code WPTException or RetryableException, or a generic type -1.
     */
    public synchronized T doConnectOnce(String channel,
                                        String protocol,
                                        int timeout, ConnectionOptions connectionOptions,
                                        Set<String> excludedTransports) throws TException, RetryableException {
        Log.debug(TAG, "doConnectOnce, device=" + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device) +
                ", service=" + service + ", protocol=" + protocol +
                ", channel=" + channel + "; excluded=" + excludedTransports);
        try {
            // Without options, the timeouts from an earlier call stay in effect.
            if (connectionOptions != null) {
                readTimeout = connectionOptions.getReadTimeout();
                idleTimeout = connectionOptions.getIdleTimeout();
                serverReadTimeout = connectionOptions.getServerReadTimeout();
            }

            ConnectionParams connectionParams = getConnectionParams(channel, connectionOptions);
            transport = getTransport(connectionParams, protocol, timeout, excludedTransports);

            // Type 1 here is caught by the catch block below, where isRouteUnavailable rethrows it
            // as no route.
            if (transport == null) {
                throw new WPTException(1);
            }

            if (serverReadTimeout != -1) {
                if (transport instanceof TWhisperLinkTransport) {
                    ((TWhisperLinkTransport) transport).setServerReadTimeout(serverReadTimeout);
                }
            }

            // An object-cache transport returns its in-VM processor at once, without opening the
            // transport or starting the setup timer. If no processor exists, the field stays null
            // and the normal path continues.
            if (client == null) {
                client = getClientFromObjectCachedTransport();
                if (client != null) {
                    return client;
                }
            }

            // The setup timer covers open through client creation; it is stopped on success and
            // removed on any exception.
            if (logMetric) {
                Log.metric(metricEventHolder,
                        "CONNECTION_SETUP_TIME_" + serviceIdForMetrics + "_" + this.channel,
                        Log.LogHandler.Metrics.START_TIMER, 0);
            }

            transport.open();

            if (transport instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport twlt = (TWhisperLinkTransport) transport;
                // With a direct connection requested, twlt is replaced by the new, already opened
                // direct transport, and the client is built on that one.
                if (connectionOptions != null && connectionOptions.isDirectAppConnectionRequested()) {
                    twlt = (TWhisperLinkTransport) getDirectApplicationConnectedTransport(
                            twlt,
                            connectionParams,
                            protocol,
                            timeout,
                            excludedTransports);
                }
                // A client left from an earlier connection whose transport had closed without
                // close() being called is rebound to the new protocol rather than rebuilt; the
                // same protocol object is used for input and output.
                if (client == null) {
                    client = (T) getFactory().getClient(twlt.getClientProtocol());
                } else {
                    ClientFactory.Client tPinClient = (ClientFactory.Client) client;
                    tPinClient.setClientProtocol_(clientClass, twlt.getClientProtocol(),
                            twlt.getClientProtocol());
                }
                // Data-channel clients exist only for WhisperLink transports; the other branch
                // leaves the field as it was.
                dataChannelClient = createDataChannelClient(twlt);
            } else {
                if (client == null) {
                    client = (T) getFactory().getClient(WhisperLinkUtil.getDefaultProtocol(transport));
                } else {
                    ClientFactory.Client tPinClient = (ClientFactory.Client) client;
                    tPinClient.setClientProtocol_(clientClass,
                            WhisperLinkUtil.getDefaultProtocol(transport),
                            WhisperLinkUtil.getDefaultProtocol(transport));
                }
            }

            if (logMetric) {
                Log.metric(metricEventHolder,
                        "CONNECTION_SETUP_TIME_" + serviceIdForMetrics + "_" + this.channel,
                        Log.LogHandler.Metrics.STOP_TIMER, 0);
            }
        } catch (Exception ex) {
            Log.debug(TAG, "Exception in connection: " + ex.getMessage(), ex);
            if (logMetric) {
                Log.metric(metricEventHolder,
                        "CONNECTION_SETUP_TIME_" + serviceIdForMetrics + "_" + this.channel,
                        Log.LogHandler.Metrics.REMOVE_TIMER, 0);
            }

            throwIfNetworkError(ex);
            throwUsingResponseCode(transport, protocol, ex);
            throw new WPTException(-1,
                    "Unknown error: " + ex.getClass().toString() + ":" + ex.getMessage());
        }

        // Covers a factory or rebind path that produced no client.
        if (client != null) {
            return client;
        }

        throw new WPTException(-1, "Connection client is null");
    }

    /**
     * Needs an earlier connection, shown by a non-null transport and client, and reuses the last
     * options and timeout. If the transport is still open, the inner doConnect simply returns the
     * current client.
     */
    public synchronized void reconnect() throws TException {
        if (transport == null) {
            throw new TException("reconnect without a valid transport");
        }
        if (client == null) {
            throw new WPTException(-1, "Connection client is null");
        }
        connect(connectOptions, reconnectTimeout);
        ConnectionManager.getInstance().startTracking(this);
    }

    /**
     * A null device here stands for the local device.
     */
    public synchronized ConnectionParams getConnectionParams(String channel,
                                                             ConnectionOptions connectionOptions) {
        return new ConnectionParams(device, service, channel, connectionOptions);
    }

    public TTransportManager getTTransportManager() {
        return TTransportManager.getTransportManager();
    }

    /**
     * Called on the thread that runs the connect; connectFail receives the WPTException type, or
     * -1 from the async fallback.
     */
    public interface ConnectCompleteHandler<T> {
        void connectSuccess(T client) throws TException;

        void connectFail(int type) throws TException;
    }

    /**
     * Throw if its a network connection error.
     *
     * @param e Underlying exception
     * @throws WPTException If its a network connection exception.
     */
    public void throwIfNetworkError(Exception e) throws WPTException {
        // Checks in order and throws on the first match: type 1 for no route, 2 for an errno
        // match, 1006 or 1011 for a local transport error, and 1012 for a remote one; it returns
        // normally otherwise.
        if (isRouteUnavailable(e)) {
            throw new WPTException(1, e);
        }

        if (isDeviceUnreachable(e)) {
            throw new WPTException(2, e);
        }

        // Any TTransportException on a local connection is reported as 1011, except a refused
        // callback connection, which is reported as 1006.
        if (isSocketExceptionForLocalConnection(e)) {
            if (isCallbackUnreachableForLocalConnection(e)) {
                throw new WPTException(1006, e);
            }
            throw new WPTException(1011, e);
        }

        // Type 1012, like 2, lets the doConnect loop fail over to another transport.
        if (isSocketExceptionForRemoteConnection(e)) {
            throw new WPTException(1012, e);
        }
    }

    /**
     * Throw using the response code to obtain a WPTException.
     *
     * @param transport   The transport to get exception information from.
     * @param supportedHeaders The protocol used for the connection.
     * @param e           The underlying exception.
     * @throws RetryableException when the connection need be retried.
     * @throws WPTException when connection should not be retried.
     */
    public void throwUsingResponseCode(TTransport transport, String supportedHeaders, Exception e)
            throws RetryableException, TTransportException {
        // Only WhisperLink transports carry a response code; for any other transport this returns
        // normally and the caller throws the generic type -1.
        if (transport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport twlt = (TWhisperLinkTransport) transport;
            int errorCode = getResponseCode(twlt);
            // Without a code, throwWPTException rethrows the original WPTException if its type is
            // non-zero, or wraps the error as type -1.
            if (errorCode == -1) {
                throwWPTException(e);
            }

            WPTException wpte = TWhisperLinkTransport.getWPTExceptionByErrorCode(errorCode);
            // Beyond deciding, this call can change this.protocol, revoke tokens or exchange
            // services, and the retried attempt depends on those changes.
            boolean performRetry = isRetryNeededAndSleepIfBusy(twlt, supportedHeaders, errorCode);

            Log.debug(TAG, "Error code obtained from response=" + errorCode
                    + ", performRetry=" + performRetry);
            if (performRetry) {
                throw new RetryableException("Connection retry is possible", wpte);
            } else {
                throw wpte;
            }
        }
    }

    /**
     * A WPTException of type 0 is treated as unspecific and wrapped as type -1, like any other
     * exception.
     */
    public void throwWPTException(Exception e) throws WPTException {
        if (e instanceof WPTException && ((WPTException) e).getType() != 0) {
            throw (WPTException) e;
        }
        throw new WPTException(-1, e);
    }

    /**
     * Text match on the exception message; a null or empty message never counts.
     */
    public boolean isSocketTimeout(Exception e) {
        String message = e.getMessage();
        return !StringUtil.isEmpty(message) && message.contains(SOCKET_TIMEOUT_EXCEPTION);
    }

    /**
     * Returns -1 when the transport reports none or reading it throws; that failure is logged and
     * not propagated.
     */
    public int getResponseCode(TWhisperLinkTransport twlt) {
        int errorCode = -1;

        try {
            errorCode = twlt.getResponseCode();
            Log.debug(TAG, "Error code obtained from response :" + errorCode);
        } catch (TTransportException ee) {
            Log.debug(TAG, "ErrorType: " + ee.getType() + " " + ee);
        }

        if (errorCode == -1) {
            Log.error(TAG, "Could not get response code for connection failure to :" + service
                    + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(device));
        }

        return errorCode;
    }

    /**
     * Any Thrift transport exception counts when the target is the local device.
     */
    public boolean isSocketExceptionForLocalConnection(Exception e) {
        return (device == null || WhisperLinkUtil.isLocalDevice(device)) &&
                e instanceof TTransportException;
    }

    /**
     * Only Thrift's NOT_OPEN (1) and TIMED_OUT (3) transport exception types count for a remote
     * device.
     */
    public boolean isSocketExceptionForRemoteConnection(Exception e) {
        if (device != null && !WhisperLinkUtil.isLocalDevice(device) &&
                e instanceof TTransportException) {
            TTransportException transportException = (TTransportException) e;
            int type = transportException.getType();
            if (type == 1 || type == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a callback service on the local device whose transport error message contains
     * the refused-connection text.
     */
    public boolean isCallbackUnreachableForLocalConnection(Exception e) {
        if (e instanceof TTransportException) {
            TTransportException transportException = (TTransportException) e;
            String message = transportException.getMessage();
            return WhisperLinkUtil.isCallback(service) &&
                    (device == null || WhisperLinkUtil.isLocalDevice(device)) &&
                    message != null && message.contains(SOCKET_CONNECTION_REFUSED);
        }

        return false;
    }

    /**
     * Determines whether the connection should be retried for the given response code.
     */
    public synchronized boolean isRetryNeededAndSleepIfBusy(TWhisperLinkTransport twlt,
                                                            String supportedHeaders, int errorCode) throws TTransportException {
        boolean isRetryNeeded = false;
        if (errorCode == 501) {
            String otherSupportedHeaders =
                    twlt.getResponse("x-amzn-avail-prots");
            Log.info(TAG, "supported headers :" + otherSupportedHeaders);
            String nextProtocol = getNextSupportedProtocol(otherSupportedHeaders);
            if (!StringUtil.isEmpty(nextProtocol)) {
                Log.info(TAG, "Specified protocol " + supportedHeaders
                        + " is not supported, attempting connection again with new protocol: "
                        + nextProtocol);
                // The next doConnectOnce in the loop reads this field, so the retry uses the new
                // protocol.
                this.protocol = nextProtocol;
                isRetryNeeded = true;
            }
        } else if (errorCode == 401) {
            Log.info(TAG, "Unable to authenticate with other device, clearing tokens and retrying (once).");
            // A null device is local, so a 401 response is not retried for it.
            if (device != null) {
                revokeAuthenticationToken(device);
                isRetryNeeded = true;
            }
        } else {
            if (errorCode == 505 && device != null) {
                Log.info(TAG, "Service requires symmetric discovery but the local device is unknown on destination device");
                String channel = getChannel();
                // Success of the exchange is what makes a retry worthwhile; on failure the
                // response's WPTException is thrown.
                boolean canExchangeServices = ConnectionUtil.exchangeServices(device, channel);
                if (canExchangeServices) {
                    isRetryNeeded = true;
                }
            }
            // Also logged for 505, which reaches this branch.
            Log.debug(TAG, "Error code is not recognized, code=" + errorCode);
        }

        return isRetryNeeded;
    }

    /**
     * Check the protocol is supported or not.
     */
    public boolean isProtocolSupported(String protocol) {
        // Delegates to WhisperLinkUtil.isProtocolSupported.
        return WhisperLinkUtil.isProtocolSupported(protocol);
    }

    /**
     * Revoke authentication tokens for the device.
     *
     * @param device The device object.
     * @throws TTransportException when revoking authentication token failed.
     */
    public void revokeAuthenticationToken(Device device) throws TTransportException {
        // Without the secure-transport feature nothing is revoked, yet a 401 is still retried.
        if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class)
                    .revokeAuthTokensFor(device.getUuid());
        }
    }

    /**
     * Can be called repeatedly; it releases the transport, clears both clients and stops
     * ConnectionManager tracking, so the next connect builds everything again.
     */
    public synchronized void close() {
        if (transport != null) {
            transport.close();
            transport = null;
        }
        client = null;
        dataChannelClient = null;
        ConnectionManager.getInstance().stopTracking(this);
    }

    public synchronized boolean hasIdleTimeout() {
        // No recorded options means an idle timeout applies; options with an idle timeout of -1
        // turn auto-close off.
        return connectOptions == null?true: connectOptions.getIdleTimeout()!= NO_IDLE_TIMEOUT;
    }

    /**
     * Sends only the read timeout to the manager for the current transport and channel; the stored
     * connection options are not changed.
     */
    public void updateConnectionOptions(ConnectionOptions options){
        TTransportManager transportManager = getTTransportManager();
        TransportOptions transportOptions = new TransportOptions.Builder()
                .readTimeout(options.getReadTimeout())
                .build();
        transportManager.updateTransportConnectionOptions(transport, channel, transportOptions);
    }

    /**
     * Closes an idle connection: with lastUsedTime 10000 and idleTimeout 5000, a check after 15000
     * ms closes it, unless it is marked in use or auto-close is off.
     */
    public synchronized void checkAndAutoClose() {
        Log.debug(TAG, "checkAndAutoClose checking connection, current time:" +
                System.currentTimeMillis() + "; lastUsedTime:" + lastUsedTime + "; idleTimeout:" + idleTimeout);
        if (hasIdleTimeout()) {
            if (!isInUse && System.currentTimeMillis() > (lastUsedTime + idleTimeout)) {
                close();
            }
        }
    }

    /**
     * True only when a transport exists and reports not open, so a connection with no transport is
     * not considered closed.
     */
    public synchronized boolean isClosed() {
        return transport != null && !transport.isOpen();
    }

    public synchronized T getClient() {
        return client;
    }

    public synchronized T getDataChannelClient() {
        return dataChannelClient;
    }

    public synchronized TWhisperLinkTransport getWhisperLinkTransport() {
        if (transport instanceof TWhisperLinkTransport) {
            return (TWhisperLinkTransport) transport;
        }
        throw new IllegalArgumentException("Invalid tranport class in getWhisperLinkTransport");
    }

    /**
     * Comm ID of the transport chosen by the last getTransport call.
     */
    public synchronized String getChannel() {
        return channel;
    }

    /**
     * Returns a deep copy, so callers cannot change the stored device.
     */
    public synchronized Device getDevice() {
        return device.deepCopy();
    }

    /**
     * Replaces the target device without reconnecting; the next connect uses it.
     */
    public synchronized void setDevice(Device device) {
        this.device = device;
    }


    /**
     * Replaces the transport without closing the old one or rebuilding the client.
     */
    public synchronized void setTransport(TTransport transport) {
        this.transport = transport;
    }

    public synchronized ClientFactory2<? extends ServiceClient> getFactory() {
        return factory;
    }

    public EndpointSerializer getEndpointSerializer() {
        return endpointSerializer;
    }

    /**
     * Returns true if the connection may be recoverable on another transport, false otherwise.
     */
    public boolean canRecoverOnDifferentTransport(WPTException e) {
        // Only types 2 (device unreachable) and 1012 (remote transport error) allow the loop to
        // exclude the transport and try another.
        return e.getType() == 2 ||
                e.getType() == 1012;
    }

    public enum ConnectionEvent {
        AUTHENTICATION_LOST
    }

    /**
     * Fixed bundle of device, service, channel and options passed to the transport manager; device
     * null means local.
     */
    public static final class ConnectionParams {
        @Nullable
        private final Device device;
        @NotNull
        private final Description service;
        @Nullable
        private final String channel;
        @Nullable
        private final ConnectionOptions options;

        public ConnectionParams(@Nullable Device device, @NotNull Description service,
                                @Nullable String channel, @Nullable ConnectionOptions options) {
            this.device = device;
            this.service = service;
            this.channel = channel;
            this.options = options;
        }

        public Device getDevice() {
            return device;
        }

        public Description getService() {
            return service;
        }

        public String getChannel() {
            return channel;
        }

        public ConnectionOptions getOptions() {
            return options;
        }
    }

    /**
     * Only a change from in use to not in use stamps lastUsedTime, so the idle period is measured
     * from the last release.
     */
    synchronized public  void setInUse(boolean inUse){
        boolean oldInUse = isInUse;
        isInUse = inUse;
        if ( oldInUse && !inUse){
            lastUsedTime = System.currentTimeMillis();
        }
    }

    /**
     * Restarts the idle period from the new clock, since checkAndAutoClose compares wall-clock
     * times.
     */
    synchronized public void handleSystemTimeChange() {
        lastUsedTime = System.currentTimeMillis();
    }
}
