/*
 * Turns the system broadcasts for a set clock or a changed time zone into one call on the platform
 * manager's time-change handler.
 */
package com.amazon.whisperlink.core.android.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.whisperlink.platform.PlatformManager;

/**
 * Tells the platform's listeners when the clock or the time zone is changed.
 */
public class TimeChangeListener extends BroadcastReceiver {
    /**
     * Both actions arrive at onReceive alike and are not told apart there.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlatformManager platform = PlatformManager.getPlatformManager();
        // The broadcast is dropped while no platform manager is available.
        if (platform != null) {
            platform.handleSystemTimeChange();
        }
    }
}
