/*
 * Connects the WhisperPlay discovery API to the platform's endpoint discovery service, its
 * Registrar and its AuthDaemonInternal service. addListener turns each Filter into a string map,
 * records it in listenerToFilterMap and, for timed searches, in refreshList. It then registers the
 * map on a worker thread together with the callback of serviceDiscoveryCB. The public
 * servicesUpdate and refreshComplete entry points map a filter back to every listener holding an
 * equal map, using the refresh states in listenerStateMap. onPlatformReady must create and start
 * the callback server before discovery callbacks can arrive. onPlatformNotReady and shutDown tear
 * the state down; only shutDown also unregisters the filters remotely.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.impl.DeviceInfoImpl;
import com.amazon.whisperlink.impl.ServiceEndpointImpl;
import com.amazon.whisperlink.security.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.EndpointDiscovery;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;
import com.amazon.whisperplay.discovery.DeviceInfo;
import com.amazon.whisperplay.discovery.DiscoveryManager;
import com.amazon.whisperplay.discovery.Filter;
import com.amazon.whisperplay.discovery.FilterKey;
import com.amazon.whisperplay.impl.FilterMatcher;

import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DiscoveryManagerImpl implements DiscoveryManager {

    /**
     * Log tag, also passed as the server name when the callback server is created.
     */
    private static final String TAG = "DiscoveryManagerImpl";
    /**
     * Fixed service description that getDiscoveryConnection uses to open every connection to the
     * endpoint discovery service, whose sid is "amzn.endpoint".
     */
    private static Description ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION = new Description(
            "amzn.endpoint", null, 3,
            0, 0, (short) 1);
    /**
     * Thread count handed to createDefaultServer for the callback server.
     */
    private static final int DEFAULT_MAX_THREADS = 10;
    /**
     * Upper bound on start attempts in startCallbackHandler; once it is reached the failure is
     * only logged.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Cached lazily by getAuthDaemonInternalConnection; it stays null until a lookup finds
     * "amzn.auth.in", so a failed lookup is retried on the next call.
     */
    private Description mAuthDaemonInternalDescription = null;

    /**
     * Owner used for readiness checks and for signalling that service discovery is ready.
     */
    private final WhisperPlayImpl whisperPlayImpl;
    /**
     * Server hosting serviceDiscoveryCB; it stays null until onPlatformReady takes its not-ready
     * branch.
     */
    private WPServer callbackHandler;
    /**
     * Created once and reused when the server is rebuilt; its registered callback is sent with
     * every add, remove and refresh so the discovery service can report back here.
     */
    private ServiceDiscoveryCB serviceDiscoveryCB;

    /**
     * Listeners waiting for a refreshComplete on their filter; entries come from timed-search adds
     * and successful refreshes, and leave through refreshComplete, removeListener or a full clear.
     */
    @com.amazon.whisperlink.annotation.Concurrency.GuardedBy(value = "refreshList")
    private List<RefreshListener> refreshList = new ArrayList<>();

    /**
     * Listener to converted filter; several listeners may hold equal maps, and compound updates
     * lock on this map itself.
     */
    private ConcurrentMap<DiscoveryListener, Map<String, String>> listenerToFilterMap = new ConcurrentHashMap<>();

    /**
     * Refresh state per listener; it is read and written under the refreshList lock together with
     * refreshList.
     */
    @Concurrency.GuardedBy(value = "refreshList")
    private ConcurrentMap<DiscoveryManager.DiscoveryListener, ListenerState> listenerStateMap = new ConcurrentHashMap<>();

    /**
     * Stores the owner only; no server exists until onPlatformReady runs.
     */
    public DiscoveryManagerImpl(WhisperPlayImpl wpImpl) {
        whisperPlayImpl = wpImpl;
    }

    /**
     * Keeps an existing serviceDiscoveryCB so its registered callback stays the same across
     * restarts, but builds a new server and replaces the callbackHandler reference on every call.
     */
    private synchronized void createCallbackHandler() {
        if (serviceDiscoveryCB == null) {
            serviceDiscoveryCB = new ServiceDiscoveryCB(this);
        }
        callbackHandler = WhisperLinkUtil.createDefaultServer(
                TAG, new WPProcessor[]{serviceDiscoveryCB}, DEFAULT_MAX_THREADS);
    }

    /**
     * Start the callback handler, if it's not already started.
     */
    private synchronized void startCallbackHandler() {
        // Requires createCallbackHandler to have run first, because callbackHandler is
        // dereferenced without a null check.
        int attemptNum = 0;
        boolean success = false;
        // Try to start
        if (!callbackHandler.isServing()) {
            // Runs at most MAX_ATTEMPTS times and leaves the loop at the first successful start; a
            // server that is already serving is left untouched.
            while (attemptNum < MAX_ATTEMPTS && !success) {
                try {
                    callbackHandler.start();
                    success = true;
                } catch (TException pe) {
                    Log.error(TAG, "startCallbackHandler() failed attempt=" + attemptNum, pe);
                    // Stops the half-started server before the next attempt, so each retry calls
                    // start on a stopped server.
                    callbackHandler.stop();
                    attemptNum++;
                }
            }
        }
    }

    /**
     * Stop the callback handler.
     */
    private synchronized void stopCallbackHandler() {
        if (callbackHandler != null) {
            callbackHandler.stop();
        }
    }

    /**
     * Removes all discovery listeners and their service filters.
     */
    private void removeAllDiscoveryListeners() {
        // Clearing the refresh state first means a later refreshComplete finds no pending entries
        // and notifies nobody.
        synchronized (refreshList) {
            listenerStateMap.clear();
            refreshList.clear();
        }
        // Sends removeServiceFilter once per listener, so a filter shared by two listeners is sent
        // twice.
        synchronized (listenerToFilterMap) {
            if (!listenerToFilterMap.isEmpty()) {
                Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> connection = null;
                try {
                    // One connection serves every removal; if it cannot be opened the loop is
                    // skipped, but the map is still cleared below.
                    connection = getDiscoveryConnection();
                    for (DiscoveryListener listener : listenerToFilterMap.keySet()) {
                        try {
                            connection.getClient().removeServiceFilter(listenerToFilterMap.get(listener),
                                    serviceDiscoveryCB.getRegisteredCallback());
                            Log.debug(TAG, String.format("removeAllDiscoveryListeners: removed listener %s, callback:%s", listener, serviceDiscoveryCB.getRegisteredCallback()));
                        } catch (TException e) {
                            Log.error(TAG, "Exception when removing service filter:", e);
                        }
                    }
                } catch (TException registrarException) {
                    Log.error(TAG, "Exception when getting registrar connection:", registrarException);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
                // Local entries are dropped whether or not the remote removals succeeded.
                listenerToFilterMap.clear();
            }
        }
    }

    /**
     * Get Devices from Registrar
     */
    private List<DeviceServices> getDevicesAndAllExplorerRoutes() {
        // Returns the Registrar's list, or an empty list when the call throws TException, so the
        // failure path never gives callers null.
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrarClient = connection.connect();
            return registrarClient.getDevicesAndAllExplorerRoutes();
        } catch (TException eProtocol) {
            Log.error(TAG, "Cannot obtain devices from Registrar", eProtocol);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Refresh state of a discovery listener. Listeners with a timed search
     * filter start in REFRESH_STARTED, others in REFRESH_CONTINUOUSLY.
     */
    public enum ListenerState {
        REFRESH_STARTED,
        REFRESH_COMPLETE,
        REFRESH_CONTINUOUSLY
    }


    public static class RefreshListener {
        Map<String, String> convertedFilter;
        DiscoveryListener listener;

        public RefreshListener(Map<String, String> convertedFilter, DiscoveryListener listener) {
            this.convertedFilter = convertedFilter;
            this.listener = listener;
        }
    }

    /**
     * A timed-search filter starts in REFRESH_STARTED and so is queued for a refreshComplete; any
     * other filter is REFRESH_CONTINUOUSLY and is never queued by addListener.
     */
    private ListenerState getListenerState(final Map<String, String> convertedFilter) {
        return (new FilterMatcher(convertedFilter)).isTimedSearch() ? ListenerState.REFRESH_STARTED :
                ListenerState.REFRESH_CONTINUOUSLY;
    }

    /**
     * Check the refresh state of the listener. We do not refresh if
     * current state is already refresh_started or refresh_continuously
     *
     * @param listener The discovery listener already added.
     * @return flag indicate if the Listener can be refreshed.
     */
    private boolean canRefreshListener(final DiscoveryListener listener) {
        // A null state (listener unknown or removed) or REFRESH_COMPLETE falls through to true, so
        // a listener whose timed search has completed may refresh again.
        ListenerState state;
        synchronized (refreshList) {
            state = listenerStateMap.get(listener);
        }
        if (ListenerState.REFRESH_STARTED == state) {
            Log.warning(TAG, String.format("Refresh is ongoing, skipping refresh", listener));
            return false;
        } else if (ListenerState.REFRESH_CONTINUOUSLY == state) {
            Log.debug(TAG, String.format("This is an ongoing filter, skipping refresh", listener));
            return false;
        }
        return true;
    }


    /**
     * Add or remove filter with the endpoint discovery service on a worker thread.
     */
    private void addOrRemoveServiceFilterAsync(final Map<String, String> convertedFilter, final boolean add) {
        // A null filter is ignored with no remote call.
        if (convertedFilter == null) {
            return;
        }
        // The caller returns before the remote call runs; a failure is only logged, and the
        // listener stays in the local maps.
        ThreadUtils.postToWPThread("DiscoveryManagerImpl_svcFilt", new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, String.format("addOrRemoveServiceFilterAsync: %s", convertedFilter));
                Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> connection = null;
                try {
                    connection = getDiscoveryConnection();
                    if (add) {
                        Log.info(TAG, String.format("sdk addFilter for %s", convertedFilter));
                        EndpointDiscovery.Iface iface = connection.getClient();
                        iface.addServiceFilter(convertedFilter, serviceDiscoveryCB.getRegisteredCallback());
                    } else {
                        Log.info(TAG, String.format("sdk removeFilter for %s", convertedFilter));
                        connection.getClient().removeServiceFilter(convertedFilter,
                                serviceDiscoveryCB.getRegisteredCallback());
                    }
                } catch (TException e) {
                    Log.error(TAG, "Exception when adding service filter:", e);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });
    }

    private Map<String, String> getConvertedFilter(@NotNull Filter filter) {
        Map<String, String> convertedFilter = new HashMap<>();
        // convert the filter from string to server friendly data
        for (Map.Entry<FilterKey, Set<String>> entry : filter.getFilterMap().entrySet()) {
            convertedFilter.put(entry.getKey().getName(), entry.getKey().valueToString(entry.getValue()));
        }
        Log.debug(TAG, String.format("getConvertedFilter returning: %s", convertedFilter));
        return convertedFilter;
    }

    /**
     * Linear scan over all listeners; it returns every listener whose map equals the given one, or
     * an empty list, never null.
     */
    private List<DiscoveryListener> reverseLookUp(Map<String, String> convertedFilter) {
        List<DiscoveryListener> discoveryListenerList = new ArrayList<>();
        for (Map.Entry<DiscoveryListener, Map<String, String>> entry : listenerToFilterMap.entrySet()) {
            if (entry.getValue().equals(convertedFilter)) {
                discoveryListenerList.add(entry.getKey());
            }
        }
        Log.debug(TAG, String.format("reverseLookUp returning: %s", discoveryListenerList));
        return discoveryListenerList;
    }

    private void updateListener(@NotNull final DiscoveryListener listener,
                                @NotNull final List<ServiceEndpoint> serviceEndpointsSnapshot) {
        // Runs the listener's callback on the calling thread.
        listener.servicesAvailable(serviceEndpointsSnapshot);
    }

    /**
     * Builds the endpoint list sent to listeners. Services that do not require authenticated
     * encryption are always included. Others are kept only when AuthDaemonInternal holds key data
     * for the device, and one connection is opened per such endpoint. A TException drops just that
     * endpoint.
     */
    private List<ServiceEndpoint> getServiceEndpointsSnapshot(@NotNull List<ServiceEndpointData> serviceEndpointList) {
        List<ServiceEndpoint> serviceEndpointSnapshotList = new ArrayList<>();
        for (final ServiceEndpointData serviceEndpointData : serviceEndpointList) {
            if (WhisperLinkUtil.serviceRequiresAuthenticatedEncryption(serviceEndpointData.getServiceDescription())) {
                Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> connection = null;
                try {
                    connection = getAuthDaemonInternalConnection();
                    AuthDaemonInternal.Iface iface = connection.connect();
                    if (iface.getKeyDataFor(serviceEndpointData.getDevice().getUuid()).isEmpty()) {
                        // Ignore service if we don't have key data (certificate) for its device
                        Log.warning(TAG,
                                String.format("Ignoring service %s hosted on %s because no certificate",
                                        serviceEndpointData.getServiceDescription().sid,
                                        WhisperLinkUtil.getFormattedDeviceUuid(serviceEndpointData.getDevice())));
                    } else {
                        // The device already carries a serial, so no extended info is looked up.
                        if (WhisperLinkUtil.getTcommDeviceSerial(serviceEndpointData.getDevice()) != null) {
                            serviceEndpointSnapshotList.add(createServiceEndpointFromServiceEndpointData(serviceEndpointData));
                        } else {
                            // Serial and device type are fetched for the device's uuid; a null
                            // value is later skipped by addServiceEndpointExtendedInfo rather than
                            // stored.
                            Map<String, String> map = new HashMap<>();
                            map.put("tcommDeviceSerial", iface.getDeviceSerialNumberFor(serviceEndpointData.getDevice().getUuid()));
                            map.put("deviceAmazonType", iface.getDeviceTypeFor(serviceEndpointData.getDevice().getUuid()));

                            serviceEndpointSnapshotList.add(createServiceEndpointFromServiceEndpointDataWithExtendedInfo(serviceEndpointData, map));
                        }
                    }
                } catch (TException interException) {
                    // Only the current endpoint is lost; the loop carries on with the rest of the
                    // list.
                    Log.error(TAG, "Failure when communicating with AuthDaemonInternal service in core", interException);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            } else {
                serviceEndpointSnapshotList.add(createServiceEndpointFromServiceEndpointData(serviceEndpointData));
            }
        }
        return serviceEndpointSnapshotList;
    }

    /**
     * @return the description of AuthDaemonInternal or null if not found
     */
    private Description getAuthDaemonInternalDescription() throws TException {
        // Scans the local device's services for sid "amzn.auth.in" and returns the first match. It
        // returns null when the list is null or has no match, and wraps a Registrar TException in
        // a new TException.
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface client = connection.getClient();
            List<Description> descriptions = client.getServicesByDevice(WhisperLinkUtil.getLocalDevice(false));
            if (descriptions != null) {
                // Search for auth daemon internal description
                for (Description description : descriptions) {
                    if ("amzn.auth.in".equals(description.getSid())) {
                        return description;
                    }
                }
            }
            return null;
        } catch (TException registrarException) {
            throw new TException("Failed to connect to registrar to get"
                    + " AuthDaemonInternal description.", registrarException);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    private ServiceEndpointImpl.Builder addServiceEndpointExtendedInfo(
            @NotNull ServiceEndpointImpl.Builder serviceEndpointBuilder, Map<String, String> extendedInfo) {
        // A null map leaves the builder unchanged, and entries with a null or empty key or a null
        // value are skipped. For example, {"a":"1", "":"2", "b":null} adds only "a".
        if (extendedInfo == null) {
            return serviceEndpointBuilder;
        }

        for (String key : extendedInfo.keySet()) {
            if (key == null || key.isEmpty()) continue;
            String value = extendedInfo.get(key);
            if (value == null) continue;
            serviceEndpointBuilder.extendedInfo(key, value);
        }
        return serviceEndpointBuilder;
    }

    private ServiceEndpoint createServiceEndpointFromServiceEndpointData(ServiceEndpointData serviceEndpointData) {
        return createServiceEndpointFromServiceEndpointDataWithExtendedInfo(serviceEndpointData, null);
    }

    /**
     * Every endpoint gets its channel id list under DISCOVERED_CHANNEL_IDS. IPv4Address is added
     * only when both the channel list and the device routes contain "inet", and the caller's
     * extras are added last.
     */
    private ServiceEndpoint createServiceEndpointFromServiceEndpointDataWithExtendedInfo(ServiceEndpointData serviceEndpointData, Map<String, String> extendedInfo) {

        ServiceEndpointImpl.Builder serviceEndpointBuilder = new ServiceEndpointImpl.Builder();
        serviceEndpointBuilder.fromDevice(serviceEndpointData.getDevice());
        serviceEndpointBuilder.fromDescription(serviceEndpointData.getServiceDescription());

        //add the discovered channelIds to the service endpoint extendedInfo
        List<String> channelIds = serviceEndpointData.getChannelIds();
        serviceEndpointBuilder.extendedInfo("DISCOVERED_CHANNEL_IDS", channelIds);
        // getChannelIds is dereferenced without a null check, so the data must carry a list.
        if (channelIds.contains("inet")) {
            Map<String, Route> routes = serviceEndpointData.getDevice().getRoutes();
            if (routes.containsKey("inet")) {
                serviceEndpointBuilder.extendedInfo("IPv4Address", routes.get("inet").getIpv4());
            }
        }
        addServiceEndpointExtendedInfo(serviceEndpointBuilder, extendedInfo);
        return serviceEndpointBuilder.build();
    }

    /**
     * When WhisperPlay is already ready it only signals discovery ready; otherwise it builds the
     * callback server and starts it.
     */
    public synchronized void onPlatformReady() {
        Log.debug(TAG, "onPlatformReady");
        if (whisperPlayImpl.isReady()) {
            Log.debug(TAG, "onPlatformReady: wp was ready");
            whisperPlayImpl.onServiceDiscoveryReady();
        } else {
            Log.debug(TAG, "onPlatformReady: create and start up callback handler");
            createCallbackHandler();
            startCallbackHandler();
        }
    }

    /**
     * Disposes the server and clears all local listener state without contacting the discovery
     * service, so filters registered remotely are left in place, unlike in shutDown.
     */
    public synchronized void onPlatformNotReady() {
        Log.debug(TAG, "onPlatformNotReady");
        // stop discovering service
        if (callbackHandler != null) {
            callbackHandler.dispose();
        }

        // Locks refreshList and then listenerToFilterMap, the same order used by
        // removeAllDiscoveryListeners, addListener and removeListener.
        synchronized (refreshList) {
            listenerStateMap.clear();
            refreshList.clear();
        }

        synchronized (listenerToFilterMap) {
            listenerToFilterMap.clear();
        }
    }

    public void onCBStart() {
        whisperPlayImpl.onServiceDiscoveryReady();
    }

    /**
     * Filters are unregistered while the callback server still runs; the server is stopped
     * afterwards.
     */
    public synchronized void shutDown() {
        removeAllDiscoveryListeners();
        stopCallbackHandler();
    }

    @Override
    public List<DeviceInfo> getDeviceInfos() {
        // Wraps each Registrar device; the returned list is empty when the Registrar call failed.
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        for (DeviceServices deviceServices : getDevicesAndAllExplorerRoutes()) {
            DeviceInfoImpl deviceInfo = new DeviceInfoImpl(deviceServices);
            String deviceSerial = deviceInfo.getTCommDeviceSerial();
            // A missing serial is fetched from AuthDaemonInternal without a forced update; if that
            // fails the device is still returned with its serial empty.
            if (StringUtil.isEmpty(deviceSerial)) {
                Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> connection = null;
                try {
                    connection = getAuthDaemonInternalConnection();
                    AuthDaemonInternal.Iface iface = connection.connect();
                    deviceSerial = iface.getDeviceSerialNumberWithoutForceUpdateFor(deviceServices.getDevice().getUuid());
                    deviceInfo.setTCommDeviceSerial(deviceSerial);
                } catch (TException interException) {
                    Log.error(TAG, "Failure when communicating with AuthDaemonInternal service in core", interException);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
            deviceInfoList.add(deviceInfo);
        }

        return deviceInfoList;
    }

    @Override
    public void addListener(@NotNull final DiscoveryListener listener, @NotNull final Filter filter) throws WPNotReadyException {
        // The readiness check comes first, so WPNotReadyException takes precedence over argument
        // errors.
        whisperPlayImpl.checkWPReady();

        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        } else if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        } else if (listenerToFilterMap.containsKey(listener)) {
            throw new IllegalArgumentException("Listener is already added.");
        }

        final Map<String, String> convertedFilter = getConvertedFilter(filter);
        final ListenerState listenerState = getListenerState(convertedFilter);

        // State and queue entry are recorded before the asynchronous add is posted.
        synchronized (refreshList) {
            listenerStateMap.put(listener, listenerState);
            if (ListenerState.REFRESH_CONTINUOUSLY != listenerState) {
                refreshList.add(new RefreshListener(convertedFilter, listener));
            }
        }

        synchronized (listenerToFilterMap) {
            listenerToFilterMap.putIfAbsent(listener, convertedFilter);
            Log.debug(TAG, String.format("added listener %s for %s", listener, convertedFilter));
            // The add is posted for every listener, even when an equal filter was already
            // registered by another one; it runs later on a worker thread, after this lock is
            // released.
            addOrRemoveServiceFilterAsync(convertedFilter, true);
        }
    }

    @Override
    public void removeListener(@NotNull DiscoveryListener listener) {
        if (listener != null) {
            synchronized (refreshList) {
                // Removes every queued refresh entry for this listener, so it will get no
                // refreshComplete callback.
                Iterator<RefreshListener> itr = refreshList.iterator();
                while (itr.hasNext()) {
                    if (listener.equals(itr.next().listener)) {
                        itr.remove();
                    }
                }
                listenerStateMap.remove(listener);
            }
            try {
                synchronized (listenerToFilterMap) {
                    Map<String, String> filter = listenerToFilterMap.remove(listener);
                    Log.debug(TAG, String.format("removed listener %s for %s", listener, filter));
                    // The remote filter is removed only when no remaining listener holds an equal
                    // map. For example, with A and B both on {"sid":"x"}, removing A keeps the
                    // filter and removing B removes it.
                    if (filter != null && (reverseLookUp(filter).isEmpty())) {
                        addOrRemoveServiceFilterAsync(filter, false);
                    }
                }
            } catch (Exception e) {
                // Any failure here is logged and not rethrown to the caller.
                Log.error(TAG, "Error removing discovery listener", e);
            }
        } else {
            throw new IllegalArgumentException("listener cannot be null.");
        }
    }

    @Override
    public void refresh(@NotNull final DiscoveryListener listener) throws WPNotReadyException {
        whisperPlayImpl.checkWPReady();
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }

        // A listener that was never added, or was already removed, has no filter; the call logs a
        // warning and returns.
        final Map<String, String> convertedFilter = listenerToFilterMap.get(listener);
        if (convertedFilter == null) {
            Log.warning(TAG, String.format("There is no filter set for listener %s", listener));
            return;
        }

        // Proceeds only when the state is null or REFRESH_COMPLETE.
        if (!canRefreshListener(listener)) {
            return;
        }

        ThreadUtils.postToWPThread("DiscoveryManagerImpl_refresh", new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, String.format("refresh listener %s, with filter %s", listener, convertedFilter));
                Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> connection = null;
                try {
                    connection = getDiscoveryConnection();
                    // Only a true result from the service queues the listener and moves it to
                    // REFRESH_STARTED; false or an exception leaves its state as it was.
                    if (connection.getClient().refresh(convertedFilter, serviceDiscoveryCB.getRegisteredCallback())) {
                        synchronized (refreshList) {
                            refreshList.add(new RefreshListener(convertedFilter, listener));
                            listenerStateMap.put(listener, ListenerState.REFRESH_STARTED);
                        }
                    }
                } catch (TException e) {
                    Log.error(TAG, "Exception when adding service filter:", e);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });
    }

    @Override
    public List<ServiceEndpoint> addedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot) {
        // Delegates to ServiceEndpointDiff.
        return ServiceEndpointDiff.addedEndpoints(oldSnapshot, newSnapshot);
    }

    @Override
    public List<ServiceEndpoint> removedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot) {
        // Delegates to ServiceEndpointDiff.
        return ServiceEndpointDiff.removedEndpoints(oldSnapshot, newSnapshot);
    }

    @Override
    public List<ServiceEndpoint> changedEndpoints(List<ServiceEndpoint> oldSnapshot,
                                                  List<ServiceEndpoint> newSnapshot, String... extendedInfoKeys) {
        // Delegates to ServiceEndpointDiff, passing on the extended info keys to compare.
        return ServiceEndpointDiff.changedEndpoints(oldSnapshot, newSnapshot, extendedInfoKeys);
    }

    /**
     * Marks started refreshes for the filter as complete and notifies the pending listeners.
     */
    public void refreshComplete(final Map<String, String> convertedFilter) throws TException {
        // send refresh completed call back
        List<DiscoveryListener> discoveryListenerList = new ArrayList<DiscoveryListener>();
        // Listeners are gathered under the lock and called afterwards, so listener code does not
        // run while refreshList is held.
        synchronized (refreshList) {
            Iterator<RefreshListener> itr = refreshList.iterator();
            while (itr.hasNext()) {
                RefreshListener refreshListener = itr.next();
                // Modify the state to REFRESH_COMPLETE only
                // if it is in REFRESH_STARTED state
                if (refreshListener.convertedFilter.equals(convertedFilter)) {
                    // A listener already in REFRESH_COMPLETE keeps that state, and so does one
                    // with no state; only REFRESH_STARTED changes.
                    if (ListenerState.REFRESH_STARTED == listenerStateMap.get(refreshListener.listener)) {
                        listenerStateMap.put(refreshListener.listener, ListenerState.REFRESH_COMPLETE);
                    }
                    // Only entries whose filter equals the completed filter are notified and
                    // removed. Entries for other filters stay pending.
                    discoveryListenerList.add(refreshListener.listener);
                    // Remove refreshListener irrespective of its state
                    itr.remove();
                }
            }
        }
        // A listener queued twice for the same filter is notified twice.
        for (DiscoveryListener listener : discoveryListenerList) {
            listener.refreshComplete();
        }
    }

    public void servicesUpdate(final Map<String, String> convertedFilter,
                               final List<ServiceEndpointData> serviceEndpointList)
            throws TException {
        // Every listener holding an equal filter is updated unless its timed search has already
        // completed.
        List<DiscoveryListener> discoveryListenerList = reverseLookUp(convertedFilter);
        // reverseLookUp never returns null, so in practice only the empty check decides here.
        if (discoveryListenerList == null || discoveryListenerList.isEmpty()) {
            Log.warning(TAG, String.format("servicesUpdated do not find the discovery listener for the corresponding filter: %s", convertedFilter));
            return;
        }
        for (final DiscoveryListener listener : discoveryListenerList) {
            // Skip servicesUpdate if the filter has been refresh completed already.
            if (ListenerState.REFRESH_COMPLETE == listenerStateMap.get(listener)) {
                Log.debug(TAG, String.format("Skipped servicesUpdate for refresh complete listener: %s", listener));
                continue;
            }
            // A fresh snapshot, with its AuthDaemonInternal lookups, is built for each listener,
            // so listeners never share one list.
            updateListener(listener, getServiceEndpointsSnapshot(serviceEndpointList));
        }
    }

    /**
     * The description is looked up once and then cached. Each call returns a new, not yet
     * connected Connection that the caller must close, and throws when the Registrar has no such
     * service.
     */
    public Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> getAuthDaemonInternalConnection() throws TException {
        if (mAuthDaemonInternalDescription == null) {
            mAuthDaemonInternalDescription = getAuthDaemonInternalDescription();
        }
        if (mAuthDaemonInternalDescription != null) {
            return new Connection<>(WhisperLinkUtil.getLocalDevice(false), mAuthDaemonInternalDescription, new AuthDaemonInternal.Client.Factory());
        }

        throw new TException("Unable to get AuthDaemonInternal description from registrar.");
    }

    /**
     * Returns an already connected new Connection that the caller must close; a connect failure
     * propagates as TException.
     */
    public Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> getDiscoveryConnection() throws TException {
        Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> connection =
                new Connection<>(ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION,
                        new EndpointDiscovery.Client.Factory());
        connection.connect();
        return connection;
    }
}
