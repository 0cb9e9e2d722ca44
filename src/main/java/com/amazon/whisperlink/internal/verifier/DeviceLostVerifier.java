/*
 * Keeps a delay queue of retry tasks for devices that failed a connectivity check, and each task
 * reaches the dispatcher thread only after its delay. addNewTask starts a fresh retry for a pair
 * and replaces any queued one. addNextTask queues a task's follow-up after a failed retry unless
 * the pair already has a task. start() brings up the executor with 1 and the dispatcher, and
 * stop() interrupts and joins the dispatcher before shutting the executor down.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;

import java.util.Iterator;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

public class DeviceLostVerifier implements DeviceStateVerifier {
    private static final String TAG = "DeviceLostVerifier";
    private static final long TIMEOUT_BEFORE_FORCE = TimeUnit.SECONDS.toMillis(2);
    private static final long TOTAL_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
    private static final long CONFIRMATION_INTERVAL_IN_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static final int MAX_CONFIRM_LOST_EXECUTOR_THREADS = 1;
    private final TaskExecutor executor;
    @Concurrency.GuardedBy("this")
    private DeviceLostTaskDispatcher dispatcher;
    private final DiscoveryManager discoveryManager;
    /**
     * Delay given to every task built by addNewTask, one minute by default.
     */
    private final long minDevicecLostInterval;
    @Concurrency.GuardedBy("this")
    private final DelayQueue<DeviceLostVerifierTask> devicesToConfirmLost;

    public DeviceLostVerifier(DiscoveryManager discoveryManager) {
        this(discoveryManager, CONFIRMATION_INTERVAL_IN_MILLIS);
    }

    public DeviceLostVerifier(DiscoveryManager discoveryManager, long confirmationIntervalInMillis) {
        this.discoveryManager = discoveryManager;
        this.minDevicecLostInterval = confirmationIntervalInMillis;
        this.devicesToConfirmLost = new DelayQueue();
        this.executor = new TaskExecutor(TAG);
    }

    /**
     * "cloud" devices are never retried; every other channel, including null, is.
     */
    private boolean shouldRetryToRecoverDevice(String channel) {
        return !"cloud".equals(channel);
    }

    /**
     * Called only from synchronized addNextTask, which holds the lock during the scan.
     */
    private boolean hasExistingTask(String uuid, String channel) {
        Iterator<DeviceLostVerifierTask> itr = this.devicesToConfirmLost.iterator();
        while (itr.hasNext()) {
            if (((DeviceLostVerifierTask) itr.next()).isSameTask(uuid, channel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Not synchronized, so the blocking take() does not hold the monitor and stall addNewTask,
     * removeTask or stop(). Returns null when interrupted.
     */
    public DeviceLostVerifierTask getNextTask() {
        DeviceLostVerifierTask confirmationTask = null;
        try {
            confirmationTask = (DeviceLostVerifierTask) this.devicesToConfirmLost.take();
        } catch (InterruptedException e) {
            Log.debug(TAG, "Interrupted while waiting for next task");
        }
        return confirmationTask;
    }

    public Device getDisabledDevice(String uuid, String channel) {
        Device device = this.discoveryManager.getDisabledDevice(uuid);
        boolean skip = device == null || device.getRoutesSize() == 0 || !device.getRoutes().containsKey(channel);
        if (skip) {
            return null;
        }
        return device;
    }

    public synchronized void addNewTask(String uuid, String channel) {
        // Removing first leaves at most one task per pair from this path; for "cloud" it leaves no
        // task at all.
        removeTask(uuid, channel);
        if (shouldRetryToRecoverDevice(channel)) {
            this.devicesToConfirmLost.add(new DeviceLostVerifierTask(this.minDevicecLostInterval, uuid, channel));
        }
    }

    public synchronized void addNextTask(DeviceLostVerifierTask deviceLostVerifierTask) {
        DeviceLostVerifierTask nextTask = deviceLostVerifierTask.getNextTask();
        // A null follow-up ends the retries, and the existing-task check keeps a pair that
        // addNewTask re-queued in the meantime from getting a second task.
        if (nextTask != null && !hasExistingTask(nextTask.getUuid(), nextTask.getChannel())) {
            this.devicesToConfirmLost.add(nextTask);
        }
    }

    @Override
    public synchronized void start() {
        this.executor.initialize(1);
        this.dispatcher = new DeviceLostTaskDispatcher(this, this.discoveryManager, this.executor);
        this.dispatcher.start();
    }

    @Override
    public synchronized void stop() {
        if (this.dispatcher != null) {
            this.dispatcher.interrupt();
            try {
                this.dispatcher.join(TOTAL_TIMEOUT);
            } catch (InterruptedException e) {
                Log.warning(TAG, "Interrupted while waiting for dispatcher to quit");
                Thread.currentThread().interrupt();
            }
        }
        // Runs even when no dispatcher was ever started, with timeouts of 2000 ms and 5000 ms.
        this.executor.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
    }

    @Override
    public synchronized void clear() {
        this.devicesToConfirmLost.clear();
    }

    @Override
    public synchronized void clear(String transportid) {
        // Removes every queued task on this channel, whatever its remaining delay.
        Iterator<DeviceLostVerifierTask> itr = this.devicesToConfirmLost.iterator();
        while (itr.hasNext()) {
            if (transportid.equals(((DeviceLostVerifierTask) itr.next()).getChannel())) {
                itr.remove();
            }
        }
    }

    public synchronized void removeTask(String uuid, String channel) {
        Iterator<DeviceLostVerifierTask> itr = this.devicesToConfirmLost.iterator();
        while (itr.hasNext()) {
            if (((DeviceLostVerifierTask) itr.next()).isSameTask(uuid, channel)) {
                itr.remove();
            }
        }
    }

    public synchronized int getSize() {
        return this.devicesToConfirmLost.size();
    }
}
