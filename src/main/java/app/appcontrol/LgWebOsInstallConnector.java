/*
 * Drives an LG webOS TV through a WebOsAppControl client for the app-install flow: pairing,
 * app-store launch, install confirmation and polling, and launching the installed app. The
 * constructor builds the client from the device type's screen config and the LG webOS SSDP
 * service. It then starts an asynchronous device-info request whose reply fills webOsVersion, so
 * getPairingLevel's answer depends on whether that reply has arrived. launchApp wakes the TV first
 * and then hands off to launchInstalledApp, which reports the launch result to the caller's
 * listener.
 */
package app.appcontrol;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import app.device.DeviceInstance;
import app.imaging.VersionComparator;
import app.webos.WebOsAppControl;
import device.DeviceSession;
import device.SyncDeviceController;
import device2.SsdpService;
import device2.ServiceType;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LgWebOsInstallConnector extends SyncDeviceController {
  public static final String TAG = "g";
  public static final String MIN_WEBOS_VERSION = "4.1.0"; // For LG 8 digit pins
  public static final String DEVICE_ID_KEY = "deviceid";
  public static final String DEFAULT_WAKE_UP_KEY = "0";

  public ScreenDeviceConfig deviceConfig;
  public WebOsAppControl webOsClient;
  /**
   * Null until requestWebOsVersion's success callback stores a value; it becomes an empty string
   * when the reply carries no payload object.
   */
  public String webOsVersion;


  public LgWebOsInstallConnector(DeviceInstance deviceInstance) {
    super(deviceInstance);

    deviceConfig = deviceInstance.getDeviceType().getScreenDeviceConfig();
    webOsClient = new WebOsAppControl(deviceConfig, (SsdpService) deviceInstance.services.get(ServiceType.LG_WEBOS));
    // Must come after webOsClient is assigned because the request goes through it; the constructor
    // returns before any reply arrives.
    requestWebOsVersion();
  }

  @Override
  public int getLaunchMode() {
    return 0;
  }

  @Override
  public void doCheckConnection(ICommandCallback<Boolean> callback) {
    webOsClient.checkAppRunning(callback);
  }

  @Override
  public int getPairingLevel() {
    boolean isEightDigitPinSupported;

    try {
      // webOsVersion may still be null here if the device-info reply is pending, so the comparison
      // can run against a missing version.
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
    // Pairing status is delegated entirely to webOsClient.checkAppStoreInstalled, and the caller's
    // callback receives that result directly.
    webOsClient.checkAppStoreInstalled(checkPairingCB);
  }

  @Override
  public void confirmPairing(String pairingCode, ICommandCallback<Boolean> confirmPairingCB) {
    Logger.v(TAG, "Confirming pin");
    // The pairing code goes to the client's checkAppInstalled, which answers the caller's callback
    // without any extra handling here.
    webOsClient.checkAppInstalled(pairingCode, confirmPairingCB);
  }

  @Override
  public boolean isAppInstallable() {
    return true;
  }

  @Override
  public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
    webOsClient.checkInstalled(callback);
  }

  @Override
  public boolean isLaunchSupported() {
    return true;
  }

  @Override
  public void launchAppStore(ICommandCallback<Boolean> callback) {
    webOsClient.launchAppStore(callback);
  }

  @Override
  public boolean isAppStoreLaunchable() {
    // Reads controllerInfo.canConfirmAppInstall from the screen config JSON; when the key is
    // absent, the default of true passed to getBoolean applies.
    return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.canConfirmAppInstall", true);
  }

  @Override
  public void confirmAppInstall(ICommandCallback<Boolean> callback) {
    webOsClient.confirmAppInstall(callback);
  }

  @Override
  public void pollAppInstalled(ICommandCallback<Boolean> callback) {
    webOsClient.pollAppInstall(callback);
  }

  @Override
  public void cancelAppInstall(ICommandCallback<Boolean> callback) {
    // No need to do anything here.
  }

  @Override
  public boolean launchApp(final HashMap<String, String> launchParams, final boolean checkWS, final DeviceSession.ConnectionListener2 listener) {
    Logger.v(TAG, "Waking up TV");
    String wakeUpKey = getWakeUpKey();

    // Both callback branches continue to launchInstalledApp, so a failed wake-up still attempts
    // the launch. launchApp returns true before either outcome is known.
    webOsClient.wakeUpAndLaunch(wakeUpKey, false, new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean isAwake) {
        launchInstalledApp(launchParams, checkWS, listener);
      }

      @Override
      public void onFailure(BelsarioError error) {
        launchInstalledApp(launchParams, checkWS, listener);
      }
    });

    return true;
  }

  public final void requestWebOsVersion() {
    webOsClient.getDeviceInfo(new ICommandCallback<JSONObject>() {
      @Override
      public void onSuccess(JSONObject response) {
        if (response != null) {
          webOsVersion = parseWebOsVersion(response);
          Logger.d(TAG, "Requested LG WebOS version: " + webOsVersion);
        } else {
          Logger.e(TAG, "Error requesting LG WebOS version: empty response");
        }
      }

      @Override
      public void onFailure(BelsarioError error) {
        // Guards against a null error so the log line reads "Unknown error" instead of throwing.
        String message = (error != null) ? error.getLocalizedMessage() : "Unknown error";
        Logger.e(TAG, "Failure requesting LG WebOS version: " + message);
      }
    });
  }

  public final String parseWebOsVersion(JSONObject response) {
    JSONObject payload = response.optJSONObject("payload");
    // optString yields an empty string when deviceOSVersion is missing, so a payload without it
    // gives the same "" as a missing payload.
    return (payload != null) ? payload.optString("deviceOSVersion") : "";
  }

  public final String getMinWebOsVersionForPin() {
    String minWebOSVersion;

    try {
      // Any exception from the ConfigManager chain falls back to MIN_WEBOS_VERSION, "4.1.0".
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
      // Same fallback pattern: any exception during the lookup yields DEFAULT_WAKE_UP_KEY, "0".
      retVal = ConfigManager.getInstance().getSystemConfig().getLGWebOSWakeUpKey();
    } catch (Exception ex) {
      retVal = DEFAULT_WAKE_UP_KEY;
    }

    return retVal;
  }

  public final void launchInstalledApp(final HashMap<String, String> launchParams, final boolean strict, final DeviceSession.ConnectionListener2 listener) {
    Logger.v(TAG, "Invoking launchInstalledApp ...");
    // A null map is replaced by a new one. A non-null map belongs to the caller, and the deviceid
    // entry is written into it in place.
    HashMap<String, String> appParams = (launchParams != null) ? launchParams : new HashMap<>();
    appParams.put(DEVICE_ID_KEY, deviceInfo.deviceId);

    webOsClient.launchApp(appParams, new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean aBoolean) {
        Logger.v(TAG, "App launched, waiting for hello rsp");
        // With a null listener, the launch result is only logged.
        if (listener != null) {
          listener.onConnectionSuccess();
        }
      }

      @Override
      public void onFailure(BelsarioError error) {
        Logger.w(TAG, "Could not launch app!");
        if (listener != null) {
          listener.onConnectionFailure(error);
        }
      }
    });
  }
}
