package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.services.DeviceCallbackRegistry;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import org.apache.thrift.TException;

import com.amazon.whisperplay.thrift.ServiceClient;
import com.amazon.whisperplay.thrift.ClientFactory2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.thrift.transport.TTransportException;

/**
 * Caches one connection and one single-thread executor per callback service ID, so repeated
 * invocations of the same local callback reuse a connection and run in submission order.
 */
public class CallbackConnectionCache {

    private static final String TAG = "CallbackConnectionCache";
    private static final int CALLBACK_CONNECT_TIMEOUT_MILLIS = 2000;

    public static enum InvokeCachedCBResult {
        SUCCESS, REJECTED_EXCEPTION, NO_CALLBACK_DATA
    }
    /**
     * Maps a callback sid to a {@link Data} instance
     */
    @Concurrency.GuardedBy("rwLock")
    private final HashMap<String, Data> callbackIdsToData =
            new HashMap<String, Data>();

    /**
     * Class that contains info needed to connect to a callback
     */
    public class Data<N, T extends ServiceClient> {

        /**
         * Not final: the service discovery retry runnable replaces this connection after a failed
         * invocation, while holding no lock on this Data.
         */
        public Connection<N, T> connection;

        /**
         * Executor service used to invoke callbacks
         */
        public final ExecutorService executor;

        /**
         * Read and written only under this Data's monitor; the runnables hold that monitor while
         * connecting, so a removal waits for an in-progress connect before it marks the entry
         * closed.
         */
        @Concurrency.GuardedBy("this")
        private boolean allowConnect;

        public Data(final DeviceCallback deviceCallback,
                final ClientFactory2<T> clientFactory) {
            this.connection = new Connection<N, T>(deviceCallback, clientFactory);
            executor = ThreadUtils.newSingleThreadExecutor("CallbackConnectionCache_Data");
            allowConnect = true;
        }

        public synchronized boolean isConnectionAllowed() {
            return allowConnect;
        }

        public synchronized void setConnectNotAllowed() {
            allowConnect = false;
        }
    }

    /**
     * ReadWriteLock for access to:
     * - deviceCallbackRegistry
     * - callbackIdsToData
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Registry of callback interfaces to device callbacks. This is stored here
     * so that it can be synchronized with callbackIdsToData.
     */
    @Concurrency.GuardedBy("rwLock")
    private final DeviceCallbackRegistry deviceCallbackRegistry;

    /**
     * Constructor.
     * @param deviceCallbackInterfaces DeviceCallback interfaces for the callback registry
     */
    public CallbackConnectionCache(@Nullable Class<?>[] deviceCallbackInterfaces) {
        deviceCallbackRegistry = new DeviceCallbackRegistry(deviceCallbackInterfaces);
    }

    /**
     * Converts from a DeviceCallback to the key used to store the callback in the cache.
     * @param deviceCallback Callback to return cache key for
     * @throws IllegalArgumentException Thrown if deviceCallback does not contain a callback
     *         service with an SID
     */
    private static String callbackToKey(DeviceCallback deviceCallback) {
        // Rejects a null callback, a missing callback service or an empty service ID, so a null or
        // empty key never enters the map.
        if (deviceCallback == null
                || deviceCallback.getCallbackService() == null
                || StringUtil.isEmpty(deviceCallback.getCallbackService().getSid())) {
            throw new IllegalArgumentException(
                    "Invalid DeviceCallback -- must contain a callback service with a valid service ID");
        }
        return deviceCallback.getCallbackService().getSid();
    }

    /**
     * Return whether the cache contains data for the given callback.
     * @param callback Callback to check
     * @return Whether the callback has data
     */
    private boolean hasDataForCallback(DeviceCallback callback) {
        return getDataForCallback(callback) != null;
    }

    /**
     * Gets data on how to connect to a callback.
     * @param callback Callback to get data for
     * @return Data for the callback, null if no data exists
     */
    private Data getDataForCallback(DeviceCallback callback) {
        // The read lock is released before the caller uses the returned Data, so the entry may be
        // removed concurrently; the runnables recheck isConnectionAllowed before connecting.
        rwLock.readLock().lock();
        try {
            return this.callbackIdsToData.get(callbackToKey(callback));
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Create a new Data for the callback and place it in the cache.
     * Does nothing if the callback already is in the cache.
     * @param callback Callback to add data for
     * @param cf Factory used to create clients to connect to the callback
     */
    private <N, T extends ServiceClient> void addCallbackDataIfAbsent(
            DeviceCallback callback, ClientFactory2<T> cf,
            Class<N> callbackInterface) {
        rwLock.writeLock().lock();
        try {
            // The key is checked again under the write lock because addCallbackConnection tests
            // for it under the read lock only, and another thread may have added it in between.
            if (this.callbackIdsToData.containsKey(callbackToKey(callback))) {
                Log.warning(
                        TAG,
                        "Redundant call for addCallbackConnection for callback: "
                                + WhisperLinkUtil
                                        .getFormattedDeviceCallback(callback));
            } else {
                this.callbackIdsToData.put(callbackToKey(callback),
                        new Data<N, T>(callback, cf));
                // Map and registry are updated under the same write lock so readers never see one
                // without the other.
                this.deviceCallbackRegistry.addDeviceCallback(
                        callbackInterface, callback);
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Remove callback from the cache if present, close its connection and
     * shut down its executor.
     */
    private void removeCallbackConnection(String callbackSid) {
        Data data;
        if ((data = this.removeCallbackDataIfPresent(callbackSid)) != null) {
            // Connecting is disallowed before the connection is closed, so a runnable still queued
            // on the executor sees the flag and does not reopen the connection.
            data.setConnectNotAllowed();
            data.connection.close();
            // shutdown lets already queued runnables run, and each then finds connecting
            // disallowed; later execute calls are rejected and reported as REJECTED_EXCEPTION.
            data.executor.shutdown(); // do not interrupt
        }
    }

    /**
     * Remove callback from the cache if present and return the evicted
     * CallbackData.
     *
     * @return CallbackData if successfully removed, else null
     */
    private <N, T extends ServiceClient> Data<N, T> removeCallbackDataIfPresent(
            String callbackSid) {
        Data<N, T> data;
        rwLock.writeLock().lock();
        try {
            data = this.callbackIdsToData.remove(callbackSid);
            Log.info(TAG,
                    (data == null ? "No callback entry found for: "
                            : "Removing callback connection for: ")
                            + callbackSid);
            // Registry entries are removed even when no map entry was found, keeping the two
            // structures consistent.
            this.deviceCallbackRegistry.removeDeviceCallbacksByApp(callbackSid);
        } finally {
            rwLock.writeLock().unlock();
        }
        return data;
    }

    /**
     * Get all callbacks in the cache that implement the given interface.
     * @param callbackInterface Interface to return callbacks for
     * @return All callbacks that implement the interface
     */
    public Set<DeviceCallback> getDeviceCallbacks(@NotNull Class<?> callbackInterface) {
        rwLock.readLock().lock();
        try {
            return deviceCallbackRegistry.getDeviceCallbacks(callbackInterface);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Checks the callback information to see if it is safe and makes
     * sense to cache.
     *
     * @param callback - callback information passed in by the caller.
     */
    public boolean shouldCacheCallback(DeviceCallback callback) {
        // Only callbacks hosted on the local device with a non-empty service ID are cached; the
        // same test gates removal.
        return (callback != null
                && callback.getDevice() != null
                && callback.getCallbackService() != null
                && !StringUtil.isEmpty(callback.getCallbackService().getSid())
                && WhisperLinkUtil.isLocalDevice(callback.getDevice()));
    }

    /**
     * Adds a new callback connection to the cache.
     *
     * @param callback - The callback as given from the caller.
     * @param cf
     *            - client factory
     */
    public <N, T extends ServiceClient> void addCallbackConnection(
            DeviceCallback callback, ClientFactory2<T> cf,
            Class<N> callbackInterface) {

        if (!this.shouldCacheCallback(callback)) {
            throw new IllegalArgumentException(
                    "Invalid DeviceCallback -- callback must be hosted on local device");
        }

        if (!hasDataForCallback(callback)) {
            // A deep copy is stored so later changes to the caller's object cannot alter the
            // cached key or registry entry.
            this.addCallbackDataIfAbsent(callback.deepCopy(), cf, callbackInterface);
        }
    }

    /**
     * Closes and removes a connection from cache.
     */
    public void removeCallbackConnection(DeviceCallback callback) {
        if (this.shouldCacheCallback(callback)) {
            this.removeCallbackConnection(this.callbackToKey(callback));
        }
    }

    /**
     * Removes the cached callbacks whose key contains the given id.
     */
    public void removeDeviceCallbacksByApp(String cb) {
        Log.debug(TAG, "removing device callbacks for: " + cb);
        if (StringUtil.isEmpty(cb)) {
            return;
        }
        rwLock.writeLock().lock();
        try {
            // Keys are copied first because removeCallbackConnection removes from the map during
            // the loop. It also takes the write lock again, which is allowed because
            // ReentrantReadWriteLock is reentrant for the thread that holds it.
            List<String> removeKeys = new ArrayList<String>(this.callbackIdsToData.keySet());
            for (String s : removeKeys) {
                // This is a substring match, not equality, so every key containing cb is removed;
                // a short cb can match several callbacks.
                if (s.contains(cb)) {
                    removeCallbackConnection(s);
                }
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Clears all the callbacks from the cache and closes connections
     */
    public void clear() {
        rwLock.writeLock().lock();
        try {
            // Keys are copied for the same reason as in removeDeviceCallbacksByApp: the map is
            // modified while the loop runs.
            List<String> callbackIds = new ArrayList<String>(callbackIdsToData.keySet());
            for (String callbackId : callbackIds) {
                removeCallbackConnection(callbackId);
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Invoke the callback given if it is in the cache. Will connect to the callback if needed.
     * Executes the callback on the cache's executor.
     * @param callback Callback to invoke if present in the cache
     * @param handler Handler to call with connection results
     * @return Result of the attempt to schedule the callback
     */
    public <N, T extends ServiceClient> InvokeCachedCBResult invokeCachedCallbackForDevice(
            @NotNull DeviceCallback callback,
            @NotNull Connection.ConnectCompleteHandler<N> handler) {
        Data data;
        if ((data = getDataForCallback(callback)) != null ) {
            try {
                // The runnable keeps this Data instance, so if the callback is removed and then
                // added again before the runnable runs, the runnable checks the old, disallowed
                // entry and does nothing.
                data.executor.execute(new CachedCallbackRunnable<N, T>(callback, handler, data));
                return InvokeCachedCBResult.SUCCESS;
            } catch (RejectedExecutionException e) {
                Log.info(TAG, "couldn't invoke callback on executor. reason: " + e.getMessage());
                return InvokeCachedCBResult.REJECTED_EXCEPTION;
            }
        } else {
            Log.info(TAG, "No callback data found when trying to invoke callback: "
                + WhisperLinkUtil.getFormattedDeviceCallback(callback));
            return InvokeCachedCBResult.NO_CALLBACK_DATA;
        }
    }

    /**
     * Invoke the callback given if it is in the cache. Will connect to the callback if needed.
     * Executes the callback on the cache's executor.
     * @param callback Callback to invoke if present in the cache
     * @param handler Handler to call with connection results
     * @return Result of the attempt to schedule the callback
     */
    public InvokeCachedCBResult invokeEDSCachedCallbackForDevice(
            @NotNull DeviceCallback callback,
            @NotNull Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface> handler) {
        Data data;
        if ((data = getDataForCallback(callback)) != null ) {
            try {
                // Service discovery callbacks use the retrying runnable and a handler whose
                // success method returns a boolean.
                data.executor.execute(new ServiceDiscoveryCbRetryRunnable(callback, handler, data));
                return InvokeCachedCBResult.SUCCESS;
            } catch (RejectedExecutionException e) {
                Log.info(TAG, "couldn't invoke callback on executor. reason: " + e.getMessage());
                return InvokeCachedCBResult.REJECTED_EXCEPTION;
            }
        } else {
            Log.info(TAG, "No callback data found when trying to invoke callback: "
                + WhisperLinkUtil.getFormattedDeviceCallback(callback));
            return InvokeCachedCBResult.NO_CALLBACK_DATA;
        }
    }

    /**
     * Runnable that connects to a callback and invokes it if the callback is still in the
     * cache.
     */
    public class CachedCallbackRunnable<N, T extends ServiceClient> implements Runnable {
        private final DeviceCallback callback;
        private final Connection.ConnectCompleteHandler<N> handler;

        /*
         * We store a reference to the cached Data in this object so that
         * we can synchronize on it later. The first thing this object does is check
         * whether connecting is still allowed, so that this object won't attempt
         * to connect a callback that was removed from the cache.
         */
        private final Data<N, T> cachedConnectionData;

        public CachedCallbackRunnable(@NotNull DeviceCallback callback,
                                      @NotNull Connection.ConnectCompleteHandler<N> handler,
                                      @NotNull Data<N, T> cachedConnectionData) {
            this.callback = callback;
            this.handler = handler;
            this.cachedConnectionData = cachedConnectionData;
        }

        private N getClientIfCallbackIsValid() {
            // Holding the Data monitor means setConnectNotAllowed cannot run between the allow
            // check and the connect call.
            synchronized (cachedConnectionData) {
                return cachedConnectionData.isConnectionAllowed() ?
                        connectIfNeeded(cachedConnectionData.connection) : null;
            }
        }

        private N connectIfNeeded(@NotNull Connection<N, T> connection) {
            synchronized (connection) {
                N client = null;
                try {
                    client = connection.connect(CALLBACK_CONNECT_TIMEOUT_MILLIS);
                } catch (TException e) {
                    this.logErrorForCallbackException(e, callback);
                    this.handleCallbackInvocationError((Exception) e);
                    // The connection is closed after a failed connect so the next invocation
                    // starts a new attempt.
                    connection.close();
                }
                return client;
            }
        }

        private void invokeCallbackOnClient(@NotNull N client) {
            try {
                // Invocations are serialized per client object so concurrent runnables sharing one
                // client do not interleave calls.
                synchronized (client) {
                    handler.connectSuccess(client);
                }
            } catch (Exception e) {
                logErrorForCallbackException(e, callback);
                handleCallbackInvocationError(e);
            }
        }

        private void handleCallbackInvocationError(Exception e) {
            if (e instanceof WPTException) {
                WPTException we = (WPTException) e;
                // Only these exception types remove the callback from the cache; the handler is
                // told of every WPTException or TTransportException, and other exception types are
                // logged only.
                if (we.getType() == 1006) {
                    removeCallbackConnection(this.callback);
                }
                try {
                    handler.connectFail(we.getType());
                } catch (TException e2) {
                    Log.error(TAG, "handler.connectFail() throw exception", e2);
                }
            } else if (e instanceof TTransportException) {
                TTransportException tte = (TTransportException) e;
                if (tte.getType() == 1) {
                    removeCallbackConnection(this.callback);
                }
                try {
                    handler.connectFail(tte.getType());
                } catch (TException e2) {
                    Log.error(TAG, "handler.connectFail() throw exception", e2);
                }
            }
        }

        /**
         * Logs an appropriate error message for an exception thrown as a result of an
         * invocation of a callback
         *
         * @param e - exception thrown
         * @param callback - callback that was invoked
         */
        private void logErrorForCallbackException(Exception e,
                DeviceCallback callback) {
            if (e instanceof WPTException) {
                WPTException we = (WPTException) e;
                Log.error(
                        TAG,
                        "Exception (WPTException), when attempting to connect to callback:"
                                + WhisperLinkUtil
                                        .getFormattedDeviceCallback(callback)
                                + ", reason=" + we.getType() + ", message="
                                + e.getMessage());
            } else if (e instanceof TTransportException) {
                TTransportException tte = (TTransportException) e;
                Log.error(
                        TAG,
                        "Exception (TTransportException), when attempting to connect to callback:"
                                + WhisperLinkUtil
                                        .getFormattedDeviceCallback(callback)
                                + ", reason=" + tte.getType() + ", message="
                                + e.getMessage());
            } else {
                Log.error(
                        TAG,
                        "Failed to connect to callback: "
                                + WhisperLinkUtil
                                        .getFormattedDeviceCallback(callback), e);
            }
        }

        @Override
        public void run() {
            N client = getClientIfCallbackIsValid();
            if (client != null) {
                invokeCallbackOnClient(client);
            }
        }
    }

    /**
     * Tries the connect and the invocation up to MAX_RETRY times each, replacing the connection
     * after each failure.
     */
    public class ServiceDiscoveryCbRetryRunnable implements Runnable {
        static final int MAX_RETRY = 3;

        private final DeviceCallback callback;
        private final Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface> handler;
        private final Data<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client> cachedConnectionData;

        public ServiceDiscoveryCbRetryRunnable(
            DeviceCallback callback,
            Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface>
                handler, Data<ServiceDiscoveryCb.Iface,
                              ServiceDiscoveryCb.Client> data) {
            this.callback = callback;
            this.handler = handler;
            this.cachedConnectionData = data;
        }

        private ServiceDiscoveryCb.Iface getClientIfCallbackIsValid() {
            synchronized (cachedConnectionData) {
                return cachedConnectionData.isConnectionAllowed()
                        ? connectIfNeeded(cachedConnectionData.connection)
                        : null;
            }
        }

        private ServiceDiscoveryCb.Iface connectIfNeeded(
            @NotNull Connection<ServiceDiscoveryCb.Iface,
                                ServiceDiscoveryCb.Client> connection) {
            synchronized (connection) {
                ServiceDiscoveryCb.Iface client = null;
                int numOfTrials = 0;

                TException te = null;
                Connection<ServiceDiscoveryCb.Iface,
                           ServiceDiscoveryCb.Client> connectionToTry = connection;
                // With MAX_RETRY = 3, there are at most three connects, and a new Connection is
                // built after each failure. The replacement is local to this method; the cached
                // connection field is not updated here.
                while (numOfTrials < MAX_RETRY && client == null) {
                    try {
                        Log.debug(TAG, "Create client for service discovery callback: Retry= " + numOfTrials);
                        client = connectionToTry.connect(CALLBACK_CONNECT_TIMEOUT_MILLIS);
                    } catch (TException e) {
                        te = e;
                        this.logErrorForCallbackException((Exception) e, callback);
                        numOfTrials++;
                        connectionToTry.close();
                        connectionToTry =
                            new Connection<ServiceDiscoveryCb.Iface,
                                           ServiceDiscoveryCb.Client>(callback,
                                new ServiceDiscoveryCb.Client.Factory());
                    }
                }
                if (client == null) {
                    // Only the last failure is passed on, so the handler gets a single connectFail
                    // call.
                    handleCallbackInvocationError((Exception) te);
                }
                return client;
            }
        }

        private void invokeCallbackOnClient(@NotNull ServiceDiscoveryCb.Iface client) {
            int numOfTrials = 0;
            Exception exception = null;
            boolean success = false;
            // The loop stops on success, after three exceptions, or when reconnecting returns null
            // (the entry was removed or the connect failed). A false return with no exception
            // retries without counting, so it can repeat indefinitely.
            while (numOfTrials < MAX_RETRY && client != null && !success) {
                try {
                    synchronized (client) {
                        success = handler.connectSuccess(client);
                        Log.debug(TAG, "Service discovery callback invokes successfully");
                    }
                } catch (Exception e) {
                    exception = e;
                    logErrorForCallbackException(e, callback);
                    numOfTrials++;
                    cachedConnectionData.connection.close();
                    cachedConnectionData.connection =
                        new Connection<ServiceDiscoveryCb.Iface,
                                       ServiceDiscoveryCb.Client>(callback,
                            new ServiceDiscoveryCb.Client.Factory());
                    // This reconnects through the Data monitor, so a removed callback yields null
                    // and ends the loop.
                    client = getClientIfCallbackIsValid();
                }
            }
            // This runs even on success. In that case exception is either null or an earlier
            // failure; a null matches neither instanceof test and does nothing.
            handleCallbackInvocationError(exception);
        }

        private void handleCallbackInvocationError(Exception e) {
            if (e instanceof WPTException) {
                WPTException we = (WPTException) e;
                if (we.getType() == 1006) {
                    removeCallbackConnection(this.callback);
                }
                try {
                    handler.connectFail(we.getType());
                } catch (TException e2) {
                    Log.error(TAG, "handler.connectFail() throw exception", e2);
                }
            } else if (e instanceof TTransportException) {
                TTransportException tte = (TTransportException) e;
                if (tte.getType() == 1) {
                    removeCallbackConnection(this.callback);
                }
                try {
                    handler.connectFail(tte.getType());
                } catch (TException e2) {
                    Log.error(TAG, "handler.connectFail() throw exception", e2);
                }
            }
        }

        private void logErrorForCallbackException(Exception e,
                                                  DeviceCallback callback) {
            if (e instanceof WPTException) {
                WPTException we = (WPTException) e;
                Log.error(
                    TAG,
                    "Exception (WPTException), when attempting to connect to callback:"
                    + WhisperLinkUtil.getFormattedDeviceCallback(callback)
                    + ", reason=" + we.getType() + ", message="
                    + e.getMessage());
            } else if (e instanceof TTransportException) {
                TTransportException tte = (TTransportException) e;
                Log.error(
                    TAG,
                    "Exception (TTransportException), when attempting to connect to callback:"
                    + WhisperLinkUtil.getFormattedDeviceCallback(callback)
                    + ", reason=" + tte.getType() + ", message="
                    + e.getMessage());
            } else {
                Log.error(TAG, "Failed to connect to callback: "
                          + WhisperLinkUtil.getFormattedDeviceCallback(callback),
                          e);
            }
        }

        @Override
        public void run() {
            ServiceDiscoveryCb.Iface client = getClientIfCallbackIsValid();
            if (client != null) {
                invokeCallbackOnClient(client);
            }
        }
    }
}
