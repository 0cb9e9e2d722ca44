/*
 * Controls a webOS screen over a command web socket addressed by the discovered service's IP and
 * PORT. Simple queries and launches wrap the caller's callback in a command and enqueue it on
 * commandQueue. Two longer chains use the callback classes: launchAppStore runs a retried launch
 * request, then foreground polling, then a configured delay. wakeUp and confirmAppInstall fetch a
 * pointer socket path, send a key over it and may follow with ENTER. commandQueue receives its URI
 * once, in the constructor.
 */
package app.webos;

import app.install.AppInstallPoller;
import app.install.InstallChecker;
import app.websocket.WsCommandQueue;
import message.HelloCommand;
import message.ForegroundAppCommand;
import message.LaunchAppCommand;
import message.LaunchWebAppCommand;
import message.ListAppsCommand;
import message.PinRegisterCommand;
import message.PointerSocketCommand;
import message.SetPinCommand;
import app.discovery.AppRequestCommand;
import app.discovery.AppStoreRunningCommand;
import device2.SsdpService;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Command;
import tv.belsario.utils.ExponentialRetriesCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WebOsAppControl implements InstallChecker {
    public static final String LOG_TAG = "a";

    // Default Port; belsario.webOsPort points it elsewhere (read when this class loads)
    public final static String PORT = System.getProperty("belsario.webOsPort", "3000");
    public final static String SECONDARY_PORT = "3001";

    public AppInstallPoller installPoller;
    public WsCommandQueue commandQueue;
    public ScreenDeviceConfig deviceConfig;
    public String appId;
    public SsdpService webOsService;

    public WebOsAppControl(ScreenDeviceConfig aDeviceConfig, SsdpService webOsService) {

        deviceConfig = aDeviceConfig;
        // appId starts as the configured app store id and is the id used by install checks,
        // launches and checkAppRunning.
        appId = aDeviceConfig.mAppStoreId;

        this.webOsService = webOsService;

        commandQueue = new WsCommandQueue(getSocketUri());
        installPoller = new AppInstallPoller(this);

        Logger.v(LOG_TAG, "WebOsServiceInstance = " + webOsService.toDetailString());
    }

    public void getDeviceInfo(ICommandCallback<JSONObject> cb) {
        HelloCommand aHelloCmd = new HelloCommand(cb);
        commandQueue.enqueue(aHelloCmd);

    }

    public void checkAppStoreInstalled(ICommandCallback<Boolean> cb) {
        // Uses a PinRegisterCommand sent to the service UUID; the Boolean result comes from that
        // command.
        PinRegisterCommand aCheckAppInstalledCmd = new PinRegisterCommand(cb);
        aCheckAppInstalledCmd.setServiceId(webOsService.serviceUuid);
        commandQueue.enqueue(aCheckAppInstalledCmd);
    }

    public void checkAppInstalled(String aPin, ICommandCallback<Boolean> cb) {

        SetPinCommand aSetPinCmd = new SetPinCommand(aPin, cb);
        aSetPinCmd.setServiceId(webOsService.serviceUuid);
        commandQueue.enqueue(aSetPinCmd);
    }

    public void launchAppStore(ICommandCallback<Boolean> cb) {
        // Wraps cb so that launch success goes on to pollAppStoreForeground and the configured
        // delay before cb hears success; calling executeLaunchAppStore directly skips those steps.
        executeLaunchAppStore(new AppStoreLaunchCallback(this, cb));
    }

    public void executeLaunchAppStore(ICommandCallback<Boolean> cb) {
        Logger.v(LOG_TAG, "Launching app store");
        Command aAppStoreLaunchCmd = new AppRequestCommand(commandQueue, appId);
        // Set to 3 retries and a timeout value of 30000; the final result goes to cb, which
        // launchAppStore wraps.
        aAppStoreLaunchCmd.setRetries(3).setTimeout(30000);
        aAppStoreLaunchCmd.execute(cb);
    }

    public void confirmAppInstall(ICommandCallback<Boolean> cb) {
        Logger.v(LOG_TAG, "Confirming app install");
        // Confirms by sending wake-up key "0" and then ENTER over the pointer socket.
        wakeUp(true, cb);
    }

    @Override
    public void checkInstalled(ICommandCallback<Boolean> cb) {
        ListAppsCommand aListAppCmd = new ListAppsCommand(appId, cb);
        commandQueue.enqueue(aListAppCmd);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public void pollAppInstall(ICommandCallback<Boolean> cb) {
        Logger.v(LOG_TAG, "Polling for app install success");
        installPoller.startPolling(cb);
    }

    public void launchApp(HashMap<String, String> launchParams,
                          ICommandCallback<Boolean> cb) {
        Logger.v(LOG_TAG, "Invoking CommandLaunchApp ...");
        LaunchAppCommand aLaunchCmd = new LaunchAppCommand(appId, launchParams, cb);
        commandQueue.enqueue(aLaunchCmd);
    }

    public void launchWebApp(HashMap<String,String> launchParams, ICommandCallback<Boolean> cb) {
        Logger.v(LOG_TAG, "Invoking CommandLaunchWebApp ...");
        LaunchWebAppCommand aLaunchCmd = new LaunchWebAppCommand(appId, launchParams, cb);
        commandQueue.enqueue(aLaunchCmd);
    }

    public void isRedirectAppRunning(ICommandCallback<Boolean> cb) {
        isAppRunning("com.lgsmartplatform.redirect.clasptvlg", cb);
    }

    public void checkAppRunning(ICommandCallback<Boolean> cb) {
        isAppRunning(appId, cb);
    }

    /**
     * The appId parameter shadows the field, and the comparison uses the argument, which is why
     * checkAppRunning passes the field explicitly.
     */
    public void isAppRunning(final String appId, final ICommandCallback<Boolean> cb) {
        ForegroundAppCommand aForegroundAppCmd = new ForegroundAppCommand(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String appIdInForeground) {
                // Match ignores case, so a foreground id MyApp matches myapp and gives true. A
                // null id or NONE gives false. A command failure is forwarded, not turned into
                // false.
                if (appIdInForeground != null
                        && !appIdInForeground.equalsIgnoreCase("NONE")
                        && appIdInForeground.equalsIgnoreCase(appId)) {
                    Logger.d(LOG_TAG, "App is running with id = " + appId);
                    cb.onSuccess(true);
                } else {
                    Logger.d(LOG_TAG, "App is not running with id = " + appId);
                    cb.onSuccess(false);
                }
            }

            @Override
            public void onFailure(BelsarioError err) {
                Logger.e(LOG_TAG, "Failed to verify running state of the app = " + appId
                        + " error = "
                        + (err != null ? err.getLocalizedMessage() : "Unknown error"));
                cb.onFailure(err);
            }
        });
        commandQueue.enqueue(aForegroundAppCmd);
    }

    /**
     * sendKeyWithMouse gets a pointer socket and sends aLaunchKey; WakeUpCallback may then send
     * ENTER before reporting to aCallback.
     */
    public void wakeUpAndLaunch(String aLaunchKey, boolean aShouldCallEnter, ICommandCallback<Boolean> aCallback) {
        Logger.v(LOG_TAG, "Invoking WAKEUP ...");
        sendKeyWithMouse(aLaunchKey, new WakeUpCallback(this, aShouldCallEnter, aCallback));
    }

    public void getMouseSocket(ICommandCallback<String> cb) {
        PointerSocketCommand aCmd = new PointerSocketCommand(cb);
        commandQueue.enqueue(aCmd);
    }

    /**
     * Retries AppStoreRunningCommand up to 45 times, with a delay multiplier of 1 and a timeout
     * value of 30000. The final outcome goes to aCallback, which in launchAppStore is a
     * DelayedSuccessCallback.
     */
    public final void pollAppStoreForeground(ICommandCallback<Boolean> aCallback) {
        Logger.v(LOG_TAG, "Polling for app store in foreground");

        AppStoreRunningCommand aAppStoreRunningCmd = new AppStoreRunningCommand(commandQueue);
        ExponentialRetriesCommand aExpRetriesCmd = new ExponentialRetriesCommand(aAppStoreRunningCmd);
        aExpRetriesCmd.setRetryDelayMultiplier(1);
        aExpRetriesCmd.setTimeout(30000);
        aExpRetriesCmd.setRetries(45);
        aExpRetriesCmd.execute(aCallback);
    }

    public final void wakeUp(boolean aShouldCallEnter, ICommandCallback<Boolean> aCallback) {
        wakeUpAndLaunch("0", aShouldCallEnter, aCallback);
    }

    /**
     * Each call requests a new pointer socket path, and SendKeyCallback opens a new
     * MouseSocketClient for it.
     */
    public final void sendKeyWithMouse(String aKey, ICommandCallback<Boolean> aCallback) {
        getMouseSocket(new SendKeyCallback(this, aKey, aCallback));
    }

    /**
     * Built from the service IP and PORT; with the default port the address ends in :3000.
     */
    public final URI getSocketUri() {
        return URI.create("ws://" + webOsService.ipAddress + ":" + PORT);
    }



}
