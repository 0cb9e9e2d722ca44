/*
 * Waits for the device cache to yield a device that satisfies the host's selection policy, or for
 * a timeout, and then reports to the host on the UI thread. startWaiting schedules the timeout,
 * listens for cache-change broadcasts and checks the cache at once; each check runs the host's
 * AutoSelector. Finishing, by match or by timeout, cancels the timeout and unregisters the
 * receiver before calling host.onDeviceSelected, with null when no device was chosen.
 */
package device.selection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.device.DeviceInstance;
import app.discovery2.DeviceCache;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class DeviceCacheWaiter
{
    public static final String TAG = "c";

    public DeviceSelectionHost host;
    /**
     * Handle of the scheduled timeout, kept so stopWaiting can cancel it.
     */
    public Future<?> timeoutFuture;

    public DeviceCacheWaiter(DeviceSelectionHost host)
    {
        this.host = host;
    }

    public void startWaiting(Long timeout)
    {
        // The timeout is scheduled before registering because registering checks the cache
        // immediately and may finish right away; that finish cancels timeoutFuture, which must
        // already exist or the timeout would fire later anyway.
        scheduleTimeout(timeout);
        registerDeviceChangeListener();
    }

    public void stopWaiting()
    {
        // Stop the timeout and listener
        cancelTimeout();
        unregisterDeviceChangeListener();
    }

    public final void scheduleTimeout(Long timeout)
    {
        timeoutFuture = AsyncManager.scheduleTask(new Runnable()
        {
            @Override
            public void run()
            {
                // The timeout, in seconds, has run out: report that no device was chosen.
                finishWithoutDevice();
            }
        }, timeout, TimeUnit.SECONDS);
    }

    public BroadcastReceiver deviceChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.d(TAG, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
            onDeviceChange();
        }
    };

    public final void registerDeviceChangeListener()
    {
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(deviceChangeReceiver,
                new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        // Checks the devices already in the cache, since the receiver only hears changes made
        // after registration.
        onDeviceChange();
    }

    public final void cancelTimeout()
    {
        if (timeoutFuture != null)
        {
            // Passing true also interrupts the timeout task if it is already running.
            timeoutFuture.cancel(true);
        }
    }

    public final void unregisterDeviceChangeListener()
    {
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(deviceChangeReceiver);
    }


    public final void onDeviceChange()
    {
        Logger.d(TAG, "onDeviceChange Called");

        // Check the devices in the cache
        DeviceCache deviceCache = DeviceCache.getInstance();
        List<DeviceInstance> devices = deviceCache.getSortedDevices();

        // An empty cache keeps waiting; only the timeout or a later change can end it.
        if (devices.size() == 0)
            return;

        AutoSelector autoSelector = host.getAutoSelector();

        // policy = none and there is at least one device, stop waiting
        if (autoSelector.getPolicy() == AutoSelector.SelectionPolicy.None)
        {
            Logger.v(TAG, "invoke finishWaiting as we got one allowed device when policy is set to None");
            // The host receives null here, since the None policy chooses no device.
            finishWithoutDevice();
        }

        else
        {
            // Runs the policy against the current cache; a miss leaves the receiver and timeout in
            // place for the next change.
            autoSelector.autoSelect();

            if (autoSelector.getSelectedDevice() == null)
                Logger.v(TAG, "device not found based on the set policy, wait for the next device");
            else
            {
                Logger.v(TAG, "invoke finishWaiting as the device found for the specified policy");
                finishWithDevice(autoSelector.getSelectedDevice());
            }
        }
    }

    public final void finishWithoutDevice()
    {
        finishWithDevice(null);
    }

    /**
     * Stops the timeout and receiver first, then posts the result, possibly null, to the UI
     * thread; if host is null by then, nothing is delivered.
     */
    public final void finishWithDevice(final DeviceInstance device)
    {
        // Stop waiting
        stopWaiting();

        //Invoke onDeviceSelected in the host
        AsyncManager.runOnUI(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != host)
                    host.onDeviceSelected(device);
            }
        });
    }
}
