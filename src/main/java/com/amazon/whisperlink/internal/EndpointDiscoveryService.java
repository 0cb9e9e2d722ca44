/*
 * Publishes discovered service endpoints to remote listeners that registered a filter, and reports
 * when timed searches end. Registering a filter through addServiceFilter stores the filter and
 * callback in DiscoveryFilterRegistry, may start searches, and sends the first snapshot of
 * matching endpoints. onDiscoveryMerged later turns each discovery merge into an updated
 * per-filter snapshot and sends it as SERVICE_UPDATE. Timed searches record their explorer ids in
 * refreshExplorerIds and RefreshCallback entries. A timer, or explorers reporting through
 * searchComplete, removes those ids, and a REFRESH_COMPLETE goes to each callback whose ids are
 * all done. The registry monitor guards snapshots and localDevice, and the refreshExplorerIds
 * monitor guards both refresh lists.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.EndpointDiscovery;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.TransportUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.impl.FilterMatcher;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EndpointDiscoveryService extends DefaultSystemService implements EndpointDiscovery.Iface {
    private static Description ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION = new Description("amzn.endpoint", null, 3, 0, 0, (short) 1);
    private static final int DEFAULT_SEARCH_TIMEOUT = 60000;
    private static final String TAG = "EndpointDiscoveryService";
    private static int SEARCH_TIMEOUT = DEFAULT_SEARCH_TIMEOUT;
    /**
     * One client factory shared by all instances, handed to the connection cache whenever a
     * callback connection is added.
     */
    private static ServiceDiscoveryCb.Client.Factory ServiceDiscoveryCbClientFactory = new ServiceDiscoveryCb.Client.Factory();
    private final RegistrarService registrarService;
    /**
     * Explorer ids whose timed search is still running, kept without duplicates; the list also
     * serves as the monitor for refreshList.
     */
    @Concurrency.GuardedBy("refreshExplorerIds")
    private List<String> refreshExplorerIds = new ArrayList<>();
    /**
     * Pending refresh notifications, one per timed search request, each waiting until its own
     * explorer ids have all completed.
     */
    @Concurrency.GuardedBy("refreshExplorerIds")
    private List<RefreshCallback> refreshList = new ArrayList<>();
    private DiscoveryFilterRegistry filterRegistry;
    /**
     * Device that remote devices are compared against in the same-account and same-household
     * checks; written and read under the filterRegistry monitor.
     */
    private Device localDevice;
    /**
     * At most one search-complete timer is live, because scheduling a new one cancels the previous
     * one.
     */
    private Timer timer = null;
    private final CallbackConnectionCache callbackConnectionCache;

    public enum CallbackMethod {
        SERVICE_UPDATE,
        REFRESH_COMPLETE
    }

    public EndpointDiscoveryService(RegistrarService registrarService, CallbackConnectionCache callbackConnectionCache) {
        this.registrarService = registrarService;
        this.callbackConnectionCache = callbackConnectionCache;
        filterRegistry = new DiscoveryFilterRegistry();
    }

    @Override
    public TProcessor createProcessor() {
        return new EndpointDiscovery.Processor<>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public Description getSystemServiceDescription() {
        return ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION;
    }

    @Override
    public Class<?>[] getCallbackInterfaces() {
        return new Class[] { ServiceDiscoveryCb.class };
    }

    @Override
    public void addServiceFilter(Map<String, String> filter, DeviceCallback callback) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        // The network lock is taken before the registry monitor, the same order refresh uses.
        synchronized (registrarService.getDiscoveryManager().getDiscoveryManager2().getNetworkLock()) {
            synchronized (filterRegistry) {
                FilterMatcher filterMatcher = new FilterMatcher(filter);
                // A repeated filter/callback pair is not registered twice, but the searches and
                // the snapshot below still run, so the caller gets a fresh SERVICE_UPDATE anyway.
                if (!filterRegistry.getCallbacks(filterMatcher).contains(callback)) {
                    addCallbackConnection(callback);
                    filterRegistry.addFilter(filterMatcher, callback);
                }
                turnOnAnyAccountSearch(filterMatcher);
                turnOnTimedSearch(filterMatcher, callback);
                // The snapshot is computed and sent while both locks are held, so a merge cannot
                // change the registry's snapshot between the two steps.
                List<ServiceEndpointData> snapshot = getServiceEndpointSnapshot(filterMatcher);
                processSnapshot(filterMatcher, snapshot);
            }
        }
    }

    @Override
    public void removeServiceFilter(@NotNull Map<String, String> filter, @NotNull DeviceCallback callback) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        // The callback null check happens in the private overload, which connectFail and
        // NO_CALLBACK_DATA handling also call.
        removeServiceFilter(new FilterMatcher(filter), callback);
    }

    private void removeServiceFilter(FilterMatcher filterMatcher, DeviceCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        synchronized (filterRegistry) {
            filterRegistry.removeFilter(filterMatcher, callback);
            // The cached connection is dropped only when this callback is no longer registered
            // under any other filter.
            if (!filterRegistry.containsCallback(callback)) {
                removeCallbackConnection(callback);
            }
        }
        // Any pending refresh for this exact filter/callback pair is discarded, so no
        // REFRESH_COMPLETE is sent after removal.
        synchronized (refreshExplorerIds) {
            for (Iterator<RefreshCallback> iterator = refreshList.iterator(); iterator.hasNext(); ) {
                RefreshCallback refreshCb = iterator.next();
                if (refreshCb.filterMatcher.equals(filterMatcher) && callback.equals(refreshCb.callback)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public boolean refresh(Map<String, String> filter, DeviceCallback callback) {
        Log.info(TAG, String.format("refresh: %s", filter));
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        FilterMatcher filterMatcher = new FilterMatcher(filter);
        // Only timed-search filters can be refreshed; everything else returns false without
        // touching the registry.
        if (!filterMatcher.isTimedSearch()) {
            Log.debug(TAG, "Skip refresh. Not a timed search");
            return false;
        }
        synchronized (registrarService.getDiscoveryManager().getDiscoveryManager2().getNetworkLock()) {
            synchronized (filterRegistry) {
                if (!filterRegistry.getCallbacks(filterMatcher).contains(callback)) {
                    Log.debug(TAG, "Skip refresh. Do not know the filter/callback");
                    return false;
                }
                // Clearing first means the snapshot sent below is built from scratch rather than
                // merged with what the listener already saw.
                filterRegistry.clearSnapshot(filterMatcher);
                turnOnTimedSearch(filterMatcher, callback);
                List<ServiceEndpointData> snapshot = getServiceEndpointSnapshot(filterMatcher);
                processSnapshot(filterMatcher, snapshot);
            }
        }
        return true;
    }

    /**
     * Set the time out for active transport search.
     * @param timeOut time out in milliseconds. If timeOut is not positive the default time out is used.
     */
    public void setActiveTransportSearchTimeOut(int timeOut) {
        // The value is static, so it applies to every instance, and only timers scheduled after
        // this call use it.
        if (timeOut > 0) {
            SEARCH_TIMEOUT = timeOut;
        } else {
            SEARCH_TIMEOUT = DEFAULT_SEARCH_TIMEOUT;
        }
    }

    /**
     * A null explorerId completes all pending refreshes. A non-null id that is not in
     * refreshExplorerIds is ignored, so a late or repeated report has no effect.
     */
    public void searchComplete(String explorerId) {
        List<RefreshCallback> toBeInvoked = new ArrayList<>();
        synchronized (refreshExplorerIds) {
            if (explorerId != null && !refreshExplorerIds.remove(explorerId)) {
                return;
            }
            Log.debug(TAG, String.format("searchComplete with %s, refreshingExplorerIds is now: %s", explorerId, refreshExplorerIds));
            // Each pending refresh drops the id, or all of its ids for a null call. Refreshes with
            // nothing left are queued and removed from the list.
            for (Iterator<RefreshCallback> iterator = refreshList.iterator(); iterator.hasNext(); ) {
                RefreshCallback refreshCb = iterator.next();
                if (explorerId == null) {
                    refreshCb.activeExplorerIds.clear();
                } else {
                    refreshCb.activeExplorerIds.remove(explorerId);
                }
                Log.debug(TAG, String.format("updated activeExplorerIds to %s for filter %s", refreshCb.activeExplorerIds, refreshCb.filterMatcher));
                if (refreshCb.activeExplorerIds.isEmpty()) {
                    toBeInvoked.add(refreshCb);
                    iterator.remove();
                }
            }
        }
        // Callbacks run after the monitor is released, because invoking one can call
        // removeServiceFilter, which takes the same monitor.
        for (RefreshCallback refreshCb : toBeInvoked) {
            invokeServiceDiscoveryCallback(refreshCb.callback, refreshCb.filterMatcher, CallbackMethod.REFRESH_COMPLETE, null);
        }
    }

    /**
     * The constructor copies the given ids into its own list, so removing ids during
     * searchComplete does not change the caller's list.
     */
    public static class RefreshCallback {
        public RefreshCallback(FilterMatcher filterMatcher, DeviceCallback callback, List<String> activeExplorerIds) {
            this.filterMatcher = filterMatcher;
            this.callback = callback;
            this.activeExplorerIds.addAll(activeExplorerIds);
        }

        FilterMatcher filterMatcher;
        DeviceCallback callback;
        List<String> activeExplorerIds = new ArrayList<>();
    }

    private void addRefreshCallback(FilterMatcher filterMatcher, DeviceCallback callback, List<String> activeExplorerIds) {
        // Runs on the WP thread after the searches start. An entry created with an empty id list
        // is completed by the next searchComplete call that gets past its guard.
        synchronized (refreshExplorerIds) {                   refreshList.add(new RefreshCallback(filterMatcher, callback, activeExplorerIds));
        }
    }

    /**
     * For every registered filter, a copy of the stored snapshot is edited by each merge result.
     * The copy is sent only if something changed, so filters untouched by the merge get no
     * callback.
     */
    public void onDiscoveryMerged(List<DiscoveryManager2.MergeResult> results) {
        synchronized (filterRegistry) {
            for (FilterMatcher filterMatcher : filterRegistry.getFilters()) {
                List<ServiceEndpointData> prevSnapshot = new ArrayList<>();
                prevSnapshot.addAll(filterRegistry.getSnapshot(filterMatcher));

                boolean changed = false;
                List<ServiceEndpointData> workaroundServicesList = new ArrayList<>();
                for (DiscoveryManager2.MergeResult result : results) {
                    Description description;
                    Description description1;
                    // A lost service takes priority; the device's entry is dropped and counts as a
                    // change only if it was in the snapshot.
                    if (result.getServicesLost().containsKey(filterMatcher.getServiceId())) { // service lost on the device
                        changed |= remove(prevSnapshot, result.getDeviceServices().getDevice().getUuid()) != null;
                    } else if ((description = result.getServicesFound().get(filterMatcher.getServiceId())) != null) { // service found on the device
                        MatchFilterResult mfr = matchFilter(filterMatcher, result.getDeviceServices().getDevice(), result.getRoutesChanged(), false);
                        if (mfr.matched()) {
                            prevSnapshot.add(new ServiceEndpointData(result.getDeviceServices().getDevice(), description, mfr.channelListForCallback));
                            changed = true;
                        }
                    } else if (result.isDeviceChanged() || result.getRoutesChanged().size() > 0 || result.getServicesChanged().containsKey(filterMatcher.getServiceId())) {
                        description = null;
                        for (Description description2 : result.getDeviceServices().getServices()) {
                            description1 = description2;
                            if (description1.getSid().equals(filterMatcher.getServiceId())) {
                                description = description1;
                                break;
                            }
                        }
                        if (description != null) {
                            // Passing whether an old entry existed makes matchFilter compute the
                            // channels that matched and were not among the changed routes.
                            ServiceEndpointData seda = remove(prevSnapshot, result.getDeviceServices().getDevice().getUuid());//remove old in snapshot
                            changed |= seda != null;
                            MatchFilterResult mfr = matchFilter(filterMatcher, result.getDeviceServices().getDevice(), result.getRoutesChanged(), seda != null);
                            if (mfr.matched()) {
                                changed = true;
                                ServiceEndpointData sed = new ServiceEndpointData(result.getDeviceServices().getDevice(), description, mfr.channelListForCallback);
                                // A replacement whose matching channels all changed, or whose
                                // service description changed, is held back. Listeners first see
                                // the device gone, then see it return.
                                if (seda != null && (mfr.unchangedMatchingChannels.isEmpty() || result.getServicesChanged().containsKey(filterMatcher.getServiceId()))) {
                                    workaroundServicesList.add(sed);
                                } else {
                                    prevSnapshot.add(sed);
                                }
                            }
                        }
                    }
                }
                if (changed) {
                    // Example: device D had channel inet, and inet's route changed. The first
                    // update lacks D, and the second one adds D with its new data.
                    if (!workaroundServicesList.isEmpty()) {
                        List<ServiceEndpointData> prevSnapshotWithoutUnchangedServices = new ArrayList<>();
                        prevSnapshotWithoutUnchangedServices.addAll(prevSnapshot);
                        processSnapshot(filterMatcher, prevSnapshotWithoutUnchangedServices);
                        prevSnapshot.addAll(workaroundServicesList);
                    }
                    processSnapshot(filterMatcher, prevSnapshot);
                }
            }
        }
    }

    /**
     * Removes only the first entry whose device UUID equals uuid and returns it, or null when no
     * entry matches; uuid must be non-null.
     */
    private static ServiceEndpointData remove(List<ServiceEndpointData> snapshot, String uuid) {
        int n = snapshot.size();
        for (int i = 0; i < n; ++i) {
            if (uuid.equals(snapshot.get(i).getDevice().getUuid())) {
                return snapshot.remove(i);
            }
        }
        return null;
    }

    /**
     * matched() short-circuits on the account/household flag, so the lists left null by a failed
     * check are never read.
     */
    public static class MatchFilterResult {
        private List<String> matchingChannels;
        private List<String> unchangedMatchingChannels;
        private boolean passesSameAccountAndSameHousehold = false;
        /**
         * The filter's channel list, reordered so that the first channel the device actually has
         * comes first; empty when the filter names no channels.
         */
        private List<String> channelListForCallback;

        private MatchFilterResult() {

        }

        private boolean matched() {
            return passesSameAccountAndSameHousehold && !matchingChannels.isEmpty();
        }
    }

    /**
     * Example: filter channels [a, b, c] and device routes {b, c}. This gives matched [b, c], and
     * the callback list becomes [b, a, c].
     */
    private MatchFilterResult matchFilter(FilterMatcher filterMatcher, Device device, List<String> updatedChannels, boolean partialUpdate) {
        // A filter needing the same household uses only that test; otherwise the same-account test
        // decides. Either failure returns an unmatched result.
        if (filterMatcher.requiresSameHousehold()) {
            if (!filterMatcher.passesSameHousehold(device, localDevice)) {
                return new MatchFilterResult();
            }
        } else if (!filterMatcher.passesSameAccount(device, localDevice)) {
            return new MatchFilterResult();
        }
        List<String> filterChannels = filterMatcher.getChannelsAsList();
        List<String> matched;
        // With no channels in the filter, every route the device has counts as a match.
        if (filterChannels.isEmpty()) {
            matched = new ArrayList<>(device.getRoutes().keySet());
        } else {
            matched = new ArrayList<>(filterChannels);
            // The loop runs backwards so that removing by index does not skip the next element.
            for (int i = matched.size() - 1; i >= 0; --i) {
                if (!device.getRoutes().containsKey(matched.get(i))) {
                    matched.remove(i);
                }
            }
            // The reorder changes the list returned by getChannelsAsList, which is also what the
            // result exposes as channelListForCallback.
            if (filterChannels.size() > 1 && !matched.isEmpty()) {
                filterChannels.remove(matched.get(0));
                filterChannels.add(0, matched.get(0));
            }
        }
        MatchFilterResult mfr = new MatchFilterResult();
        mfr.passesSameAccountAndSameHousehold = true;
        mfr.channelListForCallback = filterChannels;
        mfr.matchingChannels = matched;
        // unchangedMatchingChannels is set only for partial updates and stays null otherwise.
        // Example: matched [a, b] with updated [b] leaves [a].
        if (partialUpdate) {
            mfr.unchangedMatchingChannels = new ArrayList<>(matched);
            for (int i = mfr.unchangedMatchingChannels.size() - 1; i >= 0; --i) {
                if (updatedChannels.contains(mfr.unchangedMatchingChannels.get(i))) {
                    mfr.unchangedMatchingChannels.remove(i);
                }
            }
        }
        return mfr;
    }

    /**
     * The registry is updated before listeners are notified, so a callback that re-enters sees the
     * snapshot it was sent.
     */
    private void processSnapshot(FilterMatcher filterMatcher, List<ServiceEndpointData> snapshot) {
        updateSnapshot(filterMatcher, snapshot);
        invokeCallbacks(filterMatcher, CallbackMethod.SERVICE_UPDATE, snapshot);
    }

    private void updateSnapshot(FilterMatcher filterMatcher, List<ServiceEndpointData> snapshot) {
        filterRegistry.updateSnapshot(filterMatcher, snapshot);
    }

    private void invokeCallbacks(final FilterMatcher filterMatcher, final EndpointDiscoveryService.CallbackMethod method, final List<ServiceEndpointData> snapshot) {
        // Callers hold the filterRegistry monitor, and a failed delivery may remove a callback
        // from the registry during this loop.
        List<DeviceCallback> callbacks = filterRegistry.getCallbacks(filterMatcher);
        if (callbacks.isEmpty()) {
            Log.warning(TAG, String.format("There is no callback for filter:%s", filterMatcher));
            return;
        }
        Log.debug(TAG, String.format("Listener count for %s is %d", filterMatcher, callbacks.size()));

        for (final DeviceCallback callback : callbacks) {
            invokeServiceDiscoveryCallback(callback, filterMatcher, method, snapshot);
        }
    }

    public void setLocalDevice(Device device) {
        synchronized (filterRegistry) {
            this.localDevice = device;
        }
    }

    /**
     * turn on the search service for all accounts if needed.
     */
    private void turnOnAnyAccountSearch(FilterMatcher filterMatcher) {
        // Filters limited to active search never trigger the passive search across accounts.
        if (filterMatcher.isActiveSearchOnly()) {
            Log.debug(TAG, String.format("skip passive all account search: %s", filterMatcher));
            return;
        }

        // The decision is made over all registered filters, not just this one.
        final boolean searchAll = isSearchAllRequiredByAnyFilter();
        Log.debug(TAG, String.format("turnOnAnyAccountSearch, any account: %b", searchAll));

        if (searchAll) {
            ThreadUtils.postToWPThread("EndpointDiscoveryService_acctOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        // The third argument is always false here, since the task is posted only
                        // when searchAll is true.
                        registrarService.searchAll(null, null, !searchAll);
                    } catch (TException e) {
                        Log.error(TAG, "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    private boolean isSearchAllRequiredByAnyFilter() {
        return filterRegistry.isSearchAllRequiredByAnyFilter();
    }

    /**
     * turn on the timed search for the filter's active transports if needed.
     */
    private void turnOnTimedSearch(FilterMatcher filterMatcher, DeviceCallback callback) {
        final boolean timedSearch = filterMatcher.isTimedSearch();
        final List<String> activeTransports = filterMatcher.getActiveTransports();
        Log.debug(TAG, String.format("turn on timed search, filter: %s, isTimedSearch %b, activeTransports %s", filterMatcher, timedSearch, activeTransports));
        // A search starts for timed filters and also for any filter that names active transports.
        if (timedSearch || !activeTransports.isEmpty()) {
            final List<String> activeExplorerIds = new ArrayList<>(TransportUtil.getExplorerIdsByTransportIds(activeTransports));
            // Ids are recorded before the task is posted, so a searchComplete that arrives early
            // for these explorers is not ignored by its guard.
            synchronized (refreshExplorerIds) {
                for (String s : activeExplorerIds) {
                    if (!refreshExplorerIds.contains(s)) {
                        refreshExplorerIds.add(s);
                    }
                }
            }
            ThreadUtils.postToWPThread("EndpointDiscoveryService_tmdOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!activeExplorerIds.isEmpty()) {
                            Log.debug(TAG, String.format("turn on timed active transport searches, same account: %b, explorers: %s", filterMatcher.requiresSameAccount(), activeExplorerIds));
                            registrarService.searchAll(null, activeExplorerIds, filterMatcher.requiresSameAccount());
                        }
                        // The refresh entry is registered after searchAll returns, and it is
                        // skipped when searchAll throws. The timer is then restarted, so it counts
                        // from the latest timed search.
                        addRefreshCallback(filterMatcher, callback, activeExplorerIds);
                        scheduleSearchComplete();

                    } catch (TException e) {
                        Log.error(TAG, "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Fires SEARCH_TIMEOUT milliseconds after the most recent timed search was scheduled.
     */
    public class SearchCompleteTask extends TimerTask {
        private SearchCompleteTask() {}

        @Override
        public void run() {
            boolean completeAll = false;
            List<String> pending;
            synchronized (refreshExplorerIds) {
                Log.debug(TAG, String.format("Complete search for: %s", refreshExplorerIds));
                // A copy is taken so the cancel call below can work on the ids without holding the
                // monitor.
                pending = new ArrayList<>(refreshExplorerIds);
            }
            // Explorers may report searchComplete from within stopSearch, which runs callbacks,
            // so the cancel runs outside the lock.
            if (pending.isEmpty()) {
                completeAll = true;
            } else {
                try {
                    // When cancelling succeeds, completion is expected to arrive per explorer
                    // through searchComplete, so nothing more is done here.
                    registrarService.cancelSearch(pending);
                } catch (TException e) {
                    Log.error(TAG, "Exception in canceling searches", e);
                    // If cancelling fails, all ids are forgotten and every pending refresh is
                    // completed at once.
                    synchronized (refreshExplorerIds) {
                        refreshExplorerIds.clear();
                    }
                    completeAll = true;
                }
            }
            if (completeAll) {
                searchComplete(null);
            }
        }
    }

    private void scheduleSearchComplete() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        // Each scheduling creates a new named Timer thread, because a cancelled Timer cannot be
        // reused.
        this.timer = new Timer("ServiceDiscoveryTimer");
        this.timer.schedule(new SearchCompleteTask(), SEARCH_TIMEOUT);
        Log.debug(TAG, String.format("scheduled search complete, %d", SEARCH_TIMEOUT));
    }

    private void invokeServiceDiscoveryCallback(final DeviceCallback callback, final FilterMatcher filterMatcher, final CallbackMethod method, final List<ServiceEndpointData> snapshot) {
        // The callback is copied and its device refreshed, so the registered callback object
        // itself is never modified.
        final DeviceCallback updateCallback = callback.deepCopy();
        WhisperLinkUtil.refreshDeviceInCallback(updateCallback);
        CallbackConnectionCache.InvokeCachedCBResult invokeResult = callbackConnectionCache.invokeEDSCachedCallbackForDevice(updateCallback, new Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface> () {
            @Override
            public boolean connectSuccess(ServiceDiscoveryCb.Iface client) throws TException {
                switch (method) {
                    case SERVICE_UPDATE:
                        Log.info(TAG, String.format("servicesUpdate: cb=%s filter=%s count=%d", WhisperLinkUtil.getFormattedDeviceCallback(updateCallback), filterMatcher, snapshot.size()));
                        // The listener's boolean reply is passed back to the connection cache as
                        // the result of this delivery.
                        return client.servicesUpdate(filterMatcher.getFilter(), snapshot);
                    case REFRESH_COMPLETE:
                        Log.info(TAG, String.format("refreshComplete cb:%s, filter:%s", WhisperLinkUtil.getFormattedDeviceCallback(updateCallback), filterMatcher));
                        // Refresh notifications carry only the filter, which is why snapshot may
                        // be null for this method.
                        return client.refreshComplete(filterMatcher.getFilter());
                    default:
                        throw new TException("Method is not found: " + method);
                }
            }

            @Override
            public void connectFail(int errorType) throws TException {
                Log.error(TAG, "Failed to connect to service updated callback: " + errorType);
                // Only error type 1006 unregisters the filter/callback pair; other failures are
                // only logged.
                if (errorType == 1006) {
                    EndpointDiscoveryService.this.removeServiceFilter(filterMatcher, callback);
                }
            }

        });

        // When the cache has no data for the callback, the pair is unregistered, so later updates
        // stop trying it.
        if (invokeResult == CallbackConnectionCache.InvokeCachedCBResult.NO_CALLBACK_DATA) {
            removeServiceFilter(filterMatcher, callback);
        } else if (invokeResult == CallbackConnectionCache.InvokeCachedCBResult.REJECTED_EXCEPTION) {
            Log.warning(TAG, "RejectedExecutionException when invokeCachedCallbackForDevice for " + WhisperLinkUtil.getFormattedDeviceCallback(callback));
        }
    }

    /**
     * An IllegalArgumentException from the cache is logged and swallowed; the filter is still
     * added to the registry afterwards.
     */
    private void addCallbackConnection(@Nullable DeviceCallback deviceCallback) {
        try {
            callbackConnectionCache.addCallbackConnection(deviceCallback, ServiceDiscoveryCbClientFactory, ServiceDiscoveryCb.class);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal add listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) + " Reason:" + e.getMessage());
        }
    }

    private void removeCallbackConnection(@Nullable DeviceCallback deviceCallback) {
        try {
            callbackConnectionCache.removeCallbackConnection(deviceCallback);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal remove listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) + " Reason:" + e.getMessage());
        }
    }

    private List<ServiceEndpointData> getServiceEndpointSnapshot(FilterMatcher filterMatcher) {
        String serviceId = filterMatcher.getServiceId();
        // A filter without a service id yields an empty snapshot and skips the connectivity check.
        if (StringUtil.isEmpty(serviceId)) {
            return Collections.emptyList();
        }
        DiscoveryManager2 dm2 = this.registrarService.getDiscoveryManager().getDiscoveryManager2();
        List<DeviceServices> devicesServices = dm2.getDeviceServices(serviceId);
        return getServicesForFilter(filterMatcher, devicesServices);
    }

    private List<ServiceEndpointData> getServicesForFilter(FilterMatcher filterMatcher, List<DeviceServices> services) {
        List<ServiceEndpointData> result = new ArrayList<>();
        List<Device> verifyDeviceList = new ArrayList<>();
        for (DeviceServices ds : services) {
            Device device = ds.getDevice();
            // Only the first Description of each entry is used, so every entry returned for the
            // service id needs at least one.
            Description service = ds.getServices().get(0);
            MatchFilterResult mfr = matchFilter(filterMatcher, device, Collections.<String> emptyList(), false);
            if (mfr.matched()) {
                Log.debug(TAG, String.format("getServicesForFilter: adding: Device: %s, Description: %s, channel: %s",
WhisperLinkUtil.getFormattedDeviceUuid(device), service, mfr.channelListForCallback));
                result.add(new ServiceEndpointData(device, service, mfr.channelListForCallback));
                // Each matching device is recorded once, and the whole list is sent for a single
                // connectivity check after the loop.
                addIfAbsent(verifyDeviceList, device);
            } else {
                Log.debug(TAG, "getServicesForFilter: did not pass filter, uuid=" + device.getUuid());
            }
        }

        verifyConnectivity(verifyDeviceList);
        return result;
    }

    private void verifyConnectivity(List<Device> verifyDeviceList) {
        try {
            // A failure here is logged only, and the caller still gets the computed snapshot.
            registrarService.verifyConnectivity(verifyDeviceList);
        } catch (TException e) {
            Log.error(TAG, "Exception in verifying connectivity with registrar", e);
        }
    }

    private void addIfAbsent(List<Device> addToList, Device device) {
        // Duplicates are detected with Device.equals, so the list stays small enough for a linear
        // scan.
        if (!addToList.contains(device)) {
            addToList.add(device);
        }
    }
}
