package com.amazon.whisperlink.services;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.annotation.VisibleForTesting;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;
import com.amazon.whisperplay.thrift.ClientFactory2;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.apache.thrift.transport.TTransportException;

/**
 * This class performs basic service functionality and default service
 * initialization. It is an abstract class that must be extended to implement new
 * services. It also keeps track of device callbacks and invokes them
 * asynchronously.
 * 
 * @see WPProcessor
 */
public abstract class DefaultService extends DefaultProcessor implements WPService {
    private static final String TAG = "DefaultService";

    private static final int DEFAULT_CB_MIN_WORKING_THREADS = 5;

    private static final int DEFAULT_CB_MAX_WORKING_THREADS = 5;

    protected Description description; // Description of this service
    
    @Deprecated
    protected Class<?>[] mCallbackMap;

    protected DeviceCallbackRegistry deviceCallbackRegistry;

    protected volatile Executor mExecutor;

    @Deprecated
    protected volatile ThreadExecutor executor;

    /**
     * Constructor which initializes the service Description. If the Description
     * is null, the default fallback description will be initialized with sid.
     *
     * @param sid
     *            The SID of the service.
     */
    public DefaultService(final String sid) {
        // An empty or null sid skips the lookup entirely and leaves description null, so
        // getDescription and register will see null.
        if (!StringUtil.isEmpty(sid)) {
            try {
                // The lookup can throw if the core is not yet running; that case is logged and
                // falls through to the bare fallback below.
                description = WhisperLinkUtil.quickDescriptionLookup(
                    new DescriptionFilter(sid, WhisperLinkUtil.getLocalDevice(false)));
            } catch (Exception e) {
                Log.warning(TAG, "Attempted quickDescriptionLookup before core ready.", e);
            }

            // Fallback description carries only the sid, so any other fields stay unset until
            // register replaces it.
            if (description == null) {
                Log.error(TAG, "Failed to create Description during DefaultService creation for service " + sid);
                description = new Description();
                description.setSid(sid);
            }
        }
        init();
    }

    /**
     * Constructor which initializes the service description with a description
     * object.
     *
     * @param description
     *            The service description.
     */
    public DefaultService(final Description description) {
        this.description = description;
        init();
    }

    private void init() {
        // Called from both constructors, so a subclass override of getCallbackInterfaces runs
        // before the subclass constructor body and must not depend on its own fields.
        Class<?>[] callbackInterfaces = getCallbackInterfaces();
        deviceCallbackRegistry = new DeviceCallbackRegistry(callbackInterfaces);
        // mCallbackMap stays null when no interfaces are declared, which the index-based lookups
        // treat as no callbacks at all.
        if (callbackInterfaces != null) {
            mCallbackMap = callbackInterfaces;
        }
    }

    private void shutdownExecutor() {
        // Each executor kind needs its own shutdown call; an executor of any other type is simply
        // dropped without being stopped.
        if (mExecutor != null) {
            if (mExecutor instanceof ExecutorService) {
                ((ExecutorService) mExecutor).shutdown();
            } else if (mExecutor instanceof ThreadExecutorAdaptor) {
                ((ThreadExecutorAdaptor) mExecutor).shutdown();
            } else if (mExecutor instanceof TaskExecutor) {
                ((TaskExecutor) mExecutor).shutDown(2000, 5000);
            }
        }
    }

    private Class<?> getCallbackInterfaceByIndex(int index) {
        // Out of range or no declared interfaces yields null, which the index-based callers log
        // and skip rather than throw.
        if (index < 0 || mCallbackMap == null || index >= mCallbackMap.length) {
            return null;
        } else {
            return mCallbackMap[index];
        }
    }

    @VisibleForTesting
    public void setDeviceCallbackRegistry(DeviceCallbackRegistry deviceCallbackRegistry) {
        this.deviceCallbackRegistry = deviceCallbackRegistry;
    }

    public void setExecutor(@NotNull Executor executor) {
        // The previous executor is shut down before replacement, so work still queued on it may
        // not run.
        shutdownExecutor();
        mExecutor = executor;
    }

    @Deprecated
    public void setExecutor(@NotNull ThreadExecutor executor) {
        setExecutor(new ThreadExecutorAdaptor(executor));
        // Assigned after the adaptor is installed; the adaptor wraps this same object, so shutting
        // down either reaches the given executor.
        this.executor = executor;
    }

    // Can be overwritten by subclasses
    public int getDefaultCBMinWorkingThreads() {
        return DEFAULT_CB_MIN_WORKING_THREADS;
    }

    // Can be overwritten by subclasses
    public int getDefaultCBMaxWorkingThreads() {
        return DEFAULT_CB_MAX_WORKING_THREADS;
    }

    public void initExecutor() {
        // Only the maximum is used for the fixed pool; the minimum value has no effect here.
        int maxThreads = getDefaultCBMaxWorkingThreads();
        mExecutor = ThreadUtils.newFixedThreadPool("DefaultService", maxThreads);
        executor = new ThreadExecutor() {
            @Override
            public void execute(Runnable command) throws TTransportException {
                // Reads mExecutor at call time, so after setExecutor this wrapper forwards to the
                // new executor rather than the pool created here.
                mExecutor.execute(command);
            }

            @Override
            public void shutdown() {
                shutdownExecutor();
            }
        };
    }

    /**
     * If you implement any callbacks, you need to override this method and list
     * the interfaces in the order used for the callback indexes.
     *
     * @return An array of callback interfaces; always returns null (unless
     *         overridden by a subclass).
     */
    public Class<?>[] getCallbackInterfaces() {
        return null;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public int getIndexForInterface(Class<?> iface) {
        // Returns -1 when no callback interfaces were declared, since
        // mCallbackMap is then null.
        if (mCallbackMap == null || mCallbackMap.length == 0) {
            return -1;
        } else {
            for (int i = 0; i < mCallbackMap.length; i++) {
                if (mCallbackMap[i].equals(iface)) {
                    return i;
                }
            }
            // An interface not in the declared list is an error here, unlike the index lookups
            // which return quietly.
            throw new IllegalArgumentException("Interface " + iface.getName() + " not supported");
        }
    }

    /**
     * Adds a device callback via addDeviceCallback interface definition
     * in thrift.
     *
     * @param index
     *            Index of callback in array of callback interfaces provide by getCallbackInterfaces().
     * @param callback
     *            A device callback.
     *
     *
     * @deprecated
     */
    @Deprecated
    public void addListener(final int index, final @Nullable DeviceCallback callback) {
        Class<?> callbackInterface = getCallbackInterfaceByIndex(index);
        if (callbackInterface == null) {
            Log.debug(TAG, "Skip addListener, no callback with the matching index=" + index);
            return;
        }
        deviceCallbackRegistry.addDeviceCallback(callbackInterface, callback);
    }

    /**
     * Adds a device callback via addDeviceCallback interface definition
     * in thrift.
     *
     * @param iface interface to identify callback function in thrift.
     * @param deviceCallback
     *            A device callback.
     */
    public void addListener(final @Nullable Class<?> iface, final @Nullable DeviceCallback deviceCallback) {
        deviceCallbackRegistry.addDeviceCallback(iface, deviceCallback);
    }

    /**
     * Removes a device callback. The callback is added by {@link #addListener(int, DeviceCallback)}
     * in <code>addXXXCallback</code>.
     *
     * @param index
     *            Index of callback in array of callback interfaces provide by getCallbackInterfaces().
     * @param callback
     *            A device callback.
     *
     * @deprecated
     */
    @Deprecated
    public void removeListener(final int index, final @Nullable DeviceCallback callback) {
        Class<?> callbackInterface = getCallbackInterfaceByIndex(index);
        if (callbackInterface == null) {
            Log.debug(TAG, "No callback with the matching index=" + index);
            return;
        }
        deviceCallbackRegistry.removeDeviceCallback(callbackInterface, callback);
    }

    /**
     * Removes a device callback. The callback is added by {@link #addListener(Class, DeviceCallback)}
     * in <code>addXXXCallback</code>.
     *
     * @param iface interface to identify callback function in thrift.
     * @param deviceCallback
     *            A device callback.
     */
    public void removeListener(@Nullable Class<?> iface, @Nullable DeviceCallback deviceCallback) {
        deviceCallbackRegistry.removeDeviceCallback(iface, deviceCallback);
    }

    /**
     * Removes all device callbacks by appId.
     *
     * @param appId
     *            The appId the callbacks to be removed.
     */
    public void removeListeners(String appId) {
        Log.info(TAG, "Removing all callbacks for app=" + appId);
        deviceCallbackRegistry.removeDeviceCallbacksByApp(appId);
    }

    /**
     * Invokes all callbacks registered for the "index" method. The invocation
     * is asynchronous since the callback is executed in a thread.
     *
     * @param <N>
     *            N is a type for the data which is passed from connect handler to response handler.
     * @param <T>
     *            T is the type of the client with which in turn the caller
     *            invokes a thrift method on the server.
     * @param index
     *            The index of method to be called.
     * @param clientUtil
     *            Factory that internally creates the client. A client
     *            corresponds to the service interface in the .thrift IDDL
     *            definition.
     * @param responseHandler
     *            Handler that is used to process the response from the
     *            invocation of the callback.
     * @deprecated
     */
    @Deprecated
    public synchronized <N, T extends ServiceClient> void invokeCallback(final int index, final ClientFactory2<T> clientUtil,
            final Connection.ConnectCompleteHandler<N> responseHandler) {
        // Get the callback interface for the requested method
        Class<?> callbackInterface = getCallbackInterfaceByIndex(index);

        if (callbackInterface == null) {
            Log.debug(TAG, "Skip invokeCallback, no callback with the matching index=" + index);
            return;
        }

        invokeCallback(callbackInterface, clientUtil, responseHandler);
    }

    /**
     * Invokes all device cb registered with iface parameter.
     * The invocation is asynchronous since the callback is executed in a thread.
     *
     * @param <N>
     *            N is a type for the data which is passed from connect handler to response handler.
     *            Mainly used to pass data from success connect handler to response handler.
     * @param <T>
     *            T is the type of the client with which in turn the caller
     *            invokes a thrift method on the server.
     * @param iface
     *            The interface which was used in thrift definition of the service.
     * @param clientUtil
     *            Factory that internally creates the client. A client
     *            corresponds to the service interface in the .thrift IDDL
     *            definition.
     * @param responseHandler
     *            Handler that is used to process the response from the
     *            invocation of the callback.
     */
    public synchronized <N, T extends ServiceClient> void invokeCallback(final @NotNull Class<?> iface,
                                                                            final @NotNull ClientFactory2<T> clientUtil,
                                                                            final @NotNull Connection.ConnectCompleteHandler<N> responseHandler) {
        // Lazily creates the default pool on first use; synchronized on this service, so two
        // callers cannot both create one here.
        if (mExecutor == null) {
            initExecutor();
        }

        // Get all the callbacks registered for the interface
        Set<DeviceCallback> deviceCallbacks = deviceCallbackRegistry.getDeviceCallbacks(iface);

        Log.debug(TAG, "Invoke callback, number of callbacks=" + deviceCallbacks.size());

        // For each callback assign the callback execution to a thread.
        for (DeviceCallback deviceCallback : deviceCallbacks) {
            invokeCallbackForDevice(iface, deviceCallback, clientUtil, responseHandler);
        }
    }

    public final <N, T extends ServiceClient> void invokeCallbackForDevice(final @NotNull Class<?> iface,
                                                                           final @NotNull DeviceCallback deviceCallback,
                                                                           final @NotNull ClientFactory2<T> clientUtil,
                                                                           final @NotNull Connection.ConnectCompleteHandler<N> responseHandler) {
        // Not synchronized, unlike invokeCallback, so a direct call racing with another caller may
        // create the pool twice.
        if (mExecutor == null) {
            initExecutor();
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connection<N, T> connection = null;
                try {
                    // Check if the deviceCallback is still present.
                    // It may not be present as it would be removed if it fails to connect below.
                    if (deviceCallbackRegistry.hasDeviceCallback(iface, deviceCallback)) {
                        connection = new Connection<N, T>(deviceCallback, clientUtil);
                        N successResponse = connection.connect();
                        responseHandler.connectSuccess(successResponse);
                    }
                } catch (WPTException e) {
                    Log.error(TAG, "Exception, when attempting to connect to callback:" + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) +
                            ", reason=" + e.getType() + ", message=" + e.getMessage());
                    // Stop notifying a callback that failed with this error type
                    if (e.getType() == 1006) {
                        deviceCallbackRegistry.removeDeviceCallback(iface, deviceCallback);
                    }
                } catch (TTransportException e) {
                    Log.error(TAG, "Exception, when attempting to connect to callback:" + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) +
                            ", reason=" + e.getType() + ", message=" + e.getMessage());
                } catch (Exception e) {
                    Log.error(TAG, "Failed to notify listener", e);
                } finally {
                    if (connection != null) {
                        // Closed in every outcome, including a failed connect, once a connection
                        // object was created.
                        connection.close();
                    }
                }
            }
        });
    }

    @Deprecated
    public interface ThreadExecutor {
        public void execute(Runnable r) throws TTransportException;
        void shutdown();
    }

    @Deprecated
    public static class ThreadExecutorAdaptor implements Executor {
        private ThreadExecutor mExec;

        public ThreadExecutorAdaptor(ThreadExecutor exec) {
            mExec = exec;
        }

        @Override
        public void execute(Runnable command) {
            try {
                mExec.execute(command);
            } catch (TTransportException e) {
                // Rethrown unchecked because Executor.execute cannot declare TTransportException.
                throw new RuntimeException("Cannot run service", e);
            }
        }

        public void shutdown() {
            mExec.shutdown();
        }
    }

    /**
     * Returns the description of the service.
     */
    @Override
    public final Description getDescription() {
        return description;
    }

    /**
     * Registers the service description with the registrar and keeps the
     * description it returns.
     */
    @Override
    public void register(Registrar.Iface registrarClient, List<String> hostNames) throws TException {
        // The registrar's returned description replaces the local one, so later getDescription
        // calls see what the registrar stored.
        description = registrarClient.registerService(description, hostNames);
    }
}
