/*
 * Starts and checks a receiver app through a DIAL client, which is built from the device's DIAL
 * service and the DIAL name in its screen config. launchApp first registers the screen with
 * RsvpClient. checkAndLaunch then asks whether the app is running and does one of three things:
 * reports success, fails when failIfNotRunning is set, or calls launchApp3 to start the app. The
 * listener and failIfNotRunning are kept in fields because these steps finish in asynchronous
 * callbacks after launchApp has returned. Every path that reports to the stored listener then
 * clears it. doCheckConnection and checkAppInstalled are one-shot queries that leave this state
 * alone.
 */
package app.appcontrol;

import java.util.HashMap;

import app.device.DeviceInstance;
import app.rsvp.RsvpClient;
import dial.DialApp;
import device.DeviceSession;
import device.SyncDeviceController;
import device2.ServiceType;
import device2.SsdpService;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialLauncher extends SyncDeviceController {
    public static final String TAG = "l";

    public DialApp dialClient;

    //  State kept for the current connection attempt
    public boolean failIfNotRunning;
    /**
     * This field is set to null each time a result is passed on, so a later callback finds null
     * and reports nothing. A new launchApp call overwrites it.
     */
    public DeviceSession.ConnectionListener2 connectionCallback;

    public DialLauncher(DeviceInstance device) {
        super(device);

        // The DIAL name from the device type's screen config becomes the app id that the DIAL
        // client checks and launches.
        String appId = device.getDeviceType().getScreenDeviceConfig().mDialName;
        // The cast requires the DIAL entry in the service map to be an SsdpService; any other type
        // throws ClassCastException here.
        dialClient = new DialApp(appId, (SsdpService) device.services.get(ServiceType.DIAL));
    }

    @Override
    public int getLaunchMode() {
        return 1;
    }

    @Override
    public void doCheckConnection(final ICommandCallback<Boolean> listener) {
        // Running maps to TRUE, not running becomes an APP_NOT_RUNNING error, and a failed check
        // passes its error through unchanged. When listener is null, the result is only logged.
        dialClient.checkRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    Logger.d(TAG, "App is already running");
                    if (listener != null) {
                        listener.onSuccess(Boolean.TRUE);
                    }
                } else {
                    Logger.d(TAG, "App is not running");
                    if (listener != null) {
                        listener.onFailure(BelsarioError.newError("APP_NOT_RUNNING","App is not running"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });

    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> listener) {
        dialClient.queryAvailability(listener);
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public boolean launchApp(final HashMap<String, String> params, boolean failIfNotRunning, DeviceSession.ConnectionListener2 connectionListener) {
        this.failIfNotRunning = failIfNotRunning;
        connectionCallback = connectionListener;

        // When params is null the class name is null, and that null is still sent to RsvpClient.
        String className = params != null ? params.get("appid") : null;

        Logger.v(TAG, "Setting RSVP for applet=" + className + "devicetype=" + deviceInfo.getDeviceType().mConfigName + " ID= " + deviceInfo.deviceId);
        // Nothing is launched until the screen registration succeeds: only its success path goes
        // on to checkAndLaunch, and its failure path reports the RSVP error.
        new RsvpClient().setScreen(getAppId(),
                className,
                deviceInfo.getDeviceType().mConfigName, deviceInfo.deviceId,
                new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        checkAndLaunch();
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
        // Returns true at once; the real outcome arrives later through the stored listener.
        return true;
    }

    /**
     * The next step follows from the running check and the stored flag. For example, running=false
     * with failIfNotRunning=false leads to launchApp3, while running=false with
     * failIfNotRunning=true ends with an APP_NOT_RUNNING failure.
     */
    public final void checkAndLaunch() {
        dialClient.checkRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    Logger.d(TAG, "App is already running");

                    if (connectionCallback != null) {
                        connectionCallback.onConnectionSuccess();
                        connectionCallback = null;
                    }
                } else if (failIfNotRunning) {
                    if (connectionCallback != null) {
                        connectionCallback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING","App is not running"));
                        connectionCallback = null;
                    }
                } else {
                    Logger.d(TAG, "App is not running; launching it");
                    launchApp3();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                if (connectionCallback != null) {
                    connectionCallback.onConnectionFailure(error);
                    connectionCallback = null;
                }
            }
        });
    }

    public final void launchApp3() {
        // The launch always uses an empty parameter map; the params given to launchApp only supply
        // the RSVP class name.
        HashMap<String, String> params = new HashMap<>();
        dialClient.launchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                // Success is reported as soon as DIAL accepts the launch, without waiting for any
                // reply from the app itself.
                Logger.v(TAG, "App launched, waiting for hello rsp");
                if (connectionCallback != null) {
                    connectionCallback.onConnectionSuccess();
                    connectionCallback = null;
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (connectionCallback != null) {
                    connectionCallback.onConnectionFailure(error);
                    connectionCallback = null;
                }
            }
        });
    }
}
