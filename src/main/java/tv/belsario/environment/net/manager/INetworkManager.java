package tv.belsario.environment.net.manager;

import androidx.annotation.NonNull;

import tv.belsario.environment.net.info.NetworkInfo;

/** The network the phone is on. */
public interface INetworkManager {

    /** How many times the phone has joined a local network. */
    int getWifiOnCount();

    /** Names the local network (its BSSID); the device cache is kept per network. */
    String getDefaultNetworkId();

    /**
     * NetworkManager calls this on the refreshing thread, and only when the connection state or
     * the BSSID changes.
     */
    interface NetworkChangeCallback {
        void onNetworkInfoChange(@NonNull NetworkInfo networkInfo);
    }
}
