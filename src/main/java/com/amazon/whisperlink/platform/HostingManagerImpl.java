/*
 * Hosts service implementations by wrapping each in a processor adapter and running it in its own
 * WPServer, recorded by service id in sidsToServers. Every startService overload first checks that
 * the platform is ready. It then builds a ServiceAdapter when a sid is given, with the description
 * taken from the registrar or from the caller, or a CallbackAdapter when a ServiceDescription
 * carries no sid. startServiceInternal builds and starts the server, records it and returns an
 * endpoint made from the adapter's device and description. stopService finds a server by id, while
 * shutDown and onPlatformNotReady stop or dispose every serving server and clear the map.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.impl.ServiceEndpointImpl;
import com.amazon.whisperlink.impl.ServiceEndpointImplSerializer;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.WPService;
import com.amazon.whisperlink.thrift.TProcessorImpl;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;
import com.amazon.whisperplay.hosting.ClientInfo;
import com.amazon.whisperplay.hosting.HostingManager;
import com.amazon.whisperplay.hosting.ServiceDescription;
import com.amazon.whisperplay.hosting.ServiceListener;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the HostingManager interface. Each hosted service runs
 * in its own WPServer.
 */
public class HostingManagerImpl implements HostingManager {
    /**
     * Worker thread count used by buildServer unless the sid's hash matches one of the constants
     * below or serverOptions sets THREADPOOL_SIZE.
     */
    private static final int DEFAULT_MAX_THREADS = 10;
    private static final int EGG_THREAD_COUNT = 101;

    /**
     * Hex digests compared against WhisperLinkUtil.hash of a service id; a match switches the pool
     * size to EGG_THREAD_COUNT.
     */
    private static final String EGG_CC_SID_PREOTA = "0d5b0f2070f1e8096b93887e5d6518b2a3b604b51f06c7708c2ef25ca81e9a2a";
    private static final String EGG_CC_SID_POSTOTA = "32742ff3ec335b1423c7e88a0c4f05268c97544ab1a1dd39ee7e4e3be82e3b46";

    /**
     * Maps a service id to the server hosting it. An entry is added only after its server starts,
     * and starting a second service with the same id replaces the earlier entry.
     */
    private Map<String, WPServer> sidsToServers = new HashMap<>();

    private static final String TAG = "HostingManagerImpl";

    /**
     * Returns false instead of throwing when start fails with a TException, so
     * startServiceInternal can return a null endpoint.
     */
    private boolean startServer(final WPServer server) {
        try {
            server.start();
            return true;
        } catch (TException e) {
            Log.error(TAG, "Couldn't start WPServer", e);
            return false;
        }
    }

    /**
     * Builds a server that hosts only this processor and does not start it. Pool size resolves in
     * order: DEFAULT_MAX_THREADS, then EGG_THREAD_COUNT when the sid's hash matches, then
     * THREADPOOL_SIZE from serverOptions, which overrides both. For example, an option of "4"
     * gives 4 workers even for a matching sid, "-1" throws IllegalArgumentException, and "abc"
     * makes Integer.parseInt throw NumberFormatException.
     */
    private WPServer buildServer(WPProcessor wpProcessor,
            Map<String, String> serverOptions) {
        List<WPProcessor> serviceList = Collections.singletonList(wpProcessor);
        int threadPoolSize = DEFAULT_MAX_THREADS;
        // The sid can be null for a callback adapter, so the hash step is skipped in that case.
        String serviceId = wpProcessor.getDescription().getSid();
        if (serviceId != null) {
            // Services whose hashed id matches get a larger thread pool
            String hashedServiceId = WhisperLinkUtil.hash(serviceId);
            if (EGG_CC_SID_PREOTA.equals(hashedServiceId) || EGG_CC_SID_POSTOTA.equals(hashedServiceId)) {
                threadPoolSize = EGG_THREAD_COUNT;
            }
        }
        if (serverOptions != null && serverOptions.containsKey("THREADPOOL_SIZE")) {
            threadPoolSize = Integer.parseInt(serverOptions.get("THREADPOOL_SIZE"));
            // Zero passes this check; only negative sizes are rejected.
            if (threadPoolSize < 0) {
                throw new IllegalArgumentException("Negative thread pool size:" + threadPoolSize);
            }
        }
        Log.info(TAG, "buildServer: sid=" + serviceId + " threadPoolSize=" + threadPoolSize);
        return new WPServer(new WPServer.Args(serviceList).maxWorkerThreads(threadPoolSize).name(serviceId));
    }

    /**
     * Shared by the four sid-based overloads. The readiness check runs before ServiceAdapter's
     * registrar lookup, which throws IllegalArgumentException when the sid is not declared for the
     * local device.
     */
    private <T> ServiceEndpoint initStartService(String sid, Class<T> iface,
            T service, ServiceListener serviceListener,
            Map<String, String> serverOptions) throws WPNotReadyException, IllegalArgumentException {
        WhisperPlayImpl.getInstance().checkWPReady();
        ServiceAdapter<T> processor = new ServiceAdapter<>(sid, iface, service, serviceListener);
        return startServiceInternal(processor, serverOptions);
    }

    /**
     * Returns null rather than throwing when the server fails to start, and in that case nothing
     * is recorded in sidsToServers.
     */
    private ServiceEndpoint startServiceInternal(WPProcessorAdapter processor,
            Map<String, String> serverOptions) {
        WPServer server = buildServer(processor, serverOptions);
        if (startServer(server)) {
            String serviceId = processor.getDescription().getSid();
            // A repeated sid overwrites the earlier entry without stopping the server that was
            // already running.
            sidsToServers.put(serviceId, server);
            Log.info(TAG, "starting service id: " + serviceId);
            // The endpoint combines the adapter's device (the local device for ServiceAdapter, the
            // callback's device for CallbackAdapter) with a copy of its description.
            ServiceEndpointImpl.Builder builder = new ServiceEndpointImpl.Builder();
            builder.fromDevice(processor.getDevice());
            builder.fromDescription(processor.getDescription());
            return builder.build();
        } else {
            Log.info(TAG, "unable to start service id: "
                    + processor.getDescription().getSid());
            return null;
        }
    }

    @Override
    public <T> ServiceEndpoint startService(String sid, Class<T> iface,
            T service) throws WPNotReadyException {
        return initStartService(sid, iface, service, null, null);
    }

    @Override
    public <T> ServiceEndpoint startService(String sid, Class<T> iface,
            T service, ServiceListener serviceListener) throws WPNotReadyException {
        return initStartService(sid, iface, service, serviceListener, null);
    }

    @Override
    public <T> ServiceEndpoint startService(String sid, Class<T> iface, T service,
            Map<String, String> serverOptions) throws WPNotReadyException, IllegalArgumentException {
        return initStartService(sid, iface, service, null, serverOptions);
    }

    @Override
    public <T> ServiceEndpoint startService(String sid, Class<T> iface, T service,
            ServiceListener serviceListener, Map<String, String> serverOptions) throws WPNotReadyException, IllegalArgumentException {
        return initStartService(sid, iface, service, serviceListener, serverOptions);
    }

    /**
     * Delegates to the listener variant with a null listener.
     */
    @Override
    public <T> ServiceEndpoint startService(ServiceDescription description,
            Class<T> iface, T service) throws WPNotReadyException {
        return startService(description, iface, service, null);
    }

    /**
     * Converts the public ServiceDescription into a platform Description. Advertised becomes ALL
     * access and anything else becomes HIDDEN. App data and version are copied only when non-null,
     * while security is always copied. No registrar lookup happens and no server options are
     * passed, so buildServer picks the default or hash-based pool size.
     */
    @Override
    public <T> ServiceEndpoint startService(ServiceDescription description,
            Class<T> iface, T service, ServiceListener serviceListener)
            throws WPNotReadyException {
        WhisperPlayImpl.getInstance().checkWPReady();
        Description wpDescription = new Description();
        String sid = description.getServiceIdentifier();
        wpDescription.setSid(sid);
        if (description.isAdvertised()) {
            wpDescription.setAccessLevel(AccessLevel.ALL.getValue());
        } else {
            wpDescription.setAccessLevel(AccessLevel.HIDDEN.getValue());
        }
        String applicationData = description.getApplicationData();
        if (applicationData != null) {
            wpDescription.setAppData(applicationData);
        }
        Short version = description.getVersion();
        if (version != null) {
            wpDescription.setVersion(version);
        }
        // getSecurity() is dereferenced directly, so the description must carry a security value.
        wpDescription.setSecurity(description.getSecurity().getValue());
        WPProcessorAdapter processor;
        // A null sid marks the service as a callback. A given sid uses the caller's description as
        // is, without asking the registrar.
        if (sid == null) {
            processor = new CallbackAdapter<>(wpDescription, iface, service, serviceListener);
        } else {
            processor = new ServiceAdapter<>(wpDescription, iface, service, serviceListener);
        }

        return startServiceInternal(processor, null);
    }

    @Override
    public void stopService(ServiceEndpoint serviceEndpoint) {
        // A null endpoint is only logged; otherwise its service id goes to the id-based overload.
        if (serviceEndpoint != null) {
            stopService(serviceEndpoint.getServiceId());
        } else {
            Log.warning(TAG, "tried to stop a null callbackEndpoint");
        }
    }

    @Override
    public void stopService(String serviceId) {
        // Stops the server but keeps its map entry; shutDown later skips entries whose server is
        // no longer serving.
        WPServer server = sidsToServers.get(serviceId);
        if (server != null) {
            server.stop();
        } else {
            Log.warning(TAG, "tried to stop service id " + serviceId
                    + " but couldn't find a matching service!");
        }
    }

    /**
     * Stops all running services.
     */
    public void shutDown() {
        // Only servers still serving are stopped. The map is cleared after the loop, because
        // stopService does not remove entries.
        for (Map.Entry<String, WPServer> entry : sidsToServers.entrySet()) {
            if (entry.getValue().isServing()) {
                stopService(entry.getKey());
            }
        }
        sidsToServers.clear();
    }

    @Override
    public ClientInfo getClientInfo() {
        // Fetches the transport of the client whose request the current thread is handling, or
        // null when the thread is serving none.
        TWhisperLinkTransport transport = (TWhisperLinkTransport) WPServer.getClientInfo(Thread.currentThread());
        if (transport != null) {
            ClientInfoImpl clientInfo = new ClientInfoImpl();
            clientInfo.setUuid(transport.getUUID());
            clientInfo.setAccountHint(transport.getAccountHint());
            clientInfo.setAppId(transport.getClientAppId());
            // The channel must be non-null because equals is called on it. "inet" is reported as
            // LOCAL_NETWORK, and every other name, including "cloud", passes through unchanged.
            String channel = transport.getChannel();
            if (channel.equals("inet")) {
                channel = "LOCAL_NETWORK";
            } else if (channel.equals("cloud")) {
                channel = "cloud";
            }
            clientInfo.setChannel(channel);
            return clientInfo;
        }
        Log.error(TAG, "getClientInfo(): Client is null");
        return null;
    }

    /**
     * Callback called when WP platform is getting disabled.
     */
    public void onPlatformNotReady() {
        Log.debug(TAG, "onPlatformNotReady");
        // Serving servers are disposed rather than stopped, and every entry is cleared afterwards
        // whether or not its server was serving.
        for (WPServer server : sidsToServers.values()) {
            if (server.isServing()) {
                server.dispose();
            }
        }
        sidsToServers.clear();
    }

    /**
     * Common WPProcessor base whose fields are filled in by subclass constructors. The private
     * constructor limits subclasses to classes nested in HostingManagerImpl.
     */
    public abstract class WPProcessorAdapter implements WPProcessor {
        public Description serviceDescription;
        public TProcessor thriftProcessor;
        public Object impl;
        public ServiceListener listener;

        private WPProcessorAdapter() {
        }

        public TProcessor createProcessor() {
            return thriftProcessor;
        }

        public Object getProcessorImpl() {
            return impl;
        }

        /**
         * Returns a copy, so callers cannot change the stored description.
         */
        public Description getDescription() {
            return new Description(serviceDescription);
        }

        /**
         * The listener callbacks fire only when a listener was supplied.
         */
        public void onServerStart() {
            if (listener != null) {
                listener.serviceStarted();
            }
        }

        public void onServerStop() {
            if (listener != null) {
                listener.serviceStopped();
            }
        }

        public TransportPermission allowTransport(
                TInternalCommunicationChannelFactory transportFactory) {
            return TransportPermission.DEFAULT;
        }

        public abstract Device getDevice();

        /**
         * initialize, getDataPath and isDataProvider are final no-ops, so no hosted service acts
         * as a data provider.
         */
        @Override
        public final void initialize() {
        }

        @Override
        public final String getDataPath(String peerAccount) {
            return null;
        }

        @Override
        public final boolean isDataProvider() {
            return false;
        }

        @Override
        public int getConnectionTimeout() {
            return 0;
        }
    }

    /**
     * Adapter whose description comes either from the registrar by sid or directly from the
     * caller; getDevice returns the local device captured at construction.
     */
    public class ServiceAdapter<T> extends WPProcessorAdapter implements WPService {
        private Device localDevice;

        public ServiceAdapter(String sid, Class<T> iface, T service,
                ServiceListener serviceListener) {
            localDevice = WhisperLinkUtil.getLocalDevice(false);
            // Fails fast when the registrar lists no service with this sid for the local device.
            serviceDescription = getDescriptionFromRegistrar(sid, localDevice);
            if (serviceDescription != null) {
                thriftProcessor = new TProcessorImpl<T>(iface, service, new ServiceEndpointImplSerializer());
                impl = service;
                listener = serviceListener;
            } else {
                throw new IllegalArgumentException(String.format("Could not find service with service id %s", sid));
            }
        }

        public ServiceAdapter(@NotNull Description description, Class<T> iface, T service,
                ServiceListener serviceListener) {
            this.localDevice = WhisperLinkUtil.getLocalDevice(false);
            this.serviceDescription = description;
            thriftProcessor = new TProcessorImpl<T>(iface, service, new ServiceEndpointImplSerializer());
            impl = service;
            listener = serviceListener;
        }

        /**
         * Returns the first of the device's declared services whose sid equals the argument. It
         * returns null on no match or on a TException, and the finally block closes the connection
         * in every case.
         */
        private Description getDescriptionFromRegistrar(String sid, Device device) {
            Connection registrarConnection = null;
            try {
                registrarConnection = WhisperLinkUtil.getRegistrarConnection();
                Registrar.Iface registrar = (Registrar.Iface) registrarConnection.getClient();
                List<Description> declaredServices = registrar.getServicesByDevice(device);
                for (Description declaredServiceDescription : declaredServices) {
                    if (declaredServiceDescription.getSid().equals(sid)) {
                        return declaredServiceDescription;
                    }
                }
            } catch (TException e) {
                Log.error(TAG, "Exception when getting registrar connection:", e);
            } finally {
                if (registrarConnection != null) {
                    registrarConnection.close();
                }
            }
            Log.error(TAG, "Could not find declared service with service id " + sid);
            return null;
        }

        public void register(Registrar.Iface registrar,
                List<String> supportedTransports) throws TException {
            registrar.registerService(serviceDescription, supportedTransports);
        }

        @Override
        public Device getDevice() {
            return localDevice;
        }
    }

    /**
     * Adapter for a service started without a sid. Its device comes from the DeviceCallback, so
     * getDevice needs handleCallbackRegistered to have run first.
     */
    public class CallbackAdapter<T> extends WPProcessorAdapter implements WPCallback {
        public DeviceCallback callbackAddress;

        public CallbackAdapter(Description description, Class<T> iface,
                T serverImpl, ServiceListener serviceListener) {
            serviceDescription = description;
            thriftProcessor = new TProcessorImpl<T>(iface, serverImpl, new ServiceEndpointImplSerializer());
            impl = serverImpl;
            listener = serviceListener;
        }

        @Override
        public String getCallbackPrefix() {
            return null;
        }

        public void handleCallbackRegistered(final DeviceCallback callbackAddress) {
            this.callbackAddress = callbackAddress;
            // Replaces the caller's description with a deep copy of the registered callback's
            // service description, and getDescription returns this from then on.
            this.serviceDescription = callbackAddress.getCallbackService()
                    .deepCopy();
        }

        public DeviceCallback getRegisteredCallback() {
            return callbackAddress;
        }

        @Override
        public Device getDevice() {
            return callbackAddress.getDevice();
        }
    }
}
