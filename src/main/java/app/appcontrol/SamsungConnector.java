/*
 * Connects to a Samsung TV web app through an MsfAppController built from the app store id and the
 * device's Samsung MSF service. Running checks and launches go through that client. Installation
 * is reported as true without any query, and the default sync channel is a PubNub config.
 * launchApp passes the launch result to the listener when one is given.
 */
package app.appcontrol;

import java.util.HashMap;

import app.device.DeviceInstance;
import app.launch.MsfAppController;
import device.DeviceSession;
import device.SyncDeviceController;
import device2.SamsungMsfDevice;
import device2.ServiceType;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SamsungConnector extends SyncDeviceController {
  public static final String TAG = "i";
  public MsfAppController msfClient;

  public SamsungConnector(DeviceInstance deviceInstance) {
    super(deviceInstance);
    ScreenDeviceConfig config = deviceInstance.getDeviceType().getScreenDeviceConfig();
    msfClient = new MsfAppController(config.mAppStoreId, (SamsungMsfDevice) deviceInstance.services.get(ServiceType.SAMSUNG_MSF));
  }

  @Override
  public int getLaunchMode() {
    return 2;
  }

  @Override
  public void doCheckConnection(final ICommandCallback<Boolean> callback) {
    msfClient.isWebAppRunning(callback);
  }

  @Override
  public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
    // Reports installed immediately, without any MSF call.
    callback.onSuccess(true);
  }

  @Override
  public SyncChannelConfig createDefaultChannelConfig() {
    return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
  }

  @Override
  public boolean launchApp(final HashMap<String, String> launchParams, final boolean strict, final DeviceSession.ConnectionListener2 listener) {
    // Populate webAppParams
    HashMap<String, String> webAppParams = new HashMap<>();
    // The web app is sent a fresh map holding only deviceid.
    webAppParams.put("deviceid", deviceInfo.deviceId);
    msfClient.launchWebApp(webAppParams, new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean aBoolean) {
        Logger.v(TAG, "App launched, waiting for hello rsp");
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

    // Returns true before the launch result is known; the outcome arrives through the listener.
    return true;
  }
}
