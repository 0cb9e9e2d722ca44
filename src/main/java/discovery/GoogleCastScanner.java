/*
 * Finds Cast receivers through MediaRouter, turns each route that matches the app's selector into
 * a GoogleCastDevice and sends it on through CommandQueue. start2 first calls restart, which
 * unregisters the route callback and unposts pending removal tasks. It then queues a UI runnable
 * that resumes those tasks, registers the callback in active or passive mode and scans the routes
 * the router already knows. A removed route is not dropped at once: it becomes a RemovalTask
 * posted on a private handler thread for SCAN_TIMEOUT_MS. If the same deviceId is reported again
 * before the task runs, updateDevice cancels the removal. The removalTasks list is shared by the
 * route callbacks, the polling methods and updateDevice.
 */
package discovery;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.VisibleForTesting;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import app.device.DeviceFilter;
import app.device.DeviceInstance;
import app.device.DeviceType;
import app.discovery2.CommandQueue;
import app.metrics.MetricsReporter;

import device2.GoogleCastDevice;
import device2.ServiceStatus;

import discovery.test.Protocol;
import discovery.test.ServiceController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.environment.Environment;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class GoogleCastScanner extends ServiceController {

    public static final String TAG2 = "a";

    /**
     * Delay before a removed route's RemovalTask runs, and the delay resumePolling uses again when
     * it reposts a task.
     */
    public static final long SCAN_TIMEOUT_MS = 10000L;

    /**
     * Read inside runnables queued through AsyncManager.runOnUI as well as by direct calls.
     */
    public volatile MediaRouter router;
    public volatile MediaRouteSelector selector;
    public volatile RouteCallback routeCallback;

    /**
     * Holds both pending and already run tasks; entries leave the list only in updateDevice, and
     * pausePolling unposts them without removing them.
     */
    public ArrayList<RemovalTask> removalTasks;
    /**
     * Bound to the looper of the GCScannerThread started in the constructor, so every
     * RemovalTask.run executes on that thread.
     */
    public Handler handler;

    @VisibleForTesting
    public static GoogleCastScanner instance;
    /**
     * Lazily created singleton; once it exists, later calls return it and their context and appId
     * are not used, so the first appId fixes the selector.
     */
    public static GoogleCastScanner getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new GoogleCastScanner(context, appId);
        }

        return instance;
    }

    public GoogleCastScanner(Context context, String appId) {
        super(Protocol.GCAST);

        router = MediaRouter.getInstance(context);
        // Only routes that support the cast control category for appId match this selector, in the
        // callback registration and in checkMediaRoutes.
        selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(appId))
                .build();
        routeCallback = new RouteCallback();
        removalTasks = new ArrayList<>();

        HandlerThread handlerThread = new HandlerThread("GCScannerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void start2() {
        // Clears the earlier callback registration and unposts removal tasks; that runnable is
        // queued through runOnUI before the one below.
        restart();

        // Active mode registers with CALLBACK_FLAG_PERFORM_ACTIVE_SCAN; passive mode only requests
        // discovery.
        if (ServiceController.isActive()) {
            AsyncManager.runOnUI(new Runnable() {

                @Override
                public void run() {
                    Logger.d(TAG2, "[Scanner Started (ACTIVE)] Wifi enabled: " +
                            Environment.isConnectedToLocalNetwork());

                    // Reposts every listed task with the full delay, so a task paused 7000 ms
                    // after it was posted runs 10000 ms after this call.
                    resumePolling();
                    router.addCallback(selector, routeCallback,
                            MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
                    // Picks up routes the router already knew before the callback was added.
                    checkMediaRoutes();
                }
            });
        } else {
            AsyncManager.runOnUI(new Runnable() {

                @Override
                public void run() {
                    Logger.d(TAG2, "[Scanner Started (PASSIVE)] Wifi enabled: " +
                            Environment.isConnectedToLocalNetwork());

                    resumePolling();
                    router.addCallback(selector, routeCallback,
                            MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
                    checkMediaRoutes();
                }
            });
        }
    }

    @Override
    public void stop() { }

    @Override
    public void restart() {

        Logger.d(TAG2, "[Scanner Stopped]");

        // Remove callbacks from router object, pause polling of removal tasks
        if (router != null) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    router.removeCallback(routeCallback);
                    pausePolling();
                }
            });
        }
    }

    @VisibleForTesting
    public boolean shouldIgnore(GoogleCastDevice service) {
        // Filter options for DeviceFilter; the internalIP value lists IPv4 and IPv6 unspecified
        // and loopback addresses separated by '|'.
        ConcurrentHashMap<String, String> hm =
                new ConcurrentHashMap<String, String>();
        hm.put("internalIP", "0.0.0.0|127.0.0.1|::|::1|0:0:0:0:0:0:0:1");

        // When the filter returns true for CHROMECAST, the device is only logged to metrics
        // through setState and never reaches updateDevice or markForRemoval.
        if (DeviceFilter.isAllowedDevice(service, DeviceType.CHROMECAST, hm)) {
            Logger.v(TAG2,
                    "IGNORING sonic networking device update - " + service.toDetailString());

            setState(service);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the router's current routes, skips those that don't match the selector and routes each
     * remaining device through shouldIgnore and then updateDevice, which also cancels any pending
     * removal for it.
     */
    public final void checkMediaRoutes() {

        Logger.d(TAG2, "[Scanner checkMediaRoutes]");

        List<MediaRouter.RouteInfo> routes = router.getRoutes();
        for (MediaRouter.RouteInfo route : routes) {
            if (route.matchesSelector(selector)) {
                GoogleCastDevice service = new GoogleCastDevice(route);
                if (shouldIgnore(service)) {
                    // no-op
                } else {
                    updateDevice(service);
                }
            }
        }
    }

    /**
     * Delayed removal for one device; expired marks that run has happened, so updateDevice can
     * prune the task.
     */
    public static class RemovalTask implements Runnable {

        public final GoogleCastDevice device;
        public final long createdAt;
        public boolean expired = false;

        public RemovalTask(GoogleCastDevice device) {
            this.device = device;
            // Taken when the route is removed, so sendUpdateAt carries the removal time rather
            // than the time the task ran 10 s later.
            createdAt = Calendar.getInstance().getTimeInMillis();
        }

        public boolean matchesDevice(GoogleCastDevice otherDevice) {
            return device.deviceId.equals(otherDevice.deviceId);
        }

        public boolean isExpired() {
            return expired;
        }

        @Override
        public void run() {
            // The update is sent only while the app is in the foreground, but expired is set
            // either way, so a task that ran in the background is still pruned and not sent again.
            if (AppStateMonitor.getInstance().isAppInForeground()) {
                Logger.w(TAG2, String.format(
                        "[Removing Service for device: %s]", device.friendlyName));
                CommandQueue.sendUpdateAt(device, createdAt);
            }
            expired = true;
        }
    }

    public class RouteCallback extends MediaRouter.Callback {

        public final GoogleCastScanner owner;

        public RouteCallback() {
            super();

            // Keeps an explicit reference to the enclosing scanner for the calls below.
            owner = GoogleCastScanner.this;
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteAdded(router, info);
            if (info != null) {
                Logger.d(TAG2, String.format("onRouteAdded: %s", info.getDescription()));
            }

            GoogleCastDevice gcService = new GoogleCastDevice(info);

            if (owner.shouldIgnore(gcService)) {
                // No-op
            } else {
                owner.updateDevice(gcService);
            }
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteChanged(router, info);
            if (info != null) {
                Logger.d(TAG2, String.format("onRouteChanged: %s", info.getDescription()));
            }

            GoogleCastDevice gcService = new GoogleCastDevice(info);

            if (owner.shouldIgnore(gcService)) {
                // No-op
            } else {
                owner.updateDevice(gcService);
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteRemoved(router, info);
            if (info != null) {
                Logger.d(TAG2, String.format("onRouteRemoved: %s", info.getDescription()));
            }

            GoogleCastDevice gcService = new GoogleCastDevice(info);
            // Marks the device invalid before filtering, so an ignored device reaches metrics with
            // that status and a kept one carries it into its RemovalTask.
            gcService.status = ServiceStatus.INVALID;

            if (owner.shouldIgnore(gcService)) {
                // No-op
            } else {
                // Defers the removal; an onRouteAdded or onRouteChanged for the same deviceId
                // within SCAN_TIMEOUT_MS cancels it in updateDevice.
                owner.markForRemoval(gcService);
            }
        }
    }

    /**
     * Each call adds another task, even for a device that already has one; updateDevice later
     * drops every task matching that deviceId.
     */
    public final void markForRemoval(GoogleCastDevice service) {

        Logger.w(TAG2, String.format(
                "[Marking Service for removal: %s]", service.friendlyName));

        RemovalTask removalTask = new RemovalTask(service);
        removalTasks.add(removalTask);
        handler.postDelayed(removalTask, SCAN_TIMEOUT_MS);
    }

    public final void resumePolling() {
        Logger.i(TAG2, "[Resume polling removal tasks]");
        for (RemovalTask task : removalTasks) {
            try {
                handler.postDelayed(task, SCAN_TIMEOUT_MS);
            } catch (Exception e) {
                Logger.w(TAG2, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Tasks stay in the list so resumePolling can post them again.
     */
    public final void pausePolling() {
        for (RemovalTask task : removalTasks) {
            handler.removeCallbacks(task);
        }
        Logger.i(TAG2, String.format("[Pause polling removal tasks]"));
    }

    /**
     * In one pass over removalTasks, drops every expired task and every task whose deviceId equals
     * the service's, then sends the update. Example: tasks for A (expired) and B (pending) with an
     * update for B leave the list empty, cancel B's removal and send B.
     */
    public final void updateDevice(GoogleCastDevice service) {

        Iterator<RemovalTask> iterator = removalTasks.iterator();
        while (iterator.hasNext()) {
            RemovalTask task = iterator.next();
            if (task.isExpired()) {
                Logger.v(TAG2, String.format(
                        "[Pruning expired task for device: %s]", task.device.friendlyName));
                // Also unposts a copy of the task that resumePolling may have posted again.
                handler.removeCallbacks(task);
                iterator.remove();
            } else if (task.matchesDevice(service)) {
                Logger.i(TAG2, String.format(
                        "[Cancelling removal of device: %s]", task.device.friendlyName));
                handler.removeCallbacks(task);
                iterator.remove();
            }
        }

        Logger.v(TAG2, String.format("[Updating Service for device: %s]", service.friendlyName));
        CommandQueue.sendUpdate(service);
    }

    /**
     * Wraps the single service in a new active DeviceInstance and derives its type and details, so
     * metrics see a full device even though nothing is sent to CommandQueue.
     */
    public final void setState(GoogleCastDevice service) {
        DeviceInstance instance = new DeviceInstance();
        instance.active = true;
        instance.services.put(service.serviceType, service);
        instance.resolveDeviceType();
        instance.copyServiceDetails();
        MetricsReporter.logDeviceDiscovered(instance);
    }
}
