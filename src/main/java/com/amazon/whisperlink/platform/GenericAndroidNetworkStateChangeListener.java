/*
 * Forwards each network state change that the base receiver passes on to the platform manager held
 * in its static field, logging it first; the manager hands it to each of its external channels.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;
import android.os.Handler;

import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

/**
 * Hands network changes to the platform manager, which passes them to the channels and explorers.
 */
public class GenericAndroidNetworkStateChangeListener extends NetworkStateChangeListener {
    private static final String TAG = "GenericAndroidNetworkStateChangeListener";

    /**
     * The arguments are not kept; the platform manager is looked up anew at each event.
     */
    public GenericAndroidNetworkStateChangeListener(Context context, Handler handler, GenericAndroidPlatform platform) {
    }

    @Override
    protected void onNetworkStateChanged(NetworkStateSnapshot snapshot) {
        Log.info(TAG, "Network changed: " + snapshot);
        PlatformManager.getPlatformManager().onNetworkEvent(snapshot);
    }
}
