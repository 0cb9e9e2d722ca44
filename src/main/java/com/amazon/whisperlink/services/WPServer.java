/*
 * Runs a Thrift server that hosts a list of service and callback processors on internal
 * communication channels. Each listener task accepts clients and hands every client to a worker
 * task, and both kinds of task share one thread pool. The constructor works out which channels
 * each processor may use and sizes the pool from that count. start() or serve() then initializes
 * the processors and registers them with the registrar, which also builds one listener per
 * processor and channel, and then launches the listeners. A volatile stop flag, read by every
 * accept loop and every message loop, ties these paths together with the server monitor, which
 * guards the listener list and the external transport cache; stop() and dispose() interrupt the
 * listeners, clear those caches and shut the pool down, either blocking or in the background.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.platform.listener.AccountChangeListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheServerTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.ServerContext;
import org.apache.thrift.server.TServerEventHandler;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Implements Executor so processors can submit their own work to the same pool as the connection
 * workers, and AccountChangeListener so an account change drops every cached external server
 * transport and its listener.
 */
public class WPServer extends TServer implements Executor, AccountChangeListener {
    // Default shutdown timeout, in ms.
    private static final long DEFAULT_SHUTDOWN_TIMEOUT = 20000;
    // Default dispose timeout, in ms.
    private static final long DEFAULT_DISPOSE_TIMEOUT = 3000;

    private static final String TAG = "WPServer";
    /**
     * The caller's processor list, used as given and never copied here; it must be non-null, since
     * populateSupportedChannels() iterates it during construction.
     */
    private final List<WPProcessor> mProcessors;
    /**
     * Filled once by populateSupportedChannels() during construction and read by register(); a
     * processor whose channel scan threw an exception has no entry here.
     */
    private final Map<WPProcessor, List<String>> processorSupportedChannels;
    /**
     * Pool size, fixed at construction as the larger of the configured maximum and one plus the
     * total count of supported processor and channel pairs.
     */
    private final int numThreads;
    /**
     * The single pool that runs listener tasks, client workers and any command passed to
     * execute(); init() initializes it and waitForTermination() shuts it down.
     */
    private final TaskExecutor taskExecutor;
    /**
     * Created fresh by init() and filled by register() and retrieveExternalServerTransport();
     * stop() nulls it under the server monitor, and notifyExit() and the policy update skip their
     * work once it is null.
     */
    private List<ServerTransportRunnable> mServerTransportListeners;
    /**
     * Synchronized list of open TWhisperLinkTransport connections across all listeners of this
     * server; it is dumped to the log when the pool rejects work.
     */
    private List<ConnectionInfo> connectionInfoList = Collections
            .synchronizedList(new ArrayList<ConnectionInfo>());
    /**
     * Static, so it is shared by every server instance in the process; it maps each worker thread
     * to the client transport that thread is serving, for lookup through getClientInfo().
     */
    private static Map<Thread, TTransport> clientConnectionInfo = Collections
            .synchronizedMap(new HashMap<Thread, TTransport>());
    /**
     * Per-thread copy of the client transport. WorkerProcess.doRun() sets it and removes it again
     * around request processing.
     */
    private static ThreadLocal<TTransport> mThreadTransport = new ThreadLocal<TTransport>();
    /**
     * Volatile because listener and worker loops read it on pool threads. start() and serve() set
     * it to false, and stop() sets it to true before any listener is interrupted.
     */
    private volatile boolean mStopped;
    /**
     * Service ids whose processor was installed into the object-cache transport instead of getting
     * a listener. The list is created on first use and emptied by cleanObjectCache().
     */
    private List<String> mObjectCacheListeners;

    /**
     * Service ids for which the one-connection-per-remote-device policy is enforced. A policy
     * update replaces the whole set instead of changing it in place, so a reader always sees a
     * complete set.
     */
    private Set<String> connectionPolicyOnePerRemoteDeviceServices = new HashSet<String>();
    /**
     * Receives later values of the connection-policy setting. It is passed to the getValue call in
     * start() and deregistered in stop().
     */
    private RemoteSettingsMonitor.Listener connectionPolicySettingListener = new RemoteSettingsMonitor.Listener() {
        @Override
        public void onValueRetrieved(RemoteSettingsMonitor.Namespace n, String key, String value) {
            setupConnectionPolicyOnePerRemoteDeviceServices(value);
        }
    };

    /**
     * Cache of external server transports built for direct app connections, keyed first by service
     * id and then by platform channel id. Each entry holds at most one secure and one unsecure
     * transport, and the map is read and changed under the server monitor.
     */
    private Map<String, Map<String, ExternalServerTransports>> externalServerTransportInfoMap;

    /**
     * Builder-style arguments for the server. The superclass gets a null server transport because
     * listeners are built per processor and channel instead of from one shared transport.
     */
    public static class Args extends TServer.AbstractServerArgs<Args> {
        // Number of worker threads to service downstream requests.

        public String mmName = "Unnamed";
        /**
         * Requested pool size. The constructor raises it when the supported channel count needs
         * more threads than this.
         */
        public int mmMaxWorkerThreads = 20;
        /**
         * Processor list passed straight through to the server. It may mix WPService and
         * WPCallback instances, and null entries are skipped with a warning.
         */
        public List<WPProcessor> mmHandlers;

        public Args(List<WPProcessor> handlers) {
            // No single server transport is given; the listeners come from register() for each
            // processor and channel.
            super(null);
            mmHandlers = handlers;
        }

        public Args maxWorkerThreads(int maxWorkerThreads) {
            this.mmMaxWorkerThreads = maxWorkerThreads;
            return this;
        }

        /**
         * A null name is ignored, so the pool keeps the default suffix "Unnamed".
         */
        public Args name(String name) {
            if (name != null) {
                mmName = name;
            }
            return this;
        }
    }

    /**
     * Scans the channels of every processor at construction, so the transport manager's internal
     * channels must already be set up when a server is created.
     */
    public WPServer(Args args) {
        super(args);
        mProcessors = args.mmHandlers;
        processorSupportedChannels = new HashMap<WPProcessor, List<String>>();
        taskExecutor = new TaskExecutor("WPServer_" + args.mmName);

        // Initial thread pool size is computed as follows.
        // Find Minimum threads based on number of services and channels.
        // Max threads based on configuration passed. Take the higher of
        // the two.
        final int maxThreads = args.mmMaxWorkerThreads;
        // Allows one thread for each supported processor and channel pair, since each pair may get
        // a listener, plus one spare. For example, 3 processors that each allow 2 channels give 7.
        final int minThreads = populateSupportedChannels() + 1;
        // With the default maximum of 20 and a minimum of 7, the pool gets 20 threads; with 25
        // pairs the minimum is 26, which wins.
        numThreads = maxThreads > minThreads ? maxThreads : minThreads;
        // minThreads is at least 1 for any count that does not overflow, so this check normally
        // passes even when a caller passes a zero or negative maximum.
        if (numThreads > 0) {
            externalServerTransportInfoMap = new HashMap<>();
            // Registered here so that accountChanged() can later clear the cached external
            // transports.
            PlatformManager.getPlatformManager().registerListener(this);
        } else {
            // Cannot meet minimum requirement. Throw error.
            throw new IllegalArgumentException(
                    "Cannot initialize thread pool. Threads calculated :"
                            + numThreads + ". Min threads required :" + minThreads
                            + ". Max threads required :" + maxThreads);
        }
    }

    /**
     * Called by start() and serve() before register(), and it must come first because register()
     * appends listeners to the list created here.
     */
    private void init() {
        mServerTransportListeners = new ArrayList<ServerTransportRunnable>();
        // Sized from numThreads. Listeners and client workers draw from these same threads, so
        // every open connection takes one.
        taskExecutor.initialize(numThreads, null, true);

        // Initialize the Processors
        if (mProcessors != null) {
            for (WPProcessor p : mProcessors) {
                // Each processor is initialized on every start, before it is registered and before
                // any listener accepts clients.
                p.initialize();
            }
        }
    }

    /**
     * Returns the TTransport serving the request on the current thread, or null if
     * the current thread is not serving a request.
     *
     * @return the TTransport being used to respond to the current request, or null.
     */
    public static TTransport getCurrentTransport() {
        // Returns null except inside WorkerProcess.doRun(), because that method sets the value and
        // removes it in its finally block.
        return mThreadTransport.get();
    }

    /**
     * Decides whether a processor uses a channel. An explicit DENY or ALLOW from the processor
     * wins; otherwise only the platform's default internal channel is accepted.
     */
    private boolean useDefaultTransport(TInternalCommunicationChannelFactory factory,
            WPProcessor.TransportPermission permission) {

        if (permission == WPProcessor.TransportPermission.DENY) {
            return false;
        }

        if (permission == WPProcessor.TransportPermission.ALLOW) {
            return true;
        }

        final String defaultTransport = PlatformManager.getPlatformManager()
                .getDefaultInternalChannel();

        // Default transport is not yet present in the registrar.
        if (TTransportManager.getTransportManager().getInternalChannel(defaultTransport) == null) {
            return true;
        }
        final String transport = factory.getCommunicationChannelId();
        // For example, with default channel "a" registered, factory "a" is accepted and factory
        // "b" is rejected when the processor has no preference.
        return transport.equals(defaultTransport);
    }

    private void addCacheTransport(String sid) {
        // Created lazily, so a server with no object-cache channels never allocates the list.
        if (mObjectCacheListeners == null) {
            mObjectCacheListeners = new ArrayList<String>();
        }
        mObjectCacheListeners.add(sid);
    }

    /**
     * Removes each processor implementation that createTransportListener() installed into the
     * object-cache transport, then forgets the ids. stop() calls it.
     */
    private void cleanObjectCache() {
        if (mObjectCacheListeners != null) {
            for (String sid : mObjectCacheListeners) {
                TWpObjectCacheTransport.removeProcImpl(sid);
            }
            mObjectCacheListeners.clear();
        }
    }

    // Compile a list of the communication channels that are supported
    // for this handler
    private ArrayList<String> buildSupportedCommChannelList(
            WPProcessor handler, TTransportManager transportMgr,
            TInternalCommunicationChannelFactory[] registedCommChannels) {

        // For each registered channel, see if this handler supports it
        final ArrayList<String> supportedTransports = new ArrayList<String>();
        // The result follows the order of the transport manager's channel array, and register()
        // relies on that order because a callback uses element 0.
        for (TInternalCommunicationChannelFactory factory : registedCommChannels) {
            final WPProcessor.TransportPermission permission = handler.allowTransport(factory);
            if (useDefaultTransport(factory, permission)) {
                Log.debug(TAG, "Adding " + factory.getCommunicationChannelId() + " for "
                        + handler.toString());
                // must match the getInternalServerTransport() call below
                supportedTransports.add(factory.getCommunicationChannelId());
            }
        }
        return supportedTransports;
    }

    /**
     * Object-cache channels and channels whose transport fails come back null and are skipped, so
     * the listener list can have fewer entries than there are channels.
     */
    private void createTransportListeners(WPProcessor handler, List<String> channels,
            Description d) {
        for (String channelId : channels) {
            ServerTransportRunnable str = createTransportListener(
                    handler, channelId, d);
            if (str != null) {
                this.mServerTransportListeners.add(str);
            }
        }
    }

    /**
     * Returns a listener for an ordinary server transport. It returns null when the channel is the
     * in-process object cache, where the processor is installed directly, or when the transport
     * cannot be created.
     */
    private ServerTransportRunnable createTransportListener(WPProcessor handler,
            String channelId, Description d) {
        try {
            TServerTransport serverTrans = null;
            final TTransportManager transportMgr = TTransportManager
                    .getTransportManager();
            serverTrans = transportMgr
                    .getInternalServerTransport(
                            d,
                            transportMgr.getInternalChannel(channelId),
                            handler
                                    .getConnectionTimeout());
            // The object-cache transport needs no accept loop, because calls reach the processor
            // implementation registered under the sid directly.
            if (serverTrans instanceof TWpObjectCacheServerTransport) {
                Log.debug(TAG, "cache transport, sid=" + d.sid);
                addCacheTransport(d.sid);
                TWpObjectCacheTransport.setProcImpl(d.sid,
                        handler.getProcessorImpl());
            } else {
                Log.debug(TAG, "server transport, sid=" + d.sid);
                // The listener is only created here; register() and notifyExit() decide when it
                // gets submitted to the pool.
                return new ServerTransportRunnable(serverTrans, d.sid, channelId);
            }
        } catch (TTransportException e) {
            // Falls back to the processor's toString() when it has no description, such as a
            // callback before registration.
            Log.error(TAG,
                    "Failed to load a transport: " + channelId + " for service: "
                    + ((null == handler.getDescription()) ? handler.toString() : handler.getDescription().sid));
        }
        return null;
    }

    /**
     * Stop the server.
     *
     * @param forceTimeout  time in ms to wait before forcefully killing worker threads
     *                      being processed
     * @param maxTimeoutMS  maximum time in ms to wait for server to exit
     * @param join          whether main thread should block on executor service
     *                      termination
     * @param deregisterSvc whether to deregister the services (should be off for dispose)
     */
    private synchronized void stop(long forceTimeout, long maxTimeoutMS, boolean join,
            boolean deregisterSvc) {
        // Returns at once if the server is not serving or is already stopped, so repeated stop or
        // dispose calls do nothing.
        if (!isServing()) {
            return;
        }

        if (mStopped) {
            return;
        }

        // Stops receiving connection-policy setting updates before the listeners that such an
        // update would notify are torn down.
        PlatformManager.getPlatformManager()
                .getRemoteSettingsMonitor()
                .deregisterListener(RemoteSettingsMonitor.Namespace.AppLocal,
                        "whisperplay.conn_policy_one_per_remote_device",
                        connectionPolicySettingListener);

        // dispose() passes false, which leaves the registrar entries in place.
        if (deregisterSvc) {
            try {
                Log.debug(TAG, "stopping WPServer " + this);
                this.deregister();
            } catch (TException e) {
                Log.warning(TAG, "Failed to deregister services. " + this, e);
            }
        }

        // Detaches the object-cache processors before the stop flag is set and the listeners are
        // interrupted.
        cleanObjectCache();
        // Set before the listeners are interrupted, so their accept loops end without counting
        // failures and notifyExit() does not restart them.
        mStopped = true;

        // Server transports listeners must be interrupted outside of the
        // thread pool.
        if (mServerTransportListeners != null) {
            // interrupt() blocks for each listener until its accept loop has closed the transport,
            // or until a bounded wait expires, and then closes every worker that listener still
            // tracks.
            for (ServerTransportRunnable listener : mServerTransportListeners) {
                try {
                    listener.interrupt();
                } catch (Exception e) {
                    Log.warning(TAG, "Problem interrupting server transport. " + this, e);
                }
            }
            // After this, notifyExit() and setupConnectionPolicyOnePerRemoteDeviceServices() find
            // no list and skip their listener work.
            mServerTransportListeners = null;
        }

        // The listeners of the external transports were already interrupted above, because
        // retrieveExternalServerTransport() also adds them to the listener list.
        externalServerTransportInfoMap.clear();

        // A negative value selects the default. For example, stop(-1, -1, true) waits at most
        // 20000 ms in total and forces the workers after 10000 ms.
        if (maxTimeoutMS < 0) {
            maxTimeoutMS = DEFAULT_SHUTDOWN_TIMEOUT;
        }

        // A force timeout that is negative or larger than the total becomes half of the total; for
        // example, 5000 with a total of 3000 becomes 1500.
        if (forceTimeout < 0 || forceTimeout > maxTimeoutMS) {
            forceTimeout = maxTimeoutMS / 2;
        }

        if (join) {
            // block main thread until services have terminated
            waitForTermination(forceTimeout, maxTimeoutMS);
        } else {
            // continue while services terminate in the background
            final long finalForceTimeout = forceTimeout;
            final long finalMaxTimeoutMS = maxTimeoutMS;
            // The background thread lets the caller go on, and the processors still get
            // onServerStop() once the pool has shut down.
            ThreadUtils.runInWorker("WPServer_Stop", new Runnable() {
                @Override
                public void run() {
                    waitForTermination(finalForceTimeout, finalMaxTimeoutMS);
                }
            });
        }
    }

    /**
     * Looks up the transport that a given worker thread is serving, across all servers in the
     * process. The result is null unless that thread is inside a worker's doRun().
     */
    public static TTransport getClientInfo(Thread t) {
        return clientConnectionInfo.get(t);
    }

    /**
     * Called by each listener when its accept loop ends. A restart happens only while the server
     * is running, only when a subclass enables restartServicesOnExit(), and only while stop() has
     * not yet cleared the list.
     */
    private synchronized void notifyExit(ServerTransportRunnable str) {
        Log.debug(TAG, "ServerTransport Exited :" + str.service + ". Server stopped? :" + mStopped +
                ". Restart On Exit? :" + restartServicesOnExit());
        if (!mStopped && restartServicesOnExit() && mServerTransportListeners != null) {

            // Remove this service worker.
            mServerTransportListeners.remove(str);

            // Restart the service.
            for (WPProcessor p : mProcessors) {
                Description description = p.getDescription();

                // Can restart services.
                if (description != null && !StringUtil.isEmpty(description.sid)
                        && description.sid.equals(str.service)) {
                    ServerTransportRunnable newService = this.createTransportListener(p, str.channel,
                            description);

                    mServerTransportListeners.add(newService);
                    Log.debug(TAG,
                            "Attempting a restart of the service since restartOnFailure is set :" +
                                    str.service);
                    // The replacement runs on the shared pool and takes a thread like any other
                    // listener.
                    taskExecutor.execute(newService);
                }
            }
        }
    }

    /**
     * Turns on/off the remote settings property for services specified which turns on enforcement of
     * the CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE feature.
     *
     * @param updateJson json obtained from the value of property whisperplay.conn_policy_one_per_remote_device
     */
    private void setupConnectionPolicyOnePerRemoteDeviceServices(String updateJson) {
        // Parses the JSON value of the setting into the set of service ids to enforce.
        Set<String> policyOnePerRemoteDeviceServices = PlatformManager.getPlatformManager()
                .getRemoteSettingsMonitor().parseConnectionPolicyOnePerRemoteDevice(updateJson);

        Log.info(TAG, "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE curr services="
                + connectionPolicyOnePerRemoteDeviceServices + " new services="
                + policyOnePerRemoteDeviceServices);

        // An update that does not change the set returns here and does not touch any listener.
        if (policyOnePerRemoteDeviceServices.equals(connectionPolicyOnePerRemoteDeviceServices)) {
            return;
        }

        connectionPolicyOnePerRemoteDeviceServices = policyOnePerRemoteDeviceServices;

        // Notify services in the list they can enable the CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE enforcement
        synchronized (this) {
            if (mServerTransportListeners != null) {
                for (ServerTransportRunnable str : mServerTransportListeners) {
                    // Each listener recomputes its own flag from the new set, which creates or
                    // drops its map of workers per device.
                    str.onRemoteSettingsUpdated();
                }
            }
        }
    }

    /**
     * Runs either on the stopping thread or on a background worker. The pool is shut down first,
     * so processors hear about the stop only after the workers have finished or been forced.
     */
    private void waitForTermination(long forceTimeout, long maxTimeoutMS) {
        taskExecutor.shutDown(forceTimeout, maxTimeoutMS);

        synchronized (this) {
            // Clears the serving flag under the server monitor and wakes any thread waiting on
            // that monitor.
            setServing(false);
            notifyAll();
        }

        Log.debug(TAG, "WPServer stopped, notifying listeners. " + this);
        // An exception from one processor is logged and does not keep the remaining processors
        // from being notified.
        for (WPProcessor p : mProcessors) {
            try {
                p.onServerStop();
            } catch (Exception e) {
                Log.warning(TAG,
                        "Processor exception when handling server stop notification. " + this, e);
            }
        }
    }

    private void printConnectionInfoList(String from) {
        // Holds the list's own lock while iterating, as a synchronized list requires for
        // traversal.
        synchronized (connectionInfoList) {
            StringBuilder infobuilder = new StringBuilder("ConnectionInfos: " + from);
            for (ConnectionInfo ci : connectionInfoList) {
                infobuilder.append("\n").append(ci.toString());
            }
            Log.info(TAG, infobuilder.toString());
        }
    }

    /**
     * Set connection info (direct endpoint information) in the transport if there is request for it from the caller.
     */
    private void setConnectionInfoIfDirectConnectionRequested(TTransport client, String serviceId) throws DirectConnectionResponseException {
        // Non-WhisperLink transports, and clients that did not ask for a direct connection, leave
        // the transport unchanged.
        if (!(client instanceof TWhisperLinkTransport)) {
            return;
        }

        TWhisperLinkTransport transport = (TWhisperLinkTransport) client;
        if (!transport.isDirectAppConnectionRequested()) {
            return;
        }

        String platformChannelId = transport.getChannel();
        // Looks the service up on the local device to learn whether it demands encryption. If the
        // service is not found, the unsecure variant is used.
        Description serviceDescription = WhisperLinkUtil.quickDescriptionLookup(new DescriptionFilter(serviceId, WhisperLinkUtil.getLocalDevice(false)));
        boolean requestedSecure = false;
        if (serviceDescription != null) {
            requestedSecure = WhisperLinkUtil.connectionRequiresEncryption(serviceDescription.security);
        }

        String directConnectionInfo;
        try {
            // Gets or creates the external server transport for this service, channel and security
            // level; creating it also starts its listener.
            TServerTransport externalServerTransport = retrieveExternalServerTransport(serviceId, platformChannelId, requestedSecure);

            TTransportManager tm = TTransportManager.getTransportManager();

            // Casts the external transport to TWhisperLinkServerTransport and asks the external
            // channel to describe its underlying endpoint. Any failure here, including a failed
            // cast, becomes a DirectConnectionResponseException.
            directConnectionInfo = tm.getExternalChannel(platformChannelId).getServerTransportConnInfo(((TWhisperLinkServerTransport) externalServerTransport).getUnderlying(), requestedSecure);
        } catch (Exception e) {
            throw new DirectConnectionResponseException("Failed to get direct connection information", e);
        }

        Log.info(TAG, "Direct connection info: " + directConnectionInfo);
        // Attached to the caller's transport so the endpoint details go back to the caller in the
        // response.
        transport.setDirectAppConnectionInfoResponse(directConnectionInfo);
    }

    /**
     * Synchronized so that concurrent direct-connection requests for the same service, channel and
     * security level create only one transport and one listener.
     */
    private synchronized TServerTransport retrieveExternalServerTransport(String serviceId, String platformChannelId,
                                                             boolean requestedSecure) throws TTransportException {
        TServerTransport serverTransport = getCachedExternalServerTransport(serviceId, platformChannelId,
                requestedSecure);
        if (serverTransport != null) {
            return serverTransport;
        }

        Log.debug(TAG, "Creating external server transport for direct application connection");
        // A new external transport is created only when no cached one matches all three keys.
        TServerTransport externalServerTransport = TTransportManager.getTransportManager()
                .getExternalServerTransport(platformChannelId, requestedSecure);
        // Create a server runnable and add it to list of run-able server transports so that the thread will be started
        // here and will be added to list of server transports to be interrupted on dispose/stop.
        ServerTransportRunnable serverTransportRunnable = new ServerTransportRunnable(externalServerTransport,
                serviceId, platformChannelId);
        // Cached before it is started, so the next request for the same keys reuses it; stop() and
        // accountChanged() both clear this cache.
        cacheExternalServerTransport(externalServerTransport, serverTransportRunnable,
                serviceId, platformChannelId, requestedSecure);
        // Being on the listener list means stop() interrupts this listener together with the
        // ordinary ones.
        mServerTransportListeners.add(serverTransportRunnable);
        // Execute the server runnable to start listening
        taskExecutor.execute(mServerTransportListeners.get(mServerTransportListeners.size() - 1));
        return externalServerTransport;
    }

    /**
     * Two-level lookup by service id and then by channel. A miss at either level returns null,
     * meaning nothing has been created yet.
     */
    private TServerTransport getCachedExternalServerTransport(String serviceId, String platformChannelId,
                                                              boolean requestedSecure) {
        Map<String, ExternalServerTransports> platformChannelToTransportContainersMap = externalServerTransportInfoMap
                .get(serviceId);
        if (platformChannelToTransportContainersMap == null) {
            return null;
        }

        ExternalServerTransports externalServerTransports = platformChannelToTransportContainersMap.get(
                platformChannelId);
        if (externalServerTransports == null) {
            return null;
        }

        if (requestedSecure) {
            return externalServerTransports.getSecureTransportContainer().getExternalServerTransport();
        } else {
            return externalServerTransports.getUnsecureTransportContainer().getExternalServerTransport();
        }
    }

    /**
     * Builds whatever levels of the cache are missing and then stores the container for the
     * requested security level.
     */
    private void cacheExternalServerTransport(TServerTransport externalServerTransport,
                                              ServerTransportRunnable serverTransportRunnable,
                                              String serviceId, String platformChannelId,
                                              boolean requestedSecure) {
        // Add to a cache map so that its listen() will be executed only once.
        Map<String, ExternalServerTransports> platformChannelToTransportContainersMap =
                externalServerTransportInfoMap.get(serviceId);
        if (platformChannelToTransportContainersMap == null) {
            platformChannelToTransportContainersMap = new HashMap<>();
            externalServerTransportInfoMap.put(serviceId, platformChannelToTransportContainersMap);
        }

        ExternalServerTransports externalServerTransports = platformChannelToTransportContainersMap.get(
                platformChannelId);
        if (externalServerTransports == null) {
            Log.debug(TAG, "Map for channel :" + platformChannelId + " not already present");
            externalServerTransports = new ExternalServerTransports();
            platformChannelToTransportContainersMap.put(platformChannelId, externalServerTransports);
        }
        // Replaces any container for the same security level and keeps the container for the other
        // level.
        if (requestedSecure) {
            externalServerTransports.setSecureTransportContainer(
                    new ExternalServerTransportContainer(externalServerTransport,
                            serverTransportRunnable));
        } else {
            externalServerTransports.setUnsecureTransportContainer(
                    new ExternalServerTransportContainer(externalServerTransport,
                            serverTransportRunnable));
        }
    }

    /**
     * Start the server.
     */
    public synchronized void start() throws TException {
        // Returns at once when already serving. Otherwise it marks the server running, initializes
        // the pool and processors, registers the processors (which builds the listeners), applies
        // the connection-policy setting, submits every listener, and finally tells the processors
        // that the server has started.
        if (isServing()) {
            return;
        }

        mStopped = false;
        setServing(true);

        // Initialize the thread pool and service processors.
        init();

        try {
            // If registration fails, the server is stopped before the exception is rethrown, so
            // the serving flag is cleared again.
            register();
        } catch (RuntimeException e) {
            stop();
            throw e;
        } catch (TException e) {
            stop();
            throw e;
        }

        // Read after register() so the listeners already exist to receive the policy; the third
        // argument is passed as a fallback value and the listener as the receiver of later
        // updates.
        setupConnectionPolicyOnePerRemoteDeviceServices(
                PlatformManager.getPlatformManager()
                        .getRemoteSettingsMonitor()
                        .getValue(RemoteSettingsMonitor.Namespace.AppLocal,
                                "whisperplay.conn_policy_one_per_remote_device",
                                "{\"serviceIds\": [\"amzn.aiv.messaging\"]}",
                                connectionPolicySettingListener));

        // Start executing all Server transport processors.
        int dummy = 0;
        // The index lives outside the loop so the catch block can name the listener whose
        // submission was rejected.
        try {
            for (dummy = 0; dummy < mServerTransportListeners.size(); dummy++) {
                taskExecutor.execute(mServerTransportListeners.get(dummy));
            }
        } catch (RejectedExecutionException e) {
            String service = mServerTransportListeners.get(dummy).service;
            // A callback listener reports the app id in the metric name, and a service listener
            // reports its own service id.
            Log.metric(null,
                    "SERVER_START_FAILURE_" +
                            (WhisperLinkUtil.isCallback(service) ?
                                    PlatformManager.getPlatform().getAppId() : service), Log.LogHandler.Metrics.COUNTER, 1);

            Log.error(TAG,
                    "Failed to execute server listener. Thread pool full. Error Message :"
                            + e.getMessage());
            printConnectionInfoList("start(): RejectedExecutionException");
            throw new RuntimeException(
                    "Failed to start listener as the thread pool is full.");
        }

        // Reached only after every listener was submitted without rejection.
        for (WPProcessor p : mProcessors) {
            p.onServerStart();
        }
    }

    public Connection<Registrar.Iface, Registrar.Client> openRegistarConn()
            throws TException {
        return WhisperLinkUtil.getRegistrarConnection();
    }

    public void closeRegistarConn(Connection<Registrar.Iface, Registrar.Client> conn) {
        conn.close();
    }

    public Registrar.Iface getRegistrar(Connection<Registrar.Iface, Registrar.Client> conn) {
        return conn.getClient();
    }

    /**
     * Callback registration implementation.
     */
    public void doCallbackRegistration(WPCallback cbHandler, Registrar.Iface regClient,
            String transport) throws TException {
        // The registrar key is the app id, with an underscore and the prefix added when a prefix
        // is set; for example, app id "x" with prefix "p" gives "x_p", and with no prefix just
        // "x".
        final Description cb = cbHandler.getDescription();
        final String prefix = cbHandler.getCallbackPrefix();
        final String key = PlatformManager.getPlatformManager().getAppId()
                + (StringUtil.isEmpty(prefix) ? "" : ("_" + prefix));

        // The registrar returns the callback's routable description, which the handler keeps for
        // later deregistration, for findProcessor(), and for creating its listeners.
        final DeviceCallback registeredCallback =
                regClient.registerCallback(key, transport, cb.accessLevel, cb.version, cb.security);
        cbHandler.handleCallbackRegistered(registeredCallback);
    }

    /**
     * Service registration implementation.
     */
    public void doServiceRegistration(WPService serviceHandler, Registrar.Iface regClient,
            List<String> channels) throws TException {
        serviceHandler.register(regClient, channels);
    }

    /**
     * Called from the constructor. It fills processorSupportedChannels and returns the total
     * number of supported channels over the non-null processors; for example, counts of 2, 0 and 1
     * give 3.
     */
    public final int populateSupportedChannels() {
        final TInternalCommunicationChannelFactory[] registedCommChannels
                = TTransportManager.getTransportManager().getInternalChannels();

        final TTransportManager transportMgr = TTransportManager.getTransportManager();
        // Declare a counter to keep the running count of the
        // supported channels.
        int totalSupportedChannels = 0;

        // Loop through the processors registered.
        for (WPProcessor handler : mProcessors) {
            // A null processor is skipped here and in register(), so it adds nothing to the
            // channel count.
            if (handler == null) {
                Log.warning(TAG, "service/callback is null");
                continue;
            }
            try {
                // Build a list of supported channels.
                final List<String> supportedChannelList = buildSupportedCommChannelList(
                        handler, transportMgr, registedCommChannels);
                Log.debug(TAG, "Looking at processor :" + handler + ": supported channels :"
                        + supportedChannelList);

                // Add this list to supported channels.
                final int numOfSupportedTransports = (supportedChannelList != null) ? supportedChannelList
                        .size() : 0;
                totalSupportedChannels += numOfSupportedTransports;

                // Add to processorSupportedChannels lookup for later use
                // during registration.
                this.processorSupportedChannels.put(handler, supportedChannelList);
            } catch (Exception e) {
                Log.error(TAG, "Failed to Register Processor", e);
            }
        }

        Log.debug(TAG, "Total supported channels :" + totalSupportedChannels);
        return totalSupportedChannels;
    }

    /**
     * Register all services and callbacks.
     */
    public final void register() throws TException {
        // Registers processors in list order over one registrar connection. At the first failure
        // it deregisters those already done and throws a TException.
        Connection<Registrar.Iface, Registrar.Client> conn = openRegistarConn();
        Registrar.Iface regClient = getRegistrar(conn);
        List<WPProcessor> registeredHandlers = new ArrayList<WPProcessor>();
        for (WPProcessor handler : mProcessors) {
            if (handler == null) {
                Log.warning(TAG, "service/callback is null");
                continue;
            }
            try {
                List<String> supportedChannels = this.processorSupportedChannels.get(handler);
                final boolean isService = handler instanceof WPService;
                if (isService) {
                    Log.debug(TAG, "Registering service="
                            + handler.getDescription().getSid()
                            + " " + this + " " + regClient);
                    // Listeners are created before the registrar is told about the service, and
                    // they are not submitted to the pool until start() or serve() does it.
                    createTransportListeners(handler, supportedChannels, handler.getDescription());
                    doServiceRegistration((WPService) handler, regClient, supportedChannels);
                } else {
                    // A callback registers on only one transport, the first supported channel, so
                    // its supported channel list must not be empty.
                    doCallbackRegistration((WPCallback) handler, regClient, supportedChannels
                            .get(0));
                    Log.debug(TAG, "Registered callback="
                            + ((WPCallback) handler).getRegisteredCallback()
                            .getCallbackService().getSid() + " " + this
                            + " " + regClient);

                    // Callbacks are always routable through the service.
                    createTransportListeners(handler, supportedChannels, ((WPCallback) handler)
                            .getRegisteredCallback().callbackService);
                }
                // Only handlers recorded here are deregistered if a later handler fails.
                registeredHandlers.add(handler);
            } catch (Exception e) {
                Log.error(TAG, "Failed to register " + (handler instanceof WPService ? "service" :
                        "callback"), e);

                // Undo the registrations so far.
                for (WPProcessor r : registeredHandlers) {
                    if (r instanceof WPService) {
                        doServiceDeregistration((WPService) r, regClient);
                    } else {
                        doCallbackDeregistration((WPCallback) r, regClient);
                    }
                }

                throw new TException("Failed to register processor", e);
            }
        }
        closeRegistarConn(conn);
    }

    /**
     * Does nothing for a callback that has no registered description, such as one whose
     * registration never completed.
     */
    public void doCallbackDeregistration(WPCallback cbHandler, Registrar.Iface client)
            throws TException {
        DeviceCallback registeredCallback = cbHandler.getRegisteredCallback();
        if (registeredCallback != null && registeredCallback.getCallbackService() != null) {
            Log.debug(TAG, "Deregistering callback="
                    + registeredCallback.getCallbackService().getSid()
                    + " " + this + " " + client);
            client.deregisterCallback(registeredCallback);
        }
    }

    public void doServiceDeregistration(WPService serviceHandler, Registrar.Iface client)
            throws TException {
        Description d = serviceHandler.getDescription();
        // A service without a description is skipped instead of being sent to the registrar.
        if (d != null) {
            Log.debug(TAG, "Deregistering service=" + d.getSid() + " " + this
                    + " " + client);
            client.deregisterService(d);
        }
    }

    /**
     * Removes every service and callback registration over one registrar connection. stop() calls
     * it unless the server is being disposed.
     */
    public final void deregister() throws TException {
        Log.debug(TAG, "Deregistering " + this);
        Connection<Registrar.Iface, Registrar.Client> conn = openRegistarConn();
        Registrar.Iface regClient = getRegistrar(conn);
        for (WPProcessor handler : mProcessors) {
            if (handler instanceof WPService) {
                doServiceDeregistration((WPService) handler, regClient);
            } else {
                doCallbackDeregistration((WPCallback) handler, regClient);
            }
        }
        closeRegistarConn(conn);
    }

    /**
     * Runs the command on the server's thread pool.
     */
    @Override
    public void execute(Runnable command) {
        // Commands from processors share the pool with listeners and client workers; a rejection
        // is logged and passed back to the caller.
        try {
            taskExecutor.execute("execute", command);
        } catch (RejectedExecutionException ree) {
            Log.error(TAG, "Thread pool full.", ree);
            throw ree;
        }
    }

    @Override
    public void serve() {
        // Blocking variant of start(). It runs the last listener on the calling thread, so this
        // call returns only when that listener's accept loop ends.
        if (isServing()) {
            return;
        }

        init();
        mStopped = false;
        setServing(true);
        try {
            register();
        } catch (TException e) {
            // A registration failure is wrapped unchecked, because serve() from TServer declares
            // no checked exceptions.
            throw new RuntimeException("Failed to register services.", e);
        }

        ServerTransportRunnable runnableToRunOnThisThread;
        // Under the server monitor, stop() cannot null the listener list while it is being walked
        // and its last element chosen.
        synchronized (this) {
            // Execute all but the last listener on the thread pool; the last one runs on this thread.
            for (int dummy = 0; dummy < mServerTransportListeners.size() - 1; dummy++) {
                try {
                    taskExecutor.execute(mServerTransportListeners.get(dummy));
                } catch (RejectedExecutionException e) {
                    String service = mServerTransportListeners.get(dummy).service;
                    Log.metric(null,
                            "SERVER_START_FAILURE_" +
                                    (WhisperLinkUtil.isCallback(service) ?
                                            PlatformManager.getPlatform().getAppId() : service), Log.LogHandler.Metrics.COUNTER, 1);

                    Log.error(TAG,
                            "Failed to execute server listener. Thread pool full. Error Message :"
                                    + e.getMessage());
                    printConnectionInfoList("serve(): RejectedExecutionException");
                    throw new RuntimeException(
                            "Failed to start listener as the thread pool is full.");
                }
            }

            // Null when no listener has been created.
            runnableToRunOnThisThread =
                    (mServerTransportListeners.size() > 0)
                            ? mServerTransportListeners.get(mServerTransportListeners.size() - 1)
                            : null;
        }

        if (runnableToRunOnThisThread != null) {
            Log.debug(TAG, "Running servertransport on main thread.");
            // The listener runs directly on this thread, and notifyExit() is still called when its
            // loop ends.
            runnableToRunOnThisThread.run();
        }
    }

    // Stops the server, blocking until it exits or the timeout elapses.
    public synchronized void stop(long millis) {
        // Blocks the caller and forces the workers after half of the wait; for example, stop(8000)
        // forces at 4000 ms and waits at most 8000 ms.
        stop(millis / 2, millis, true);
    }

    @Override
    public synchronized void stop() {
        // Does not block. It returns after interrupting the listeners while the pool shuts down in
        // the background, forcing after 10000 ms and waiting at most 20000 ms.
        stop(DEFAULT_SHUTDOWN_TIMEOUT / 2, DEFAULT_SHUTDOWN_TIMEOUT, false);
    }

    /**
     * Stops serving and deregisters the services, optionally blocking until all worker threads exit.
     * Then notifies processors of server shutdown.
     *
     * @param forceTimeout  time in ms to wait before forcefully killing worker threads
     * @param totalTimeout  maximum time in ms to wait for server to exit
     * @param join          whether main thread should block on executor service termination
     */
    public synchronized void stop(long forceTimeout, long totalTimeout, boolean join) {
        stop(forceTimeout, totalTimeout, join, true);
    }

    public synchronized void dispose() {
        Log.debug(TAG, "dispose WPServer");
        // Uses shorter limits, forcing after 1500 ms and waiting at most 3000 ms, does not block,
        // and does not deregister.
        stop(DEFAULT_DISPOSE_TIMEOUT / 2, DEFAULT_DISPOSE_TIMEOUT, false, false);
    }

    /*
     * Subclasses may override this to restart services whose listener exits.
     */
    public boolean restartServicesOnExit() {
        // When this returns true, notifyExit() rebuilds the listener of any service whose accept
        // loop ends while the server is still running.
        return false;
    }

    /**
     * Returns the processor that correspond to the implementation class provided.
     */
    public WPProcessor findProcessor(Class<?> implClazz) {
        // Compares exact classes, so a subclass does not match, and the first match in list order
        // wins.
        for (WPProcessor p : mProcessors) {
            if (p.getClass() == implClazz) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns the processor that correspond to the service provided.
     */
    public WPProcessor findProcessor(String serviceId) {
        for (WPProcessor p : mProcessors) {
            // A callback is matched by the sid the registrar gave it, so an unregistered callback
            // never matches; a service is matched by its own description sid.
            String sid = (p instanceof WPCallback) ? ((((WPCallback) p).getRegisteredCallback() !=
                    null) ?
                    ((WPCallback) p).getRegisteredCallback().callbackService.sid :
                    null) : p.getDescription().sid;
            if (sid != null && sid.equals(serviceId)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public synchronized void accountChanged() {
        // Clear out all external server transports
        for (Map.Entry<String, Map<String, ExternalServerTransports>> e : externalServerTransportInfoMap.entrySet()) {
            Log.debug(TAG, "Getting external transports for service :" + e.getKey());
            for (Map.Entry<String, ExternalServerTransports> transportMapEntry : e.getValue().entrySet()) {
                Log.debug(TAG, "Getting external transports for channel :" + transportMapEntry.getKey());
                ExternalServerTransports externalServerTransports = transportMapEntry.getValue();
                if (externalServerTransports.getSecureTransportContainer() != null) {
                    Log.debug(TAG, "Stopping secure channel server :" +
                            externalServerTransports.getSecureTransportContainer()
                                    .getServerTransportRunnable().service);
                    externalServerTransports.getSecureTransportContainer()
                            .getServerTransportRunnable().interrupt();
                }

                if (externalServerTransports.getUnsecureTransportContainer() != null) {
                    Log.debug(TAG, "Stopping unsecure channel server :" +
                            externalServerTransports.getUnsecureTransportContainer()
                                    .getServerTransportRunnable().service);
                    externalServerTransports
                            .getUnsecureTransportContainer().getServerTransportRunnable().interrupt();
                }
            }
        }

        externalServerTransportInfoMap.clear();
    }

    /**
     * Value record of one WhisperLink connection, used for logging. equals compares all four
     * fields and tolerates nulls, so removeConnectionInfo() can find the entry that
     * addConnectionInfo() built from the same transport.
     */
    public static class ConnectionInfo {
        String uuid;
        String serviceId;
        String connectionId;
        String channel;

        public ConnectionInfo(String uuid, String serviceId, String connectionId, String channel) {
            this.uuid = uuid;
            this.serviceId = serviceId;
            this.connectionId = connectionId;
            this.channel = channel;
        }

        /**
         * Equality helper that tolerates nulls: two nulls are equal, and a single null is not
         * equal to anything.
         */
        public static boolean equals(Object o1, Object o2) {
            if (o1 == o2) {
                return true;
            }
            if (o1 == null || o2 == null) {
                return false;
            }
            return o1.equals(o2);
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof ConnectionInfo)) {
                return false;
            }
            ConnectionInfo info = (ConnectionInfo) other;
            return equals(uuid, info.uuid) && equals(serviceId, info.serviceId)
                    && equals(connectionId, info.connectionId)
                    && equals(channel, info.channel);
        }

        @Override
        public String toString() {
            return String.format(
                    "ConnectionInfo: " +
                            "| UUID: %s " +
                            "| Service Id: %s " +
                            "| Connection Id: %s " +
                            "| Channel %s |",
                    uuid, serviceId, connectionId, channel);
        }
    }

    /**
     * Structure that collects all external server transports for a particular service Id.
     */
    public static class ExternalServerTransports {
        private ExternalServerTransportContainer secureTransport;
        private ExternalServerTransportContainer unsecureTransport;

        /**
         * Private constructor, so instances come only from cacheExternalServerTransport().
         */
        private ExternalServerTransports() {

        }

        public ExternalServerTransportContainer getSecureTransportContainer() {
            return secureTransport;
        }

        public ExternalServerTransportContainer getUnsecureTransportContainer() {
            return unsecureTransport;
        }

        public void setSecureTransportContainer(ExternalServerTransportContainer secureTransport) {
            this.secureTransport = secureTransport;
        }

        public void setUnsecureTransportContainer(ExternalServerTransportContainer unsecureTransport) {
            this.unsecureTransport = unsecureTransport;
        }
    }

    /**
     * Convenience class to hold external server transport info.
     */
    public static class ExternalServerTransportContainer {
        private final TServerTransport externalServerTransport;
        private final ServerTransportRunnable serverTransportRunnable;

        /**
         * Both parts are required, and a null for either one throws an IllegalArgumentException.
         */
        public ExternalServerTransportContainer(TServerTransport externalServerTransport, ServerTransportRunnable serverTransportRunnable) {
            if (externalServerTransport == null || serverTransportRunnable == null) {
                throw new IllegalArgumentException("Params cannot be null");
            }

            this.externalServerTransport = externalServerTransport;
            this.serverTransportRunnable = serverTransportRunnable;
        }

        public TServerTransport getExternalServerTransport() {
            return externalServerTransport;
        }

        public ServerTransportRunnable getServerTransportRunnable() {
            return serverTransportRunnable;
        }
    }

    /**
     * Server Runnable tracking the service server execution.
     */
    public class ServerTransportRunnable extends TaskExecutor.Task {

        /**
         * Retry spacing and count for submitting a worker that replaced an older connection: up to
         * 5 submissions, with a wait of up to 500 ms after each rejection that a finishing worker
         * can cut short.
         */
        private static final int TASKEXECUTE_SLEEP_INTERVAL_MILLIS = 500; // 500 ms
        private static final int TASKEXECUTE_MAX_ATTEMPTS = 5; // 5 Attempts

        /**
         * Number of consecutive accept-path failures the loop tolerates; the eleventh failure in a
         * row ends the listener.
         */
        private static final int MAX_RETRIES = 10;
        private final String service;
        private final String channel;
        /**
         * Monitor shared by doRun() and interrupt() to hand off the closing of serverTrans.
         */
        private final Object interruptWait = new Object();
        /**
         * Guards both the workers reference and the map's contents, since disabling the policy
         * swaps the reference to null.
         */
        private final Object workersLock = new Object();
        /**
         * Monitor on which executeWithRetries() waits and notifyConnectionPolicyRetryLoop() wakes
         * it.
         */
        private final Object retryLock = new Object();
        /**
         * UUID of the local device, used to keep local clients out of the per-device policy.
         */
        private final String localUuid = WhisperLinkUtil.getLocalDeviceUUID();
        /**
         * doRun() sets this to null when its loop ends, which tells interrupt() there is nothing
         * left to wait for.
         */
        private TServerTransport serverTrans;
        // Current workers, keyed by UUID.
        private Map<String, WorkerProcess> workers = null;
        /**
         * Written by setConnectionPolicyOnePerRemoteDevice() and read without a lock by the accept
         * loop and by finishing workers.
         */
        private boolean isOnePerRemoteDevice = false;
        /**
         * Workers started by this listener that are still running. The list is copy-on-write so
         * interrupt() can walk it while workers remove themselves.
         */
        private List<WorkerProcess> trackedWorkers = new CopyOnWriteArrayList<>();

        public ServerTransportRunnable(TServerTransport serverTrans, String service, String channel) {
            // The task name combines service and channel so each listener can be told apart in
            // logs.
            super("svr_" + service + "_" + channel, null);
            this.serverTrans = serverTrans;
            this.service = service;
            this.channel = channel;
        }

        /**
         * Sets the CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE enforcement on or off.
         */
        private void setConnectionPolicyOnePerRemoteDevice(boolean isEnabled) {
            // Only a real change of state touches the map: enabling starts an empty map, so
            // devices seen before are forgotten, and disabling discards it.
            if (isEnabled != isOnePerRemoteDevice) {
                Log.info(TAG, "STR.setConnectionPolicyOnePerRemoteDevice() enabled=" + isEnabled
                        + " service Id: " + service);
                isOnePerRemoteDevice = isEnabled;

                synchronized (workersLock) {
                    if (isEnabled) {
                        workers = new HashMap<>();
                    } else {
                        // release all saved state if feature disabled
                        workers = null;
                    }
                }
            }
        }

        /**
         * Verifies that worker process is subject to the CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE feature criteria.
         *
         * @return Connection object to track if this connection is participating, otherwise null.
         */
        private TWhisperLinkTransport isSubjectToConnectionPolicy(WorkerProcess worker) {
            // Returns the client's TWhisperLinkTransport only when the policy is on, the client
            // uses that transport, and it comes from another device; otherwise it returns null.
            if (!isOnePerRemoteDevice) {
                return null;
            }

            TTransport client = worker.getClient();
            if (!(client instanceof TWhisperLinkTransport)) {
                // Only WhisperLink connections can be tracked
                return null;
            }

            TWhisperLinkTransport connection = (TWhisperLinkTransport) client;
            if (localUuid.equals(connection.getUUID())) {
                // Ignore connections from local services
                return null;
            }

            return connection;
        }

        /**
         * Tracks new clients by caching worker objects.
         *
         * @return true if policy enforcement occurred (old worker interrupted)
         */
        private boolean enforceConnectionPolicyOnOpen(WorkerProcess worker) {
            // Records the new worker as the current one for its remote UUID and closes any worker
            // recorded earlier for that UUID. For example, if device U connects as A and then as
            // B, B replaces A in the map and A's client is closed.
            TWhisperLinkTransport streamTransport = isSubjectToConnectionPolicy(worker);
            if (streamTransport != null) {
                WorkerProcess oldWorker = null;
                synchronized (workersLock) {
                    // Copies the map reference under the lock, since disabling the policy can null
                    // the field at any time.
                    Map<String, WorkerProcess> w = workers;
                    if (w != null) {
                        // put returns the worker previously recorded for the same remote UUID, if
                        // there was one.
                        oldWorker = w.put(streamTransport.getUUID(), worker);
                    }
                }

                if (oldWorker != null) {
                    final TWhisperLinkTransport sink = (TWhisperLinkTransport) oldWorker.getClient();
                    Log.metric(null, "ONE_PER_REMOTE_DEVICE_" + service, Log.LogHandler.Metrics.COUNTER, 1);
                    Log.debug(TAG, String.format(
                            "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE Interrupting client: "
                                    + "UUID: %s Service Id: %s, "
                                    + "Connection Id: %s Channel: %s ",
                            sink.getUUID(), service, sink.getConnectionIdentifier(),
                            sink.getChannel()));

                    // Closes the older connection's client so its worker can end and release its
                    // pool thread.
                    oldWorker.interrupt();
                    // Returning true makes the caller use executeWithRetries(), because the pool
                    // may stay full until the old worker has ended.
                    return true;
                }
            }
            return false;
        }

        /**
         * Stops tracking the worker if it is still the one tracked for its remote device.
         */
        private void enforceConnectionPolicyOnClose(WorkerProcess worker) {
            // Stops tracking a finishing worker, but only while the policy is on and the client
            // would have been tracked when it opened.
            TWhisperLinkTransport streamTransport = isSubjectToConnectionPolicy(worker);
            if (streamTransport != null) {
                synchronized (workersLock) {
                    Map<String, WorkerProcess> w = workers;
                    // Identity check: if a newer worker for the same UUID has already replaced
                    // this one, the newer entry is left in place.
                    if (w != null && worker == w.get(streamTransport.getUUID())) {
                        w.remove(streamTransport.getUUID());
                    }
                }
            }
        }

        /**
         * Executes worker process and will retry a fixed number of times on rejected execution.
         */
        private void executeWithRetries(WorkerProcess worker) {
            // Need to re-execute same connection. On
            // RejectedExecutionException wait for any task to finish.
            for (int i = 0; i < TASKEXECUTE_MAX_ATTEMPTS; i++) {
                try {
                    taskExecutor.execute(worker);
                    break;
                } catch (RejectedExecutionException rejectedExecutionException) {
                    synchronized (retryLock) {
                        try {
                            retryLock.wait(TASKEXECUTE_SLEEP_INTERVAL_MILLIS);
                        } catch (InterruptedException e) {
                            // Ignore
                        }
                    }
                }
            }
        }

        /**
         * Called by a worker when it finishes, to wake up a pending retry.
         */
        private void notifyConnectionPolicyRetryLoop() {
            // Signals only while the policy is on, which is the only case in which
            // executeWithRetries() runs.
            if (isOnePerRemoteDevice) {
                synchronized (retryLock) {
                    retryLock.notifyAll();
                }
            }
        }

        /**
         * Re-evaluates whether the connection policy applies to this service.
         */
        public void onRemoteSettingsUpdated() {
            // Reads the server's current set of enforced service ids. It is called when the
            // listener starts and on every change of the setting.
            setConnectionPolicyOnePerRemoteDevice(
                    connectionPolicyOnePerRemoteDeviceServices.contains(service));
        }

        /**
         * Accept loop. It listens once and then accepts clients until the stop flag is set,
         * submitting each one to the pool as a WorkerProcess; a transport that fails to listen
         * ends the task before notifyExit() is reached.
         */
        @Override
        public void doRun() {
            Log.debug(TAG, "Running transport listener for: " + service);

            // Applies the current policy before the first accept, since the listener can start
            // after the last setting update was delivered.
            onRemoteSettingsUpdated();

            try {
                // If listening fails, exit this listener.
                serverTrans.listen();
            } catch (TTransportException ttx) {
                Log.error(TAG, "Error occurred during listening.", ttx);
                Log.debug(TAG, "Exiting transport listener: " + service);
                return;
            }

            try {
                if (eventHandler_ != null) {
                    eventHandler_.preServe();
                }

                int consecFailures = 0;
                while (!mStopped) {
                    TTransport client = null;
                    // Set when the accepted client has to be closed here.
                    boolean closeClient = false;
                    try {
                        client = serverTrans.accept();
                        // Looks the processor up by service id on every accept and creates a fresh
                        // Thrift processor for this client.
                        TProcessor processor = findProcessor(service).createProcessor();
                        // Set direct connection info if the caller has requested it.
                        setConnectionInfoIfDirectConnectionRequested(client, service);

                        // A null client or null processor is skipped without starting a worker.
                        if (client != null && processor != null) {
                            WorkerProcess wp = new WorkerProcess(service, client, processor);

                            if (enforceConnectionPolicyOnOpen(wp)) {
                                executeWithRetries(wp);
                            } else {
                                taskExecutor.execute(wp);
                            }

                            // Tracked so interrupt() can close the worker's client; the worker
                            // removes itself in its finally block.
                            trackedWorkers.add(wp);
                        }
                        // Any pass without an exception resets the failure streak.
                        consecFailures = 0;
                    } catch (RejectedExecutionException ree) {
                        Log.error(TAG, "Failed to execute connection, too many connections " +
                                        "active. sid="
                                        + service + " Error Message :"
                                        + ree.getMessage());
                        // A WhisperLink client gets a distinct response code for pool rejection
                        // before its connection is closed.
                        if (client instanceof TWhisperLinkTransport) {
                            ((TWhisperLinkTransport) client)
                                    .setResponseCode(503);
                        }

                        // A pool rejection closes the client but does not count toward the failure
                        // limit.
                        closeClient = true;
                        printConnectionInfoList("doRun(): RejectedExecutionException");
                    } catch (Exception e) {
                        if (client instanceof TWhisperLinkTransport) {
                            // Direct-connection failures get their own response code, separate
                            // from the one used for other accept errors.
                            if (e instanceof DirectConnectionResponseException) {
                                ((TWhisperLinkTransport) client)
                                        .setResponseCode(507);
                            } else {
                                ((TWhisperLinkTransport) client)
                                        .setResponseCode(500);
                            }
                        }

                        closeClient = true;
                        // Failures that happen after stop are not counted or logged, since closing
                        // the transport during shutdown makes accept fail.
                        if (!mStopped) {
                            consecFailures++;
                            Log.warning(TAG,
                                    "Transport error occurred during acceptance of message. "
                                            + "#Failure :" + consecFailures, e);
                        }

                        // Only exceptions other than RejectedExecutionException count. The counter
                        // is reset by a later success, so the listener exits after the 11th
                        // failure in a row.
                        if (consecFailures > MAX_RETRIES) {
                            Log.warning(TAG, "Failure :" + consecFailures
                                    + " exceeded max retries at :"
                                    + MAX_RETRIES
                                    + ". Stopping server.");
                            break;
                        }
                    } finally {
                        // Ensure the client is closed.
                        if (closeClient && client != null) {
                            // A client whose worker started is left open here, because the worker
                            // owns it from then on.
                            client.close();
                        }
                    }
                }
            } finally {
                // Closes the listening transport on any exit from the loop, then nulls it under
                // interruptWait and wakes a thread blocked in interrupt().
                serverTrans.close();
                synchronized (interruptWait) {
                    serverTrans = null;
                    interruptWait.notifyAll();
                }
            }
            Log.debug(TAG, "Exiting transport listener: " + service);

            // Notify the server of the service exit.
            WPServer.this.notifyExit(ServerTransportRunnable.this);
        }

        @Override
        public void interrupt() {
            // Asks the transport to stop accepting, then waits until doRun()'s finally block nulls
            // serverTrans, with a bounded wait so a stuck listener cannot block stop() forever;
            // afterwards every tracked worker's client is closed.
            synchronized (interruptWait) {
                if (serverTrans != null) {
                    // Interrupt may fail, we will block until after interrupt is
                    // actually completed.
                    serverTrans.interrupt();
                    try {
                        // wait() releases interruptWait, which lets doRun()'s finally block take
                        // the lock, clear the field and notify.
                        interruptWait.wait(6666);
                    } catch (InterruptedException e) {
                        Log.error(TAG,
                                "Exception when waiting for server transport to interrupt", e);
                    }
                }
                // Runs even when serverTrans was already null, so workers outlive an ended accept
                // loop only until interrupt() is called.
                for (WorkerProcess wp : trackedWorkers) {
                    Log.debug(TAG, wp + " is interrupted");
                    wp.interrupt();
                }
            }
        }

        /**
         * Serves one accepted client on a pool thread until the processor stops, the server stops,
         * or the connection fails, then undoes all bookkeeping for the connection.
         */
        public class WorkerProcess extends TaskExecutor.Task {

            // Guards the client transport between the worker and interrupt().
            private final Object clientLock = new Object();
            private final TTransport client_;
            private final TProcessor processor_;

            private WorkerProcess(String name, TTransport client, TProcessor processor) {
                super(name, null);
                client_ = client;
                processor_ = processor;
            }

            /**
             * Builds a log line from the transport's identifying fields; a client that is not a
             * TWhisperLinkTransport gets just the bare prefix.
             */
            private String getClientInfo(boolean inbound) {
                if (client_ instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport sink = (TWhisperLinkTransport) client_;
                    return String.format(
                            "WorkerProcess: %s " +
                                    "UUID: %s Service Id: %s, " +
                                    "Connection Id: %s Channel: %s ",
                            (inbound ? "Starting" : "Closing"),
                            sink.getUUID(), sink.getServiceId(),
                            sink.getConnectionIdentifier(), sink.getChannel());
                } else {
                    return "WorkerProcess:";
                }
            }

            /**
             * Adds an entry to the server-wide connection list; removeConnectionInfo() later
             * removes it by value, using a record built from the same fields.
             */
            private void addConnectionInfo() {
                if (client_ instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport sink = (TWhisperLinkTransport) client_;
                    connectionInfoList.add(new ConnectionInfo(
                            sink.getUUID(), sink.getServiceId(),
                            sink.getConnectionIdentifier(), sink.getChannel()));
                    Log.debug(TAG, getClientInfo(true) + " count=" + connectionInfoList.size());
                }
            }

            private void removeConnectionInfo() {
                if (client_ instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport sink = (TWhisperLinkTransport) client_;
                    connectionInfoList.remove(new ConnectionInfo(
                            sink.getUUID(), sink.getServiceId(),
                            sink.getConnectionIdentifier(), sink.getChannel()));
                    Log.debug(TAG, getClientInfo(false) + " count=" + connectionInfoList.size());
                }
            }

            @Override
            public void doRun() {
                addConnectionInfo();
                // Holds clientLock so interrupt() cannot close the client in the middle of this
                // write.
                synchronized (clientLock) {
                    if (client_ instanceof TWhisperLinkTransport) {
                        try {
                            // Flush everything on connect, triggers for a client
                            // sitting waiting for server to do something.
                            if (client_.isOpen()) {
                                ((TWhisperLinkTransport) client_).checkAndWrite();
                            }
                        } catch (TTransportException e) {
                            Log.error(TAG, "Fail to flush the headers back", e);
                        }
                    }
                }

                TTransport inputTransport = null;
                TTransport outputTransport = null;
                TProtocol inputProtocol = null;
                TProtocol outputProtocol = null;
                TServerEventHandler eventHandler = null;
                ServerContext connectionContext = null;
                // Published for getCurrentTransport() and getClientInfo() for as long as this
                // request loop runs.
                mThreadTransport.set(client_);
                clientConnectionInfo.put(Thread.currentThread(), client_);
                try {
                    // The factories come from the TServer arguments; the protocols built here are
                    // handed to the event handler, and the input protocol also serves as the
                    // default for message processing.
                    inputTransport = inputTransportFactory_.getTransport(client_);
                    outputTransport = outputTransportFactory_.getTransport(client_);
                    inputProtocol = inputProtocolFactory_.getProtocol(inputTransport);
                    outputProtocol = outputProtocolFactory_.getProtocol(outputTransport);

                    // Reading and writing are on the same protocol.
                    TProtocol iProt = inputProtocol;
                    TProtocol oProt = iProt;

                    // A WhisperLink client supplies its own protocol, which is used for both
                    // reading and writing in place of the factory-built one.
                    if (client_ instanceof TWhisperLinkTransport) {
                        iProt = ((TWhisperLinkTransport) client_)
                                .getClientProtocol();
                        oProt = iProt;
                    }

                    eventHandler = getEventHandler();
                    if (eventHandler != null) {
                        connectionContext = eventHandler.createContext(inputProtocol, outputProtocol);
                    }

                    // Processes one message per pass until the processor returns false, the server
                    // stops, or an exception ends the connection.
                    while (true) {
                        if (eventHandler != null) {
                            eventHandler.processContext(connectionContext, inputTransport,
                                    outputTransport);
                        }

                        // Checked between messages, so a request already in progress completes
                        // before the worker exits on stop.
                        if (mStopped) {
                            break;
                        }

                        if (!processor_.process(iProt, oProt)) {
                            break;
                        }
                    }
                } catch (TTransportException ttx) {
                    // Transport exceptions of these two types are not logged; every other
                    // transport failure is logged as a dead client.
                    if (ttx.getType() != 5 && ttx.getType() != 4) {
                        Log.warning(TAG, "Client " + client_ + " has died, closing silently.", ttx);
                    }
                } catch (TException tx) {
                    Log.error(TAG, "Thrift error occurred during processing of message.", tx);
                } catch (Exception eee) {
                    Log.error(TAG, "Error occurred during processing of message.", eee);
                } finally {
                    // Cleanup order: policy and listener tracking are dropped first, then the
                    // connection record and this thread's transport mappings, then the event
                    // context and the transports.
                    enforceConnectionPolicyOnClose(this);
                    // Remove client from tracked direct-app worker connections.
                    trackedWorkers.remove(this);
                    removeConnectionInfo();
                    clientConnectionInfo.remove(Thread.currentThread());
                    mThreadTransport.remove();
                    if (eventHandler != null) {
                        eventHandler.deleteContext(connectionContext, inputProtocol, outputProtocol);
                    }
                    if (inputTransport != null) {
                        inputTransport.close();
                    }

                    // Avoids closing the same object twice when both factories return one
                    // transport.
                    if (outputTransport != inputTransport && outputTransport != null) {
                        outputTransport.close();
                    }
                }
                // Wakes a listener that may be waiting to resubmit a replacement worker, now that
                // this thread is free.
                notifyConnectionPolicyRetryLoop();
            }

            @Override
            public void interrupt() {
                // Closes the client under clientLock; doRun() takes the same lock around its
                // initial write, so a close cannot land in the middle of that write.
                synchronized (clientLock) {
                    try {
                        client_.close();
                    } catch (Exception e) {
                        Log.warning(TAG, "Failed to interrupt connection.", e);
                    }
                }
            }

            public TTransport getClient() {
                return client_;
            }
        }
    }

    /**
     * Signals that direct-connection details could not be produced; the accept loop answers such a
     * client with its own response code and closes it.
     */
    public static class DirectConnectionResponseException extends Exception {
        public DirectConnectionResponseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
