/*
 * Holds the one process-wide NetworkManager and forwards network queries and callback registration
 * to it. init may run again: it stops the old manager, then builds and starts a new one, and
 * callbacks added to the old manager are not carried over.
 */
package tv.belsario.environment;

import android.app.Application;

import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;
import tv.belsario.environment.net.manager.NetworkManager;

/** The phone's surroundings: the network it is on, and callbacks for when that changes. */
public final class Environment {

    public static NetworkManager networkManager;

    /** Starts watching the network; the NetworkHandlerFactory must be set up first. */
    public static synchronized void init(Application application) {
        if (networkManager != null) {
            networkManager.stop();
        }
        // A context set earlier through the factory is kept; the application's context is used
        // only when none was set.
        if (NetworkHandlerFactory.applicationContext == null) {
            NetworkHandlerFactory.setApplicationContext(application.getApplicationContext());
        }
        networkManager = NetworkHandlerFactory.createNetworkManager();
        networkManager.start();
    }

    public static void addNetworkChangeCallback(INetworkManager.NetworkChangeCallback callback) {
        // Needs init to have run, since networkManager is null before then.
        networkManager.addCallback(callback);
    }

    public static boolean isConnectedToLocalNetwork() {
        return getNetworkInfo().isConnectedToLocalNetwork();
    }

    public static NetworkInfo getNetworkInfo() {
        // Before init this returns a disconnected snapshot with no names and no session id.
        NetworkManager manager = networkManager;
        return manager != null ? manager.getNetworkInfo() : new NetworkInfo(false, null, null, null);
    }

    public static INetworkManager getNetworkManager() {
        return networkManager;
    }
}
