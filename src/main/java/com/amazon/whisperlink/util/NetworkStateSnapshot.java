/*
 * Records two connectivity flags in final fields at construction, so a snapshot never changes
 * after it is handed out; toString prints them under the short names network and bt.
 */
package com.amazon.whisperlink.util;

/**
 * The device's connectivity at one moment, as handed to the channels on a network change.
 */
public class NetworkStateSnapshot {
    private final boolean wifiOrEthernetOrMobileConnected;
    private final boolean bluetoothConnected;

    public NetworkStateSnapshot(boolean wifiOrEthernetOrMobileConnected, boolean bluetoothConnected) {
        this.wifiOrEthernetOrMobileConnected = wifiOrEthernetOrMobileConnected;
        this.bluetoothConnected = bluetoothConnected;
    }

    public boolean isWifiOrEthernetOrMobileConnected() {
        return wifiOrEthernetOrMobileConnected;
    }

    public boolean isBluetoothConnected() {
        return bluetoothConnected;
    }

    @Override
    public String toString() {
        // A device with the first flag true and Bluetooth off prints
        // NetworkStateSnapshot[network=true, bt=false].
        return "NetworkStateSnapshot[network=" + wifiOrEthernetOrMobileConnected + ", bt=" + bluetoothConnected + "]";
    }
}
