/*
 * Extends the device client so that, once sync connects, a DisconnectionMonitor watches the device
 * and its verdicts reach the listeners the caller supplied. launchApp keeps the launch listener,
 * which is told about app disconnections. connectFromSync wraps the caller's status callback so
 * that a successful connection starts monitoring before the caller hears of it, and keeps that
 * callback for sync disconnections. Each kept listener is notified at most once and then cleared.
 * init must run before connecting or disconnecting, because the monitor is only created there.
 */
package app.disconnect;

import java.util.HashMap;

import app.extension.DeviceClientExtension;
import device.DeviceSession;
import device.SyncDeviceController;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
Monitors the connection to the device once sync is connected and reports
a detected disconnection from the app or from sync to the registered callbacks.
 */
public class AppDisconnectionExtension extends DeviceClientExtension {
    // ------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------

    public static final String TAG = "AppDisconnectionExtension";

    // ------------------------------------------------------------
    // Member Variables
    // ------------------------------------------------------------

    public DisconnectionMonitor monitor;

    // Callbacks
    public DeviceSession.ConnectionListener2 disconnectionCallback;
    /**
     * Holds the caller's own callback, not the wrapper. It is set on every connectFromSync and
     * cleared after a sync disconnection is reported.
     */
    public IChannelProvider.IChannelStatusCallback syncCallback;

    // ------------------------------------------------------------
    // Init
    // ------------------------------------------------------------

    public AppDisconnectionExtension(SyncDeviceController device) {
        super(device);
    }

    @Override
    public void init() {
        // The monitor is built here rather than in the constructor. disconnectFromSync and
        // startMonitoring dereference it, so they throw if init has not run.
        monitor = new DisconnectionMonitor(this);
    }

    // ------------------------------------------------------------
    // Launch
    // ------------------------------------------------------------

    @Override
    public boolean launchApp(
            HashMap<String, String> launchOptions,
            boolean launchIfMissing,
            DeviceSession.ConnectionListener2 onLaunched) {
        // call launch event
        boolean launched = super.launchApp(launchOptions, launchIfMissing, onLaunched);

        // set disconnection callback
        disconnectionCallback = onLaunched;

        // Returns what the parent launch returned; the listener is kept so a later app
        // disconnection can be reported to it.
        return launched;
    }

    // ------------------------------------------------------------
    // Connect
    // ------------------------------------------------------------

    @Override
    public void connectFromSync(
            SyncChannelConfig channelConfig,
            boolean discovering,
            final IChannelProvider.IChannelStatusCallback callback) {
        // Success and failure pass straight through to the caller. The only added step is starting
        // the monitor on success.
        super.connectFromSync(channelConfig, discovering, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                // Monitoring starts before the caller is told, so the monitor's receivers and
                // schedule are in place by the time the caller reacts to the connection.
                startMonitoring();
                callback.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                callback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                callback.onDisconnection(error);
            }
        });

        // Only the latest callback is kept, so a second connectFromSync replaces the target of
        // later sync disconnection reports.
        syncCallback = callback;
    }

    @Override
    public void disconnectFromSync() {
        super.disconnectFromSync();

        // Stopping the monitor cancels its checks and schedule and clears its listener, so no
        // disconnection is reported after an explicit disconnect.
        monitor.stopMonitoring();
    }

    public final void startMonitoring() {
        Logger.d("AppDisconnectionExtension", "start monitoring");
        // Each monitor event is forwarded to the matching method below, which decides which stored
        // listener to notify.
        monitor.startMonitoring(new DisconnectionMonitor.DisconnectionListener() {
            @Override
            public void onAppDisconnected() {
                AppDisconnectionExtension.this.onAppDisconnected();
            }

            @Override
            public void onSyncDisconnected() {
                AppDisconnectionExtension.this.onSyncDisconnected();
            }
        });
    }

    // ------------------------------------------------------------
    // Disconnect
    // ------------------------------------------------------------

    public final void onAppDisconnected() {
        Logger.w("AppDisconnectionExtension", "Monitoring detected disconnection from app");
        if (disconnectionCallback != null) {
            // Any app check failure is reported as a timeout, whatever the underlying cause was.
            disconnectionCallback.onDisconnection(BelsarioError.newError("EXCEEDED_TIMEOUT", "Connection timed out"));
            // Cleared so that a later detection does not notify the same launch listener twice; a
            // new launchApp sets it again.
            disconnectionCallback = null;
        }
    }

    public final void onSyncDisconnected() {
        Logger.w("AppDisconnectionExtension", "Monitoring detected disconnection from sync");
        if (syncCallback != null) {
            // The sync side is torn down first, which also stops the monitor, and only then is the
            // caller notified. The null check makes repeated detections a no-op.
            disconnectFromSync();
            syncCallback.onDisconnection(BelsarioError.newError("EXCEEDED_TIMEOUT", "Connection timed out"));
            syncCallback = null;
        }
    }
}
