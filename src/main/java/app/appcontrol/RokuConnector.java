/*
 * Controls a Roku app over two protocols: DIAL for running checks, availability and launches, and
 * ECP for key presses, the app store, install steps and wake-up. The first constructor builds both
 * clients from the screen config and the device's ECP and DIAL SSDP services. The second
 * constructor takes ready-made clients. Which protocol answers the install check, and whether a
 * running app gets an ECP wake-up, are read from the Roku screen config on each call. launchApp
 * stores the listener in connectionListener; the running-check and DIAL launch callbacks notify it
 * and then clear it.
 */
package app.appcontrol;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import app.device.DeviceInstance;
import app.device.DeviceType;
import app.ecp.EcpAppCommands;
import dial.DialApp;
import device.DeviceSession;
import device.SyncDeviceController;
import device2.SsdpService;
import device2.ServiceType;
import input.KeyCode;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RokuConnector extends SyncDeviceController {
  public static final String TAG = "h";
  public EcpAppCommands ecpClient;
  public DialApp dialClient;
  public ScreenDeviceConfig deviceConfig;
  public DeviceSession.ConnectionListener2 connectionListener;

  public RokuConnector(DeviceInstance deviceInstance) {
    super(deviceInstance);
    deviceConfig = deviceInstance.getDeviceType().getScreenDeviceConfig();
    ecpClient = new EcpAppCommands(deviceConfig.mAppStoreId, (SsdpService) deviceInstance.services.get(ServiceType.ECP));
    dialClient = new DialApp(deviceConfig.mDialName, (SsdpService) deviceInstance.services.get(ServiceType.DIAL));
  }

  /**
   * Here the clients are injected instead of built, while deviceConfig is still read from the
   * device type.
   */
  @VisibleForTesting
  public RokuConnector(DeviceInstance deviceInstance, EcpAppCommands ecp, DialApp dial) {
    super(deviceInstance);
    deviceConfig = deviceInstance.getDeviceType().getScreenDeviceConfig();
    this.ecpClient = ecp;
    this.dialClient = dial;
  }

  @Override
  public int getLaunchMode() {
    return 1;
  }

  @Override
  public void doCheckConnection(ICommandCallback<Boolean> callback) {
    Logger.v(TAG, "isAppRunning invoked");
    // Running state comes from DIAL; checkConnection and launchApp both go through this method.
    dialClient.checkRunning(callback);
  }

  @Override
  public void checkConnection(final ICommandCallback<Boolean> callback) {
    doCheckConnection(callback);
  }

  @Override
  public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
    Logger.v(TAG, "isAppInstalled invoked");

    String appStatusMethod = "";

    try {
      // Reads the Roku entry from ConfigManager rather than deviceConfig. If the config DB throws,
      // appStatusMethod stays "" and is later mapped to "dial".
      ScreenDeviceConfig config =
              ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.ROKU.mConfigName);
      appStatusMethod = config.mAppStatusMethod;
    } catch (ConfigDBException e) {
      Logger.e(TAG, "Got ConfigDBException, config not fetched yet? ", e);
    }

    if (appStatusMethod == null || appStatusMethod.isEmpty()) {
      appStatusMethod = "dial";
    }

    // Matching is exact and case-sensitive: only "ecpanddial" or "v1" use ECP. Anything else, e.g.
    // "dial", "V1" or an unset value, uses the DIAL availability query.
    if (appStatusMethod.equals("ecpanddial") || appStatusMethod.equals("v1")) {
      Logger.v(TAG, "Using ECP to verify isAppInstalled");
      ecpClient.checkInstalled(callback);
    } else {
      Logger.v(TAG, "Using DIAL to verify isAppInstalled");
      dialClient.queryAvailability(callback);
    }
  }

  @Override
  public boolean isLaunchSupported() {
    // Reads controllerInfo.canLaunchAppStore from the screen config JSON, with true as the default
    // when the key is absent.
    return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.canLaunchAppStore", true);
  }

  @Override
  public void launchAppStore(final ICommandCallback<Boolean> callback) {
    Logger.v(TAG, "launchAppStore invoked");
    // HOME is sent first, and the store launch follows whether HOME succeeded or failed. Only the
    // store launch result reaches the caller's callback.
    ecpClient.sendKeyCode(KeyCode.KEY_CODE_HOME, new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean aBoolean) {
        ecpClient.launchAppStore(callback);
      }

      @Override
      public void onFailure(BelsarioError error) {
        ecpClient.launchAppStore(callback);
      }
    });
  }

  @Override
  public void confirmAppInstall(final ICommandCallback<Boolean> callback) {
    // The result of this ECP call is discarded, so the caller's callback gets only the later
    // SELECT result.
    ecpClient.sendLitZ(new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean isInstalled) {
      }
      @Override
      public void onFailure(BelsarioError error) {
      }
    });

    // Press select after a short delay
    AsyncManager.runOnUIDelayed(new Runnable() {
      @Override
      public void run() {
        // Scheduled 2000 ms after sendLitZ is issued, without waiting for sendLitZ to finish.
        ecpClient.sendKeyCode(KeyCode.KEY_CODE_SELECT, callback);
      }
    }, 2000L);
  }

  @Override
  public void pollAppInstalled(ICommandCallback<Boolean> callback) {
    Logger.v(TAG, "Polling for app install success");
    // Install polling is answered by ECP launchHelper, whose result goes straight to the callback.
    ecpClient.launchHelper(callback);
  }

  @Override
  public void cancelAppInstall(ICommandCallback<Boolean> callback) {
    // Cancelling only presses HOME over ECP.
    ecpClient.sendKeyCode(KeyCode.KEY_CODE_HOME, callback);
  }

  @Override
  public boolean launchApp(final HashMap<String, String> launchParams, final boolean strict, final DeviceSession.ConnectionListener2 listener) {
    Logger.v(TAG, "launchApp invoked");
    this.connectionListener = listener;

    doCheckConnection(new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean isRunning) {
        // When the app is already running, it gets the optional ECP wake-up and then reports
        // success without any relaunch.
        if (isRunning) {
          wakeUpRokuApp();

          Logger.v(TAG, "Roku app is already running");
          if (connectionListener != null) {
            connectionListener.onConnectionSuccess();
            connectionListener = null;
          }
        } else {
          if (strict) {
            // Strict mode fails without launching and reports to the listener argument directly
            // rather than through connectionListener.
            listener.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
          } else {
            Logger.v(TAG, "Roku app is not running; launching it");
            launchWithDial(launchParams);
          }
        }
      }

      @Override
      public void onFailure(BelsarioError error) {
        Logger.v(TAG, "Roku app - failed to launch!");
        if (connectionListener != null) {
          connectionListener.onConnectionFailure(error);
          connectionListener = null;
        }
      }
    });

    return true;
  }

  @Override
  public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback) {
    Logger.v(TAG, "sendKey with key = " + keyCode);
    ecpClient.sendKeyCode(keyCode, callback);
  }

  /**
   * Wakes the Roku app over ECP when the configured wakeup method is "ecp".
   */
  public final void wakeUpRokuApp() {
    String appWakeUpMethod = "";

    try {
      ScreenDeviceConfig config =
              ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.ROKU.mConfigName);
      appWakeUpMethod = config.mAppWakeupMethod;
    } catch (ConfigDBException e) {
      Logger.e(TAG, "Got ConfigDBException, config not fetched yet? ", e);
    }

    if (appWakeUpMethod == null || appWakeUpMethod.isEmpty()) {
      appWakeUpMethod = "none";
    }

    // The comparison ignores case, so "ECP" also triggers the wake-up. An unset value becomes
    // "none" and is only logged.
    if (appWakeUpMethod.equalsIgnoreCase("ecp")) {
      Logger.v(TAG, "Using ECP to wakeup app");
      // No callback is passed, so the result of the wake-up is not observed.
      ecpClient.sendLitZ(null);
    } else {
      Logger.v(TAG, "Ignoring app wakeup as the appWakeupMethod is " + appWakeUpMethod);
    }
  }

  public final void launchWithDial(HashMap<String, String> launchParams) {
    Logger.i(TAG, "Launching Roku app using DIAL");

    // Null params become an empty map; a given map is handed to DIAL as it is.
    HashMap<String, String> params = (launchParams != null) ? launchParams : new HashMap<>();
    dialClient.launchApp(params, new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean aBoolean) {
        Logger.v(TAG, "Roku app launched successfully");
        if (connectionListener != null) {
          connectionListener.onConnectionSuccess();
          connectionListener = null;
        }
      }

      @Override
      public void onFailure(BelsarioError error) {
        Logger.v(TAG, "Roku app launch failed, calling connection failure");
        if (connectionListener != null) {
          connectionListener.onConnectionFailure(error);
          connectionListener = null;
        }
      }
    });
  }
}
