package com.amazon.whisperplay.install;

import android.content.Context;

import com.amazon.whisperplay.install.impl.WhisperPlayInstallServiceAdaptor;

/**
 * Finds the install services of the devices on the network and reports them to a listener.
 */
public class InstallDiscoveryController {
    private final Context mContext;

    /**
     * Only the context is kept; the listener is given at start.
     */
    public InstallDiscoveryController(Context context) {
        mContext = context;
    }

    /**
     * Starts the discovery; services found and lost are reported to the listener.
     */
    public void start(IInstallDiscoveryListener listener) {
        WhisperPlayInstallServiceAdaptor.initialize(mContext, listener);
    }

    /**
     * Stops the discovery; the listener hears nothing more.
     */
    public void stop() {
        // teardown takes no argument, so it ends discovery whichever controller started it.
        WhisperPlayInstallServiceAdaptor.teardown();
    }

    public interface IInstallDiscoveryListener {
        void installServiceDiscovered(RemoteInstallService service);

        void installServiceLost(RemoteInstallService service);

        /**
         * The discovery could not start.
         */
        void discoveryFailure();
    }
}
