/*
 * Handles one app on one ECP device: it holds the app id and the device's SsdpService and turns
 * each request into an HTTP call against that service's control URL. App lookup, app launch and
 * store launch each go through their own Command subclass with a fixed retry count and timeout,
 * while key presses are posted directly here. It is also the InstallChecker of the
 * AppInstallPoller it creates, so polling and checkInstalled share one app id and service.
 * Relative paths are appended to controlURL as is, which assumes that URL ends with a slash.
 */
package app.ecp;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import app.install.AppInstallPoller;
import app.install.InstallChecker;
import device2.SsdpService;
import input.KeyCode;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Sends ECP commands (app queries, launches and key presses) to a device.
 */
public class EcpAppCommands implements InstallChecker
{
	//********************************************************************
	// Constants
	//********************************************************************
	public static final String TAG = "b";
	public static final String QUERY_APPS_PATH = "query/apps";
	public static final String LAUNCH_PATH = "launch/";
	/**
	 * Yields launch/11?contentID=, and LaunchAppStoreCommand appends the content id at the end.
	 */
	public static final String LAUNCH_CONTENT_PATH = LAUNCH_PATH + "11?contentID=";
	public static final String KEYPRESS_PATH = "keypress/";
    public static final String KEYPRESS_HOME_PATH = KEYPRESS_PATH+"home";
	public static final String KEYPRESS_SELECT_PATH = KEYPRESS_PATH+"select";
	public static final String KEYPRESS_LIT_Z_PATH = KEYPRESS_PATH+"Lit_z";

    //********************************************************************
	// Data Members
	//********************************************************************
    public String appId;
    public SsdpService ecpService;
    public AppInstallPoller appStoreHelper;

    /**
     * Maps each supported KeyCode to the key name used in the keypress path, e.g. KEY_CODE_3
     * becomes keypress/Lit_3. A key absent from this map cannot be sent through sendKeyCode.
     */
    @VisibleForTesting
    public HashMap<KeyCode, String> keyCodeNames;

    //********************************************************************
	// Constructor
	//********************************************************************
    public EcpAppCommands(String appId, SsdpService ecpService) {
        this.appId = appId;
        this.ecpService = ecpService;
        // Passing this lets the poller reach checkInstalled and getAppId through the
        // InstallChecker interface.
        this.appStoreHelper = new AppInstallPoller(this);

        keyCodeNames = new HashMap<>();
        keyCodeNames.put(KeyCode.KEY_CODE_HOME, "Home");
        keyCodeNames.put(KeyCode.KEY_CODE_REV, "Rev");
        keyCodeNames.put(KeyCode.KEY_CODE_FWD, "Fwd");
        keyCodeNames.put(KeyCode.KEY_CODE_PLAY, "Play");
        keyCodeNames.put(KeyCode.KEY_CODE_SELECT, "Select");
        keyCodeNames.put(KeyCode.KEY_CODE_LEFT, "Left");
        keyCodeNames.put(KeyCode.KEY_CODE_RIGHT, "Right");
        keyCodeNames.put(KeyCode.KEY_CODE_DOWN, "Down");
        keyCodeNames.put(KeyCode.KEY_CODE_UP, "Up");
        keyCodeNames.put(KeyCode.KEY_CODE_BACK, "Back");
        keyCodeNames.put(KeyCode.KEY_CODE_INSTANT_REPLAY, "InstantReplay");
        keyCodeNames.put(KeyCode.KEY_CODE_INFO, "Info");
        keyCodeNames.put(KeyCode.KEY_CODE_BACKSPACE, "Backspace");
        keyCodeNames.put(KeyCode.KEY_CODE_SEARCH, "Search");
        keyCodeNames.put(KeyCode.KEY_CODE_ENTER, "Enter");
        keyCodeNames.put(KeyCode.KEY_CODE_LITERAL, "Lit_*");
        keyCodeNames.put(KeyCode.KEY_CODE_0, "Lit_0");
        keyCodeNames.put(KeyCode.KEY_CODE_1, "Lit_1");
        keyCodeNames.put(KeyCode.KEY_CODE_2, "Lit_2");
        keyCodeNames.put(KeyCode.KEY_CODE_3, "Lit_3");
        keyCodeNames.put(KeyCode.KEY_CODE_4, "Lit_4");
        keyCodeNames.put(KeyCode.KEY_CODE_5, "Lit_5");
        keyCodeNames.put(KeyCode.KEY_CODE_6, "Lit_6");
        keyCodeNames.put(KeyCode.KEY_CODE_7, "Lit_7");
        keyCodeNames.put(KeyCode.KEY_CODE_8, "Lit_8");
        keyCodeNames.put(KeyCode.KEY_CODE_9, "Lit_9");
    }

	//********************************************************************
	// Commands
	//********************************************************************

    /**
     * Gets some device info for a given ecp service.
     */
    public void getDeviceInfo(ICommandCallback<Boolean> deviceInfoSuccessCallback)  {
        // Get the device info
        new DeviceInfoCommand(this.ecpService)
                .setRetries(2)
                .execute(deviceInfoSuccessCallback);
    }

    @Override
    public void checkInstalled(final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdIsAppAvailable invoked");

        // Asks IsAppAvailableCommand whether appId appears in the device's app list. The callback
        // gets true or false on a parsed reply, and an error on bad arguments or a failed request;
        // 6 retries and a timeout of 60000 are configured.
        new IsAppAvailableCommand(ecpService, appId)
                .setRetries(6)
                .setTimeout(60000L)
                .execute(callback);
	}

	@Override
	public String getAppId() {
	    return this.appId;
	}

    public void launchHelper(final ICommandCallback<Boolean> callback) {
        // Polling is delegated to the poller created in the constructor, which receives the
        // caller's callback unchanged.
        appStoreHelper.startPolling(callback);
    }

	public void launchApp(final Map<String, String> queryParams, final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdLaunchApp invoked");

        String controlUrl = ecpService.controlURL;

        // The query parameters are posted with the launch request; 20 retries are configured, more
        // than for the other commands.
        new LaunchAppCommand(appId, controlUrl, queryParams)
            .setRetries(20)
            .setTimeout(60000L)
            .execute(callback);
	}

	public void launchAppStore(final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdLaunchAppStore invoked");
        String controlUrl  = ecpService.controlURL;

        // The app id doubles as the store content id, so the store page opened is the one for this
        // app.
        new LaunchAppStoreCommand(appId, controlUrl)
                .setRetries(6)
                .setTimeout(60000L)
                .execute(callback);
	}

    public void sendKeyCode(KeyCode keyCode, final ICommandCallback<Boolean> callback)
    {
        // Unmapped key codes yield null, and then no request is sent.
        String key = keyCodeNames.get(keyCode);
        if (key != null)
            sendKey(key, callback);
    }

    public void sendKey(final String key, final ICommandCallback<Boolean> callback)
    {
        Logger.v(TAG,"sendKey with key = "+key);

        String url = ecpService.controlURL+KEYPRESS_PATH+key;

        AsyncHttp.getInstance().post(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, tv.belsario.utils.Async.Header[] headers,
                                  byte[] responseBody) {
                // Only status 200 counts as success. Any other status that reaches onSuccess is
                // reported as onSuccess(false) rather than as a failure, unlike the launch
                // commands.
                if (statusCode == 200) {
                    // A null callback is allowed; the key is still sent and the result is dropped.
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, tv.belsario.utils.Async.Header[] headers,
                                  byte[] responseBody, Throwable error) {

                if (callback != null) {
                    String msg = error != null ? error.getLocalizedMessage() :
                            "Unknown ECP error launching app store";

                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", msg));
                }
            }
        });
    }


    public void sendLitZ(final ICommandCallback<Boolean> callback)
    {
         // Same request as sendKey with Lit_z, which is the path held in KEYPRESS_LIT_Z_PATH.
         sendKey("Lit_z", callback);
    }

}
