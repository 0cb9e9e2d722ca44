package device.selection;

import app.device.DeviceInstance;

/**
 * implemented by DeviceSelectionFlow
 * Methods used by DeviceCacheWaiter
 */
public interface DeviceSelectionHost
{
    /**
     * Queried on every cache change, so the policy may change while waiting.
     */
    AutoSelector getAutoSelector();

    void onDeviceSelected(DeviceInstance deviceInstance);
}
