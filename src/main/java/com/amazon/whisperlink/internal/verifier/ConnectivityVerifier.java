/*
 * Coordinates two verifiers for discovered devices: one that rechecks devices reported as present
 * and one that retries devices that failed a check. start and stop drive both verifiers' threads
 * and flip a volatile started flag, and checkConnectivity throws IllegalStateException while that
 * flag is false. Each checkConnectivity call hands a fresh device list to the found verifier,
 * drops its stale records and empties the lost verifier's queue. The found verifier's workers then
 * feed failed devices into the lost verifier.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.util.List;

public class ConnectivityVerifier {
    private static final String TAG = "ConnectivityVerifier";
    private DeviceFoundVerifier deviceFoundVerifier;
    private DeviceLostVerifier deviceLostVerifier;
    private volatile boolean started;

    /**
     * The lost verifier is built first because the found verifier needs it to hand over failed
     * devices; init then stores the same two objects again.
     */
    public ConnectivityVerifier(DiscoveryManager discoveryManager) {
        this.deviceLostVerifier = new DeviceLostVerifier(discoveryManager);
        this.deviceFoundVerifier = new DeviceFoundVerifier(discoveryManager, this.deviceLostVerifier);
        init(discoveryManager, this.deviceFoundVerifier, this.deviceLostVerifier);
    }

    public ConnectivityVerifier(DiscoveryManager discoveryManager, DeviceFoundVerifier deviceFoundVerifier, DeviceLostVerifier deviceLostVerifier) {
        init(discoveryManager, deviceFoundVerifier, deviceLostVerifier);
    }

    private void init(DiscoveryManager discoveryManager, DeviceFoundVerifier deviceFoundVerifier, DeviceLostVerifier deviceLostVerifier) {
        this.deviceFoundVerifier = deviceFoundVerifier;
        this.deviceLostVerifier = deviceLostVerifier;
        this.started = false;
    }

    /**
     * A null or empty list returns false without touching either verifier, so existing queues
     * survive such a call.
     */
    public boolean checkConnectivity(List<Device> discoveredDevices) {
        if (this.started) {
            if (discoveredDevices == null || discoveredDevices.isEmpty()) {
                Log.info(TAG, "No devices to verifiy, return");
                return false;
            }
            this.deviceFoundVerifier.setDevicesToVerify(discoveredDevices);
            this.deviceFoundVerifier.purgeOldDevices();
            // Every pending retry is dropped on each new round, not only those for devices in this
            // list.
            this.deviceLostVerifier.clear();
            return true;
        }
        throw new IllegalStateException("Can't check devices before validator is started");
    }

    public void stop() {
        if (!this.started) {
            Log.warning(TAG, "Already stopped, don't stop again");
            return;
        }
        // The flag is cleared before the verifiers stop, so a concurrent checkConnectivity call
        // throws instead of feeding queues that are shutting down.
        this.started = false;
        this.deviceLostVerifier.stop();
        this.deviceFoundVerifier.stop();
    }

    public void start() {
        if (this.started) {
            Log.warning(TAG, "Already started, don't start again");
            return;
        }
        this.deviceLostVerifier.start();
        this.deviceFoundVerifier.start();
        this.started = true;
    }

    /**
     * Ids that StringUtil.isEmpty reports as empty are rejected before any queued work or records
     * are touched.
     */
    public void clear(String transportId) {
        if (!StringUtil.isEmpty(transportId)) {
            this.deviceLostVerifier.clear(transportId);
            this.deviceFoundVerifier.clear(transportId);
            return;
        }
        throw new IllegalArgumentException("Invalid transport id=" + transportId);
    }

    public boolean isStarted() {
        return this.started;
    }

    /**
     * Counts uuid-and-channel records, not devices, so one device with two routes can count twice.
     */
    public int getVerifiedDeviceCount() {
        return this.deviceFoundVerifier.getRecordSize();
    }
}
