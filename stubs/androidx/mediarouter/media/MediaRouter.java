/*
 * Stands in for androidx.mediarouter's MediaRouter (not served here). Its routes are the Cast
 * devices a run registers (stand-in extra: addCastDevice, removeRoute), one router for the
 * process; the callbacks hear of the routes their selector matches, on the main thread.
 */
package androidx.mediarouter.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
    public static final int UNSELECT_REASON_DISCONNECTED = 1;

    private static final MediaRouter INSTANCE = new MediaRouter();

    private final List<RouteInfo> routes = new CopyOnWriteArrayList<>();
    private final Map<Callback, MediaRouteSelector> callbacks = new ConcurrentHashMap<>();
    private volatile RouteInfo selectedRoute;

    private MediaRouter() {
    }

    /**
     * Ignores context, so a null one still returns the router, where the library throws
     * IllegalArgumentException.
     */
    public static MediaRouter getInstance(Context context) {
        return INSTANCE;
    }

    public static abstract class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }
    }

    public static final class RouteInfo {
        private final String description;
        private final Bundle extras;
        private final String controlCategory;

        RouteInfo(String description, Bundle extras, String controlCategory) {
            this.description = description;
            this.extras = extras;
            this.controlCategory = controlCategory;
        }

        public String getDescription() {
            return description;
        }

        public Bundle getExtras() {
            return extras;
        }

        /** A Cast route serves every Cast application's category. */
        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String category : selector.controlCategories) {
                if (category.equals(controlCategory) || category.startsWith(controlCategory + "/")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "RouteInfo{" + CastDevice.getFromBundle(extras) + ", " + description + "}";
        }
    }

    /**
     * Stand-in: a Cast device with friendlyName and modelName at host (keep it in 127.0.0.0/8)
     * comes on the network as a route.
     */
    public static RouteInfo addCastDevice(String friendlyName, String modelName, String host)
            throws UnknownHostException {
        CastDevice device = new CastDevice(friendlyName, modelName, InetAddress.getByName(host));
        Bundle extras = new Bundle();
        device.putInBundle(extras);
        RouteInfo route = new RouteInfo(modelName, extras, CastMediaControlIntent.CATEGORY_CAST);
        INSTANCE.routes.add(route);
        INSTANCE.tell(route, true);
        return route;
    }

    /** Stand-in: the route's device leaves the network. */
    public static void removeRoute(RouteInfo route) {
        if (INSTANCE.routes.remove(route)) {
            CastDevice.getFromBundle(route.getExtras()).setOnline(false);
            if (route == INSTANCE.selectedRoute) {
                INSTANCE.selectedRoute = null;
            }
            INSTANCE.tell(route, false);
        }
    }

    private void tell(RouteInfo route, boolean added) {
        for (Map.Entry<Callback, MediaRouteSelector> entry : callbacks.entrySet()) {
            if (route.matchesSelector(entry.getValue())) {
                Callback callback = entry.getKey();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (added) {
                        callback.onRouteAdded(this, route);
                    } else {
                        callback.onRouteRemoved(this, route);
                    }
                });
            }
        }
    }

    /** The flags only tell how hard to scan; the registered routes are known at once. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.put(callback, selector);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Holds only the added Cast routes; the library's list also includes its default route.
     */
    public List<RouteInfo> getRoutes() {
        return new ArrayList<>(routes);
    }

    public void selectRoute(RouteInfo route) {
        if (!routes.contains(route)) {
            throw new IllegalArgumentException("Unknown route " + route);
        }
        selectedRoute = route;
    }

    /**
     * Null when nothing is selected; the library reports its default route when no other is
     * selected.
     */
    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /**
     * Ignores reason and leaves no route selected, where the library checks reason and selects a
     * fallback route such as the default one.
     */
    public void unselect(int reason) {
        selectedRoute = null;
    }
}
