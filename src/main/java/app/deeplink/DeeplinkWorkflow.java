package app.deeplink;

import android.app.Activity;

import activity.LayoutsHolder;
import app.device.DeviceInstance;
import app.devicecache.DeviceStateManagerHolder;
import app.flow.state.ModeSwitchHandler;
import app.configwait.ConfigWaitStep;
import app.metrics.MetricsReporter;
import app.pairing2.SmartPlayState;
import app.entrypoint.EntryPointHandler;
import app.state.RoutingState;
import app.state2.RouterState;
import cardcontroller.ControllerNode;
import cardcontroller.LifecycleController;
import media.VideoItem;
import session.VideoSessionManager;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Drives one casting session from any entry point (cast icon, smart play, deep link, device pick,
 * post-auth) and chooses which child state runs next.
 */
public class DeeplinkWorkflow extends EntryPointHandler
{
    public VideoItem videoInfo;

    /**
     * configReady is set once config is known to exist; configRequested stops a second fetch
     * listener being registered by a later deep link.
     */
    public boolean configReady, configRequested;

    public DeeplinkWorkflow()
    {
        // No parent node is passed, so this workflow sits at the root.
        super(null);
    }

    @Override
    public void onCastIcon(Activity activity)
    {
        super.onCastIcon(activity);

        MetricsReporter.logEntryPoint(null, Trigger.CAST_ICON);

        // Make sure we have the current layout
        LayoutsHolder.getSettings().setActivity(activity);

        // Reset for a fresh new session
        VideoSessionManager.getInstance().setRequestedVideo(null, 0);

        // Set up device state for the new session
        DeviceStateManagerHolder.getInstance().clearPendingDevice();

        // start() comes before startChild() in every entry point, so the child is attached to a
        // running workflow.
        start();
        startChild(RoutingState.class);
    }

    @Override
    public void onSmartPlay(Activity activity, BelsarioRequest belsarioRequest, SmartPlayOptions options)
    {
        super.onSmartPlay(activity, belsarioRequest, options);

        MetricsReporter.logEntryPoint(VideoSessionManager.getInstance().getRequestedVideo(), Trigger.SMART_PLAY);

        // Make sure we have the current layout
        LayoutsHolder.getSettings().setActivity(activity);

        // Set up device state for the new session
        DeviceStateManagerHolder.getInstance().clearPendingDevice();

        start();
        startChild(ConfigWaitStep.class);
    }

    @Override
    public void onDeepLink(String guid, Activity activity)
    {
        super.onDeepLink(guid, activity);

        LayoutsHolder.getSettings().setActivity(activity);

        // Set up the DeviceStateManager for this session
        DeviceStateManagerHolder.getInstance().clearPendingDevice();

        // Make sure the class members are cleared
        configReady = false;
        videoInfo = null;

        loadVideoForGuid(guid);
    }

    @Override
    public void onSelectDevice(DeviceInstance dev)
    {
        super.onSelectDevice(dev);

        // Save the current state of playback so we can return to it OK
        VideoSessionManager.getInstance().saveCurrentToRequested();

        // Reset the device state manager for the new device
        DeviceStateManagerHolder.getInstance().clearPendingDevice();

        if (dev == null)
        {
            // If the device is null, we can start the smart play workflow
            // again so user can select a new video
            Logger.v(className, "\n");
            start();
            startChild(SmartPlayState.class);
        }
        else
        {
            // Device is valid, start the mode switch workflow
            // Make sure the requested video is blocked from auto-playing
            VideoSessionManager.getInstance().setAutoPlayBlocked(true);
            DeviceStateManagerHolder.getInstance().disconnect(false);
            DeviceStateManagerHolder.getInstance().setPendingDevice(dev);

            Logger.v(className, "\n");
            start();
            startChild(ModeSwitchHandler.class);
        }
    }

    @Override
    public void onPostAuth(Activity activity)
    {
        super.onPostAuth(activity);

        // Make sure we have the current layout
        LayoutsHolder.getSettings().setActivity(activity);

        // Start the appropriate state depending on whether we have a
        // selected device or not.
        if (BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null)
        {
            if (DeviceStateManagerHolder.getInstance().getPendingDevice() != null)
            {
                start();
                startChild(SmartPlayState.class);
            }
            else
            {
                start();
                startChild(ModeSwitchHandler.class);
            }
        }
        else
        {
            Logger.d(className, "Not starting post auth workflow because user is not logged in");
        }
    }

/////////////////////////////////////////////////////////////
// Extended Callbacks
/////////////////////////////////////////////////////////////

    @Override
    public boolean tryFinish(ControllerNode child)
    {
        boolean retval = super.tryFinish(child);
        Logger.d(LifecycleController.TAG, "\n");
        return retval;
    }

    @Override
    public boolean fail()
    {
        boolean retval = super.fail();
        Logger.d(LifecycleController.TAG, "\n");
        return retval;
    }

    @Override
    public boolean onChildFinished(ControllerNode child)
    {
        // When the base class refuses the finish, no further routing is done.
        if (super.onChildFinished(child) == false) return false;

        // If Routing Card finished, we should go back to the SmartPlay or ModeSwitch card
        if (this.child instanceof RoutingState || this.child instanceof ConfigWaitStep || this.child instanceof RouterState)
        {
            // A null next state falls back to SmartPlayState.
            if (child == null || child instanceof SmartPlayState)
            {
                startChild(SmartPlayState.class);
                return true;
            }

            if (child instanceof ModeSwitchHandler)
            {
                startChild(ModeSwitchHandler.class);
                return true;
            }
        }

        // Check the state of playback
        if (this.child instanceof SmartPlayState)
        {
            // A SmartPlay card just finished - we will either start mode switch to move to a new card,
            // or to switch back to the original card
            if (VideoSessionManager.getInstance().getRequestedVideo() == null &&
                    VideoSessionManager.getInstance().getCurrentVideo() == null)
            {
                // If requested video is null, the user backed out of the
                // SmartPlay screen without selecting a video. We should end
                // the DL session without launching anything
                finish();
            }
            else
            {
                // Only a pending cast-icon video is moved over to the requested one before
                // switching modes.
                if (VideoSessionManager.getInstance().getCastIconVideo() != null)
                {
                    VideoSessionManager.getInstance().switchCastIconToRequested();
                }
                startChild(ModeSwitchHandler.class);
            }

            return true;
        }

        if (this.child instanceof ModeSwitchHandler)
        {
            finish();
            return true;
        }

        // Other finished children are accepted without starting anything new.
        return true;
    }

/////////////////////////////////////////////////////////////
// Workflow Branches
/////////////////////////////////////////////////////////////

    /* Waits for the config (fetching it if needed) while the video data
     * is fetched; the deeplink starts once both are available.
     */
    public final void loadVideoForGuid(final String guid)
    {
        // Before even getting the video info, make sure we have config
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && configRequested == false)
        {
            Logger.d(className, "Config not available, adding config fetch listener");

            ICommandCallback<Boolean> fetchListener = new ICommandCallback<Boolean>()
            {
                @Override
                public void onSuccess(Boolean success)
                {
                    if (success)
                    {
                        Logger.d(className, "On fetch config");
                        configReady = true;
                        if (videoInfo != null) launchDeeplink();
                    }
                    else
                    {
                        Logger.d(className, "Failed to get config on Deeplink");
                        // A false result is treated as a failure, yet unlike onFailure the
                        // workflow is not ended here.
                        fail();
                    }

                    // The listener removes itself after it has run once, whether or not the fetch
                    // succeeded.
                    BelsarioContext.getInstance().removeListener(this);
                }

                @Override
                public void onFailure(BelsarioError error)
                {
                    Logger.d(className, "Failed to get config on Deeplink: " + error.getMessage());
                    fail();
                    BelsarioContext.getInstance().removeListener(this);
                    returnToApp();
                }
            };

            BelsarioContext.getInstance().addListener(fetchListener);
            // Set after registration, so a repeated call with config still missing falls to the
            // else branch and marks configReady straight away.
            configRequested = true;
        }
        else
        {
            Logger.d(className, "Config is available");
            configReady = true;
        }

        // A video already loaded is reused; onDeepLink clears it, so each new deep link fetches
        // fresh info.
        if (videoInfo == null)
        {
            Logger.d(className, String.format("[%s] 1. get VideoInfo", guid));

            new VideoItem().loadAppVideo(guid, new ICommandCallback<VideoItem>()
            {
                @Override
                public void onSuccess(VideoItem videoInfo)
                {
                    Logger.d(className, String.format("%s 1. got info for %s", guid, videoInfo.getTitle()));

                    DeeplinkWorkflow.this.videoInfo = videoInfo;
                    // When config is still pending, the config listener launches the deep link
                    // once it arrives.
                    if (configReady) launchDeeplink();
                }

                @Override
                public void onFailure(BelsarioError error)
                {
                    Logger.d(className, String.format("[%s] 1. failed to fetch videoInfo: %s", guid, error.getMessage()));
                    fail();

                    returnToApp();
                }
            });
        }
    }

    /**
     * Runs on the UI thread because fetch callbacks may arrive on a background thread.
     */
    public final void launchDeeplink()
    {
        AsyncManager.runOnUI(new Runnable()
        {
            @Override
            public void run()
            {
                Logger.d(className, "Starting deeplink");
                MetricsReporter.logEntryPoint(videoInfo, Trigger.DEEP_LINK);

                // Make the deeplinked video the requested one
                VideoSessionManager.getInstance().setRequestedVideo(videoInfo, 0);

                start();
                startChild(RouterState.class);
            }
        });
    }
}
