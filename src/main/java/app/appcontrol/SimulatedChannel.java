/*
 * Simulates a device: pairing, install, app store and launch calls answer after a delay taken from
 * an AppStatusConfig, with a result taken from the same config. The constructor takes the config
 * from a TestService among the device's services, and setConfig can replace it later. In the
 * delayed methods, the delay is read when the call is made and the result when the delayed task
 * runs, so a config change made in between affects the result. Connection checks succeed at once,
 * and the media calls do nothing.
 */
package app.appcontrol;

import java.util.HashMap;

import app.device.DeviceInstance;
import app.install.InstallChecker;
import app.sync.base.BaseSyncClient;
import device.AppInstallActions;
import device.DeviceSession;
import device.PairingCallbacks;
import device.SyncDeviceController;
import device2.BaseService;
import device2.TestService;
import media.VideoItem;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class SimulatedChannel extends SyncDeviceController implements PairingCallbacks,InstallChecker, AppInstallActions {

    public AppStatusConfig appStatusConfig;

    public SimulatedChannel(DeviceInstance deviceInfo) {
        super(deviceInfo);

        // getChannel builds a new BaseChannel with an empty name on every call, and its send only
        // forwards to the base send.
        this.channel = new BaseSyncClient() {
            @Override
            public BaseChannel getChannel() {
                return new BaseChannel("") {

                    @Override
                    public void send(SyncMessage syncMessage, ICommandCallback<Boolean> listener) {
                        super.send(syncMessage, listener);
                    }
                };
            }
        };

        // If several TestServices carry a config, the last one seen wins, because continue does
        // not stop the loop. If none does, appStatusConfig stays null until setConfig is called,
        // and the methods that read it need it set.
        for (BaseService service: deviceInfo.services.values()) {
            if (service instanceof TestService) {

                AppStatusConfig serviceConfig = ((TestService) service).getConnector();

                if (serviceConfig != null) {
                    appStatusConfig = serviceConfig;
                    continue;
                }
            }
        }

    }

    /**
     * Returns the config just stored, so the call can be used in an expression.
     */
    public AppStatusConfig setConfig(AppStatusConfig config) {
        this.appStatusConfig = config;
        return appStatusConfig;
    }

    public AppStatusConfig getConfig() {
        return appStatusConfig;
    }

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        // With the defaults, this answers true after 500 ms (pollDelayMs, then autoRetry).
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(appStatusConfig.isAutoRetry());
            }
        },appStatusConfig.getPollDelayMs());
    }

    @Override
    public void confirmPairing(String pinCode, ICommandCallback<Boolean> callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the pins 123 and 12345678 succeed. Any other pin, including null, gives
                // false rather than an error.
                callback.onSuccess(("123".equals(pinCode) || "12345678".equals(pinCode)) ? true:false );
            }
        },appStatusConfig.getLaunchTimeoutMs());
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        // The failing flag is read when the call is made, so it picks the path; appPresent is read
        // only when the delayed task runs.
        if (appStatusConfig.isFailing()) {
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR","Failed to fetch AppStatus"));
                }
            },appStatusConfig.getSyncIntervalMs());
        } else {
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(appStatusConfig.isAppPresent());
                }
            },appStatusConfig.getSyncIntervalMs());
        }
    }

    @Override
    public void checkInstalled(ICommandCallback<Boolean> callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(appStatusConfig.isLaunchable());
            }
        },appStatusConfig.getSyncIntervalMs());
    }

    @Override
    public boolean isLaunchSupported() {
        // foreground is false by default, so the base class decides unless the config turns
        // foreground on.
        if (appStatusConfig.isForeground()) {
            return appStatusConfig.isHealthy();
        }

        return super.isLaunchSupported();
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(appStatusConfig.isRunning());
            }
        },appStatusConfig.getStatusPollMs());
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(appStatusConfig.isReady());
            }
        },appStatusConfig.getConnectDelayMs());
    }

    @Override
    public boolean isAppStoreLaunchable() {
        return appStatusConfig.isConnected();
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        // This answers synchronously, unlike the other install calls.
        callback.onSuccess(true);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> listener) {
        // With the defaults, this answers true (visible) after launchDelayMs.
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(appStatusConfig.isVisible());
            }
        },appStatusConfig.getLaunchDelayMs());

    }

    @Override
    public void launchAndConnect(HashMap<String, String> params, boolean waitForDisplay, DeviceSession.ConnectionListener2 connectionListener) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                // enabled is read only after the first stopDelayMs wait. On success, progress step
                // 1 of 2 is reported before notifyConnected adds a second wait; params and
                // waitForDisplay are not used.
                if(appStatusConfig.isEnabled()){
                    connectionListener.onProgress(1,"launched",2);
                    notifyConnected(connectionListener);
                } else {
                    connectionListener.onConnectionFailure(BelsarioError.newError(""));
                }
            }
        },appStatusConfig.getStopDelayMs());
    }

    @Override
    public String getAppId() {
        return super.getAppId();
    }

    @Override
    public void startVideoAtPosition(VideoItem videoItem, long positionMs) {

    }

    @Override
    public void loadMedia(VideoItem videoItem, String videoInfo) {

    }


    @Override
    public void seekMedia(VideoItem videoItem, long position) {

    }

    @Override
    public void pauseMedia(VideoItem videoItem) {

    }

    @Override
    public void playMedia(VideoItem videoItem) {

    }

    @Override
    public boolean isMediaPlaying() {
        return false;
    }

    /**
     * Adds a second stopDelayMs wait before reporting success, so the success report always trails
     * the progress report.
     */
    public final void notifyConnected(DeviceSession.ConnectionListener2 connectionListener){
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                connectionListener.onConnectionSuccess();
            }
        },appStatusConfig.getStopDelayMs());
    }



}
