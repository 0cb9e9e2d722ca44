package com.amazon.whisperlink.services.android;

import android.content.Context;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;
import com.amazon.whisperlink.platform.AndroidPlatformContext;
import com.amazon.whisperlink.platform.PlatformInitializerAospBase;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * The entry point of applications: the WhisperLink platform runs in the application's process
 * while at least one listener is bound. The first bind initializes and starts it, the last unbind
 * stops it; both happen off the caller's thread, in order, and each listener hears onConnected
 * (or onConnectFailed) and, once unbound, onDisconnected.
 */
public final class WhisperLinkPlatform {
    private static final String TAG = "WhisperLinkPlatform";
    /** Error code of onConnectFailed and onDisconnectFailed: the platform failed to start or stop. */
    public static final int PLATFORM_ERROR = 1;
    /**
     * One thread runs every start and stop in the order of the bind and unbind calls. They never
     * overlap, so running needs no lock.
     */
    private static final ExecutorService thread = ThreadUtils.newSingleThreadExecutor(TAG);
    /**
     * Guarded by its own monitor. A set, so each listener is held once, in the order bound.
     */
    private static final Set<WhisperLinkPlatformListener> listeners = new LinkedHashSet<WhisperLinkPlatformListener>();
    /**
     * Read and written only on the platform thread.
     */
    private static boolean running;

    /** The platform of an application that hosts no services of its own. */
    private static class Initializer extends PlatformInitializerAospBase {
        @Override
        public Map<String, ? extends DefaultSystemService> createServices() {
            return Collections.emptyMap();
        }

        @Override
        public ActivityPrivacyManager getActivityPrivacyManager() {
            return null;
        }
    }

    private WhisperLinkPlatform() {
    }

    /** @return false if nothing is given to bind; the outcome comes to the listener. */
    public static boolean bind(Context context, final WhisperLinkPlatformListener listener) {
        if (context == null || listener == null) {
            return false;
        }
        // The platform keeps the application context, which outlives the caller's context. The
        // given context is used only when there is none.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (listeners) {
            // A listener that is already bound gets no second onConnected.
            if (!listeners.add(listener)) {
                return true;
            }
        }
        thread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Later binds find the platform running and only hear onConnected.
                    if (!running) {
                        start(appContext);
                    }
                } catch (Exception e) {
                    Log.error(TAG, "Cannot start the platform", e);
                    synchronized (listeners) {
                        // Removed, so that a later bind retries the start and an unbind of this
                        // listener does nothing.
                        listeners.remove(listener);
                    }
                    // Callbacks run on the platform thread, outside the listeners lock.
                    listener.onConnectFailed(PLATFORM_ERROR);
                    return;
                }
                listener.onConnected();
            }
        });
        return true;
    }

    public static void unbind(final WhisperLinkPlatformListener listener) {
        synchronized (listeners) {
            // An unknown or already unbound listener gets no callback at all.
            if (!listeners.remove(listener)) {
                return;
            }
        }
        thread.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    // The platform stays up while others are bound. This listener still hears
                    // onDisconnected.
                    if (!listeners.isEmpty() || !running) {
                        listener.onDisconnected();
                        return;
                    }
                }
                try {
                    Log.info(TAG, "Last listener unbound, stopping the platform");
                    // Cleared before stop, so even a failed stop leaves the next bind to call
                    // start again.
                    running = false;
                    PlatformCoreManager.getPlatformManager().stop();
                } catch (RuntimeException e) {
                    Log.error(TAG, "Cannot stop the platform", e);
                    listener.onDisconnectFailed(PLATFORM_ERROR);
                    return;
                }
                listener.onDisconnected();
            }
        });
    }

    private static void start(Context context) throws Exception {
        PlatformCoreManager platform = PlatformCoreManager.getPlatformManager();
        // Initialized once per process. A later start reuses the existing manager.
        if (platform == null) {
            Initializer initializer = new Initializer();
            initializer.init(new AndroidPlatformContext(context));
            platform = PlatformCoreManager.initialize(initializer);
        }
        platform.start();
        // Set only after start returns, so a start that throws leaves the next bind to try again.
        running = true;
        Log.info(TAG, "Platform started");
    }
}
