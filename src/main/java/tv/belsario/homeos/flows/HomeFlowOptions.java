package tv.belsario.homeos.flows;

import android.content.Context;

import tv.belsario.homeos.discovery.HomeDevice;

/**
 * The device matters for SELECT_DEVICE, which picks it by getDeviceId.
 */
public class HomeFlowOptions {
    private final Context context;
    private final HomeDevice device;

    /**
     * @param context the Activity that shows the flow's cards
     * @param device  the device to select, or null
     */
    public HomeFlowOptions(Context context, HomeDevice device) {
        this.context = context;
        this.device = device;
    }

    public Context getContext() {
        return context;
    }

    public HomeDevice getDevice() {
        return device;
    }
}
