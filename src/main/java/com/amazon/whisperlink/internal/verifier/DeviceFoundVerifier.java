/*
 * Holds the work for checking devices that discovery reports as present: a blocking queue of
 * uuid-and-channel pairs and a map of per-pair records of when each pair was last scheduled.
 * setDevicesToVerify replaces the queue, and purgeOldDevices drops records whose interval has
 * passed. The dispatcher thread started by start() takes pairs with acquireNextDevice and asks
 * needVerify before running a check. Workers call removeRecord on failure, so a failed pair is
 * checked again on the next round while a passing pair waits out its interval.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DeviceFoundVerifier implements DeviceStateVerifier {
    private static final int MAX_EXECUTOR_THREADS = 6;
    private static final String TAG = "DeviceFoundVerifier";
    private static final long EXECUTOR_STOP_TIMEOUT = TimeUnit.SECONDS.toMillis(2);
    private static final long EXECUTOR_TOTAL_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
    private static final long VERIFY_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    @Concurrency.GuardedBy("this")
    private final BlockingQueue<UuidChannelPair> devicesToVerify;
    private final DeviceLostVerifier deviceLostVerifier;
    private final DiscoveryManager discoveryManager;
    @Concurrency.GuardedBy("this")
    private Thread dispatcher;
    private final TaskExecutor verifyExecutor;
    @Concurrency.GuardedBy("this")
    private final Map<UuidChannelPair, DeviceFoundVerifierRecord> verifierRecordMap;
    /**
     * Gap given to each new record; a negative value passed to the three-argument constructor
     * throws only when the first record is made.
     */
    private final long verificationInterval;

    public DeviceFoundVerifier(DiscoveryManager discoveryManager, DeviceLostVerifier deviceLostVerifier) {
        this.devicesToVerify = new LinkedBlockingQueue();
        this.verifierRecordMap = new ConcurrentHashMap();
        this.verificationInterval = VERIFY_INTERVAL;
        this.discoveryManager = discoveryManager;
        this.deviceLostVerifier = deviceLostVerifier;
        this.verifyExecutor = new TaskExecutor(TAG);
    }

    public DeviceFoundVerifier(DiscoveryManager discoveryManager, DeviceLostVerifier deviceLostVerifier, long minVerificationInterval) {
        this.devicesToVerify = new LinkedBlockingQueue();
        this.verifierRecordMap = new ConcurrentHashMap();
        this.verificationInterval = minVerificationInterval;
        this.discoveryManager = discoveryManager;
        this.deviceLostVerifier = deviceLostVerifier;
        this.verifyExecutor = new TaskExecutor(TAG);
    }

    private void clearVerifierRecordMapByChannel(String transportId) {
        Iterator<Map.Entry<UuidChannelPair, DeviceFoundVerifierRecord>> itr = this.verifierRecordMap.entrySet().iterator();
        while (itr.hasNext()) {
            UuidChannelPair pair = (UuidChannelPair) ((Map.Entry) itr.next()).getKey();
            if (transportId.equals(pair.getChannel())) {
                itr.remove();
            }
        }
    }

    private void clearDevicesToVerifyByChannel(String transportId) {
        Iterator<UuidChannelPair> itr = this.devicesToVerify.iterator();
        while (itr.hasNext()) {
            UuidChannelPair pair = (UuidChannelPair) itr.next();
            if (transportId.equals(pair.getChannel())) {
                itr.remove();
            }
        }
    }

    /**
     * Skips local devices and devices with no routes, then makes one pair per route key except
     * "wfd"; a remote device with routes "inet" and "cloud" yields two pairs.
     */
    private Set<UuidChannelPair> convertToUuidChannelPairs(List<Device> devices) {
        Set<UuidChannelPair> pairs = new HashSet();
        for (Device device : devices) {
            if (!WhisperLinkUtil.isLocalDevice(device) && device.getRoutesSize() != 0) {
                for (String channel : device.getRoutes().keySet()) {
                    if (isApplicableChannel(channel)) {
                        pairs.add(new UuidChannelPair(device.getUuid(), channel));
                    }
                }
            }
        }
        return pairs;
    }

    private boolean isApplicableChannel(String channel) {
        // true ^ x negates x: "wfd" gives true ^ true = false, and any other channel gives true.
        return true ^ "wfd".equals(channel);
    }

    @Override
    public synchronized void start() {
        // The executor is initialized before the dispatcher starts because the dispatcher drops
        // pairs while isInitialized() is false.
        this.verifyExecutor.initialize(6);
        this.dispatcher = new DeviceFoundTaskDispatcher(this, this.deviceLostVerifier, this.verifyExecutor, this.discoveryManager);
        this.dispatcher.start();
    }

    @Override
    public synchronized void stop() {
        if (this.dispatcher != null) {
            // The interrupt wakes the dispatcher from its blocking take, and the join waits at
            // most 5000 ms before the executor is shut down.
            this.dispatcher.interrupt();
            try {
                this.dispatcher.join(EXECUTOR_TOTAL_TIMEOUT);
            } catch (InterruptedException e) {
                Log.warning(TAG, "Interrupted while waiting for dispatcher to quit");
                // Restores the caller's interrupt flag, which throwing the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
        this.verifyExecutor.shutDown(EXECUTOR_STOP_TIMEOUT, EXECUTOR_TOTAL_TIMEOUT);
    }

    @Override
    public synchronized void clear() {
        this.devicesToVerify.clear();
        this.verifierRecordMap.clear();
    }

    @Override
    public synchronized void clear(String transportid) {
        clearDevicesToVerifyByChannel(transportid);
        clearVerifierRecordMapByChannel(transportid);
    }

    public synchronized void setDevicesToVerify(List<Device> discoveredDevices) {
        if (discoveredDevices == null) {
            return;
        }
        Set<UuidChannelPair> tasks = convertToUuidChannelPairs(discoveredDevices);
        // The previous round's pairs that have not yet been taken are discarded, so the queue
        // holds only this list's pairs.
        this.devicesToVerify.clear();
        this.devicesToVerify.addAll(tasks);
    }

    /**
     * Removing expired records makes needVerify create fresh ones; otherwise needRecheck would
     * keep returning true for them on every later call.
     */
    public synchronized void purgeOldDevices() {
        Iterator<Map.Entry<UuidChannelPair, DeviceFoundVerifierRecord>> itr = this.verifierRecordMap.entrySet().iterator();
        while (itr.hasNext()) {
            if (((DeviceFoundVerifierRecord) ((Map.Entry) itr.next()).getValue()).needRecheck()) {
                itr.remove();
            }
        }
    }

    /**
     * Not synchronized: take() blocks until a pair arrives, and holding the monitor while blocked
     * would stall every synchronized method, including stop(). Returns null when interrupted.
     */
    public UuidChannelPair acquireNextDevice() {
        UuidChannelPair pair = null;
        try {
            pair = (UuidChannelPair) this.devicesToVerify.take();
        } catch (InterruptedException e) {
            Log.debug(TAG, "Interrupted while waiting for next task");
        }
        return pair;
    }

    /**
     * With a 30000 ms interval, a pair recorded at t=0 returns false at t=10000 and true at
     * t=31000. When there is no record, one is made with the current time and true is returned, so
     * the first sight of a pair always triggers a check.
     */
    public synchronized boolean needVerify(UuidChannelPair pair) {
        DeviceFoundVerifierRecord deviceFoundRecord = (DeviceFoundVerifierRecord) this.verifierRecordMap.get(pair);
        if (deviceFoundRecord != null) {
            return deviceFoundRecord.needRecheck();
        }
        addRecord(pair);
        return true;
    }

    public synchronized void removeRecord(String uuid, String channel) {
        this.verifierRecordMap.remove(new UuidChannelPair(uuid, channel));
    }

    public int getSize() {
        return this.devicesToVerify.size();
    }

    public int getRecordSize() {
        return this.verifierRecordMap.size();
    }

    /**
     * Replaces any record held for an equal pair, which restarts its interval; it takes no lock
     * and relies on the concurrent map.
     */
    public void addRecord(UuidChannelPair pair) {
        this.verifierRecordMap.put(pair, new DeviceFoundVerifierRecord(this.verificationInterval));
    }
}
