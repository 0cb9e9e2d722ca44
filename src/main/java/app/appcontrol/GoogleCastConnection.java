/*
 * Controls a Google Cast receiver through the shared GoogleCastFacade singleton. launchApp records
 * the listener, the join flag and the receiver config. If the facade is already connected it
 * launches or joins at once; otherwise it connects first and continues from the connect callback,
 * guarded by connectPending. A launch or join success goes to onSessionConnected, which stores the
 * session id, registers the remote media player and selects the media route. Each failure goes to
 * onConnectionError, which tears down and reports once. castListener marks the app stopped on a
 * receiver disconnect and forwards volume changes to volumeListeners.
 */
package app.appcontrol;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.util.HashMap;
import java.util.Locale;

import cast.JoinAppCommand;
import cast.LaunchAppCommand;
import app.config.ConfigProxy;
import device.DeviceSession;
import device.ListenerRegistry;
import device.SyncDeviceController;
import device.VideoStatusListener;
import app.device.DeviceInstance;
import app.device.DeviceType;
import device2.GoogleCastDevice;
import device2.ServiceType;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GoogleCastConnection extends SyncDeviceController {

    // Constants
    // ---------
    public static final String TAG = "d";

    // Members
    // -------

    public GoogleCastDevice castDeviceRecord;
    /**
     * Taken from the GOOGLECAST service record in the constructor and handed to the facade when
     * connecting.
     */
    public CastDevice castDevice;

    /**
     * Set true by onSessionConnected and false by teardown or a receiver disconnect.
     * doCheckConnection needs it true as well as a connected facade.
     */
    public boolean appStarted;
    /**
     * Set from the launch or join result and nulled by teardown; buildEnrichmentData sends it
     * lower-cased.
     */
    public String sessionId;

    /**
     * Receiver application id from the device config, or empty when there is no config. The same
     * id is launched or joined and is compared with the app already running.
     */
    public String appStoreId;
    /**
     * Passed to LaunchAppCommand; it is true only when the config's app type is exactly "full".
     */
    public boolean fullAppMode = false;
    /**
     * Set only while launchApp waits for the facade to connect. The connect success callback
     * launches or joins the app only when this is true.
     */
    public boolean connectPending;
    /**
     * Copied from launchApp's doJoinApp argument. When true, launchOrJoinApp always joins, even if
     * a different app or no app is running.
     */
    public boolean forceLaunch;
    /**
     * Stored by launchApp. It is cleared after a disconnect or failure is reported, so each of
     * those reaches a listener at most once.
     */
    public DeviceSession.ConnectionListener2 connectionListener;

    // Life Cycle
    // ----------

    public GoogleCastConnection(DeviceInstance deviceInstance) {
        super(deviceInstance);

        // The GOOGLECAST entry must be a GoogleCastDevice, and if it is absent the next line
        // throws NullPointerException.
        castDeviceRecord = (GoogleCastDevice) deviceInfo.services.get(ServiceType.GOOGLECAST);
        castDevice = castDeviceRecord.castDevice;

        appStarted = false;
        sessionId = null;
        connectPending = false;
    }

    @Override
    public int getLaunchMode() {
        return 1;
    }

    // Overrides
    // ---------

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {

        Logger.d(TAG, String.format(Locale.US, "isAppRunning: GoogleCastApiConnected = %s, appStarted = %s",
                GoogleCastFacade.getInstance().isConnected(),
                appStarted
                )
        );

        // Both a connected facade and a started session are required; either one alone yields an
        // APP_NOT_RUNNING failure. With a null callback the result is dropped.
        if (GoogleCastFacade.getInstance().isConnected() && appStarted == true) {
            if (callback != null) {
                callback.onSuccess(true);
            }
        }
        else {
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
            }
        }
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        // Goes straight to doCheckConnection, so the answer rests only on the local state checked
        // there.
        doCheckConnection(callback);
    }

    // Installation
    // ------------

    // Always reports the receiver app as installed
    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        // Unlike doCheckConnection, this does not guard against a null callback.
        callback.onSuccess(true);
    }

    // Connection
    // ----------

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        LayoutsConfig.ChromecastSyncType sync_type = ConfigProxy.getInstance().getChromecastSyncType();
        // Only the custom Google Cast sync type gives the Cast channel config; any other value,
        // null included, gives the Pubnub config.
        if (sync_type == LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL) {
            return SyncChannelConfigFactory.createGoogleCastChannelConfig();
        }else{
            return SyncChannelConfigFactory.createPubnubChannelConfig(
                    "session_id"
            );
        }
    }

    @Override
    public HashMap<String, String> buildEnrichmentData(String command) {
        // Adds the session id lower-cased, or empty when no session exists, plus the Chromecast
        // device type name; for example a session id of "AB12" is sent as "ab12".
        HashMap<String, String> data = super.buildEnrichmentData(command);
        data.put(
                "session_id",
                (sessionId != null ? sessionId.toLowerCase() : "")
        );
        data.put(
                "device_type",
        DeviceType.CHROMECAST.mConfigName
        );
        return data;
    }

    @Override
    public boolean launchApp(HashMap<String, String> launchContext, boolean doJoinApp, final DeviceSession.ConnectionListener2 listener) {
        // Each call overwrites the listener and the join flag and clears connectPending, so the
        // state of an earlier launch cannot start another one.
        connectionListener = listener;
        connectPending = false;
        forceLaunch = doJoinApp;

        // The defaults are reset first so that, when there is no device config, the id and mode
        // from an earlier launch are not reused.
        appStoreId = "";
        fullAppMode = false;
        ScreenDeviceConfig deviceConfig = deviceInfo.getDeviceType().getScreenDeviceConfig();
        if (deviceConfig != null) {
            appStoreId = deviceConfig.mAppStoreId;
            fullAppMode = deviceConfig.mAppType.equals("full");
        }

        // When the facade is already connected, the app is launched or joined now; otherwise
        // connectPending lets the connect success callback continue the launch.
        if (GoogleCastFacade.getInstance().isConnected()) {
            Logger.w(TAG, "launchApp() - already connected to Google Play Services");
            launchOrJoinApp();
        }
        else {
            Logger.w(TAG, "launchApp() - not connected to Google Play Services, connecting");

            // Need to connect first before launching app
            connectPending = true;
            connectToGooglePlay();
        }
        // Always returns true; success or failure arrives later through the listener.
        return true;
    }

    @Override
    public void unlaunchApp(String reason) {
        Logger.v(TAG, "Teardown from unLaunchApp");
        // Teardown runs for every reason, but the media route is unselected only for a
        // user-invoked disconnect.
        teardown();

        if (reason != null && reason.equals("USER_INVOKED_DISCONNECT")) {
            Logger.w(TAG, "Invoking unselect media route");
            unselectRoute();
        }
    }

    @Override
    public float getVolume() {
        return GoogleCastFacade.getInstance().getStreamVolume();
    }

    @Override
    public boolean isMuted() {
        return GoogleCastFacade.getInstance().isStreamMute();
    }

    @Override
    public void setVolume(float volume) {
        GoogleCastFacade.getInstance().setStreamVolume(volume);
    }

    @Override
    public void setMuted(boolean mute) {
        GoogleCastFacade.getInstance().muteStreamVolume(mute);
    }

    @NonNull
    public final ListenerRegistry volumeListeners = new ListenerRegistry();

    @Override
    public void addVolumeListener(VideoStatusListener listener) {
        volumeListeners.addListener(listener);
    }

    @Override
    public void removeVolumeListener(VideoStatusListener listener) {
        volumeListeners.removeListener(listener);
    }

    ////////////////////////////////////
    // Private - Google Cast Specific
    ////////////////////////////////////

    public final void launchOrJoinApp() {

        // Check if the receiver we are trying to join is already running and is the appropriate app
        boolean sameAppRunning = false;
        // An empty or null running id leaves sameAppRunning false, which leads to a launch unless
        // forceLaunch is set.
        String runningAppID = GoogleCastFacade.getInstance().getRunningApplicationId();
        if (!TextUtils.isEmpty(runningAppID)) {
            sameAppRunning  = runningAppID.equals(appStoreId);
        }

        // A new app is launched only when joining was not requested and the receiver is not
        // already running appStoreId. For example, with appStoreId "X" and "X" already running,
        // the app is joined even though forceLaunch is false.
        if (forceLaunch == false && sameAppRunning == false) {
            launchNewApp();
        }
        else {
            joinExistingApp();
        }
    }

    /**
     * Launch and join end in the same handlers, so both leave the connection in the same state.
     */
    public final void launchNewApp() {
        Logger.d(TAG, "Launching app with appStoreID = " + appStoreId);

        (new LaunchAppCommand(appStoreId, fullAppMode)).execute(
                new ICommandCallback<String>() {
                    @Override
                    public void onSuccess(String sessionID) {
                        Logger.d(TAG, "Launch Google Cast Application succeeded! sessionID = " + sessionID);
                        onSessionConnected(sessionID);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.d(TAG, "Launch Google Cast Application failed! error = " + error.getLocalizedMessage());
                        onConnectionError(error);
                    }
                });

    }

    public final void joinExistingApp() {
        Logger.d(TAG, "Joining app with appStoreID = " + appStoreId);

        (new JoinAppCommand(appStoreId)).execute(
                new ICommandCallback<String>() {
                    @Override
                    public void onSuccess(String sessionID) {
                        Logger.d(TAG, "Joining Google Cast Application succeeded! sessionID = " + sessionID);
                        onSessionConnected(sessionID);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.d(TAG, "Joining Google Cast Application failed! error = " + error.getLocalizedMessage());
                        onConnectionError(error);
                    }
                });
    }

    /**
     * State is stored before the facade and route are updated and before the listener is told, so
     * a check made from onConnectionSuccess already sees the app as started. The listener is kept
     * so that a later disconnect can still reach it.
     */
    public final void onSessionConnected(String sessionID) {
        Logger.d(TAG, "onGoogleCastReceiverConnected: sessionId = " + sessionID);
        this.appStarted = true;
        this.sessionId = sessionID;

        GoogleCastFacade.getInstance().setSessionID(sessionID);
        GoogleCastFacade.getInstance().registerRemoteMediaPlayer();
        selectRoute();

        // All successful. Notify caller
        if(connectionListener != null) {
            connectionListener.onConnectionSuccess();
        }
    }

    /**
     * Registered with the facade in connectToGooglePlay before connecting, and unregistered in
     * teardown.
     */
    public Cast.Listener castListener = new Cast.Listener() {

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Logger.d(TAG, "CastListener Application onApplicationDisconnected: statusCode = " + statusCode);
            // Marks the app stopped so that doCheckConnection reports it as not running.
            appStarted = false;

            unselectRoute();

            if(connectionListener != null) {
                connectionListener.onDisconnection(BelsarioError.newError("GENERIC_ERROR","Google Cast listener disconnected"));
                connectionListener = null;
            }
        }

        @Override
        public void onApplicationStatusChanged() {
            Logger.d(TAG, "CastListener onApplicationStatusChanged");
        }

        @Override
        public void onVolumeChanged() {
            Logger.d(TAG, "CastListener onVolumeChanged");
            volumeListeners.notifyVolumeChanged(GoogleCastFacade.getInstance().getStreamVolume(),
                    GoogleCastFacade.getInstance().isStreamMute());
        }
    };

    /**
     * The application is left and the facade disconnected only while it is connected or
     * connecting. A failing leaveApplication is only logged, so disconnect still runs. The
     * listener is unregistered and the client cleared whenever a client exists, and sessionId is
     * nulled even when there is none. connectionListener is left unchanged here.
     */
    public final void teardown() {
        Logger.v(TAG, "teardown");

        if (GoogleCastFacade.getInstance().getGoogleApiClient() != null) {
            if (GoogleCastFacade.getInstance().isConnected() || GoogleCastFacade.getInstance().isConnecting()) {
                try {
                    Cast.CastApi.leaveApplication(GoogleCastFacade.getInstance().getGoogleApiClient());
                } catch (Exception e) {
                    Logger.w(TAG, e.getMessage());
                }
                GoogleCastFacade.getInstance().disconnect();
                appStarted = false;
            }

            GoogleCastFacade.getInstance().unregisterCastListener(castListener);
            GoogleCastFacade.getInstance().clearGoogleAPIClient();
        }

        sessionId = null;
    }

    public final void selectRoute() {

        // The route is selected on the UI thread. Nothing is selected when the record has no route
        // info, and errors are only logged.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                MediaRouter mMediaRouter = MediaRouter.getInstance(BelsarioContext.getInstance().getContext());

                try {
                    MediaRouter.RouteInfo routeInfo = null;
                    routeInfo = castDeviceRecord.routeInfo;
                    if (routeInfo != null) {
                        mMediaRouter.selectRoute(routeInfo);
                    }
                }
                catch (Exception e) {
                    Logger.w(TAG, "Caught exception while selecting route - " + e.getLocalizedMessage());
                }

            }
        });
    }

    public final void unselectRoute() {

        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                MediaRouter mMediaRouter = MediaRouter.getInstance(BelsarioContext.getInstance().getContext());

                try {
                    // Unselects the currently selected route, giving the disconnected reason.
                    mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                }
                catch (Exception e) {
                    Logger.w(TAG, "Caught exception while unselecting route - " + e.getLocalizedMessage());
                }

            }
        });


    }

    public final void connectToGooglePlay() {

        final Context context = BelsarioContext.getInstance().getContext();

        // make sure this is set before play services are connected
        GoogleCastFacade.getInstance().registerCastListener(castListener);

        // On success the launch continues only while connectPending is set; on failure the
        // connection is torn down and the failure reported.
        GoogleCastFacade.getInstance().connect(castDevice, context, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                Logger.d(TAG, "Connected to Google Play Services!");

                // This is false if launchApp found the facade already connected. In that case the
                // app is not launched a second time here.
                if (connectPending) {
                    launchOrJoinApp();
                }

            }

            @Override
            public void onFailure(BelsarioError error) {

                Logger.d(TAG, "Failed to connect to Google Play Services: error = " + error.getLocalizedMessage());
                // A failed connect is handled like a failed launch: teardown, then a single
                // failure report.
                onConnectionError(error);
            }
        });
    }

    public final void onConnectionError(BelsarioError error) {
        Logger.d(TAG, "onGoogleCastReceiverFailed");

        // Teardown runs before the listener hears of the failure, so the connection state is
        // already cleared when it is notified.
        teardown();

        if(connectionListener != null) {
            connectionListener.onConnectionFailure(error);
            connectionListener = null;
        }
    }
}
