package tv.belsario.homeos.discovery;

import java.util.List;

/**
 * Lists the screens found on the network and tells its listeners when that list changes.
 */
public abstract class HomeDiscovery {

    /**
     * Called when the devices change; the listener reads them again through getDevices().
     */
    public interface DiscoveryListener {
        /**
         * The discovery that changed is passed in, so one listener can serve several discoveries.
         */
        void onDevicesChanged(HomeDiscovery discovery);
    }

    /**
     * @return a new list of the devices found so far
     */
    public abstract List<HomeDevice> getDevices();

    public abstract void addDiscoveryListener(DiscoveryListener listener);

    public abstract void removeDiscoveryListener(DiscoveryListener listener);
}
