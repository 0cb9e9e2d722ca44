/*
 * Broadcast receiver that builds a network snapshot on each connectivity or Bluetooth broadcast
 * and passes it to the subclass only when one of its two flags differs from the last snapshot
 * passed on. It hears both kinds of broadcast only when registered with the filter from
 * getIntentFilter.
 */
package com.amazon.whisperlink.port.android.listener;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.whisperlink.util.NetworkStateSnapshot;

/**
 * Receives connectivity and Bluetooth changes and hands on the device's network state when it
 * differs from the last one.
 */
public abstract class NetworkStateChangeListener extends BroadcastReceiver {
    /**
     * Null until the first broadcast, so the first snapshot is always passed on.
     */
    private NetworkStateSnapshot last;

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The network flag needs an active network that reports connected; the Bluetooth flag
        // needs an adapter that exists and is enabled.
        NetworkStateSnapshot snapshot = new NetworkStateSnapshot(network != null && network.isConnected(),
                bluetooth != null && bluetooth.isEnabled());
        // Example: last has network true and Bluetooth false; a broadcast yielding true and false
        // is dropped, while one yielding false and false replaces last and is passed on.
        if (last == null || last.isWifiOrEthernetOrMobileConnected() != snapshot.isWifiOrEthernetOrMobileConnected()
                || last.isBluetoothConnected() != snapshot.isBluetoothConnected()) {
            last = snapshot;
            onNetworkStateChanged(snapshot);
        }
    }

    protected abstract void onNetworkStateChanged(NetworkStateSnapshot snapshot);
}
