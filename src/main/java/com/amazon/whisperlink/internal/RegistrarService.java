/*
 * Implements the Registrar Thrift interface as a system service that tracks which services and
 * callbacks run on this device, forwards search and discoverability requests to a
 * DiscoveryManager, and relays discovery events to registered RegistrarCb listeners.
 * registerService, registerCallback and registerSystemService each store a ConnectionRoute in
 * registeredServices keyed by sid, and getInternalRoute later uses that route to pick an internal
 * channel and open a transport to the service. Startable services from installed packages are kept
 * in startableServices and published to the DiscoveryStore. startAndWait launches them on demand
 * and blocks on the startable's monitor until registerService records the route and calls
 * notifyAll. Added and removed startables are queued in a CachedServiceUpdates cache and
 * re-announced on a posted thread, which only acts between onServerStart and onServerStop.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.ConnectionInfo;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TLayeredTransport;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import com.amazon.whisperplay.thrift.ServiceClient;
import com.amazon.whisperplay.thrift.ClientFactory2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class RegistrarService extends DefaultSystemService implements Registrar.Iface {
    /**
     * Log tag used by every log call in this class, also passed to
     * WhisperLinkUtil.truncateAppData.
     */
    private static final String TAG = "RegistrarService";

    // System service description for WPServer
    private static Description WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION;
    /**
     * Template for callback service descriptions, set up in the static block with HIDDEN access
     * and version 1; getCallbackDescription deep-copies it so the template itself is never
     * changed.
     */
    private static Description DEVICE_CB_SERVICE_DESCRIPTION;

    /**
     * Sid prefix checked by isAIVService; services whose sid starts with it get a removed callback
     * only once the device has no route left on any DAC transport.
     */
    private static final String AIV_SERVICE_NAME = "amzn.aiv";
    /**
     * Filled once by the static block with "inet" and "cloud"; shallInvokeServiceRemovedCallback
     * compares remote device route keys against this set.
     */
    private static final Set<String> DAC_SUPPORTED_TRANSPORTS = new HashSet<String>();

    // Client factory for registrar service callbacks.
    private static RegistrarCb.Client.Factory whisperLinkListenerFactory = new RegistrarCb.Client.Factory();

    /**
     * Static counter shared by all instances, read and incremented only inside getCBId under the
     * factory lock, so each generated callback sid gets a distinct number.
     */
    private static volatile long sGlobalCallbackId = 0;

    /**
     * Built in the constructor from this service and the endpoint discovery service; search,
     * discoverability, connectivity checks and re-announcement all go through it.
     */
    private DiscoveryManager discoveryManager;
    /**
     * Holds local and remote service descriptions; local startables, callbacks and system services
     * are added here so they can be discovered.
     */
    private DiscoveryStore discoveryStore;

    /**
     * Collects added and removed services between announcements; its add methods return a boolean
     * that decides whether a re-announcement is posted, and onServerStop clears it.
     */
    private CachedServiceUpdates announcementCache = new CachedServiceUpdates();

    /**
     * Sid to startable package service; a sid present here makes registerService require the
     * owning app, and the startable object's monitor is what startAndWait waits on.
     */
    Map<String, LazyStartableServiceDescription> startableServices;
    /**
     * Dial startables keyed by LazyStartable.getId(), read by getInstalledDialPackages and
     * getDialStartable; null entries are never stored.
     */
    private Map<String, LazyStartable> startableDialServices;
    /**
     * Sids of system services; validateServiceDescription refuses app registrations with these
     * sids and deregisterService refuses to remove them.
     */
    Map<String, Description> systemServices;
    /**
     * Non-startable services registered by apps through registerService; getServicesByDevice
     * appends them to the local device's service list.
     */
    Map<String, Description> dynamicServices;
    /**
     * Sid to route for every running app service, system service and callback; startAndWait treats
     * the presence of a key as "launched", and getInternalRoute returns null for absent sids.
     */
    Map<String, ConnectionRoute> registeredServices;
    /**
     * Plain HashSet guarded by synchronizing on itself; holds sids whose startService call is in
     * flight so concurrent startAndWait calls launch a service only once.
     */
    private Set<String> launchingServices;
    private EndpointDiscoveryService endpointDiscoveryService;
    /**
     * Listener store for the callback interfaces returned by getCallbackInterfaces; it is shared
     * with endpointDiscoveryService.
     */
    private CallbackConnectionCache callbackConnectionCache;

    /**
     * Set by onServerStart and cleared by onServerStop; reAnnounceDiscoveryRecords does nothing
     * while it is false.
     */
    private boolean started;

    /**
     * Version reported in ConnectionInfo; it starts at 0 and grows by one each time
     * getConnectionInfoInternal sees a local device different from lastKnownLocalDevice.
     */
    private int sequenceNumber;
    private Device lastKnownLocalDevice;

    /**
     * Construction order matters: the callback cache must exist before the endpoint discovery
     * service that takes it, and that service before the DiscoveryManager that takes it;
     * getCallbackInterfaces is called here to size the cache.
     */
    public RegistrarService() {
        discoveryStore = new DiscoveryStore();
        startableServices = new ConcurrentHashMap<String, LazyStartableServiceDescription>();
        startableDialServices = new ConcurrentHashMap<String, LazyStartable>();
        systemServices = new ConcurrentHashMap<String, Description>();
        dynamicServices = new ConcurrentHashMap<String, Description>();
        registeredServices = new ConcurrentHashMap<String, ConnectionRoute>();
        launchingServices = new HashSet<String>();
        callbackConnectionCache = new CallbackConnectionCache(getCallbackInterfaces());

        endpointDiscoveryService = new EndpointDiscoveryService(this, callbackConnectionCache);

        discoveryManager = new DiscoveryManager(this, endpointDiscoveryService);
        started = false;

        sequenceNumber = 0;
        lastKnownLocalDevice = null;
    }

    static {
        // Runs once on class load, so the callback template and DAC transport set exist before any
        // instance builds a callback description or checks a removed callback.
        setUpRegistrarServiceDescription();
        setUpDACSupportedTransports();
    }

    /**
     * Returns true when the list contains the platform's default internal channel, stored as
     * ConnectionRoute.usesDefaultInternalChannel; for example ["a","b"] with default "b" gives
     * true, and an empty list gives false.
     */
    private boolean searchForDefault(List<String> transports) {
        PlatformManager manager = PlatformManager.getPlatformManager();
        String defaultChannel = manager.getDefaultInternalChannel();
        for (String s : transports) {
            if (s.equals(defaultChannel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param routeId
     *            uuid of the destination device.
     */
    private ConnectionInfo getConnectionInfoInternal(String routeId, TTransportManager.ApiLevel level)
            throws TException {
        // Builds the ConnectionInfo for a peer: source is the local device, version is
        // sequenceNumber, and the destination comes from the store for API level 1 or from
        // DiscoveryManager2 for level 2, where a missing device throws.
        ConnectionInfo info = new ConnectionInfo();
        Device source = WhisperLinkUtil.getLocalDevice(true);
        // Comparing with the previous call's device means the first call keeps version 0; if the
        // local device then changes, for example after a new address, the next call reports
        // version 1.
        if (lastKnownLocalDevice != null && !lastKnownLocalDevice.equals(source)) {
            // Local device changed. Force sequence number to increase.
            sequenceNumber++;
        }
        // Recorded after the comparison so the next call compares against this device.
        lastKnownLocalDevice = source;
        info.setConnectionInfoVersion(sequenceNumber);

        info.setSource(source);
        Device destination = null;
        switch (level) {
            case API_LEVEL1:
                // getDevice throws a TException when the store has no device for routeId, so both
                // API levels fail on an unknown uuid.
                destination = getDevice(routeId);
                break;
            case API_LEVEL2:
                destination = getDiscoveryManager().getDiscoveryManager2().getDevice(routeId);
                if (destination == null) {
                    throw new TException("No device in DM2 with uuid=" + routeId);
                }
                break;
        }

        info.setDestination(destination);
        // Hash of the local service snapshot, letting the receiver tell whether its copy of this
        // device's services is current.
        info.setSourceServicesHash(discoveryStore.getLocalSnapshotHash());
        return info;
    }

    /**
     * Checks run in order and the first match throws: null description, a sid taken by a system
     * service, a callback-style sid, then security. Any security other than NO_ENCRYPTION, or an
     * access level other than exactly ALL, HIDDEN or LOCAL, is accepted only if the platform
     * supports SecureTransportFeature; for example LOCAL with NO_ENCRYPTION passes without it.
     */
    private void validateServiceDescription(@Nullable Description description) throws TException {
        if (description == null) {
            throw new TException("Cannot register null service description");
        } else if (isSystemService(description)) {
            throw new TException("Cannot register taken system service names. Service name :"
                    + description.getSid());
        } else if (WhisperLinkUtil.isCallback(description)) {
            throw new TException("Cannot register service with callback name. Service name :"
                    + description.getSid());
        } else if (description.getSecurity() != Security.NO_ENCRYPTION.getValue()
                || (description.getAccessLevel() != AccessLevel.ALL.getValue()
                        && description.getAccessLevel() != AccessLevel.HIDDEN.getValue() && description
                        .getAccessLevel() != AccessLevel.LOCAL.getValue())) {
            if (!PlatformManager.getPlatformManager().isFeatureSupported(
                    SecureTransportFeature.class)) {
                throw new TException(
                        "Security not supported, cannot register service requiring Security");
            }
        }
    }

    /**
     * Replaces appData in place with the truncated value; only the dynamic registration path in
     * registerService calls this.
     */
    private void truncateAppData(@NotNull Description description) {
        description.appData = WhisperLinkUtil.truncateAppData(description.appData, TAG);
    }

    private boolean isSystemService(@NotNull Description description) {
        return systemServices.containsKey(description.getSid());
    }

    private boolean isStartableService(@NotNull Description description) {
        return startableServices.containsKey(description.getSid());
    }

    /**
     * False when the caller's app id is null or differs from the startable's application id, which
     * makes registerService reject the registration.
     */
    private boolean doesCallerOwnStartableService(@NotNull LazyStartableServiceDescription startable) {
        String callerAppId = getCallerAppId();
        return callerAppId != null && callerAppId.equals(startable.getApplicationId());
    }

    /**
     * Uses the peer app id of the transport the current server call arrived on; when no call
     * transport is set, the platform's own app id is used, and the result may be null.
     */
    @Nullable
    private String getCallerAppId() {
        TTransport transport = WPServer.getCurrentTransport();
        if (transport != null) {
            return TLayeredTransport.peerAppIdOf(transport);
        } else {
            return PlatformCoreManager.getPlatformManager().getAppId();
        }
    }

    /**
     * Overwrites any existing route for the sid without checking ownership; callers do those
     * checks before calling in. The route records whether the default internal channel is among
     * the transports.
     */
    private void registerServiceInternal(@NotNull List<String> internalTransports,
            @NotNull Description description, @NotNull String callerAppId) {
        Log.info(TAG,
                String.format("Registering service %s from package %s", description.getSid(),
                        callerAppId));
        registeredServices.put(
                description.getSid(),
                new ConnectionRoute(description, internalTransports, searchForDefault(internalTransports), callerAppId));
    }

    /**
     * Posts the re-announcement to a worker thread through ThreadUtils so the caller is not
     * blocked on the synchronized reAnnounceDiscoveryRecords.
     */
    private void handleServiceAnnouncement(final boolean regenerateServiceUpdates) {
        ThreadUtils.postToWPThread("RegistrarService_reAnnounce", new Runnable() {
            @Override
            public void run() {
                reAnnounceDiscoveryRecords(regenerateServiceUpdates);
            }
        });
    }

    /**
     * Drops the event with an error log when device or description is null; otherwise every
     * RegistrarCb listener gets serviceAdded through invokeCallback.
     */
    private void invokeServiceAddedCallback(final Device device, final Description description,
            final String explorerId) {
        if (device == null || description == null) {
            Log.error(TAG, "Invalid service input for invokeServiceAddedCallback. localDevice: "
                    + (device == null ? "nullDevice" : device.uuid) + ", description : "
                    + (description == null ? "nullDescription" : description.sid));
            return;
        }

        // Marks the start of a perf measurement for the service-added callback path.
        Log.perf(TAG, "RegistrarCallBack_ServiceAdded", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        Connection.ConnectCompleteHandler<RegistrarCb.Iface> handler = new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectSuccess(final RegistrarCb.Iface cb) throws TException {
                cb.serviceAdded(device, description, explorerId);
            }

            @Override
            public void connectFail(int protocol) throws TException {
                Log.error(TAG, "Failed to connect to service added callback: " + protocol);
            }
        };
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, handler);
    }

    /**
     * Checks device and explorerId rather than description; the callback goes through
     * invokeCallbackWithReferenceCounting, which can skip listeners for sids with the AIV prefix.
     */
    private void invokeServiceRemovedCallback(final Device device,
            final Description description, final String explorerId) {
        if (device == null || explorerId == null) {
            Log.error(TAG, "Invalid service input for invokeServiceRemovedCallback. device: "
                    + (device == null ? "nullDevice" : device.uuid) + ", description : "
                    + (description == null ? "nullDescription" : description.sid));
            return;
        }

        Log.perf(TAG, "RegistrarCallBack_ServiceRemoved", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        Connection.ConnectCompleteHandler<RegistrarCb.Iface> handler = new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectSuccess(final RegistrarCb.Iface cb) throws TException {
                cb.serviceRemoved(device, description, explorerId);
            }

            @Override
            public void connectFail(int protocol) throws TException {
                Log.error(TAG, "Failed to connect to service removed callback: " + protocol);
            }
        };
        invokeCallbackWithReferenceCounting(
                RegistrarCb.class,
                whisperLinkListenerFactory,
                handler,
                device.getUuid(),
                description.getSid());
    }

    /**
     * Synchronizes on the static factory so increments from concurrent callers, even across
     * instances, never hand out the same id.
     */
    private long getCBId() {
        synchronized (whisperLinkListenerFactory) {
            return sGlobalCallbackId++;
        }
    }

    /**
     * Builds the sid as "wlink_cb_" plus a fresh id plus "_suffix" when the suffix is non-empty;
     * with id 7, suffix "tv" gives "wlink_cb_7_tv" and an empty suffix gives "wlink_cb_7".
     */
    private Description getCallbackDescription(@NotNull String suffix, int accessLevel,
            short version, int security) {
        Description callbackService = DEVICE_CB_SERVICE_DESCRIPTION.deepCopy();
        callbackService.setSid("wlink_cb_" + getCBId()
                + (StringUtil.isEmpty(suffix) ? "" : "_" + suffix));
        callbackService.setAccessLevel(accessLevel);
        callbackService.setVersion(version);
        callbackService.setSecurity(security);
        return callbackService;
    }

    /**
     * Deregisters every registered sid whose text contains appId; the map is a ConcurrentHashMap,
     * so removing entries while iterating its key set does not throw.
     */
    private void cleanUpCallbacks(String appId) {
        for (String cid : registeredServices.keySet()) {
            if (cid.contains(appId)) {
                Log.debug(TAG, "Cleaning up callback with id :" + cid);
                deregisterCallback(cid);
            }
        }
    }

    /**
     * Startables whose description carries the AccessLevel bit tested by requireAmazonAccessLevel
     * are accepted only when isAmazonApplication approves their application id; all others are
     * accepted.
     */
    private boolean isValidStartableService(LazyStartableServiceDescription startable) {
        if (requireAmazonAccessLevel(startable.getDescription())) {
            return isAmazonApplication(startable.getApplicationId());
        }

        return true;
    }

    /**
     * Bit test on the access-level bit field, so a level combining several flags still matches.
     */
    private boolean requireAmazonAccessLevel(@NotNull Description description) {
        return ThriftEnumBitFieldUtil.contains(description.getAccessLevel(), AccessLevel.AMAZON);
    }

    /**
     * Returns false when the platform does not provide the AmazonAccessLevel feature.
     */
    private boolean isAmazonApplication(@NotNull String appId) {
        AmazonAccessLevel feature = PlatformCoreManager.getPlatformManager().getFeature(
                AmazonAccessLevel.class);
        if (feature != null) {
            return feature.isAmazonApplication(appId);
        } else {
            return false;
        }
    }

    /**
     * Returns only the descriptions that are new or changed. A startable whose registered route
     * already holds an equal description is skipped; invalid ones are logged and ignored, and the
     * rest go into startableServices and the local store.
     */
    private List<Description> addStartableWPServices(
            List<? extends LazyStartableServiceDescription> startables) {
        final List<Description> startablesDescriptions = new ArrayList<Description>();
        for (final LazyStartableServiceDescription startable : startables) {
            Description service = startable.getDescription();
            String serviceId = service.getSid();

            if (!isValidStartableService(startable)) {
                Log.warning(TAG,
                        String.format("Ignoring invalid service %s from package %s", serviceId,
                                startable.getApplicationId()));
            } else {
                ConnectionRoute existing = registeredServices.get(serviceId);
                // Compares against the running route, not startableServices, so a startable that
                // is not currently registered is added again even if unchanged.
                if (existing != null && existing.description.equals(service)) {
                    Log.debug(TAG, "Re-installing with no change, ignore, sid=" + serviceId);
                } else {
                    Log.info(TAG,
                            String.format("Adding startable service %s from package %s", serviceId,
                                    startable.getApplicationId()));

                    startableServices.put(serviceId, startable);

                    addLocalServiceToStore(service);

                    startablesDescriptions.add(service);
                }
            }
        }
        return startablesDescriptions;
    }

    /**
     * Removes every startable whose sid is not in the given list, drops it from the store and
     * deregisters it; the returned list holds the removed sids. A failed deregistration is logged
     * and the loop continues.
     */
    private List<String> retainStartableWPServices(List<String> startableServiceIds) {
        List<String> retainedServiceIds = new ArrayList<String>();
        final Iterator<Map.Entry<String, LazyStartableServiceDescription>> itr = startableServices
                .entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, LazyStartableServiceDescription> entry = itr.next();
            String serviceId = entry.getKey();
            if (!startableServiceIds.contains(serviceId)) {
                // Removing through the iterator keeps the iteration valid on the concurrent map.
                itr.remove();
                removeLocalServiceFromStore(serviceId);

                retainedServiceIds.add(serviceId);
                try {
                    deregisterService(entry.getValue().getDescription());
                } catch (TException e) {
                    Log.error(TAG, "Fail to deregister the service upon unintallation", e);
                }
            }
        }
        return retainedServiceIds;
    }

    /**
     * Adds or replaces dial startables by id; null entries are skipped.
     */
    private void addStartableDialServices(List<? extends LazyStartable> startableDialApps){
        for(LazyStartable startable : startableDialApps){
            if (startable != null) {
                startableDialServices.put(startable.getId(), startable);
            }
        }
    }

    /**
     * Removes every dial startable whose id is not in the given list; nothing is added here.
     */
    private void retainStartableDialServices(List<String> startableDialApps){
        final Iterator<Map.Entry<String, LazyStartable>> itr = startableDialServices.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, LazyStartable> entry = itr.next();
            String serviceId = entry.getKey();
            LazyStartable value = entry.getValue();
            if (!startableDialApps.contains(serviceId)) {
                itr.remove();
            }
        }
    }

    /**
     * Adds or updates the service under the local device in the discovery store, which is what
     * makes it visible to discovery.
     */
    private void addLocalServiceToStore(Description service) {
        discoveryStore.addOrUpdateService(service, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Removes the sid from the local device's entry in the discovery store.
     */
    private void removeLocalServiceFromStore(String serviceId) {
        discoveryStore.removeService(WhisperLinkUtil.getLocalDeviceUUID(), serviceId);
    }

    /**
     * The registrar's own description comes from WhisperLinkUtil; the callback template is hidden
     * with version 1 and other fields left at their defaults.
     */
    private static void setUpRegistrarServiceDescription() {
        WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION = WhisperLinkUtil.getRegistrarServiceDescription();
        DEVICE_CB_SERVICE_DESCRIPTION = new Description();
        DEVICE_CB_SERVICE_DESCRIPTION.accessLevel = AccessLevel.HIDDEN.getValue();
        DEVICE_CB_SERVICE_DESCRIPTION.version = 1;
    }
    
    private static void setUpDACSupportedTransports() {
        DAC_SUPPORTED_TRANSPORTS.add("inet");
        DAC_SUPPORTED_TRANSPORTS.add("cloud");
    }

    /**
     * An IllegalStateException from the DiscoveryManager is only logged for a full search with
     * null explorers, since one explorer's problem should not fail it; with an explicit explorer
     * list it becomes a TException.
     */
    @Override
    public void searchAll(Description description, List<String> explorers, boolean fastOnly)
            throws TException {
        try {
            discoveryManager.startSearch(description, explorers, fastOnly);
        } catch (IllegalStateException e) {
            if (explorers == null) {
                Log.info(TAG,
                        "Full search on SearchAll that ran into a problem on an individual explorer: "
                                + e.getMessage());
            } else {
                throw new TException("Search for all devices on explorers failed", e);
            }
        }
    }

    /**
     * Synchronized on this like invokeCallback, so callback fan-outs do not interleave; deviceUuid
     * and sid are only used to decide per listener whether the removed callback should be sent.
     */
    private synchronized <T, U extends ServiceClient> void invokeCallbackWithReferenceCounting(@NotNull Class<?> callbackClass,
            @NotNull ClientFactory2<U> factory,
            @NotNull final Connection.ConnectCompleteHandler<T> handler,
            String deviceUuid,
            String sid) {
        final Set<DeviceCallback> callbacks = callbackConnectionCache
                .getDeviceCallbacks(callbackClass);
        for (final DeviceCallback deviceCallback : callbacks) {
            if (!(shallInvokeServiceRemovedCallback(deviceCallback, deviceUuid, sid))) {
                Log.debug(TAG, "Registrar callback skipped, callback="
                        + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback)
                        + " for device :" + deviceUuid);
                continue;
            }

            callbackConnectionCache.invokeCachedCallbackForDevice(deviceCallback, handler);
        }
    }

    // AIV services get the removed callback only once the device is gone on every DAC transport
    private boolean shallInvokeServiceRemovedCallback(DeviceCallback callback, String remoteDeviceUuid, String sid) {
        // For an AIV sid the callback goes out only when the device has no route on a DAC
        // transport; for example a device still routed over "inet" yields false and the listener
        // is skipped.
        if (isAIVService(sid)) {
            return isDeviceLostOnAllTransports(remoteDeviceUuid, DAC_SUPPORTED_TRANSPORTS);
        }
        return true;
    }

    public DiscoveryManager getDiscoveryManager() {
        return discoveryManager;
    }

    public EndpointDiscoveryService getEndpointDiscovery() {
        return endpointDiscoveryService;
    }

    /**
     * The callback cache is built from this array in the constructor, so listeners can only be
     * held for these two types.
     */
    @Override
    public Class<?>[] getCallbackInterfaces() {
        return new Class[] { RegistrarCb.class, ServiceDiscoveryCb.class };
    }

    @Override
    public synchronized void initialize() {
    }

    /**
     * Sets started before starting discovery so re-announcements requested from then on are
     * honoured.
     */
    @Override
    public synchronized void onServerStart() {
        started = true;
        discoveryManager.start();
    }

    /**
     * Clears routes, queued announcements and listeners; after this getInternalRoute returns null
     * for every sid until services register again. startableServices, systemServices and
     * dynamicServices are not cleared here.
     */
    @Override
    public synchronized void onServerStop() {
        Log.info(TAG, "Stopping Register Service");
        started = false;
        registeredServices.clear();
        announcementCache.clear();
        callbackConnectionCache.clear();
    }

    /**
     * The Thrift processor dispatches incoming Registrar calls to this instance.
     */
    @Override
    public TProcessor createProcessor() {
        return new Registrar.Processor<RegistrarService>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public Description getSystemServiceDescription() {
        return WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION;
    }

    /**
     * Picks the internal channel: the platform default when the route recorded it and a factory
     * exists, otherwise the first transport in list order with a factory. For example, with
     * ["x","y"], no default and no factory for "x", channel "y" is used. Returns null when the sid
     * is not registered.
     */
    public TTransport getInternalRoute(String uuid, int flags) throws TTransportException {
        TInternalCommunicationChannelFactory factory = null;
        final ConnectionRoute route = registeredServices.get(uuid);
        if (route == null) {
            Log.error(TAG, "Service Id is not registered :" + uuid);
            return null;
        }
        if (route.usesDefaultInternalChannel) {
            String defaultChannel = PlatformManager.getPlatformManager().getDefaultInternalChannel();
            TInternalCommunicationChannelFactory f = TTransportManager.getTransportManager()
                    .getInternalChannel(defaultChannel);
            if (f != null) {
                factory = f;
            }
        }
        if (factory == null) {
            for (String route2 : route.transports) {
                factory = TTransportManager.getTransportManager().getInternalChannel(route2);
                if (factory != null) {
                    break;
                }
            }
        }

        Log.debug(TAG, "Obtained internal channel :" + factory.getCommunicationChannelId());
        TTransport transport;
        // Services whose security needs internal encryption get a secure transport from the
        // channel factory; others get a plain one.
        if (WhisperLinkUtil.serviceRequiresInternalEncryption(route.description.getSecurity())) {
            transport = factory.getSecureTransport(uuid, 0);
        } else {
            transport = factory.getTransport(uuid, 0);
        }
        // Object-cache transports are returned unwrapped; any other transport is wrapped in a
        // secure WhisperLink transport when the connection needs encryption and the platform
        // supports it, else in a plain TWhisperLinkTransport.
        if (transport != null && !(transport instanceof TWpObjectCacheTransport)) {
            Log.debug(TAG, "Wrapping internal transport for: " + route.description);
            boolean encrypted = WhisperLinkUtil
                    .connectionRequiresEncryption(route.description.getSecurity());
            boolean hasSecure = PlatformManager.getPlatformManager().isFeatureSupported(
                    SecureTransportFeature.class);
            if (encrypted && hasSecure) {
                SecureTransportFeature feature = PlatformManager.getPlatformManager().getFeature(
                        SecureTransportFeature.class);
                return feature.getSecureWhisperLinkTransport(transport, null, null, null, null,
                        null, null, null, 0, null, null, null);
            } else {
                return new TWhisperLinkTransport(transport, null, null, true, null, null, null,
                        null, true);
            }
        } else {
            return transport;
        }
    }

    /**
     * API level 1 path: the destination is looked up in the discovery store.
     */
    @Override
    public ConnectionInfo getConnectionInfo(String receiverCallbackUuid) throws TException {
        return getConnectionInfoInternal(receiverCallbackUuid, TTransportManager.ApiLevel.API_LEVEL1);
    }

    /**
     * API level 2 path: the destination is looked up through DiscoveryManager2.
     */
    @Override
    public ConnectionInfo getConnectionInfo2(String receiverCallbackUuid) throws TException {
        return getConnectionInfoInternal(receiverCallbackUuid, TTransportManager.ApiLevel.API_LEVEL2);
    }

    /**
     * Startables take precedence over running routes; a route's application id may be null and is
     * returned as is. A sid found in neither map throws.
     */
    @Override
    public String getAppId(String sid) throws TException {
        LazyStartable startable = startableServices.get(sid);

        if (startable != null) {
            return startable.getApplicationId();
        }

        ConnectionRoute route = registeredServices.get(sid);

        if (route != null) {
            return route.applicationIdentifier;
        } else {
            throw new TException("Unable to get AppId for service: " + sid);
        }
    }

    /**
     * Validates first, then takes one of two paths. A startable sid may only be registered by its
     * owning app, and the stored description is the startable's own rather than the caller's. Any
     * other sid is rejected if it is already registered by a different non-null app, and is
     * otherwise stored as a dynamic service with truncated appData.
     */
    @Override
    public Description registerService(Description service, List<String> list) throws TException {
        validateServiceDescription(service);

        final Description result;
        if (isStartableService(service)) {
            LazyStartableServiceDescription startable = startableServices.get(service.getSid());
            if (doesCallerOwnStartableService(startable)) {
                result = startable.getDescription();
                // The route must be in registeredServices before notifyAll, because startAndWait
                // re-checks containsKey after waking and would otherwise keep waiting.
                registerServiceInternal(list, result, startable.getApplicationId());
                // Taking the startable's monitor is required for notifyAll, and it waits until a
                // startAndWait caller releases the monitor inside wait.
                synchronized (startable) {
                    startable.notifyAll();
                }
            } else {
                throw new TException(
                        "Can't register service, caller registering the service is different from the service parsed from whisperplay.xml");
            }
        } else {
            String callerAppId = getCallerAppId();
            ConnectionRoute existing = registeredServices.get(service.getSid());
            // Same-app re-registration and routes with a null owner may be replaced.
            if (existing != null && existing.applicationIdentifier != null
                    && !existing.applicationIdentifier.equals(callerAppId)) {
                throw new TException(
                        "Can't register service, service id is already registered by a different application");
            }
            result = service;
            truncateAppData(result);
            dynamicServices.put(service.getSid(), service);
            registerServiceInternal(list, result, callerAppId);
        }
        return result;
    }

    /**
     * Ignores null input and system sids. Otherwise it clears the launching flag, the dynamic
     * entry and the route, and listeners get serviceRemoved with a null explorer id only when a
     * route actually existed.
     */
    @Override
    public void deregisterService(Description description) throws TException {
        final Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        if (localDevice == null || description == null) {
            Log.error(TAG,
                    "Invalid service input for registerServiceInternal. localDevice: "
                            + (localDevice == null ? "nullDevice" : localDevice.uuid)
                            + ", description : " + (description == null ? "nullDescription" : description.sid));
            return;
        }

        String sid = description.sid;
        Log.info(TAG, "Trying to deRegister " + sid);
        if (systemServices.containsKey(sid)) {
            Log.debug(TAG, "Don't deregister system service=" + sid);
            return;
        }

        // Clearing the launching flag lets a later startAndWait launch the service again.
        synchronized (launchingServices) {
            launchingServices.remove(sid);
        }

        dynamicServices.remove(sid);

        final ConnectionRoute route = registeredServices.remove(sid);
        Log.debug(TAG, "remove service from discovery manager, sid=" + sid);
        if (route != null) {
            Connection.ConnectCompleteHandler<RegistrarCb.Iface> handler = new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
                @Override
                public void connectFail(int protocol) throws TException {
                    Log.error(TAG, "Failed to connect to callback: " + protocol);
                }

                @Override
                public void connectSuccess(final RegistrarCb.Iface iface) throws TException {
                    iface.serviceRemoved(localDevice, route.description, null);
                }
            };
            invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, handler);
        }
    }

    /**
     * explorers is iterated before the search, so it must be non-null here; the null full-search
     * case of searchAll cannot be reached through this call, and only fast explorers are searched.
     */
    @Override
    public void search(Description description, List<String> explorers) throws TException {
        for (String explorerId : explorers) {
            Log.perf(TAG, "End2EndDiscovery_" + explorerId, "Perf Logging", Log.LogHandler.PerfIndicator.START);
        }

        searchAll(description, explorers, true);
    }

    /**
     * An IllegalStateException from stopping the search is rethrown as a TException.
     */
    @Override
    public void cancelSearch(List<String> explorers) throws TException {
        try {
            discoveryManager.stopSearch(explorers);
        } catch (IllegalStateException e) {
            throw new TException("Fail to cancel search on explorers", e);
        }
    }

    @Override
    public List<String> getAvailableExplorers() throws TException {
        return discoveryManager.getAvailableExplorers();
    }

    @Override
    public void addRegistrarListener(DeviceCallback listener) throws TException {
        addListener(RegistrarCb.class, listener);
    }

    @Override
    public void removeRegistrarListener(DeviceCallback listener) throws TException {
        removeListener(RegistrarCb.class, listener);
    }


    /**
     * Every callback type is registered with the RegistrarCb client factory; an
     * IllegalArgumentException from the cache is logged and not passed to the caller.
     */
    @Override
    public void addListener(@Nullable Class<?> callbackType, @Nullable DeviceCallback listener) {
        try {
            callbackConnectionCache.addCallbackConnection(listener, whisperLinkListenerFactory, callbackType);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG,
                    "Illegal add listener argument: "
                            + WhisperLinkUtil.getFormattedDeviceCallback(listener)
                            + " Reason:" + e.getMessage());
        }
    }

    /**
     * The listener is removed from the cache whatever its type; an IllegalArgumentException is
     * logged and not passed on.
     */
    @Override
    public void removeListener(@Nullable Class<?> callbackType, @Nullable DeviceCallback listener) {
        try {
            callbackConnectionCache.removeCallbackConnection(listener);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal remove listener argument: "
                    + WhisperLinkUtil.getFormattedDeviceCallback(listener)
                    + " Reason:" + e.getMessage());
        }
    }

    /**
     * Drops all listeners that the cache associates with the app id.
     */
    @Override
    public void removeListeners(String appId) {
        Log.info(TAG, "Removing all callbacks for app=" + appId);
        callbackConnectionCache.removeDeviceCallbacksByApp(appId);
    }

    @Override
    public List<Description> getLocalRegisteredServices() throws TException {
        return discoveryStore.getPublicServicesOnLocalDevice();
    }

    /**
     * A null filter becomes a service-id filter with a null sid. Stale devices are included unless
     * the filter explicitly sets unavailable to true.
     */
    @Override
    public List<Device> getKnownDevices(DescriptionFilter filter) throws TException {
        boolean includeStale = true;

        if (filter == null) {
            // default filter
            filter = new SimpleFilter.ServiceIdFilter(null);
        }
        if (filter.isSetUnavailable() && filter.isUnavailable()) {
            includeStale = false;
        }
        return discoveryStore.getDevicesWithExposedService(filter.getSid(), includeStale);
    }

    @Override
    public List<DeviceServices> getAllServices() {
        // return each device's services that are exposed to this device.
        return discoveryStore.getAllExposedDeviceServices();
    }

    /**
     * Unlike getAllServices, returns every tracked device's services without the exposure filter.
     */
    public List<DeviceServices> getAllTrackedServices() {
        return discoveryStore.getAllDeviceServices();
    }

    /**
     * For a remote device only the services exposed to this device are returned; for the local
     * device the store's list is returned with all dynamic services appended to it.
     */
    @Override
    public List<Description> getServicesByDevice(Device device) {
        List<Description> services = discoveryStore.getServices(device.getUuid());
        if (!WhisperLinkUtil.isLocalDevice(device)) {
            return DiscoveryStore.getExposedServices(services, device);
        }
        services.addAll(dynamicServices.values());
        return services;
    }

    /**
     * Clears externally discovered devices through the DiscoveryManager.
     */
    @Override
    public void clearDiscoveredCache() throws TException {
        discoveryManager.clearExternalDevices();
    }

    /**
     * True only when the sid has a registered route whose description has the LOCAL access bit;
     * unregistered sids log an error and return false.
     */
    public boolean isServiceLocal(String sid) {
        ConnectionRoute connectionRoute = registeredServices.get(sid);
        Description description;
        if (connectionRoute != null && (description = connectionRoute.description) != null) {
            return ThriftEnumBitFieldUtil.contains(description.accessLevel, AccessLevel.LOCAL);
        } else {
            Log.error(TAG, "Route information null while comparing local access level.");
            return false;
        }
    }

    /**
     * Returns a placeholder description with sid "SERVICE_UNKNOWN" instead of null when the local
     * device has no enabled service with that sid.
     */
    public Description getServiceDescription(String service) throws TException {

        Description sd = discoveryStore.getEnabledService(WhisperLinkUtil.getLocalDeviceUUID(),
                service);
        if (sd == null) {
            sd = new Description();
            sd.sid = "SERVICE_UNKNOWN";
        }
        return sd;
    }

    @Override
    public List<DeviceServices> getDevicesAndAllExplorerRoutes() throws TException {
        return discoveryStore.getDevicesAndAllExplorerRoutes();
    }

    /**
     * explorers is copied into a HashSet for the log message, so it must be non-null;
     * IllegalStateException from either direction becomes a TException.
     */
    @Override
    public void setDiscoverable(boolean discoverable, int duration, List<String> explorers) throws TException {
        Log.debug(TAG, "set discoverable=" + discoverable + ", explorers="
                + new HashSet<String>(explorers));
        if (discoverable) {
            try {
                discoveryManager.startDiscoverable(duration, explorers);
            } catch (IllegalStateException e) {
                throw new TException("Fail to change discoverability of the explorers", e);
            }
        } else {
            try {
                discoveryManager.stopDiscoverable(explorers);
            } catch (IllegalStateException e) {
                throw new TException("Fail to change discoverability of the explorers", e);
            }
        }
    }

    /**
     * Any exception from the connectivity check is logged and not passed on, so callers always
     * return normally.
     */
    @Override
    public void verifyConnectivity(List<Device> devices) throws TException {
        try {
            discoveryManager.verifyConnectivity(devices);
        } catch (Exception e) {
            Log.error(TAG, "Exception in Connectivity Verifier", e);
        }
    }

    /**
     * Forwards a device learned from an incoming connection, with its services hash, to the
     * DiscoveryManager.
     */
    public void deviceFoundFromConnection(Device device, String snapshotHash) {
        discoveryManager.deviceFoundFromConnection(device, snapshotHash);
    }

    public boolean deviceFound(Explorer explorer, Device device) {
        return false;
    }

    public void deviceLost(Explorer explorer, Device device) {
    }

    /**
     * Sends serviceAdded only when the service's access level fits the auth level hinted for the
     * source device; otherwise only a debug line is logged.
     */
    public void serviceFound(final Explorer explorer, final Description service,
            final Device sourceDevice) {

        // fire the callback only if service accessLevel is compatible with the deviceApprovalLevel
        if (WhisperLinkUtil.isServiceWithinAccessLevel(service, WhisperLinkUtil.getHintedAuthLevel(sourceDevice))) {
            invokeServiceAddedCallback(sourceDevice, service, explorer.getExplorerIdentifier());
        } else {
            Log.debug(TAG, "Service :" + service + ": from device :"
                    + WhisperLinkUtil.getFormattedDeviceUuid(sourceDevice)
                    + " to be accessed from this device. Skipping serviceAdded callback");
        }
    }

    /**
     * Any null argument is named in one error log and the event is dropped; otherwise it goes to
     * the removed-callback path with the explorer's id.
     */
    public void serviceLost(Explorer explorer, Description service, Device sourceDevice) {
        if (explorer == null || service == null || sourceDevice == null) {
            StringBuffer illegalArguments = new StringBuffer();
            if (explorer == null) {
                illegalArguments.append(" Explorer");
            }
            if (service == null) {
                illegalArguments.append(" Description");
            }
            if (sourceDevice == null) {
                illegalArguments.append(" Device");
            }
            Log.error(TAG, "Illegal arguments to serviceLost:" + illegalArguments.toString());
            return;
        }
        invokeServiceRemovedCallback(sourceDevice, service, explorer.getExplorerIdentifier());
    }

    /**
     * Notifies every RegistrarCb listener that the explorer's discoverable period completed.
     */
    public void discoverableComplete(Explorer explorer) {
        final Explorer currentExplored = explorer;
        Connection.ConnectCompleteHandler<RegistrarCb.Iface> handler = new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {

            @Override
            public void connectSuccess(RegistrarCb.Iface cb) throws TException {
                cb.discoveryComplete(currentExplored.getExplorerIdentifier());
            }

            @Override
            public void connectFail(int protocol) throws TException {
                Log.error(TAG, "Failed to connect to discoverable complete callback: " + protocol);
            }
        };
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, handler);
    }

    /**
     * The endpoint discovery service is told first, then every RegistrarCb listener gets
     * searchComplete with the explorer's id.
     */
    public void searchComplete(Explorer explorer) {
        endpointDiscoveryService.searchComplete(explorer.getExplorerIdentifier());

        final Explorer currentExplored = explorer;
        Connection.ConnectCompleteHandler<RegistrarCb.Iface> handler = new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {

            @Override
            public void connectSuccess(RegistrarCb.Iface cb) throws TException {
                cb.searchComplete(currentExplored.getExplorerIdentifier());
            }

            @Override
            public void connectFail(int protocol) throws TException {
                Log.error(TAG, "Failed to connect to discoverable complete callback: " + protocol);
            }
        };
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, handler);
    }

    /**
     * Clears state left by an earlier run of the app: routes whose sid contains the app id, then
     * the app's listeners.
     */
    @Override
    public void whisperlinkConsumerInit(String appId) {
        Log.debug(TAG, "whisperlinkConsumerInit: " + appId);
        cleanUpCallbacks(appId);
        removeListeners(appId);
    }

    /**
     * Registers a hidden-template callback service reachable only over the given internal channel,
     * owned by the caller's app, and adds it to the local store; the returned DeviceCallback
     * carries the local device, the description and the channel id.
     */
    @Override
    public DeviceCallback registerCallback(String suffix, String internalChannelId, int accessLevel,
            short version, int security) throws TException {

        List<String> transport = new ArrayList<String>();
        transport.add(internalChannelId);
        final Description serviceDescription = getCallbackDescription(suffix, accessLevel, version,
                security);
        registerServiceInternal(transport, serviceDescription, getCallerAppId());
        addLocalServiceToStore(serviceDescription);
        final DeviceCallback callback = new DeviceCallback(WhisperLinkUtil.getLocalDevice(true),
                serviceDescription);
        callback.setCommChannelId(internalChannelId);
        return callback;
    }

    /**
     * Removes the route and the store entry without notifying listeners, unlike deregisterService.
     */
    public void deregisterCallback(String callbackId) {
        registeredServices.remove(callbackId);
        removeLocalServiceFromStore(callbackId);
    }

    /**
     * Deregisters by the sid of the callback's service description.
     */
    @Override
    public void deregisterCallback(DeviceCallback cb) throws TException {
        deregisterCallback(cb.getCallbackService().getSid());
    }

    /**
     * Includes matches the store marks with the true flag and throws a TException instead of
     * returning null.
     */
    @Override
    public Device getDevice(String uuid) throws TException {
        Device device = discoveryStore.getDevice(uuid, true);
        if (device != null) {
            return device;
        } else {
            throw new TException("No device found with the input uuid=" + uuid);
        }
    }

    /**
     * Delegates to the RegistrarStore singleton, which links the exporter to the given sids.
     */
    @Override
    public void registerDataExporter(Description exporterDescription, List<String> sids) {
        RegistrarStore.getRegistrarStore().associateDataExporter(exporterDescription, sids);
    }

    /**
     * Delegates removal of the exporter to the RegistrarStore singleton.
     */
    @Override
    public void deregisterDataExporter(Description dataExporterDescription) {
        RegistrarStore.getRegistrarStore().removeDataExporter(dataExporterDescription);
    }

    /**
     * Adds the service to the local store, reserves its sid in systemServices so apps cannot
     * register or deregister it, and records its route under the platform's own app id.
     */
    public void registerSystemService(Description service, List<String> channels) {
        if (announcementCache.addAddedService(service)) {
            Log.error(TAG, "The code should never reach here, please file a bug");
            handleServiceAnnouncement(false);
        }
        addLocalServiceToStore(service);
        systemServices.put(service.getSid(), service);
        registerServiceInternal(channels, service, PlatformCoreManager.getPlatformManager()
                .getAppId());
    }

    /**
     * Returns at most one enabled service matching the filter's sid on the filter's device, or an
     * empty list if none; a filter without a device throws.
     */
    @Override
    public List<Description> getFilteredServices(DescriptionFilter filter) throws TException {
        Device target = filter.getDevice();
        if (target != null) {
            ArrayList<Description> result = new ArrayList<Description>(1);
            String uuid = target.getUuid();
            Description service = discoveryStore.getEnabledService(uuid, filter.getSid());
            if (service != null) {
                result.add(service);
            } else {
                Log.debug(TAG,
                        "service can't be found on device=" + uuid + ", sid=" + filter.getSid());
            }
            return result;
        } else {
            throw new TException("Device cannot be null");
        }
    }

    /**
     * Adds dial and package startables and posts a re-announcement only when something was added
     * and the cache reports it needs announcing.
     */
    public void addStartableServices(List<? extends LazyStartableServiceDescription> startables, List<? extends LazyStartable> startableDialApps) {
        addStartableDialServices(startableDialApps);
        List<Description> startablesDescriptions = addStartableWPServices(startables);
        Log.debug(TAG, "services added for announcement=" + startablesDescriptions.size());
        if (!startablesDescriptions.isEmpty() && announcementCache.addAddedServices(startablesDescriptions)) {
            handleServiceAnnouncement(false);
        }
    }

    /**
     * Adds the given startables, then removes those no longer listed, queuing both sets in the
     * announcement cache without posting a re-announcement. Retention uses each startable's getId.
     */
    public void updateStartableServices(List<? extends LazyStartableServiceDescription> startables, List<? extends LazyStartable> startableDialApps) {
        addStartableDialServices(startableDialApps);
        List<Description> startablesDescriptions = addStartableWPServices(startables);
        announcementCache.addAddedServices(startablesDescriptions);

        List<String> retainedStartables = new ArrayList<String>();
        List<String> retainedStartableDials = new LinkedList<String>();

        for (LazyStartableServiceDescription startable : startables) {
            retainedStartables.add(startable.getId());
        }
        for (LazyStartable startableDial : startableDialApps) {
            retainedStartableDials.add(startableDial.getId());
        }

        retainStartableDialServices(retainedStartableDials);
        List<String> removedServiceIds = retainStartableWPServices(retainedStartables);
        announcementCache.addRemovedServices(removedServiceIds);
    }

    /**
     * Keeps only the listed startables; removed sids are queued and a re-announcement is posted
     * only when some were removed and the cache asks for it.
     */
    public void retainStartableServices(List<String> startables, List<String> startableDialApps) {
        retainStartableDialServices(startableDialApps);
        List<String> removedServiceIds = retainStartableWPServices(startables);
        Log.debug(TAG, "Adding sid(s) to removal queue=" + removedServiceIds.size());
        if (!removedServiceIds.isEmpty() && announcementCache.addRemovedServices(removedServiceIds)) {
            handleServiceAnnouncement(false);
        }
    }

    /**
     * Launches a startable package service on demand and blocks until it registers or the timeout
     * in milliseconds runs out, throwing TTransportException on timeout. Unknown sids return at
     * once, logging an error unless they belong to a system service or a callback.
     */
    public void startAndWait(String sid, long timeout) throws InterruptedException, TTransportException {
        LazyStartable startable = startableServices.get(sid);
        boolean isSystemService = systemServices.containsKey(sid);
        if (startable == null) {
            if (!isSystemService && !WhisperLinkUtil.isCallback(sid)) {
                Log.error(TAG, "Expected startAndWait to launch a service, service not found for: "
                        + sid);
            }
            return;
        }
        // System and callback sids are never launched through a startable; that case ends in the
        // error log at the end.
        if (!isSystemService && !WhisperLinkUtil.isCallback(sid)) {
            // Holding the startable's monitor makes wait legal and serializes callers for the same
            // service; registerService's notifyAll needs the same monitor.
            synchronized (startable) {
                if (registeredServices.containsKey(sid)) {
                    Log.debug(TAG, sid + " is already running. Not starting it again.");
                    return;
                }

                synchronized (launchingServices) {
                    // add returns false when another caller already started this sid, so
                    // startService runs once and later callers just wait.
                    if (launchingServices.add(sid)) {
                        startable.startService();
                    } else {
                        Log.debug(TAG, sid
                                + " is already being started. Waiting for it to start.");
                    }
                }

                Log.LogHandler.MetricEventHolder holder = Log.createMetricEventHolder();
                final String metricName = "SERVICE_LAUNCH_TIME_" + sid;
                try {
                    long startTime = System.currentTimeMillis();
                    Log.metric(holder, metricName, Log.LogHandler.Metrics.START_TIMER, 0);
                    long remaining = timeout;
                    // Assumes registerService will be called to notify
                    while (remaining > 0 && remaining <= timeout
                            && !registeredServices.containsKey(sid)) {
                        Log.debug(TAG, "Waiting on service " + sid + " to launch");
                        startable.wait(remaining);
                        long endTime = System.currentTimeMillis();
                        long diff = endTime - startTime;
                        remaining -= diff;
                        Log.debug(TAG, "diff=" + diff + ", remaining timeout=" + remaining);
                        startTime = endTime;
                    }

                    // Checked again after the loop because it can end on time, clock change or
                    // registration; the timeout case records a counter metric before throwing.
                    if (!registeredServices.containsKey(sid)) {
                        Log.metric(holder, metricName, Log.LogHandler.Metrics.REMOVE_TIMER, 0);
                        Log.metric(holder, "SERVICE_LAUNCH_TIMED_OUT_" + sid,
                                Log.LogHandler.Metrics.COUNTER, 1);
                        Log.error(TAG, sid + " timed out trying to launch.");
                        throw new TTransportException(sid
                                + " timed out trying to launch.");
                    }

                    Log.metric(holder, metricName, Log.LogHandler.Metrics.STOP_TIMER, 0);
                    Log.debug(TAG, sid + " successfully launched, continuing");
                } finally {
                    Log.metric(holder, null, Log.LogHandler.Metrics.RECORD, 0);
                    synchronized (launchingServices) {
                        launchingServices.remove(sid);
                    }
                }
            }
            Log.debug(TAG, "Service " + sid + " has launched, continuing to process connection");
        } else {
            Log.error(TAG, "Bad SID found attempting to start system service: " + sid);
        }
    }

    public DiscoveryStore getDiscoveryStore() {
        return discoveryStore;
    }

    public CachedServiceUpdates getCachedServiceUpdates() {
        return announcementCache;
    }

    /**
     * Network state changes go straight to the DiscoveryManager.
     */
    public void onNetworkEvent(NetworkStateSnapshot snapshot) {
        discoveryManager.onNetworkEvent(snapshot);
    }

    /**
     * Stops discovery with the flag set to true; wakeUp restarts it through startDiscovery.
     */
    public void sleep() {
        discoveryManager.stop(true);
    }

    public void wakeUp() {
        startDiscovery();
    }

    public void startDiscovery() {
        Log.debug(TAG, "start discovery");
        discoveryManager.start();
    }

    /**
     * Stops discovery with the flag set to false, unlike sleep.
     */
    public void stopDiscovery() {
        Log.debug(TAG, "stop discovery");
        discoveryManager.stop(false);
    }

    /**
     * Synchronized with server start and stop so the started check and the announcement are not
     * split by a state change; when not started the request is dropped, not queued.
     */
    public synchronized void reAnnounceDiscoveryRecords(boolean regenerateServiceUpdates) {
        Log.debug(TAG, "announce discovery records: started=" + started + ",force="
                + regenerateServiceUpdates);
        if (started) {
            discoveryManager.reAnnounceDiscoveryRecords(regenerateServiceUpdates);
        }
    }

    /**
     * Returns a new map from dial id to application id, so later changes to the startables do not
     * affect it.
     */
    @NotNull
    public synchronized Map<String, String> getInstalledDialPackages() {
        HashMap<String, String> installedDialApps = new HashMap<String, String>();
        for(Map.Entry<String, LazyStartable> entry : startableDialServices.entrySet()) {
            installedDialApps.put(entry.getKey(), entry.getValue().getApplicationId());
        }
        return installedDialApps;
    }

    /**
     * Returns null for a null or empty app id, or for an id with no dial startable.
     */
    @NotNull
    public synchronized LazyStartable getDialStartable(@Nullable String appId) {
        if (StringUtil.isEmpty(appId)) {
            return null;
        }
        return startableDialServices.get(appId);
    }

    /**
     * Synchronized on this, so fan-outs to listeners never overlap; every listener of the given
     * type is invoked through the callback cache with the same handler.
     */
    @Override
    public synchronized <T, U extends ServiceClient> void invokeCallback(
            @NotNull Class<?> callbackClass, 
            @NotNull ClientFactory2<U> factory,
            @NotNull final Connection.ConnectCompleteHandler<T> handler) {
        final Set<DeviceCallback> callbacks = callbackConnectionCache.getDeviceCallbacks(callbackClass);
        Log.debug(TAG, "Invoke callback, number of callbacks=" + callbacks.size());
        for (DeviceCallback callback : callbacks) {
            callbackConnectionCache.invokeCachedCallbackForDevice(callback, handler);
        }
    }

    /**
     * Plain prefix test, so any sid starting with the prefix matches, including longer names that
     * merely begin with it.
     */
    public boolean isAIVService(@NotNull String sid) {
        return sid.startsWith(AIV_SERVICE_NAME);
    }

    /**
     * Treats the device as lost when the lookup fails, returns null, or has no routes; otherwise
     * returns false as soon as one route key is in the given set. For example routes {"inet","bt"}
     * against {"inet","cloud"} give false.
     */
    public boolean isDeviceLostOnAllTransports(String deviceUuid, Set<String> serviceTransports) {
        Device device = null;
        try {
            device = discoveryManager.getDevice(deviceUuid);
        } catch (TException e) {
            Log.warning(TAG, "Exception when attempting to get the latest device and invoke hacked callback :" + e.getMessage());
        }

        if (device == null || device.getRoutesSize() == 0) {
            return true;
        }


        Set<String> deviceTransports = device.getRoutes().keySet();
        for (String channel : deviceTransports){
            if(serviceTransports.contains(channel)){
                return false;
            }
        }
        return true;
    }

    /**
     * Record of how to reach a registered service: its description, internal transports in
     * preference order, whether the default channel is among them, and the owning app id; the
     * fields are package-private and read directly.
     */
    public static class ConnectionRoute {
        Description description;
        List<String> transports;
        boolean usesDefaultInternalChannel;
        String applicationIdentifier; // NOTE: This value may be null.
        
        public ConnectionRoute(final Description description,
                final List<String> transports, boolean searchForDefault, String applicationIdentifier) {
            this.description = description;
            this.transports = transports;
            this.usesDefaultInternalChannel = searchForDefault;
            this.applicationIdentifier = applicationIdentifier;
        }
    }
}
