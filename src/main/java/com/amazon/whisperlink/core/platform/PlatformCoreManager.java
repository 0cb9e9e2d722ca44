/*
 * Runs the core platform. Initialization builds a bounded external-connection thread pool, puts
 * the registrar, endpoint discovery, device manager and configured services into one
 * system-service server, adds plugin servers and explorers, and builds a secure and an unsecure
 * service router per external channel. start launches the servers and then the routers; each
 * router serves on a pooled task that rebuilds its transport and retries when serving fails. sleep
 * and wakeUp stop and restart channels and routers, except channels available on sleep when some
 * local service is flagged connectable while sleeping. The active flag is changed under the
 * instance lock and gates start, sleep, wakeUp and the router retry loops.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DeviceManagerService;
import com.amazon.whisperlink.internal.EndpointDiscoveryService;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.ExplorerFactory;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.internal.TThreadPoolServiceRouter;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;
import com.amazon.whisperlink.platform.PlatformInitializer;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.WPPlatform;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Singleton manager: initialize stores the instance in the inherited mPlatformManager field, and
 * getPlatformManager casts it back.
 */
public class PlatformCoreManager extends PlatformManager {

    private static final String EXTERNAL_CONN_POOL_EXECUTOR_NAME = "ExternalConnectionPool";

    private static final String TAG = "PlatformCoreManager";

    /**
     * Default thread cap for externalConnectionPool, which runs every router's serve loop and is
     * also passed to each router.
     */
    private static final int MAX_EXTERNAL_CONNECT_THREADS = 100;

    /**
     * Attempts per delegate creation in getDelegateServerTransportWithRetries; after three
     * failures it returns null.
     */
    private static final int MAX_SERVER_TRANSPORT_CREATION_RETRIES = 3;

    /**
     * Passes through startRouter's loop. Every pass after the first rebuilds the router's
     * transport before serving again.
     */
    private static final int MAX_THREAD_POOL_ROUTER_SERVE_RETRIES = 4;

    /**
     * Compared with the initializer's build device string. On a match the external pool gets 300
     * threads instead of 100.
     */
    private static final String EGG = "77646f5a4f3166637627abe998e7a1470fe72d8b430f067dafa86263f1f23f94";

    private DefaultSystemServiceServer server;

    /**
     * Servers created by SystemServiceFactory plugins. They start before and stop before the main
     * server, and isServiceInternal consults them.
     */
    private List<DefaultSystemServiceServer> pluginServers = new LinkedList<DefaultSystemServiceServer>();

    private PlatformCoreInitializer<?> config;

    private TaskExecutor externalConnectionPool;

    /**
     * Keyed by explorer identifier. Config explorers go in first and factory explorers after, so a
     * factory explorer with a duplicate identifier replaces the earlier one.
     */
    private Map<String, Explorer> explorers;

    /**
     * Built once by loadRouters with at most two entries per channel. Entries leave the list only
     * through removeExternalChannel.
     */
    @Concurrency.GuardedBy("this")
    private ArrayList<TThreadPoolServiceRouter> routers;

    /**
     * Captured by sleep and read by channelChangesStateOnSleep during that sleep and the next
     * wakeUp, so both make the same per-channel choice.
     */
    private boolean hasConnectableServiceWhileSleeping;

    /**
     * Written only inside synchronized methods. Pool threads read it through the synchronized
     * isActive.
     */
    private volatile boolean active;

    private static final int MAX_SYSTEM_SERVICE_THREADS = 30;

    /**
     * The manager is registered before doInitialization runs and stays registered if that call
     * throws, so any later call fails. A second call throws InvalidParameterException, which is an
     * IllegalArgumentException subclass.
     */
    public static synchronized PlatformCoreManager initialize(PlatformCoreInitializer<?> initializer)
            throws IllegalArgumentException {
        if (mPlatformManager == null) {
            PlatformCoreManager manager = new PlatformCoreManager();
            mPlatformManager = manager;
            manager.doInitialization(initializer);
            return manager;
        } else {
            throw new InvalidParameterException("Platform already initialized!!");
        }
    }

    /**
     * Same as getPlatformManager. It returns null before initialize has run.
     */
    public static synchronized PlatformCoreManager getPlatform() {
        return getPlatformManager();
    }
    
    public static synchronized PlatformCoreManager getPlatformManager() {
        return (PlatformCoreManager) mPlatformManager;
    }

    /**
     * Each SystemServiceFactory builds a server around the shared registrar, and null results are
     * skipped. One try wraps the whole loop, so an exception from one factory skips every
     * remaining factory but keeps the servers already added.
     */
    private void loadPluginServices(RegistrarService registrar) {
        Log.info(TAG, "Loading factory system services:");
        List<SystemServiceFactory> sysServiceFactories = config.getPlugInStore().getFactories(SystemServiceFactory.class);
        if (sysServiceFactories != null) {
            try {
                for (SystemServiceFactory sysSvcFactory : sysServiceFactories) {
                    DefaultSystemServiceServer pluginServer = sysSvcFactory.createServices(registrar);
                    if (pluginServer != null) {
                        pluginServers.add(pluginServer);
                    }
                }
            } catch (Exception e) {
                Log.warning(TAG, "Failed to load factory services", e);
            }
        }
    }

    private void loadServices() {
        Log.info(TAG, "Loading system services:");
        // Keyed by service id. A later put with the same sid overwrites, so a service from
        // config.createServices replaces a built-in entry that shares its sid.
        Map serviceMap = new HashMap();
        RegistrarService registrar = new RegistrarService();
        serviceMap.put(registrar.getDescription().getSid(), registrar);
        Log.info(TAG, "Registrar loaded.");

        // Discovery comes from the registrar, and the device manager is built on the registrar's
        // discovery manager, so all three work through one registrar.
        EndpointDiscoveryService discovery = registrar.getEndpointDiscovery();
        serviceMap.put(discovery.getDescription().getSid(), discovery);
        Log.info(TAG, "ServiceDiscovery loaded.");

        DeviceManagerService deviceManager = new DeviceManagerService(registrar
                .getDiscoveryManager());
        serviceMap.put(deviceManager.getDescription().sid, deviceManager);
        Log.info(TAG, "DeviceManagerService loaded");

        serviceMap.putAll(config.createServices());

        // getRegistrar later finds the registrar in this server by the registrar description's
        // sid. Plugin servers are loaded only after this server exists.
        server = new DefaultSystemServiceServer(serviceMap, MAX_SYSTEM_SERVICE_THREADS, registrar);
        loadPluginServices(registrar);
    }

    /**
     * Adds to the map set by config.createExplorers, so it must run after that assignment and
     * needs the map to be modifiable.
     */
    private void loadFactoryExplorers() {
        List<ExplorerFactory> explorerFactories = config.getPlugInStore().getFactories(ExplorerFactory.class);
        if (explorerFactories != null) {
            for (ExplorerFactory explorerFactory : explorerFactories) {
                Explorer[] factoryExplorers = explorerFactory.createExplorers();
                if (factoryExplorers != null) {
                    for (Explorer explorer : factoryExplorers) {
                        explorers.put(explorer.getExplorerIdentifier(), explorer);
                    }
                }
            }
        }
    }

    /**
     * Load the server side of the Service router on all external channels
     */
    private void loadRouters() {
        Log.info(TAG, "loading routers");
        // Sized for one secure and one unsecure router per channel.
        routers = new ArrayList<TThreadPoolServiceRouter>(
                mExternalChannels.size() * 2);
        // Checked once. When false, no channel gets a secure router.
        boolean isSecureSupported = isFeatureSupported(SecureTransportFeature.class);

        TThreadPoolServiceRouter externalServiceRouter_Secure = null;
        TThreadPoolServiceRouter externalServiceRouter_UnSecure = null;
        for (TExternalCommunicationChannelFactory factory : mExternalChannels.values()) {
            // Reset on each pass so that a secure router from the previous channel is not counted
            // for this one in the check below.
            externalServiceRouter_Secure = null;
            if (isSecureSupported) {
                externalServiceRouter_Secure = createThreadPoolRouterByTransport(factory, true);
                if (externalServiceRouter_Secure != null) {
                    routers.add(externalServiceRouter_Secure);
                }
            }

            externalServiceRouter_UnSecure = createThreadPoolRouterByTransport(factory, false);
            if (externalServiceRouter_UnSecure != null) {
                routers.add(externalServiceRouter_UnSecure);
            }

            // A channel with neither router has its factory stopped, but the factory stays in
            // mExternalChannels.
            if (externalServiceRouter_Secure == null && externalServiceRouter_UnSecure == null) {
                if (factory != null) {
                    factory.stop();
                }
            }
        }
    }

    /**
     * Builds the delegate transport with retries, wraps it as a WhisperLink server transport and
     * binds it to the registrar and the shared pool. Any failure is logged and yields null, and
     * loadRouters then skips that router.
     */
    private TThreadPoolServiceRouter createThreadPoolRouterByTransport(
            TExternalCommunicationChannelFactory factory, boolean isSecurityNecessary) {
        TThreadPoolServiceRouter externalServiceRouter = null;
        String channel = factory.getCommunicationChannelId();
        try {
            TServerTransport delegate = getDelegateServerTransportWithRetries(factory, isSecurityNecessary);
            RegistrarService registrar = getRegistrar();
            if (delegate == null) {
                Log.error(TAG, "Failed to create ServerTransport");
                Log.error(TAG, "Failed to start service router for " + channel + ", secure="
                        + isSecurityNecessary);
                return null;
            }
            TWhisperLinkServerTransport whisperlinkServerTransport = createServerTransport(delegate, channel, isSecurityNecessary);
            externalServiceRouter = new TThreadPoolServiceRouter(whisperlinkServerTransport,
                    registrar, isSecurityNecessary, externalConnectionPool, channel);
            Log.info(TAG, "Loaded Service router for external transport=" + channel + ", secure="
                    + isSecurityNecessary);
            return externalServiceRouter;
        } catch (Exception e) {
            if (externalServiceRouter != null) {
                externalServiceRouter.stop();
            }
            Log.error(TAG, "Failed to start service router for " + channel + ", secure="
                    + isSecurityNecessary);
            return null;
        }
    }

    /**
     * For the secure case the SecureTransportFeature is used without a null check. Secure routers
     * are created only when loadRouters found that feature supported.
     */
    private TWhisperLinkServerTransport createServerTransport(TServerTransport delegate, String channelId, boolean isSecurityNecessary) throws TTransportException {
        if (isSecurityNecessary) {
            SecureTransportFeature security = getFeature(SecureTransportFeature.class);
            return security.getSecureWhisperLinkServerTransport(delegate, null, channelId, false,
                    false);
        } else {
            return new TWhisperLinkServerTransport(delegate, channelId);
        }
    }

    /**
     * Only routers whose channel changes state on sleep are stopped. A router whose channel is no
     * longer registered gets a null factory, which counts as changing state.
     */
    private void sleepRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            if (channelChangesStateOnSleep(getExternalChannel(router.getChannel()))) {
                Log.debug(TAG, "sleepRouters - stopping: " + router.getChannel() + ": isSecure :"
                        + router.isSecure());
                router.stop();
            }
        }
    }

    private void stopRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            router.stop();
        }
    }

    /**
     * Uses the same test as sleepRouters, so a router left running through sleep is not started a
     * second time.
     */
    private void wakeRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            if (channelChangesStateOnSleep(getExternalChannel(router.getChannel()))) {
                Log.debug(TAG, "wakeRouters - starting: " + router.getChannel() + ": isSecure :"
                        + router.isSecure());
                startRouter(router);
            }
        }
    }

    private void startRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            startRouter(router);
        }
    }

    /**
     * Queues the serve loop on the external pool and returns at once. Pass 0 starts the current
     * transport; passes 1 to 3 first call reinitializeRouter. serve blocks until the transport
     * stops or throws. Worst case is four serve attempts and up to nine extra delegate creations
     * (three passes times three attempts).
     */
    private void startRouter(final TThreadPoolServiceRouter router) {
        final TThreadPoolServiceRouter finalRouter = router;
        externalConnectionPool.execute("startRouter", new Runnable() {
            @Override
            public void run() {
                for (int retry = 0; retry < MAX_THREAD_POOL_ROUTER_SERVE_RETRIES; retry++) {
                    // Checked on each pass, so once sleep or stop clears active, no transport is
                    // rebuilt for an inactive platform.
                    if (!isActive()) {
                        Log.info(TAG, "Platform is not started, no need to serve thread pool router anymore");
                        return;
                    }
                    boolean result = true;
                    // The first pass reuses the transport built by loadRouters or
                    // reinitializeRouters.
                    if (retry != 0) {
                        result = reinitializeRouter(finalRouter);
                        Log.info(TAG, "Result of re-initializing router :" + result
                                + ", on channel :" + finalRouter.getChannel() + ", isSecure :"
                                + finalRouter.isSecure());
                    }
                    if (result) {
                        try {
                            finalRouter.start();
                            Log.info(TAG,
                                    "Started router on channel :" + finalRouter.getChannel()
                                            + ", isSecure :" + finalRouter.isSecure()
                                            + ". Attempting to serve");
                            finalRouter.serve();
                        } catch (TTransportException tte) {
                            Log.warning(TAG, "Thread pool serve failed, retry="
                                    + retry + ", channel=" + finalRouter.getChannel()
                                    + ", isSecure=" + finalRouter.isSecure(), tte);
                        }
                        // A router that reports stopped ends the loop. Otherwise it is stopped
                        // here, and the next pass rebuilds its transport.
                        if (finalRouter.isStopped()) {
                            Log.info(TAG,
                                    "Thread pool is stopped normally, don't need to retry anymore");
                            break;
                        }
                        finalRouter.stop();
                    } else {
                        Log.info(TAG,
                                "Fail to recreate thread pool router, try again");
                    }
                }
            }
        });
    }
    
    /**
     * Returns false only when a local service was connectable while sleeping, as captured at
     * sleep, and the channel reports isAvailableOnSleep. A null factory counts as changing state.
     */
    private boolean channelChangesStateOnSleep(TExternalCommunicationChannelFactory externalChannelFactory) {
        if (externalChannelFactory == null) {
            return true;
        }
        if (hasConnectableServiceWhileSleeping && externalChannelFactory.isAvailableOnSleep()) {
            // Skip if device has a connectable while sleeping service AND the channel is available while device is sleep.
            return false;
        }
        return true;
    }

    /**
     * Stops at the first local service with the CONNECTABLE_WHILE_SLEEPING bit. If the registrar
     * throws TException the result is false, and every channel is then treated as changing state
     * on sleep.
     */
    private boolean hasConnectableServiceWhileSleeping() {
        boolean result = false;
        try {
            List<Description> localServices = getRegistrar().getLocalRegisteredServices();
            for (Description description : localServices) {
                int flags = description.getFlags();
                boolean isConnectableWhileSleeping = ThriftEnumBitFieldUtil.contains(flags, Flags.CONNECTABLE_WHILE_SLEEPING);
                if(isConnectableWhileSleeping){
                    result = true;
                    break;
                }
            }
        } catch (TException e) {
            Log.warning(TAG, "Cannot get local services. Returning no connectable (while sleeping) service." , e);
        }
        return result;
    }
    
    /**
     * Stops only the channels that pass channelChangesStateOnSleep, so channels kept awake keep
     * accepting connections.
     */
    private void sleepExternalChannels() {
        for (TExternalCommunicationChannelFactory externalChannelFactory : mExternalChannels.values()) {
            if (channelChangesStateOnSleep(externalChannelFactory)) {
                Log.debug(TAG, "sleepExternalChannels - stopping: " + externalChannelFactory.getCommunicationChannelId());
                externalChannelFactory.stop();
            }
        }
    }
    
    /**
     * Uses the same test as sleepExternalChannels, restarting exactly the channels that were
     * stopped.
     */
    private void wakeExternalChannels() {
        for (TExternalCommunicationChannelFactory externalChannelFactory : mExternalChannels.values()) {
            if (channelChangesStateOnSleep(externalChannelFactory)) {
                Log.debug(TAG, "wakeExternalChannels - starting: " + externalChannelFactory.getCommunicationChannelId());
                externalChannelFactory.start();
            }
        }
    }

    /**
     * Runs at wakeUp before the channels restart. Each router whose channel changes state on sleep
     * is stopped and given a new transport but not started; wakeRouters starts it later. If no
     * delegate is created, the old transport stays.
     */
    private void reinitializeRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            String channel = router.getChannel();
            boolean isSecure = router.isSecure();
            // Routers without a channel cannot be matched to a factory, so they are left alone.
            if (channel == null) {
                // Channel not set
                continue;
            }
            TExternalCommunicationChannelFactory factory = mExternalChannels.get(channel);
            if (!channelChangesStateOnSleep(factory)) {
                Log.debug(TAG, "reinitializeRouters - Skipping: " + channel +":" + factory);
                continue;
            }
            Log.debug(TAG, "reinitializeRouters Reinitializing router for channel :" + channel + ": Secure? :" + isSecure);
            router.stop();
            try {
                TServerTransport delegate = getDelegateServerTransportWithRetries(factory, isSecure);
                if (delegate != null) {
                    TWhisperLinkServerTransport whisperlinkServerTransport = createServerTransport(delegate, channel, isSecure);
                    router.setServerTransport(whisperlinkServerTransport);
                } else {
                    Log.error(TAG,
                            "Can't get delegate server transport after all retries. The code should never reach here.");
                }
            } catch (TException e) {
                Log.error(TAG, "Could not re-create server transport:" + e.getMessage());
            }
        }
    }

    /**
     * Used between serve retries and by reStartSecureRouters. It swaps in a new transport,
     * restarts the channel factory and re-announces the registrar's discovery records. It returns
     * false when the router has no WhisperLink transport, the channel is unknown, no delegate can
     * be made or a TException occurs.
     */
    private boolean reinitializeRouter(TThreadPoolServiceRouter router) {
        try {
            if (!router.hasTWhisperLinkTransport()) {
                Log.error(TAG, "The server transport is not a valid TWhisperLinkServerTransport");
                return false;
            }
            String channel = router.getChannel();
            TExternalCommunicationChannelFactory channelFactory = mExternalChannels.get(channel);
            if (channelFactory != null) {
                boolean isSecure = router.isSecure();
                TServerTransport delegate = getDelegateServerTransportWithRetries(channelFactory, isSecure);
                if (delegate != null) {
                    TWhisperLinkServerTransport whisperlinkServerTransport = createServerTransport(delegate, channel, isSecure);
                    router.setServerTransport(whisperlinkServerTransport);
                    channelFactory.start();
                    RegistrarService registrar = getRegistrar();
                    registrar.reAnnounceDiscoveryRecords(false);
                } else {
                    Log.error(TAG, "Fail to get a delegate server transport after retries. ");
                    return false;
                }
            } else {
                Log.error(TAG,
                        "Invalid external communication channel factory");
                return false;
            }
            return true;
        } catch (TException e) {
            Log.error(TAG, "Could not re-create server transport:" + e.getMessage());
            return false;
        }
    }

    /**
     * Creating a server transport can fail under certain circumstances. This
     * method retries multiple times and returns null if it exhausts all the
     * retries. This call can be made for secure or UnSecure delegate transports
     * depending on the <code>isSecure</code> parameter.
     */
    private TServerTransport getDelegateServerTransportWithRetries(
            TExternalCommunicationChannelFactory factory, boolean isSecure) {
        TServerTransport delegate = null;
        int attempts = 0;
        while (delegate == null && attempts < MAX_SERVER_TRANSPORT_CREATION_RETRIES) {
            try {
                if (isSecure) {
                    delegate = factory.getSecureServerTransport();
                    Log.info(TAG, "Created secure transport:" + delegate);
                    if (delegate instanceof TServerSocket) {
                        Log.debug(TAG,
                                "  A ServerSocket with non-null content?"
                                        + (((TServerSocket) delegate).getServerSocket() != null));
                    }
                } else {
                    delegate = factory.getServerTransport();
                }
            } catch (Exception e) {
                Log.warning(
                        TAG,
                        "Exception when creating server transport for channel :"
                                + factory.getCommunicationChannelId()
                                + ": is secure? :" + isSecure
                                + ", retries="
                                + attempts, e);
            } finally {
                // Counting in finally makes a thrown exception use up an attempt too, which keeps
                // the loop bounded.
                attempts++;
            }
        }
        return delegate;
    }

    /**
     * Synchronized, so a pool thread checking it waits while start, sleep, wakeUp or stop holds
     * the lock.
     */
    private synchronized boolean isActive() {
        return active;
    }

    @Override
    public synchronized <T extends WPPlatform<?>> void doInitialization(PlatformInitializer<T> inInitializer) {
        config = (PlatformCoreInitializer<?>) inInitializer;
        externalConnectionPool = new TaskExecutor(EXTERNAL_CONN_POOL_EXECUTOR_NAME);
        if (EGG.equals(config.getBuildDevice())) {
            Log.info(TAG, "Creating externalConnectionPool with 300 threads.");
            externalConnectionPool.initialize(300, null, true);
        } else {
            externalConnectionPool.initialize(MAX_EXTERNAL_CONNECT_THREADS, null, true);
        }
        super.doInitialization(inInitializer);
        loadServices();
        explorers = config.createExplorers();
        loadFactoryExplorers();
        loadRouters();
    }

    @Override
    public synchronized void start() throws Exception {
        // Repeated start calls are ignored. active is set before any router starts, so their serve
        // loops see the platform as active.
        if (active) {
            Log.info(TAG, "Start request ignored; already started.");
            return;
        }
        active = true;
        super.start();
        // Start services
        Log.info(TAG, "Starting system servers...");
        // Plugin servers start before the main server.
        if (pluginServers != null) {
            for (DefaultSystemServiceServer pluginServer : pluginServers) {
                pluginServer.start();
            }
        }
        server.start();
        Log.debug(TAG, "Start listening on external connections");
        // Routers start last, so external connections come in after the services are running.
        startRouters();

        Log.info(TAG, "Started.");
    }

    /**
     * For each secure router: stop it, rebuild its transport and queue a new serve loop. The
     * result of reinitializeRouter is not checked, so the new loop starts even if the rebuild
     * failed.
     */
    synchronized public void reStartSecureRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            if (router.isSecure()) {
                router.stop();
                reinitializeRouter(router);
                startRouter(router);
            }
        }
    }

    @Override
    public void whisperlinkConsumerInit() {
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot snapshot) {
        super.onNetworkEvent(snapshot);
        RegistrarService registar = getRegistrar();
        if (registar != null){
            registar.onNetworkEvent(snapshot);
        } else {
            Log.warning(TAG, "Explorer onNetworkEvent change ignored since registrar is" +
                             " null");
        }
    }

    @Override
    public synchronized void sleep() {
        if(!active) {
            Log.info(TAG, "Platform not active. Ignoring request to sleep");
            return;
        }

        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep nor wake up, skip");
            return;
        }

        active = false;
        super.sleep();
        hasConnectableServiceWhileSleeping = hasConnectableServiceWhileSleeping();
        Log.debug(TAG, "Stopping discovery");
        RegistrarService registar = getRegistrar();
        if (registar != null) {
            registar.sleep();
        }
        sleepExternalChannels();
        sleepRouters();
        Log.metric(null, null, Log.LogHandler.Metrics.RECORD, 0.0);
    }

    @Override
    public synchronized void wakeUp() {
        if(active) {
            Log.info(TAG, "Platform active. Ignoring request to wake up");
            return;
        }
        
        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep nor wake up, skip");
            return;
        }
        
        active = true;
        Log.perf(TAG, "PlatformManager_Wakeup", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        super.wakeUp();
        reinitializeRouters();
        wakeExternalChannels();
        Log.debug(TAG, "Starting discovery");
        RegistrarService registar = getRegistrar();
        if (registar != null) {
            registar.wakeUp();
        }
        wakeRouters();
        Log.perf(TAG, "PlatformManager_Wakeup", "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }

    @Override
    public synchronized void removeExternalChannel(final String communicationChannelId) {
        if (StringUtil.isEmpty(communicationChannelId)) {
            Log.warning(TAG, "Cannot remove empty Channel");
            return;
        }
        super.removeExternalChannel(communicationChannelId);
        Iterator<TThreadPoolServiceRouter> iter = routers.iterator();
        while (iter.hasNext()) {
            TThreadPoolServiceRouter router = iter.next();
            if (communicationChannelId.equals(router.getChannel())) {
                Log.debug(TAG, "removeExternalChannel: Stopping router with secure :"
                        + router.isSecure() + " since the channel :" + communicationChannelId
                        + " is stopped");
                router.stop();
                iter.remove();
            }
        }

        Iterator<Map.Entry<String, Explorer>> it = explorers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Explorer> entry = (Map.Entry<String, Explorer>) it.next();
            Explorer explorer = entry.getValue();
            if (communicationChannelId.equals(explorer.getTransportIdentifier())) {
                Log.debug(TAG, "Stopping explorer with id :" + entry.getKey()
                        + " since the channel :" + communicationChannelId + " is stopped");
                explorer.stop(false);
                it.remove();
            }
        }
    }

    /**
     * Returns null for an unknown identifier.
     */
    public Explorer getExplorer(String explorerIdentifier) {
        return explorers.get(explorerIdentifier);
    }

    @Override
    public TInternalCommunicationChannelFactory getInternalChannel(Description description, String uri) {
    	// Locally hosted system services always go through the "cache" channel
    	if (description != null && isServiceInternal(description.sid)) {
    		return super.getInternalChannel(description, "cache");
    	} else {
            return super.getInternalChannel(description, uri);
    	}
    }
    
    /**
     * Checks the main server first, then each plugin server. It needs loadServices to have run,
     * because server is null before that.
     */
    public boolean isServiceInternal(String sid) {
        if (server.exists(sid)) {
            return true;
        }
        for (DefaultSystemServiceServer pluginServer : pluginServers) {
            if (pluginServer.exists(sid)) {
                return true;
            }
        }
        return false;
    }

    public Collection<Explorer> getExplorers() {
        return explorers.values();
    }

    /**
     * The identifier must name a registered explorer. The removed explorer is stopped with false,
     * as in removeExternalChannel.
     */
    public void removeExplorer(String explorerIdentifier) {
        Explorer explorer = explorers.remove(explorerIdentifier);
        explorer.stop(false);
    }

    /**
     * Returns null until loadServices has created the main server.
     */
    public synchronized RegistrarService getRegistrar() {
        return (server != null) ? (RegistrarService) server.getService(WhisperLinkUtil.getRegistrarServiceDescription().sid) : null;
    }

    /**
     * Posts the change to a WP thread, so the method returns before the privacy mode is applied.
     * It does nothing before initialization or when the initializer gives no privacy manager.
     */
    public void updateGlobalActivityAccessLevel(final boolean isInPrivateMode) {
        Log.info(TAG, "updateGlobalActivityAccessLevel() level=" + isInPrivateMode);

        if (config == null) {
            Log.info(TAG, "updateGlobalActivityAccessLevel -- can't update because Initializer hasn't been set!");
            return;
        }

        final ActivityPrivacyManager privacyMgr = config.getActivityPrivacyManager();
        if (privacyMgr != null) {
            ThreadUtils.postToWPThread("PlatformCoreManager-ActivityAccess", new Runnable() {
                @Override
                public void run() {
                    privacyMgr.setIsInPrivateMode(isInPrivateMode);
                }
            });
        } else {
            Log.info(TAG, "Caller tried to update activity access level but "
                    + "ActivityPrivacyManager is not supported in this implementation.");
        }
    }

    @Override
    public synchronized void stop() {
        active = false;
        Log.debug(TAG, "Stopping routers.");
        stopRouters();
        // stop Discovery
        Log.debug(TAG, "Stopping discovery.");
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.stopDiscovery();
        }
        super.stop();
        // stop Services
        Log.debug(TAG, "Stopping system servers.");
        if (pluginServers != null) {
            for (DefaultSystemServiceServer pluginServer : pluginServers) {
                pluginServer.stop();
            }
        }
        server.stop();
        Log.debug(TAG, "Stopped.");
    }

    @Override
    public String getDefaultInternalChannel() {
        return config.getDefaultInternalChannel();
    }
}
