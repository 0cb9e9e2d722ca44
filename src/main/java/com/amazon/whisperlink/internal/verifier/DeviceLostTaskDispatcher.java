/*
 * Runs a background thread that takes retry tasks from the lost verifier's delay queue, which
 * hands out a task only once its delay has expired, and passes each to the executor. A worker
 * looks up the disabled device with a route on the task's channel. If there is none, the task is
 * dropped; if a connection succeeds, the device is reported found to every explorer on that
 * transport; if it fails, the task's follow-up is queued through addNextTask. A success queues
 * nothing more, which ends the retries for that pair.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

public class DeviceLostTaskDispatcher extends Thread {
    private static final int DEFAULT_CONFIRMATION_CONNECTION_TIMEOUT = 30000;
    private static final String TAG = "DeviceLostTaskDispatcher";
    private final DeviceLostVerifier deviceLostVerifier;
    private final DiscoveryManager discoveryManager;
    private final TaskExecutor executor;

    public class WorkerTask extends TaskExecutor.Task {
        private final DeviceLostVerifierTask confirmationTask;

        public WorkerTask(DeviceLostVerifierTask confirmationTask) {
            this.confirmationTask = confirmationTask;
        }

        @Override
        public void doRun() {
            String uuid = this.confirmationTask.getUuid();
            String channel = this.confirmationTask.getChannel();
            Device device = DeviceLostTaskDispatcher.this.deviceLostVerifier.getDisabledDevice(uuid, channel);
            // A null here means the device is missing, has no routes or lacks this channel, so any
            // queued task for the pair is removed as well.
            if (device == null) {
                DeviceLostTaskDispatcher.this.deviceLostVerifier.removeTask(uuid, channel);
                return;
            }
            boolean result = DeviceLostTaskDispatcher.this.connectToDevice(device, channel);
            Log.debug(DeviceLostTaskDispatcher.TAG, "device=" + WhisperLinkUtil.printDeviceUuidAndRoutes(device) + ", channel=" + channel + ", success=" + result);
            if (result) {
                DeviceLostTaskDispatcher.this.triggerDeviceCallback(device, channel);
            } else {
                DeviceLostTaskDispatcher.this.deviceLostVerifier.addNextTask(this.confirmationTask);
            }
        }
    }

    public DeviceLostTaskDispatcher(DeviceLostVerifier deviceLostVerifier, DiscoveryManager discoveryManager, TaskExecutor executor) {
        super(ThreadUtils.getWPGroup(), TAG);
        this.deviceLostVerifier = deviceLostVerifier;
        this.discoveryManager = discoveryManager;
        this.executor = executor;
    }

    private void triggerDeviceCallback(Device device, String channel) {
        for (Explorer activeExplorer : this.discoveryManager.getExplorersByTransport(channel)) {
            this.discoveryManager.deviceFound(activeExplorer, device);
        }
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            DeviceLostVerifierTask confirmationTask = this.deviceLostVerifier.getNextTask();
            // A null comes back only when take() was interrupted; the loop test alone would miss
            // it because catching the exception clears the flag.
            if (confirmationTask == null) {
                return;
            }
            // When the executor is not initialized the task is discarded, not requeued.
            if (this.executor.isInitialized()) {
                this.executor.execute(new WorkerTask(confirmationTask));
            }
        }
    }

    public boolean connectToDevice(Device device, String channel) {
        // Uses a fixed 30000 ms timeout for every channel.
        return WhisperLinkUtil.checkConnectivity(device, channel, 30000);
    }
}
