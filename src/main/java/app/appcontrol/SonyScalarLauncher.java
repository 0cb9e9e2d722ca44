/*
 * Launches a receiver app through Sony scalar web API commands and treats a sync hello on the
 * channel as proof that the app works. launchApp registers the screen with RsvpClient, then
 * checkRunningAndLaunch asks whether any web app is running. If one is, startSyncTimer polls the
 * channel connection for a few rounds, and if no hello arrives it terminates apps and launches
 * anew. If none is running, launchApp4 launches directly, and a false launch result is retried
 * once after terminating apps. The listener lives in a field because these steps finish in
 * callbacks and on the timer thread; every path that reports to it then clears it.
 */
package app.appcontrol;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.device.DeviceInstance;
import app.rsvp.RsvpClient;
import app.sync.base.BaseSyncClient;
import device.DeviceSession;
import device.SyncDeviceController;
import device.command.DeviceCommands;
import device2.SsdpService;
import device2.ServiceType;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SonyScalarLauncher extends SyncDeviceController {
    public static final String TAG = "m";

    /**
     * Time between timer checks; the constructor sets it to 1000 ms.
     */
    public final long pollIntervalMs;
    /**
     * Number of extra checks allowed before the timer stops waiting for the sync hello.
     */
    public final int maxWaitRounds;
    public DeviceCommands sonyClient;

    public DeviceSession.ConnectionListener2 connectionCallback;

    /**
     * Runs once per pollIntervalMs on the Timer thread. With 1000 ms and 4 rounds, the runs at 0,
     * 1, 2 and 3 s raise waitRound to 4. If the channel is still not connected, the run at about 4
     * s terminates apps and relaunches.
     */
    public final class SyncCheckTask extends TimerTask {
        public HashMap<String, String> launchParams;
        public final int maxRounds;
        public int waitRound;
        /**
         * Set before the timer is cancelled, so any run that still happens afterwards does nothing
         * more.
         */
        public boolean done;
        public Timer timer;

        public SyncCheckTask(Timer timer, HashMap<String, String> launchParams) {
            super();

            this.maxRounds = maxWaitRounds;
            this.waitRound = 0;
            this.timer = timer;
            done = false;
            this.launchParams = launchParams;
        }

        @Override
        public void run() {
            if (done) return;

            if (channel.getConnectionState() == BaseSyncClient.ConnectionState.CONNECTED) {
                // Got sync hello, consider successful launch
                Logger.v(TAG, "Declaring app launch success because we got sync hello");
                done = true;
                // Cancel timer
                timer.cancel();
                // Now invoke launch callback
                if (connectionCallback != null) {
                    connectionCallback.onConnectionSuccess();
                    connectionCallback = null;
                }
            } else {

                if (waitRound >= maxRounds) {
                    // Since we did not establish sync connection, terminate current running app and launch new app
                    Logger.v(TAG, "Timer expired. Terminating current app ...");
                    done = true;
                    // Cancel timer
                    timer.cancel();
                    // doRetry=true lets launchApp4 terminate and retry once more if this launch
                    // also returns false.
                    terminateAndLaunch(this.launchParams, true);

                } else {
                    waitRound++;
                    Logger.v(TAG, "No sync hello yet, starting wait round = " + waitRound + "(" + maxRounds + ")");
                }
            }
        }

    }

    public SonyScalarLauncher(DeviceInstance deviceInstance) {
        super(deviceInstance);

        pollIntervalMs = 500 * 2;
        maxWaitRounds = 4;

        String appId = deviceInstance.getDeviceType().getScreenDeviceConfig().mAppStoreId;
        // The cast requires the SONY_SCALAR_WEB_API entry in the service map to be an SsdpService.
        sonyClient = new DeviceCommands(appId, (SsdpService) deviceInstance.services.get(ServiceType.SONY_SCALAR_WEB_API));
    }

    @Override
    public int getLaunchMode() {
        return 2;
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        // checkRunningAndLaunch reads the same getAvContent answer as whether any web app is
        // running.
        sonyClient.getAvContent(callback);
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        sonyClient.checkPairing(callback);
    }

    @Override
    public void confirmPairing(String tv_pin_value, ICommandCallback<Boolean> callback) {
        sonyClient.confirmPairing(tv_pin_value, callback);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        sonyClient.alwaysSucceed(callback);
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public boolean launchApp(HashMap<String, String> params, boolean failIfNotRunning, DeviceSession.ConnectionListener2 connectionListener) {

        // failIfNotRunning fails at once without asking the device. The listener is not stored, so
        // no later step reports to it.
        if (failIfNotRunning) {
            connectionListener.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING","App is not running"));
            return true;
        }

        connectionCallback = connectionListener;

        // When params is null the RSVP class name is null; the same params are passed on to the
        // later launch steps.
        String className = params != null ? params.get("appid") : null;

        Logger.v(TAG, "Setting RSVP");
        new RsvpClient().setScreen(getAppId(),
                className,
                deviceInfo.getDeviceType().mConfigName, deviceInfo.deviceId,
                new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        Logger.v(TAG, "RSVP onSuccess()");
                        // Only a successful RSVP goes on to the running check.
                        checkRunningAndLaunch(params);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.e(TAG, "SetRSVP failed!");
                        if (connectionCallback != null) {
                            connectionCallback.onConnectionFailure(error);
                            connectionCallback = null;
                        }
                    }
                });
        return true;
    }

    public final void checkRunningAndLaunch(final HashMap<String, String> params) {
        Logger.v(TAG, "Calling isAnyWebAppRunning...");
        sonyClient.getAvContent(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                Logger.v(TAG, "cmdIsAnyWebAppRunning onSuccess() isRunning: " + isRunning);

                // A running app gets time to say sync hello; otherwise launch a new one
                if (isRunning) {
                    startSyncTimer(params);
                } else {
                    launchApp4(params, true);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(TAG, "Failed to check if any web app is running");
                if (connectionCallback != null) {
                    connectionCallback.onConnectionFailure(error);
                    connectionCallback = null;
                }
            }
        });
    }

    /**
     * Terminates the running apps before launching. A failed terminate ends the attempt with its
     * error, and nothing is launched.
     */
    public final void terminateAndLaunch(final HashMap<String, String> params, final boolean doRetry) {
        Logger.v(TAG, "Terminating current app ...");
        sonyClient.terminateApps(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                launchApp4(params, doRetry);
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (connectionCallback != null) {
                    connectionCallback.onConnectionFailure(error);
                    connectionCallback = null;
                }
            }
        });

    }

    /**
     * autoRetry decides what a false launch result does. true leads to terminateAndLaunch(params,
     * false), whose launch has no retry, so each attempt makes at most two launch calls.
     */
    public final void launchApp4(final HashMap<String, String> params, final boolean autoRetry) {
        Logger.v(TAG, "Launching new app");
        sonyClient.sendAppControl(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                if (isSuccess) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    // fire connection callback only if launch succeeded.
                    if (connectionCallback != null) {
                        connectionCallback.onConnectionSuccess();
                        connectionCallback = null;
                    }
                } else {
                    if (autoRetry) {
                        // Launch failed, terminate the current app and retry once
                        Logger.v(TAG, "Terminating and retrying again ...");
                        terminateAndLaunch(params, false);
                    } else {
                        Logger.w(TAG, "Could not launch app!");
                        if (connectionCallback != null) {
                            connectionCallback.onConnectionFailure(BelsarioError.newError("COMMAND_FAILED","Could not launch app"));
                            connectionCallback = null;
                        }
                    }

                }

            }

            @Override
            public void onFailure(BelsarioError error) {
                // A transport error is reported without a retry, unlike a false result.
                Logger.w(TAG, "Could not launch app!");
                if (connectionCallback != null) {
                    connectionCallback.onConnectionFailure(error);
                    connectionCallback = null;
                }
            }
        });
    }

    public final void startSyncTimer(HashMap<String, String> launchParams) {
        Logger.v(TAG, "Launching timer to check sync");
        // Each call creates its own Timer, which the task cancels when it finishes. The first
        // check runs immediately, with a delay of 0.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new SyncCheckTask(timer, launchParams), 0, pollIntervalMs);
    }

}
