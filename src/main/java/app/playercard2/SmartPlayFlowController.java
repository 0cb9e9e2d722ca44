/*
 * Turns each external entry point into a chain of child steps. Each on* handler records the
 * activity, resets pending-device or video state as it needs to, then calls start and startChild
 * with the first step. onChildFinished acts as the routing table: from the type of the step that
 * just ended and the type of the child argument it starts the next step or finishes, for example
 * RoutingState to DeviceSelectionFlow to SmartPlayState to AppLaunchCard to ModeSwitchHandler to
 * finish. Deep links need both the config and the video info, tracked in configLoaded and
 * videoInfo, before launchDeepLink starts RouterState on the UI thread.
 */
package app.playercard2;

import android.app.Activity;

import androidx.annotation.NonNull;

import activity.LayoutsHolder;
import app.cast.StageRouter;
import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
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
import device.selection.AutoSelector;
import device.selection.DeviceSelectionFlow;
import media.VideoItem;
import session.VideoSessionManager;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SmartPlayFlowController extends EntryPointHandler {

    /**
     * Set once a config-fetch listener has been added; nothing in this class resets it, so later
     * deep links never add a second listener.
     */
    public boolean configListenerRegistered;
    /**
     * True once config is known to be available for the current deep link; onDeepLink resets it.
     */
    public boolean configLoaded;
    /**
     * Video resolved from the current deep link, or null until loadAppVideo succeeds; onDeepLink
     * resets it.
     */
    public VideoItem videoInfo;

    public SmartPlayFlowController() {
        super(null);
    }

    @Override
    public void onSmartHelp(@NonNull SmartHelpOptions options, Activity activity) {
        super.onSmartHelp(options,activity);

        LayoutsHolder.getSettings().setActivity(activity);

        start();
        startChild(StageRouter.class);
    }

    @Override
    public void onCastIcon(Activity activity) {
        super.onCastIcon(activity);

        MetricsReporter.logEntryPoint(null, EntryPointHandler.Trigger.CAST_ICON);

        LayoutsHolder.getSettings().setActivity(activity);

        // The cast-icon entry starts with no requested video, so the flow is driven only by device
        // choice.
        VideoSessionManager.getInstance().setRequestedVideo(null, 0L);
        DeviceStateManagerHolder.getInstance().clearPendingDevice();

        start();
        startChild(RoutingState.class);
    }

    @Override
    public void onSmartPlay(Activity activity, BelsarioRequest request, SmartPlayOptions options) {
        super.onSmartPlay(activity, request, options);

        MetricsReporter.logEntryPoint(VideoSessionManager.getInstance().getRequestedVideo(), EntryPointHandler.Trigger.SMART_PLAY);

        LayoutsHolder.getSettings().setActivity(activity);

        DeviceStateManagerHolder.getInstance().clearPendingDevice();

        // ForceShow sets the tracker's selection policy to None before the flow starts, on the
        // same tracker that DeviceSelectionCard reads its auto-selected device from.
        if (options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
            LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).getTracker().setPolicy(AutoSelector.SelectionPolicy.None, true);
        }

        start();
        startChild(ConfigWaitStep.class);
    }

    @Override
    public void onDeepLink(String deepLink, Activity activity) {
        super.onDeepLink(deepLink, activity);

        LayoutsHolder.getSettings().setActivity(activity);

        DeviceStateManagerHolder.getInstance().clearPendingDevice();

        configLoaded = false;
        videoInfo = null;

        fetchDeepLinkVideo(deepLink);
    }

    @Override
    public void onSelectDevice(DeviceInstance device) {
        super.onSelectDevice(device);

        // The playing video is copied to requested before any branch, so the later steps still
        // know what to resume.
        VideoSessionManager.getInstance().saveCurrentToRequested();

        DeviceStateManagerHolder.getInstance().clearPendingDevice();
        // With no device given, the user picks one through SmartPlayState; with a device given,
        // autoplay is blocked, the old connection is dropped, and the device becomes pending
        // before the mode switch.
        if (device == null) {
            Logger.v(this.className, "\n");

            start();
            startChild(SmartPlayState.class);
        } else {
            VideoSessionManager.getInstance().setAutoPlayBlocked(true);

            DeviceStateManagerHolder.getInstance().disconnect(false);

            DeviceStateManagerHolder.getInstance().setPendingDevice(device);

            Logger.v(this.className, "\n");

            start();
            startChild(ModeSwitchHandler.class);
        }
    }

    @Override
    public void onPostAuth(Activity activity) {
        super.onPostAuth(activity);

        LayoutsHolder.getSettings().setActivity(activity);

        // Nothing starts when the authentication status is null; otherwise a pending device
        // resumes device setup, and without one the flow goes straight to ModeSwitchHandler.
        if (BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null) {

            if (DeviceStateManagerHolder.getInstance().getPendingDevice() != null)
            {
                start();
                startChild(SmartPlayState.class);
            }else{
                start();
                startChild(ModeSwitchHandler.class);
            }
        } else {
            Logger.d(this.className, "Not starting post auth workflow because user is not logged in");
        }
    }

    @Override
    public boolean tryFinish(ControllerNode child) {
        // Only logs around the base result, which is returned unchanged.
        boolean handled = super.tryFinish(child);

        Logger.d(LifecycleController.TAG, "\n");

        return handled;
    }

    @Override
    public boolean fail() {
        boolean handled = super.fail();

        Logger.d(LifecycleController.TAG, "\n");

        return handled;
    }

    @Override
    public boolean onChildFinished(ControllerNode child) {
        if (!super.onChildFinished(child)) return false;

        // After StageRouter, only a DeviceSelectionFlow argument continues the flow; any other
        // value, including null, finishes it.
        if (this.child instanceof StageRouter) {
            if (child instanceof DeviceSelectionFlow) {
                startChild(DeviceSelectionFlow.class);
            } else {
                finish();
            }
        } else if (this.child instanceof RoutingState ||
                this.child instanceof ConfigWaitStep ||
                this.child instanceof RouterState) {
            // For these three routing steps a null argument defaults to DeviceSelectionFlow, and
            // the argument's type otherwise names the next step; an unmatched type starts nothing.
            if (child == null ||
                    child instanceof DeviceSelectionFlow) {
                startChild(DeviceSelectionFlow.class);
            } else if (child instanceof AppLaunchCard) {
                startChild(AppLaunchCard.class);
            } else if (child instanceof ModeSwitchHandler) {
                startChild(ModeSwitchHandler.class);
            }
        } else if (this.child instanceof DeviceSelectionFlow) {
            if (child == null ||
                    child instanceof SmartPlayState) {
                startChild(SmartPlayState.class);
            } else if (child instanceof ModeSwitchHandler) {
                startChild(ModeSwitchHandler.class);
            }
        } else if (this.child instanceof SmartPlayState) {

            // After SmartPlayState: PHONE_CONNECTED goes to the mode switch; a device without that
            // state gets the app launched on it, first promoting any cast-icon video to requested;
            // with no device the flow ends.
            DeviceStateManager.ConnectionState connectionState = DeviceStateManagerHolder.getInstance().getState();
            if (connectionState == DeviceStateManager.ConnectionState.PHONE_CONNECTED) {
                startChild(ModeSwitchHandler.class);
            } else if (DeviceStateManagerHolder.getInstance().getCurrentDevice() != null) {
                if (VideoSessionManager.getInstance().getCastIconVideo() != null) {
                    VideoSessionManager.getInstance().switchCastIconToRequested();
                }

                startChild(AppLaunchCard.class);
            } else {
                finish();
            }
        } else if (this.child instanceof AppLaunchCard) {
            // AppLaunchCard is followed by the mode switch only when there is a requested or
            // current video to hand over.
            if (VideoSessionManager.getInstance().getRequestedVideo() == null &&
                    VideoSessionManager.getInstance().getCurrentVideo() == null) {
                finish();
            } else {
                startChild(ModeSwitchHandler.class);
            }
        } else if (this.child instanceof ModeSwitchHandler) {
            finish();
        }

        // true is returned whether or not a branch started a step.
        return true;
    }

    public final void fetchDeepLinkVideo(String deepLink) {

        // A listener is added only in NO_CONFIG_MODE and only once; otherwise config counts as
        // loaded now. Example: a second deep link while the first listener is still registered
        // leaves configLoaded false, so the launch waits for that existing listener.
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && !configListenerRegistered) {
            Logger.d(this.className, "Config not available, adding config fetch listener");
            ICommandCallback<Boolean> configFetchCallback = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isFetchRequested) {
                    // true marks config loaded and launches only if the video is already fetched;
                    // false fails the flow.
                    if (isFetchRequested) {
                        Logger.d(className, "On fetch config");
                        configLoaded = true;

                        if (videoInfo != null) {
                            launchDeepLink();
                        }
                    } else {
                        Logger.d(className, "Failed to get config on Deeplink");
                        fail();
                    }
                    // The listener removes itself after its first callback, whether it succeeded
                    // or failed.
                    BelsarioContext.getInstance().removeListener(this);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(className, "Failed to get config on Deeplink: " + error.getMessage());
                    fail();
                    BelsarioContext.getInstance().removeListener(this);
                    returnToApp();
                }
            };

            BelsarioContext.getInstance().addListener(configFetchCallback);

            configListenerRegistered = true;
        } else {
            Logger.d(this.className, "Config is available");
            configLoaded = true;
        }

        // Called from onDeepLink, videoInfo is always null here. Whichever callback finishes
        // second launches: with config present, configLoaded is true and the video callback
        // launches; with config missing, the video callback stores videoInfo and the config
        // callback launches.
        if (videoInfo == null) {
            Logger.d(this.className, String.format("[%s] 1. get VideoInfo", deepLink));

            VideoItem displayedVideo = new VideoItem();
            displayedVideo.loadAppVideo(deepLink, new ICommandCallback<VideoItem>() {
                @Override
                public void onSuccess(VideoItem videoItem) {
                    Logger.d(className, String.format("%s 1. got info for %s", deepLink, videoItem.getTitle()));
                    videoInfo = videoItem;

                    if (configLoaded) {
                        launchDeepLink();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(className, String.format("[%s] 1. failed to fetch videoInfo: %s", deepLink, error.getMessage()));
                    // The flow fails and control goes back to the app.
                    fail();
                    returnToApp();
                }
            });
        }
    }

    public final void launchDeepLink() {
        // Posted through AsyncManager.runOnUI so that start and startChild run on the UI thread
        // whichever callback triggers the launch.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(className, "Starting deeplink");

                MetricsReporter.logEntryPoint(videoInfo, EntryPointHandler.Trigger.DEEP_LINK);
                // The deep-link video becomes the requested video, at position 0, before
                // RouterState starts.
                VideoSessionManager.getInstance().setRequestedVideo(videoInfo, 0L);

                start();
                startChild(RouterState.class);
            }
        });
    }
}
