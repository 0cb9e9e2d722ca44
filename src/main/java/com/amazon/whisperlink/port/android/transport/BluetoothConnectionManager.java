/*
 * Fetches the Bluetooth adapter from the system service at construction and fails the construction
 * when there is none, so each instance holds a non-null adapter; start and stop only log.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NotSupportedException;

/**
 * Holds the device's Bluetooth adapter for the "bt" channel.
 */
public class BluetoothConnectionManager {
    private static final String TAG = "BluetoothConnectionManager";
    private final BluetoothAdapter adapter;

    /**
     * @throws NotSupportedException when the device has no Bluetooth adapter.
     */
    public BluetoothConnectionManager(Context context) throws NotSupportedException {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager service and a missing adapter both end in the same exception.
        adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            throw new NotSupportedException("Bluetooth is not supported on this device");
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    public void start() {
        // Only logs whether Bluetooth is on; a disabled adapter does not make start fail.
        Log.debug(TAG, "Bluetooth enabled=" + adapter.isEnabled());
    }

    public void stop() {
        Log.debug(TAG, "Bluetooth channel stopped");
    }
}
