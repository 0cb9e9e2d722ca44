package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes metrics and performance markers to the debug log, and owns the platform's feature map.
 */
public class GenericAndroidLogHandler implements Log.LogHandler {
    private static final String TAG = "WPMetrics";
    /**
     * The same map is returned every time, so what the platform puts in is what later lookups see.
     */
    private final Map<Class<? extends PlatformFeature>, PlatformFeature> features =
            new HashMap<Class<? extends PlatformFeature>, PlatformFeature>();

    public GenericAndroidLogHandler(Context context) {
    }

    /** The feature map, which the platform fills. */
    public Map<Class<? extends PlatformFeature>, PlatformFeature> getFeatures() {
        return features;
    }

    @Override
    public void metric(MetricEventHolder holder, String name, Metrics type, double value) {
        // Written as "type name=value". A double always prints with a decimal point, so 3 reads
        // 3.0.
        Log.debug(TAG, type + " " + name + "=" + value);
    }

    @Override
    public void perf(String tag, String name, String message, PerfIndicator indicator) {
        Log.debug(TAG, tag + " " + name + " " + indicator + ": " + message);
    }
}
