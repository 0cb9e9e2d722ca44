/*
 * Lazily creates one shared DeviceStateManager, built as a DeviceCacheReceiver, with a second null
 * check under the lock. setInstance lets tests replace the shared instance.
 */
package app.devicecache;

import androidx.annotation.VisibleForTesting;

public class DeviceStateManagerHolder {
    public static DeviceStateManager instance;
    public static Object lock = new Object();

    public static DeviceStateManager getInstance() {
        if (instance == null) {
            synchronized(lock) {
                if (instance == null) {
                    instance = new DeviceCacheReceiver();
                }
            }
        }

        return instance;
    }

    @VisibleForTesting
    public static void setInstance(DeviceStateManager instance) {
        DeviceStateManagerHolder.instance = instance;
    }
}
