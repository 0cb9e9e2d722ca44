/*
 * Tracks connectivity by snapshots: start takes one, then registers a receiver whose every
 * broadcast calls refresh. refresh builds a new snapshot, returns early when nothing that matters
 * changed, otherwise bumps the persisted Wi-Fi on count, replaces networkInfo and calls each
 * callback. Call stop only after start.
 */
package tv.belsario.environment.net.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import app.settings.SdkConstants;
import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.utils.Logger;

/**
 * Watches connectivity. The phone is on a local network when Wi-Fi or Ethernet is connected, or when
 * the address of a known LAN device lies in the subnet of one of its interfaces. Each change is
 * pushed to the callbacks; each new connection gets a new session id and counts one Wi-Fi on.
 */
public class NetworkManager implements INetworkManager {

    public static final String TAG = "NetworkManager";
    public static final String WIFI_ON_COUNT_KEY = "key_wifi_on_count";

    public final Context context;
    public final LocalReachabilityIpProvider ipProvider;
    public final CopyOnWriteArraySet<NetworkChangeCallback> callbacks = new CopyOnWriteArraySet<>();
    /**
     * Volatile so getNetworkInfo on any thread sees the newest snapshot without locking; starting
     * disconnected makes the first connected refresh count as one Wi-Fi on.
     */
    public volatile NetworkInfo networkInfo = new NetworkInfo(false, null, null, null);

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            refresh();
        }
    };

    public NetworkManager(Context context, LocalReachabilityIpProvider ipProvider) {
        this.context = context;
        this.ipProvider = ipProvider;
    }

    public void start() {
        // The first snapshot is taken here so networkInfo is current even if no broadcast ever
        // arrives.
        refresh();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        context.unregisterReceiver(receiver);
    }

    public void addCallback(NetworkChangeCallback callback) {
        callbacks.add(callback);
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    /** Takes a new snapshot and tells the callbacks if the connection or the network changed. */
    public synchronized void refresh() {
        boolean connected = isOnLocalNetwork();
        String ssid = null;
        String bssid = null;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = connected && wifi != null ? wifi.getConnectionInfo() : null;
        if (info != null) {
            // Android returns SSIDs wrapped in double quotes; they are stripped here.
            ssid = info.getSSID() != null ? info.getSSID().replace("\"", "") : null;
            bssid = info.getBSSID();
        }
        NetworkInfo old = networkInfo;
        // No change when the connected state is the same and, if connected, the BSSID is too;
        // String.valueOf makes two nulls equal as "null". Example: staying on Ethernet with both
        // BSSIDs null returns here, while moving to an access point with a new BSSID goes on.
        if (old.connectedToLocalNetwork == connected && (!connected || String.valueOf(bssid).equals(String.valueOf(old.bssid)))) {
            return;
        }
        // Counts only a move from disconnected to connected, not a BSSID change while connected.
        if (connected && !old.connectedToLocalNetwork) {
            SharedPreferences prefs = prefs();
            prefs.edit().putInt(WIFI_ON_COUNT_KEY, prefs.getInt(WIFI_ON_COUNT_KEY, 0) + 1).apply();
        }
        // A BSSID change while connected also gets a new session id.
        networkInfo = new NetworkInfo(connected, ssid, bssid, connected ? UUID.randomUUID().toString() : null);
        Logger.d(TAG, "Network changed: " + networkInfo);
        // Callbacks run on the thread that called refresh, while it still holds this object's
        // lock.
        for (NetworkChangeCallback callback : callbacks) {
            callback.onNetworkInfoChange(networkInfo);
        }
    }

    /**
     * Connected Wi-Fi or Ethernet decides at once; otherwise the known LAN device's address is
     * compared with each interface subnet.
     */
    public final boolean isOnLocalNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = cm != null ? cm.getActiveNetworkInfo() : null;
        if (active != null && active.isConnected()
                && (active.getType() == ConnectivityManager.TYPE_WIFI || active.getType() == ConnectivityManager.TYPE_ETHERNET)) {
            return true;
        }
        String ip = ipProvider != null ? ipProvider.getInternalIp() : null;
        try {
            // Any failure, such as an unresolvable address or an interface error, is logged and
            // counts as not on the LAN.
            byte[] target = ip != null ? InetAddress.getByName(ip).getAddress() : null;
            for (NetworkInterface nif : target == null ? Collections.<NetworkInterface>emptyList() : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down, and loopback, are skipped.
                for (InterfaceAddress address : nif.isUp() && !nif.isLoopback() ? nif.getInterfaceAddresses() : Collections.<InterfaceAddress>emptyList()) {
                    if (sameSubnet(address.getAddress().getAddress(), target, address.getNetworkPrefixLength())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "Cannot check LAN address " + ip + ": " + e.getMessage());
        }
        return false;
    }

    public static boolean sameSubnet(byte[] a, byte[] b, int prefixLength) {
        if (a.length != b.length) {
            return false;
        }
        for (int bit = 0; bit < prefixLength; bit++) {
            int mask = 0x80 >> (bit % 8);
            if ((a[bit / 8] & mask) != (b[bit / 8] & mask)) {
                return false;
            }
        }
        return true;
    }

    public final SharedPreferences prefs() {
        return context.getSharedPreferences(SdkConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int getWifiOnCount() {
        // Read from preferences, so the count lasts across restarts.
        return prefs().getInt(WIFI_ON_COUNT_KEY, 0);
    }

    @Override
    public String getDefaultNetworkId() {
        // null while disconnected, since refresh then stores no BSSID.
        return networkInfo.getBssid();
    }
}
