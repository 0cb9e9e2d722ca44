/*
 * Keeps the static context and LAN address provider that each new NetworkManager is built from;
 * both are read when createNetworkManager runs, so set them before.
 */
package tv.belsario.environment.net.handler.factory;

import android.content.Context;

import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;
import tv.belsario.environment.net.manager.NetworkManager;

/** Makes the network handler from the application context and the LAN address provider set here. */
public final class NetworkHandlerFactory {

    public static Context applicationContext;
    public static LocalReachabilityIpProvider localReachabilityIpProvider;

    public static void setLocalReachabilityIPProvider(LocalReachabilityIpProvider provider) {
        localReachabilityIpProvider = provider;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    /**
     * A null provider is accepted; the manager then judges the LAN only by the active connection
     * type.
     */
    public static NetworkManager createNetworkManager() {
        return new NetworkManager(applicationContext, localReachabilityIpProvider);
    }
}
