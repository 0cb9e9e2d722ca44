/*
 * Launches a web app on an LG webOS TV and reports the outcome through a
 * DeviceSession.ConnectionListener2, treating the app as already installed. A non-strict launch
 * wakes the TV and asks the client whether the redirect app is running. If it is not running, the
 * web app is launched. If it is running, a timer task waits for the sync channel to reach
 * CONNECTED, polling once a second, and relaunches the web app when the wait runs out. The
 * listener is kept in connectionListener so the chained callbacks and the timer task can report to
 * it. As in the install connector, the constructor starts an asynchronous version request that
 * getPairingLevel later reads.
 */
package app.appcontrol;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import app.device.DeviceInstance;
import app.imaging.VersionComparator;
import app.sync.base.BaseSyncClient;
import app.webos.WebOsAppControl;
import device.DeviceSession;
import device.SyncDeviceController;
import device2.SsdpService;
import device2.ServiceType;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LgWebOsLaunchConnector extends SyncDeviceController {
  public static final String TAG = "f";
  public static final String MIN_WEBOS_VERSION = "4.1.0"; // For LG 8 digit pins
  public static final String DEFAULT_WAKE_UP_KEY = "0";
  public ScreenDeviceConfig deviceConfig;
  public WebOsAppControl webOsClient;
  public String webOsVersion;
  /**
   * Set by a non-strict launchApp and read by the wake-up callback, checkRunningAndLaunch,
   * launchWebApp and SyncHelloPoller. The wake-up, running-check and poller paths null it after
   * notifying.
   */
  public DeviceSession.ConnectionListener2 connectionListener;

  /**
   * Package passed to isAppRunning by both connection checks; its value is chosen by
   * setAppPackageName.
   */
  public String appPackageName;

  public LgWebOsLaunchConnector(DeviceInstance deviceInstance) {
    super(deviceInstance);
    deviceConfig = deviceInstance.getDeviceType().getScreenDeviceConfig();
    // Runs before any connection check can happen, since doCheckConnection and checkConnection
    // pass appPackageName to the client.
    setAppPackageName(deviceConfig.mPackageName);
    webOsClient = new WebOsAppControl(deviceConfig, (SsdpService) deviceInstance.services.get(ServiceType.LG_WEBOS));
    requestWebOsVersion();
  }

  @Override
  public int getLaunchMode() {
    return 0;
  }

  @Override
  public void doCheckConnection(ICommandCallback<Boolean> callback) {
    webOsClient.isAppRunning(appPackageName, callback);
  }

  @Override
  public void checkConnection(ICommandCallback<Boolean> callback) {
    // Performs the same package query as doCheckConnection.
    webOsClient.isAppRunning(appPackageName, callback);
  }

  @Override
  public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
    // Reports installed immediately, without contacting the TV.
    callback.onSuccess(true);
  }

  @Override
  public int getPairingLevel() {
    boolean isEightDigitPinSupported;

    try {
      // webOsVersion may still be null if the device-info reply has not arrived; an
      // IllegalArgumentException from the comparison drops to the inherited level.
      isEightDigitPinSupported = VersionComparator.isAtLeast(webOsVersion, getMinWebOsVersionForPin());
    } catch (IllegalArgumentException ex) {
      Logger.w(TAG, ex.getMessage());
      return super.getPairingLevel();
    }

    if (isEightDigitPinSupported) {
      // 8 digit pin pairing
      return 8;
    } else {
      return super.getPairingLevel();
    }
  }

  @Override
  public void checkPairing(ICommandCallback<Boolean> checkPairingCB) {
    webOsClient.checkAppStoreInstalled(checkPairingCB);
  }

  @Override
  public void confirmPairing(String pairingCode, ICommandCallback<Boolean> callback) {
    webOsClient.checkAppInstalled(pairingCode, callback);
  }

  @Override
  public SyncChannelConfig createDefaultChannelConfig() {
    // The default sync channel is a PubNub channel config created with the "device_id" argument.
    return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
  }

  @Override
  public boolean launchApp(final HashMap<String, String> launchParams, boolean strict, final DeviceSession.ConnectionListener2 listener) {
    // Strict mode reports "App is not running" at once, without waking or checking the TV. Both
    // branches return true.
    if (strict) {
      if (listener != null) {
        listener.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
      }
    } else {
      // Stored so the asynchronous callbacks below can reach the listener; a second launch before
      // the first finishes replaces it.
      this.connectionListener = listener;

      Logger.v(TAG, "Waking up TV");
      String wakeUpKey = getWakeUpKey();

      webOsClient.wakeUpAndLaunch(wakeUpKey, false, new ICommandCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean isAwake) {
          Logger.v(TAG, "Wake up onSuccess(): isAwake = " + isAwake);

          // A false isAwake ends the launch with "App is not awake" and clears the stored
          // listener, without checking or launching the app.
          if (isAwake) {
            checkRunningAndLaunch(launchParams);
          } else {
            if (connectionListener != null) {
              connectionListener.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not awake"));
              connectionListener = null;
            }
          }
        }

        @Override
        public void onFailure(BelsarioError error) {
          Logger.v(TAG, "Wake up onFailure()");
          if (connectionListener != null) {
            connectionListener.onConnectionFailure(error);
            connectionListener = null;
          }
        }
      });
    }

    return true;
  }

  public final void setAppPackageName(String packageName){
    // Any package name that is empty or starts with "tv.belsario" in any case keeps the redirect
    // package as the target.
    appPackageName = "com.lgsmartplatform.redirect.clasptvlg";

    // Any other non-empty name, e.g. "com.example.player", replaces the default redirect package.
    if(!TextUtils.isEmpty(packageName) && !packageName.toLowerCase().startsWith("tv.belsario")) {
      appPackageName = packageName;
    }
  }
  public final void requestWebOsVersion() {
    webOsClient.getDeviceInfo(new ICommandCallback<JSONObject>() {
      @Override
      public void onSuccess(JSONObject response) {
        if (response != null) {
          // Stores "" when the reply has no payload, so a later comparison sees an empty version
          // rather than null.
          webOsVersion = parseWebOsVersion(response);
          Logger.e(TAG, "Requested LG WebOS version: " + webOsVersion);
        } else {
          Logger.e(TAG, "Error requesting LG WebOS version: empty response");
        }
      }

      @Override
      public void onFailure(BelsarioError error) {
        String message = (error != null) ? error.getLocalizedMessage() : "Unknown error";
        Logger.e(TAG, "Failure requesting LG WebOS version: " + message);
      }
    });
  }

  public final String parseWebOsVersion(JSONObject response) {
    JSONObject payload = response.optJSONObject("payload");
    return (payload != null) ? payload.optString("deviceOSVersion") : "";
  }

  public final String getMinWebOsVersionForPin() {
    String minWebOSVersion;

    try {
      minWebOSVersion = ConfigManager.getInstance().getSystemConfig().getLGWebOSVersionFor8DigitPinCode();
    } catch (Exception ex) {
      minWebOSVersion = MIN_WEBOS_VERSION;
    }

    Logger.v(
      TAG,
      String.format(Locale.US, "Using version %s as minimum for 8 digit pairing", minWebOSVersion));

    return minWebOSVersion;
  }

  public final String getWakeUpKey() {

    String retVal;

    try {
      retVal = ConfigManager.getInstance().getSystemConfig().getLGWebOSWakeUpKey();
    } catch (Exception ex) {
      retVal = DEFAULT_WAKE_UP_KEY;
    }
    return retVal;
  }

  public final void checkRunningAndLaunch(final HashMap<String, String> launchParams) {
    Logger.v(TAG, "Checking if app is running");

    // Queries the redirect app through isRedirectAppRunning, not through appPackageName as the
    // connection checks do.
    webOsClient.isRedirectAppRunning(new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean launched) {
        Logger.v(TAG, "IsWebAppRunning response=" + launched);
        // If not running, then launch it
        if (launched) {
          Logger.v(TAG, "App seems to be already running. Checking sync ...");
          // Already running means no immediate relaunch; success depends on whether the sync
          // channel connects within the wait.
          waitForSyncHello(launchParams);
        } else {
          Logger.v(TAG, "App is not running. Launching it ...");
          launchWebApp(launchParams);
        }
      }

      @Override
      public void onFailure(BelsarioError error) {
        Logger.v(TAG, "Call to check current running app failed!");
        if (connectionListener != null) {
          connectionListener.onConnectionFailure(error);
          connectionListener = null;
        }
      }
    });
  }

  public final void launchWebApp(HashMap<String, String> launchParams) {
    Logger.v(TAG, "Invoking launchWebApp ...");
    HashMap<String, String> webAppParams = (launchParams != null) ? launchParams : new HashMap<>();
    // When the caller passed a map, the deviceid entry is written into that same map.
    webAppParams.put("deviceid", deviceInfo.deviceId);

    webOsClient.launchWebApp(webAppParams, new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean aBoolean) {
        Logger.v(TAG, "App launched, waiting for hello rsp");
        // Unlike the wake-up and poller paths, this path leaves connectionListener set after
        // notifying it.
        if (connectionListener != null) {
          connectionListener.onConnectionSuccess();
        }
      }

      @Override
      public void onFailure(BelsarioError error) {
        Logger.w(TAG, "Could not launch app!");
        if (connectionListener != null) {
          connectionListener.onConnectionFailure(error);
        }
      }
    });
  }

  public final void waitForSyncHello(HashMap<String, String> launchParams) {
    Logger.v(TAG, "Launching timer to check sync");
    // A new Timer is created for each call, and the task cancels it when it decides. The first run
    // is immediate, and later runs follow every 1000 ms.
    Timer syncHelloPoller = new Timer();
    syncHelloPoller.scheduleAtFixedRate(new SyncHelloPoller(syncHelloPoller, launchParams), 0L, 1000L);
  }

  public final class SyncHelloPoller extends TimerTask {
    /**
     * waitRounds starts at 0. Runs at about 0, 1, 2 and 3 seconds each add a round, reaching 4.
     * The run at about 4 seconds sees 4 >= 4 and relaunches the web app if the channel never
     * connected.
     */
    public final int MAX_WAIT_ROUNDS = 4;
    public int waitRounds = 0;
    public Timer timer;
    /**
     * Set once the task has reached an outcome, so any later run returns without repeating the
     * success or the relaunch.
     */
    public boolean done;
    public HashMap<String, String> params;

    public SyncHelloPoller(Timer timer, HashMap<String, String> params) {
      super();
      this.timer = timer;
      this.done = false;
      this.params = params;
    }

    @Override
    public void run() {
      if (done) {
        return;
      }

      // channel is the inherited sync channel; its CONNECTED state is taken as the app's hello.
      if (channel.getConnectionState() == BaseSyncClient.ConnectionState.CONNECTED) {
        Logger.v(TAG, "Declaring app launch success because we got sync hello");
        done = true;
        timer.cancel();
        if (connectionListener != null) {
          connectionListener.onConnectionSuccess();
          connectionListener = null;
        }
      } else {
        // Have we exhausted all retries?
        if (waitRounds >= MAX_WAIT_ROUNDS) {
          Logger.v(TAG, "Timer expired. Terminating current app ...");
          done = true;
          // The timer is cancelled before the relaunch so no further polls run. The relaunch
          // reports through launchWebApp's callbacks.
          timer.cancel();
          launchWebApp(params);
        } else {
          waitRounds++;
          Logger.v(TAG, "No sync hello yet, starting wait round = " + waitRounds + "(" + MAX_WAIT_ROUNDS + ")");
        }
      }
    }
  }
}
