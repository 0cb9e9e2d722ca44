/*
 * A process-wide singleton that starts and stops the WhisperPlay stack according to how many
 * lifecycle listeners are registered. addListener and removeListener post runnables to the WP
 * thread via ThreadUtils. The first listener starts the stack by binding to the WhisperLink
 * platform, and platform callbacks then post ready and not-ready runnables.
 * onServiceDiscoveryReady moves the state to STARTED and notifies every listener. Removing the
 * last listener schedules a delayed, non-forced shutdown that goes ahead only if the list is still
 * empty. currentState, refCount and firstReady are shared across threads under stateLock.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;
import android.content.Intent;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.impl.ConnectionManager;
import com.amazon.whisperlink.platform.feature.AccountSpecifier;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperplay.About;
import com.amazon.whisperplay.LifecycleListener;
import com.amazon.whisperplay.LifecycleManager;
import com.amazon.whisperplay.WPFatalException;
import com.amazon.whisperplay.WPNotReadyException;
import com.amazon.whisperplay.discovery.DiscoveryManager;
import com.amazon.whisperplay.hosting.HostingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The WhisperPlayImpl implementing the WhisperPlay class functionality. It
 * manages the whole WhisperPlay lifecycle.
 */
public class WhisperPlayImpl implements LifecycleManager {

    /**
     * Tag passed to every Log call in this class.
     */
    private static final String TAG = "WhisperPlayImpl";

    // create thread to call callbacks
    private ExecutorService mLifecycleCallbackThread;

    /**
     * Listeners that have been sent onReady, so removal and shutdown know who also needs
     * onNotReady; it is synchronized because it is filled from the callback executor and the WP
     * thread.
     */
    private Set<LifecycleListener> onReadyListeners;

    /**
     * Created lazily by StartWhisperPlayRunnable and set to null on shutdown, so each start cycle
     * gets a new discovery manager.
     */
    private DiscoveryManagerImpl discovery;
    /**
     * Created on the first start and never cleared, so later start cycles reuse the same instance.
     */
    private AboutImpl about;

    // refCount represents the listener list size, and as long as there are more
    // listeners,
    // WhisperPlayImpl should be in 'STARTED' state, which includes the 'STARTING' state
    // intermediate state.
    @Concurrency.GuardedBy("stateLock")
    private int refCount;

    /**
     * Shut down but not nulled on shutdown, so a restart reuses this instance because start only
     * creates one when the field is null.
     */
    private HostingManagerImpl hosting;

    /**
     * Context from the most recent addListener call; StartWhisperPlayRunnable uses it for the
     * platform bind.
     */
    private Context context;

    /**
     * Registered listeners; addIfAbsent rejects duplicates, and copy-on-write lets the WP-thread
     * callback loops iterate it while listeners are added or removed.
     */
    private CopyOnWriteArrayList<LifecycleListener> wpListenerList;

    /**
     * One instance, built in the constructor and posted with a delay each time refCount drops to
     * zero.
     */
    private final Runnable delayedShutDownRunnable;

    /**
     * Normal flow is STOPPED, then STARTING once the bind succeeds, then STARTED on service
     * discovery ready; not-ready moves STARTED back to STARTING, a failed bind gives
     * UNRECOVERABLE_ERROR, and shutdown returns any non-STOPPED state to STOPPED.
     */
    public enum State {
        STOPPED("STOPPED"),
        STARTING("STARTING"),
        STARTED("STARTED"),
        UNRECOVERABLE_ERROR("UNRECOVERABLE_ERROR");

        /**
         * Holds the same text as the constant name, so toString prints it unchanged.
         */
        private final String name;
        State(String name) { this.name = name; }
        @Override
        public String toString() { return this.name; }
    }

    /**
     * Volatile so isReady and PlatformReadyRunnable can read it without taking stateLock; writes
     * happen under the lock.
     */
    @Concurrency.GuardedBy("stateLock")
    private volatile State currentState;

    private Object stateLock = new Object();

    /**
     * 10 seconds converts to 10000 ms; the value is read when refCount reaches zero, so a change
     * from setTearDownDelay affects only later removals.
     */
    private long DELAY_SHUT_DOWN_TIME = TimeUnit.MILLISECONDS.convert(10,
            TimeUnit.SECONDS); // 10 seconds

    /**
     * Set when refCount goes to 1 and cleared after the first onServiceDiscoveryReady of a start
     * cycle, so listeners get the broadcast onCreate once per cycle and later readiness sends only
     * onReady.
     */
    @Concurrency.GuardedBy("stateLock")
    private volatile boolean firstReady;

    // Private constructor
    private WhisperPlayImpl() {
        this.currentState = State.STOPPED;
        this.delayedShutDownRunnable = new DelayShutDownRunnable();
        this.refCount = 0;
        this.firstReady = false;
        this.wpListenerList = new CopyOnWriteArrayList<LifecycleListener>();
        this.onReadyListeners = Collections.synchronizedSet(new HashSet<LifecycleListener>());
        // Single-thread executor for per-listener callbacks from add and remove, kept apart from
        // the WP thread that runs the broadcast callbacks.
        this.mLifecycleCallbackThread = ThreadUtils.newSingleThreadExecutor("WPLifecycle");
    }

    // SingletonHolder is loaded on the first execution of getInstance() or the
    // first access to SingletonHolder.INSTANCE
    public static class SingletonHolder {
        /**
         * Created when the holder class is initialized, which the JVM makes lazy and done exactly
         * once across threads.
         */
        private static final WhisperPlayImpl INSTANCE = new WhisperPlayImpl();

        private SingletonHolder() {}

        public static WhisperPlayImpl getInstance() {
            return INSTANCE;
        }
    }

    public static WhisperPlayImpl getInstance() {
        return SingletonHolder.getInstance();
    }

    private void scheduleShutDown(long delayTime) {
        // Example: the last listener is removed at t=0 and a listener is added at t=3s; at t=10s
        // this runnable calls shutDown(false), which sees a non-empty list and returns without
        // stopping.
        ThreadUtils.postDelayedToWPThread("WhisperPlayImpl" + "delayShutDn", this.delayedShutDownRunnable, delayTime);
        Log.debug(TAG, String.format("scheduled shut down with delay %d", delayTime));
    }

    /**
     * Returns null when PlatformManager reports the feature unsupported, so callers must
     * null-check the result.
     */
    private <T extends PlatformFeature> T getComponent(@NotNull final Class<T> componentClass) {
        if (PlatformManager.getPlatformManager().isFeatureSupported(componentClass)) {
            return PlatformManager.getPlatformManager().getFeature(componentClass);
        }
        return null;
    }

    /**
     * Runs on the WP thread after onConnected; it starts the ConnectionManager and informs
     * discovery, but it does not set STARTED, which waits for onServiceDiscoveryReady.
     */
    public class PlatformReadyRunnable implements Runnable {
        private PlatformReadyRunnable() {}

        @Override
        public void run() {
            // A connect callback can arrive after shutdown has completed; starting connections
            // then would reopen a stopped stack.
            if (currentState == State.STOPPED) {
                Log.warning(TAG, "Platform ready after WP shut down. Ignoring...");
                return;
            }
            ConnectionManager cm = ConnectionManager.getInstance();
            cm.start();

            if (discovery != null) {
                Log.debug(TAG, "invoking Discovery onPlatformReady");
                discovery.onPlatformReady();
            }
        }
    }

    /**
     * Runs on the WP thread after a disconnect, or after a failed disconnect; it drops the state
     * back to STARTING and tells discovery, hosting and all registered listeners.
     */
    public class PlatformNotReadyRunnable implements Runnable {
        private PlatformNotReadyRunnable() {}

        @Override
        public void run() {
            synchronized (stateLock) {
                if (currentState == State.STOPPED) {
                    Log.warning(TAG, "Platform not ready after WP shut down. Ignoring...");
                    return;
                }
                // Dropping to STARTING makes isReady and checkWPReady fail until discovery reports
                // ready again.
                currentState = State.STARTING;
            }

            if (discovery != null)
                discovery.onPlatformNotReady();

            if (hosting != null)
                hosting.onPlatformNotReady();
            // Sends onNotReady to the whole registered list, whether or not each listener has had
            // onReady, and leaves onReadyListeners unchanged.
            invokeListeners(wpListenerList, CallbackFunction.onNotReady, null);
        }
    }

    /**
     * The same listener object is passed to both bind and unbind, so unbind refers to the
     * registration made at start.
     */
    private final WhisperLinkPlatformListener platformListener = new WhisperLinkPlatformListener() {

        // callback when connect successful
        @Override
        public void onConnected() {
            Log.info(TAG, "onConnected");
            onPlatformReady();
        }

        @Override
        public void onDisconnected() {
            Log.info(TAG, "onDisconnected");
            onPlatformNotReady();
        }

        @Override
        public void onConnectFailed(int errorCode) {
            Log.info(TAG, "onConnectFailed");
            // A failed connect forces shutdown even though listeners are registered, and this
            // exception reaches each listener's onDestroy.
            shutDown(true, new WPFatalException("Cannot start WhisperPlay"));
        }

        @Override
        public void onDisconnectFailed(int errorCode) {
            Log.info(TAG, "onDisconnectFailed");
            // A failed disconnect is handled the same way as a disconnect.
            onPlatformNotReady();
        }
    };

    /**
     * Posted when refCount reaches 1; it creates the managers and binds to the platform under
     * stateLock.
     */
    public class StartWhisperPlayRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (stateLock) {
                // Repeated start requests are ignored while a start is running or finished, so
                // duplicate posts are harmless.
                if (currentState == State.STARTED || currentState == State.STARTING) {
                    Log.debug(TAG, "WhisperPlay already started");
                    return;
                }
                // Only UNRECOVERABLE_ERROR reaches this point; it blocks restarting until a
                // shutdown resets the state to STOPPED.
                if (currentState != State.STOPPED) {
                    Log.warning(TAG, "WhisperPlay is not stopped. Cannot start WhisperPlay.");
                    return;
                }
                if (discovery == null)
                    discovery = new DiscoveryManagerImpl(WhisperPlayImpl.this);
                if (hosting == null)
                    hosting = new HostingManagerImpl();
                if (about == null)
                    about = new AboutImpl(WhisperPlayImpl.this);
                Log.debug(TAG, "start with platformListener:" + platformListener + ";" + this);
                // connect to Whisperlink Platform
                boolean bindOK = WhisperLinkPlatform.bind(context, platformListener);

                // The state stays STARTING until onServiceDiscoveryReady sets STARTED.
                if (bindOK)
                    currentState = State.STARTING;
                else {
                    // Cannot start whisperplay because cannot connect to WP service
                    currentState = State.UNRECOVERABLE_ERROR;
                    // After a failed bind, listeners get onDestroy with the fatal exception but
                    // stay registered, and refCount is left unchanged.
                    invokeListeners(wpListenerList, CallbackFunction.onDestroy,
                            new WPFatalException("Cannot start WhisperPlay"));
                }
            }
        }
    }

    /**
     * Tears down the stack under stateLock; forceStop decides whether registered listeners block
     * the shutdown.
     */
    public class ShutDownWhisperPlayRunnable implements Runnable {
        private final boolean forceStop;
        private final Exception destroyException;

        public ShutDownWhisperPlayRunnable(boolean forceStop, final Exception ex) {
            this.forceStop = forceStop;
            this.destroyException = ex;
        }

        @Override
        public void run() {
            synchronized (stateLock) {
                if (currentState == State.STOPPED) {
                    Log.debug(TAG, "WhisperPlay already stopped");
                    return;
                }
                // The delayed teardown passes forceStop=false, so a listener added during the
                // delay cancels it.
                if (!forceStop && !wpListenerList.isEmpty()) {
                    Log.debug(TAG, "There is LifecycleListener, skip shut down");
                    return;
                }
                Log.debug(TAG, "shutDown");
                // Resetting to zero means the next addListener counts as the first and posts a new
                // start.
                refCount = 0;
                // Copies are passed because invokeListeners runs its loop in a later WP-thread
                // task, and the live collections are cleared right after this line.
                invokeListeners(new HashSet<LifecycleListener>(onReadyListeners), CallbackFunction.onNotReady, null);
                onReadyListeners.clear();
                invokeListeners(new ArrayList<LifecycleListener>(wpListenerList),
                        CallbackFunction.onDestroy, destroyException);
                wpListenerList.clear();

                // Discovery is nulled so the next start builds a new one; hosting is shut down but
                // kept.
                if (discovery != null) {
                    discovery.shutDown();
                    discovery = null;
                }

                if (hosting != null)
                    hosting.shutDown();

                // Stops the ConnectionManager that PlatformReadyRunnable started.
                ConnectionManager.getInstance().shutDown();

                Log.debug(TAG, "shutDown with platformListener:" + platformListener + ";" + this);
                // unbind from Whisperlink Platform Service
                WhisperLinkPlatform.unbind(platformListener);
                // Set last, so platform callbacks that arrive after teardown see STOPPED and are
                // ignored.
                currentState = State.STOPPED;
            }
        }
    }

    private void onPlatformReady() {
        Log.debug(TAG, "onPlatformReady");
        // Hands the connect event to the WP thread so PlatformReadyRunnable runs there.
        ThreadUtils.postToWPThread("WhisperPlayImpl" + "_rdy", new PlatformReadyRunnable());
    }

    private void onPlatformNotReady() {
        Log.debug(TAG, "onPlatformNotReady");
        // Hands the disconnect event to the WP thread so PlatformNotReadyRunnable runs there.
        ThreadUtils.postToWPThread("WhisperPlayImpl" + "_notRdy", new PlatformNotReadyRunnable());
    }

    /**
     * Throws WPNotReadyException in every state except STARTED.
     */
    public void checkWPReady() throws WPNotReadyException {
        if (isReady()) {
            return;
        }
        throw new WPNotReadyException();
    }

    public boolean isReady() {
        // STARTING does not count as ready; only the state set by onServiceDiscoveryReady does.
        return (currentState == State.STARTED);
    }

    public enum CallbackFunction {
        onCreate,
        onReady,
        onNotReady,
        onDestroy
    }

    /**
     * Posts one WP-thread task that iterates the given collection when it runs, not when it is
     * posted, so callers pass copies of collections they are about to clear.
     */
    private void invokeListeners(final Collection<LifecycleListener> listeners, final CallbackFunction callbackFunction, final Exception ex) {
        ThreadUtils.postToWPThread("WhisperPlayImpl" + "_invkLsn", new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, String.format("invokeListeners: callback function: %s, Listeners: %s", callbackFunction, listeners));
                for (final LifecycleListener wpListener : listeners) {
                    invokeListener(wpListener, callbackFunction, ex);
                }
            }
        });
    }

    /**
     * Runs on the single-thread executor, so calls made in sequence for one listener, such as
     * onCreate then onReady, run in that order.
     */
    private void invokeListenerAsync(final LifecycleListener wpListener, final CallbackFunction callbackFunction, final Exception ex) {
        mLifecycleCallbackThread.execute(new Runnable() {
            @Override
            public void run() {
                invokeListener(wpListener, callbackFunction, ex);
            }
        });
    }

    /**
     * Exceptions from a listener are logged and swallowed, so one failing listener does not stop
     * the loop over the others.
     */
    private void invokeListener(final LifecycleListener wpListener, final CallbackFunction callbackFunction, final Exception ex) {
        Log.debug(TAG, String.format("invokeListener: callback function: %s, Listener: %s", callbackFunction, wpListener));
        try {
            switch (callbackFunction) {
                case onCreate:
                    wpListener.onCreate();
                    break;
                case onReady:
                    // The listener is recorded before onReady runs, so it counts as ready even if
                    // its onReady throws.
                    onReadyListeners.add(wpListener);
                    wpListener.onReady();
                    break;
                case onNotReady:
                    wpListener.onNotReady();
                    break;
                case onDestroy:
                    wpListener.onDestroy(ex);
                    break;
            }
        } catch (Exception e) {
            Log.error(TAG, "LifecycleListener error", e);
        }
    }


    /**
     * Add a listener which will be notified when WhisperPlay is in or out of
     * service. If WhisperPlay is not shut down, the listener will be invoked
     * onReady() method to notify it is ready.
     *
     * @param context             The context used to bind to the WhisperLink platform.
     * @param whisperPlayListener The listener which will be notified when WhisperPlay
     *                            is in or out of service
     */
    @Override
    public void addListener(@NotNull Context context, @NotNull LifecycleListener whisperPlayListener) {
        // Arguments are checked on the caller's thread; the registration itself happens later on
        // the WP thread.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (whisperPlayListener == null) {
            throw new IllegalArgumentException("LifecycleListener cannot be null");
        }

        // Overwrites any earlier context, so a later start binds with the most recently supplied
        // one.
        this.context = context;
        ThreadUtils.postToWPThread("WhisperPlayImpl" + "_addLsn", new AddListenerRunnable(whisperPlayListener));
    }

    public class AddListenerRunnable implements Runnable {

        private final LifecycleListener whisperPlayListener;

        public AddListenerRunnable(LifecycleListener whisperPlayListener) {
            this.whisperPlayListener = whisperPlayListener;
        }

        @Override
        public void run() {
            // A listener that is already registered is not added again, so refCount is not
            // incremented for it.
            boolean added = wpListenerList.addIfAbsent(whisperPlayListener);
            if (!added) {
                Log.warning(TAG, "Listener is already added.");
                return;
            }

            synchronized (stateLock) {
                refCount++;
                Log.debug(TAG, "addListener, refCount:" + refCount);

                // The first listener posts the start, and firstReady makes the later
                // discovery-ready broadcast send onCreate to every listener registered by then.
                if (refCount == 1) {
                    firstReady = true;
                    // first listener
                    ThreadUtils.postToWPThread("WhisperPlayImpl" + "_start", new StartWhisperPlayRunnable());
                }

                // A listener added after STARTED will not receive the discovery-ready broadcast,
                // so it is sent onCreate and onReady directly; while STARTING it waits for the
                // broadcast instead.
                if (currentState == State.STARTED) {
                    invokeListenerAsync(whisperPlayListener, CallbackFunction.onCreate, null);
                    invokeListenerAsync(whisperPlayListener, CallbackFunction.onReady, null);
                }
            }
        }
    }

    /**
     * Removes a WhisperPlay listener that was added using
     * {@linkplain LifecycleManager#addListener(Context, LifecycleListener)}. The listener
     * will be canceled immediately and shut down. You can set delay for
     * shutting down by
     * {@linkplain LifecycleManager#setTearDownDelay(long)}
     *
     * @param whisperPlayListener The listener which will be removed
     */
    @Override
    public void removeListener(@NotNull LifecycleListener whisperPlayListener) {
        // The removal itself runs on the WP thread; this method returns before it happens.
        ThreadUtils.postToWPThread("WhisperPlayImpl" + "_remLsn", new RemoveListenerRunnable(whisperPlayListener));
    }

    public class RemoveListenerRunnable implements Runnable {

        private final LifecycleListener whisperPlayListener;

        public RemoveListenerRunnable(LifecycleListener whisperPlayListener) {
            this.whisperPlayListener = whisperPlayListener;
        }

        @Override
        public void run() {
            // A listener that was never added, or was already removed, returns here before
            // refCount changes.
            if (!wpListenerList.remove(whisperPlayListener)) {
                Log.warning(TAG, "Listener has never been added.");
                return;
            }
            // onNotReady goes only to a listener that had been sent onReady, and it is queued
            // before onDestroy on the same executor.
            if (onReadyListeners.remove(whisperPlayListener)) {
                invokeListenerAsync(whisperPlayListener, CallbackFunction.onNotReady, null);
            }
            invokeListenerAsync(whisperPlayListener, CallbackFunction.onDestroy, null);

            synchronized (stateLock) {
                refCount--;
                Log.debug(TAG, String.format("removeListener, refCount:%d", refCount));

                // Example: with two listeners, removing both takes refCount from 2 to 1 to 0, and
                // only the second removal schedules the shutdown.
                if (refCount == 0) {
                    // last listener removed, schedule the delayed shut down
                    scheduleShutDown(DELAY_SHUT_DOWN_TIME);
                }
            }
        }
    }

    /**
     * Delayed teardown; it is non-forced, so it does nothing if listeners exist when it runs.
     */
    public class DelayShutDownRunnable implements Runnable {
        private DelayShutDownRunnable() {}

        @Override
        public void run() {
            Log.debug(TAG, "running delayed shut down...");
            shutDown(false /* forceStop */, null);
        }
    }

    /**
     * This sets the delay time to be applied before the WhisperPlay service is
     * shut down when {@linkplain LifecycleManager#removeListener(LifecycleListener)} is called.
     * Default delay is set to 10 seconds
     *
     * @param milliseconds the delay time to be waited before the WhisperPlay
     *                     service is shut down.
     */
    @Override
    public void setTearDownDelay(long milliseconds) {
        // Zero is accepted; negative values throw and keep the previous delay.
        if (milliseconds >= 0) {
            DELAY_SHUT_DOWN_TIME = milliseconds;
            Log.debug(TAG, String.format("new tear down delay set to %d", milliseconds));
        } else {
            throw new IllegalArgumentException("Tear down delay value should be 0 or larger");
        }
    }

    /**
     * Set if mobile data network will be used when WiFi is not available.
     *
     * @param isMobileConnectionAllowed true if Whisperplay is allowed to use mobile network to connect with devices, false otherwise.
     */
    @Override
    public void setMobileConnectionAllowed(@NotNull Context context, boolean isMobileConnectionAllowed) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        Log.info(TAG, "isMobileConnectionAllowed set to " + isMobileConnectionAllowed + " " + context.getPackageName());

        // setPackage limits the broadcast to the caller's own application package.
        Intent intent = new Intent("com.amazon.whisperplay.intent.mobile");
        intent.putExtra("com.amazon.whisperplay.intent.mobile.extra", isMobileConnectionAllowed);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


    /**
     * Force WhisperPlay to shutdown.
     * Unbind is called on the WhisperLink service and all its listeners are
     * unregistered. The client needs to call
     * addListener() again to start WhisperPlay.
     */
    @Override
    public void shutDown() {
        // Forced shutdown, so listeners are ignored and each gets onDestroy with a null exception.
        shutDown(true, null);
    }

    /**
     * @param forceStop   if it is true, it will force to shut down, else it will wait
     *                    until no listeners remain.
     * @param destroyException It will be given as a param of LifecycleListener.onDestroy()
     */
    public void shutDown(boolean forceStop, final Exception destroyException) {
        // Posts the shutdown to the WP thread, so the state changes only after this method
        // returns.
        ThreadUtils.postToWPThread("WhisperPlayImpl" + "_shutDn", new ShutDownWhisperPlayRunnable(forceStop, destroyException));
    }

    /**
     * Returns the {@link DiscoveryManager} which is an interface of the discovery
     * related functions of WhisperPlay
     *
     * @return the {@link DiscoveryManager}
     */
    public DiscoveryManager discovery() {
        // Null before the first start and after any shutdown.
        return discovery;
    }

    /**
     * Returns the {@link HostingManager} which is an interface of the
     * hosting/provider related functions of WhisperPlay
     *
     * @return the {@link HostingManager}
     */
    public HostingManager hosting() {
        // Null until the first start; it stays set after a shutdown.
        return hosting;
    }

    /**
     * Null until the first start.
     */
    public About about() {
        return about;
    }

    /**
     * Set the WhisperPlay related properties.
     * @param properties The various properties needed to set
     */

    public void setProperties(@NotNull Map<String, String> properties) {
        // A null map throws; keys that are not recognized are ignored.
        if (properties == null) {
            throw new IllegalArgumentException("Properties map cannot be null");
        }
        // Either key alone is enough; a missing key sets its field to null, and nothing happens
        // when the feature is unsupported.
        if (properties.containsKey("ACCOUNT") || properties.containsKey("DEVICE_NAME")) {
            AccountSpecifier accountSpecifier = getComponent(AccountSpecifier.class);
            if (accountSpecifier != null) {
                AccountSpecifier.AccountFields accountFields = new AccountSpecifier.AccountFields();
                accountFields.account = properties.get("ACCOUNT");
                accountFields.deviceName = properties.get("DEVICE_NAME");
                accountSpecifier.setAccountFields(accountFields);
            }
        }
        if (properties.containsKey("ENABLE_DEBUG_LOGS")) {
            // Compares case-insensitively with "true", so "TRUE" enables debug logs and any other
            // value disables them.
            if (properties.get("ENABLE_DEBUG_LOGS").toLowerCase().equals(String.valueOf(Boolean.TRUE)))
                Log.turnOnDebugLogs();
            else
                Log.turnOffDebugLogs();
        }
    }

    /**
     * Under stateLock, moves the state to STARTED and broadcasts readiness to the registered
     * listeners, unless shutdown has already reached STOPPED.
     */
    public void onServiceDiscoveryReady() {
        Log.debug(TAG, "onServiceDiscoveryReady");
        synchronized (stateLock) {
            if (currentState == State.STOPPED) {
                Log.warning(TAG, "Platform ready after WP shut down. Ignoring...");
                return;
            }

            currentState = State.STARTED;
            // onCreate is posted before onReady, so a new start cycle sends onCreate first, and
            // only once.
            if (firstReady) {
                invokeListeners(wpListenerList, CallbackFunction.onCreate, null);
                firstReady = false;
            }
            invokeListeners(wpListenerList, CallbackFunction.onReady, null);
        }
    }
}
