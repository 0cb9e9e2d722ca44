/*
 * Runs a background thread that takes uuid-and-channel pairs from the found verifier's queue,
 * resolves each uuid to a Device through the discovery manager, and hands the pairs that still
 * need checking to the executor. Each worker tests connectivity over that channel. A failure
 * removes the pair's record, queues a retry with the lost verifier and reports the device lost to
 * every explorer on that transport. A success changes nothing, so the record made by needVerify
 * keeps the pair from being checked again until its interval passes.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;

public class DeviceFoundTaskDispatcher extends Thread {
    private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
    private static final String TAG = "DeviceFoundTaskDispatcher";
    private static final int TCOMM_CONNECTION_TIMEOUT = 20000;
    private final DeviceFoundVerifier deviceFoundVerifier;
    private final DeviceLostVerifier deviceLostVerifier;
    private final DiscoveryManager discoveryManager;
    private final TaskExecutor executor;

    /**
     * Holds one device and the channel it is checked over, and runs on the executor rather than on
     * the dispatcher thread.
     */
    public class WorkerTask extends TaskExecutor.Task {
        private final String channel;
        private final Device device;

        public WorkerTask(Device device, String channel) {
            this.device = device;
            this.channel = channel;
        }

        @Override
        public void doRun() {
            boolean result = DeviceFoundTaskDispatcher.this.connectToDevice(this.device, this.channel);
            Log.debug(DeviceFoundTaskDispatcher.TAG, "device=" + WhisperLinkUtil.getFormattedDeviceUuid(this.device) + ", channel=" + this.channel + ", success=" + result);
            String uuid = this.device.getUuid();
            if (!result) {
                // Dropping the record lets the next round recheck the pair at once, while the lost
                // verifier separately tries to recover it.
                DeviceFoundTaskDispatcher.this.deviceFoundVerifier.removeRecord(uuid, this.channel);
                DeviceFoundTaskDispatcher.this.deviceLostVerifier.addNewTask(uuid, this.channel);
                DeviceFoundTaskDispatcher.this.triggerDeviceCallback(this.device, this.channel);
            }
        }
    }

    public DeviceFoundTaskDispatcher(DeviceFoundVerifier deviceFoundVerifier, DeviceLostVerifier deviceLostVerifier, TaskExecutor executor, DiscoveryManager discoveryManager) {
        super(ThreadUtils.getWPGroup(), TAG);
        this.deviceFoundVerifier = deviceFoundVerifier;
        this.deviceLostVerifier = deviceLostVerifier;
        this.executor = executor;
        this.discoveryManager = discoveryManager;
    }

    private void triggerDeviceCallback(Device device, String channel) {
        for (Explorer activeExplorer : this.discoveryManager.getExplorersByTransport(channel)) {
            this.discoveryManager.deviceLost(activeExplorer, device);
        }
    }

    /**
     * "cloud" gets 20000 ms, and every other channel, including null, gets 15000 ms.
     */
    private int getConnectionTimeout(String channel) {
        if ("cloud".equals(channel)) {
            return 20000;
        }
        return 15000;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            UuidChannelPair uuidChannelPair = this.deviceFoundVerifier.acquireNextDevice();
            // acquireNextDevice catches the InterruptedException from take(), which clears the
            // interrupt flag, so this null return, not the loop test, ends the thread after stop()
            // interrupts it.
            if (uuidChannelPair == null) {
                return;
            }
            Device device = null;
            String uuid = uuidChannelPair.getUuid();
            try {
                device = this.discoveryManager.getDevice(uuid);
            } catch (TException e) {
                Log.debug(TAG, "Can't get device with uuid, uuid=" + uuid);
            }
            // needVerify runs only for resolved devices and makes a record on first sight, so a
            // pair dropped here because the executor is not initialized still waits out its
            // interval.
            if (device != null && this.deviceFoundVerifier.needVerify(uuidChannelPair) && this.executor.isInitialized()) {
                this.executor.execute(new WorkerTask(device, uuidChannelPair.getChannel()));
            }
        }
    }

    public boolean connectToDevice(Device device, String channel) {
        return WhisperLinkUtil.checkConnectivity(device, channel, getConnectionTimeout(channel));
    }
}
