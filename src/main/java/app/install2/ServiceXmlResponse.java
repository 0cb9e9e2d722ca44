/*
 * Runs a multi-step flow that gets an app installed on the active screen device and reports the
 * result to a controller. The fragment shows one view per step, built by AppInstallViewFactory
 * inside container. Step changes go through InstallEventHandler as messages whose what code is an
 * InstallEvent step, and the handler only accepts steps higher than currentEvent. Device commands
 * are sent through the device's connectionInfo. Their callback classes hold the fragment weakly
 * and post the next event or an error back to the handler. Leaving the flow clears every pending
 * message, and stage timings go to MetricsReporter through the shared sessionTracker.
 */
package app.install2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import app.ui.base.BaseFragment;
import app.device.DeviceInstance;
import app.device.DeviceType;
import device.BaseDeviceController;
import device.AppInstallActions;
import app.metrics.MetricsReporter;
import app.imaging.ElapsedTimer;
import app.imaging.ViewHelper;
import app.config.ConfigProxy;
import app.cast.config.UiConfigTextEnricher;
import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Acts as the presenter for the install card; getController(), typed through the BaseFragment
 * argument, returns the AppInstallContract.View2 that gets the final success or error result.
 */
public class ServiceXmlResponse extends BaseFragment<AppInstallContract.View2> implements AppInstallContract.Presenter {
    public static final String TAG = "d";

    /**
     * Bundle key under which postError stores the error text; handleMessage reads it back for the
     * failure metric and for onInstallError.
     */
    public static final String ERROR_MSG_KEY = "ERROR_MSG";
    /**
     * Saved-state key for currentEvent's step, written in onSaveInstanceState and read in
     * onViewCreated, where a missing key gives step 0.
     */
    public static final String CURRENT_STEP_KEY = "current_step";

    /**
     * 30,000 ms; here it is the delay after which the manual-confirmation path posts
     * WAITING_FOR_APP_INSTALL, while polling started at the same time keeps running.
     */
    public static final int POLL_TIMEOUT_MS = 30 * 1000;

    /**
     * View codes for getViewForStep; each equals the step of the InstallEvent for the same stage,
     * so the show*Step methods can pass getStep() straight through. ERROR's step 5 has no code
     * here.
     */
    public static final int PROMPT_INSTALL_VIEW = 0;
    public static final int LAUNCHING_STORE_VIEW = 1;
    public static final int CONFIRMING_VIEW = 2;
    public static final int WAITING_VIEW = 3;
    public static final int SUCCESS_VIEW = 4;

    /**
     * Root view group inside the fragment layout; showStepView clears it and adds one step view at
     * a time.
     */
    public ViewGroup container;
    public View currentView;
    /**
     * Rebuilt in every onCreateView, so its cached names and icons last only as long as one view
     * hierarchy.
     */
    public AppInstallViewFactory viewFactory;

    /**
     * Static, so shared by every instance, and each onCreate replaces it; stage metrics read its
     * elapsed values and most then call mark().
     */
    public static ElapsedTimer sessionTracker;
    /**
     * Latest step the handler accepted; handleMessage only moves it to a strictly higher step, and
     * onSaveInstanceState persists it.
     */
    public InstallEvent currentEvent;

    /**
     * Created in onCreate; every post method uses it without a null check, so they need onCreate
     * to have run first.
     */
    public InstallEventHandler eventHandler;

    // region Lifecycle

    public ServiceXmlResponse() {
        // Starts at step 0, so any later step posted before onViewCreated still passes the
        // handler's forward-only check.
        currentEvent = InstallEvent.PROMPT_APP_INSTALL;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the Looper of the thread running onCreate (the main
        // thread), so events posted from device callbacks run their view changes there.
        eventHandler = new InstallEventHandler(this);
        sessionTracker = new ElapsedTimer();

        // A retained instance survives configuration changes without onDestroy, so the handler,
        // currentEvent and any delayed messages carry over; pending events are cleared only when
        // the fragment is really destroyed.
        setRetainInstance(true);

        // Starts session timing before any stage metric is logged.
        sessionTracker.reset();
        sessionTracker.mark();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here because the framework attaches the returned view itself.
        View fragmentView = inflater.inflate(R.layout.vzb_fragment_styleable_app_install, container, false);

        this.container = fragmentView.findViewById(R.id.vzb_appInstall_rootView);

        // Uses the activity as the inflater's context and keeps only a weak link back to this
        // fragment.
        this.viewFactory = new AppInstallViewFactory(getActivity(), this);

        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the current step from the bundle
        @InstallStepDef int savedStep = 0;
        if (savedInstanceState != null) {
            savedStep = savedInstanceState.getInt(CURRENT_STEP_KEY, 0);
        }
        // fromStep throws NoSuchElementException for a step outside 0..5; a saved ERROR (5) is
        // restored as ERROR.
        currentEvent = InstallEvent.fromStep(savedStep);

        // Get the current step from the controller. Default to bundle value
        @InstallStepDef int controllerStep = savedStep;
        // The controller's step decides which view to show, and the saved step is used when no
        // controller is attached; currentEvent keeps the bundle value in both cases.
        if (getController() != null) {
            controllerStep = getController().getCurrentStep();
        }

        InstallEvent event = InstallEvent.fromStep(controllerStep);
        switch (event) {
            case PROMPT_APP_INSTALL:
                showPromptStep();
                // Logged with both elapsed times as 0 when the prompt is shown on view creation.
                MetricsReporter.logStageTime(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0, 0);
                break;
            case LAUNCHING_APP_STORE:
                // Goes through the handler instead of showLaunchingStep so the app-store command
                // is sent too. The handler drops it if currentEvent is already at step 1 or
                // higher, for example after a bundle restored step 1.
                postInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
                break;
            case CONFIRMING_APP_INSTALL:
                showConfirmingStep();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaitingStep();
                break;
            case INSTALL_SUCCESSFUL:
                showSuccessStep();
                break;
            case ERROR:
                // ERROR (step 5) has no view in getViewForStep, so this case shows nothing and
                // only takes the card off the stack.
                registerListener();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // isAtOrAfter here tests currentEvent.step <= 3, so cancellation is logged for steps 0
        // through 3 and skipped after success (4) or error (5).
        if (currentEvent.isAtOrAfter(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(TAG, "Clearing selected device, current state = " + currentEvent.toString());
            MetricsReporter.logStageCancellation(MetricsEvent.APP_INSTALL_CANCELLED, currentEvent.getMetricsEvent(), sessionTracker.getElapsedSinceLast(), sessionTracker.getElapsedSinceStart(), "DISMISS_BUTTON");
            sessionTracker.mark();
        }
        // Drops queued and delayed messages for all six step codes, so a pending 2 s CONFIRMING or
        // 30 s WAITING message cannot fire after destruction.
        removePendingEvents();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the step the handler last accepted, which onViewCreated reads back.
        outState.putInt(CURRENT_STEP_KEY, currentEvent.getStep());
    }

    // endregion Lifecycle

    // region Event handling

    public static class InstallEventHandler extends Handler {
        // Using a weak ref so that we don't leak fragments
        public WeakReference<ServiceXmlResponse> hostRef;

        /**
         * Static nested class that holds the fragment only weakly, so queued messages keep no
         * strong path to it; each use goes through getHost(), which returns null once the fragment
         * is collected.
         */
        public InstallEventHandler(@NonNull ServiceXmlResponse newController) {
            super();
            hostRef = new WeakReference<>(newController);
        }

        public final ServiceXmlResponse getHost() {
            return hostRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what holds the step code set by postInstallEvent, postInstallEventDelayed or
            // postError; any other value would make fromStep throw.
            InstallEvent event = InstallEvent.fromStep(msg.what);

            Logger.i(TAG, "Handling event: " + event.toString());
            // Events are dropped while there is no host, no activity or no active device, and are
            // not retried, so the step stays where it was.
            if (getHost() == null ||  getHost().getActivity() == null || getDeviceForState(getHost()) == null) {
                Logger.i(TAG, "Ignoring event because view detached:");
                return;
            }

            // isAtOrAfter is true when the incoming step is less than or equal to the current one,
            // so only strictly later steps pass. Example: currentEvent is INSTALL_SUCCESSFUL (4)
            // and the 30 s WAITING message (3) arrives; 3 <= 4, so it is ignored, while ERROR (5)
            // would still pass.
            if (event.isAtOrAfter(getHost().currentEvent)) {
                Logger.i(TAG, "Ignoring unnecessary event message: " + event.toString() + " currentEvent = " + getHost().currentEvent.toString());
                return;
            }

            // Kept so the failure metric names the stage the flow was in when the error arrived.
            InstallEvent previousEvent = getHost().currentEvent;
            // Set before the switch, so any event posted from inside a case is compared with the
            // new step.
            getHost().currentEvent = event;
            switch (event) {
                case LAUNCHING_APP_STORE:
                    getHost().showLaunchingStep();
                    // LaunchAppStoreCallback posts CONFIRMING_APP_INSTALL 2 s after a true result,
                    // or posts an error.
                    getHost().sendLaunchAppStoreCommand();
                    MetricsReporter.logStageTime(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN, sessionTracker.getElapsedSinceLast(), sessionTracker.getElapsedSinceStart());
                    sessionTracker.mark();
                    break;
                case CONFIRMING_APP_INSTALL:
                    // Either sends the confirm command or shows the confirming view, and starts
                    // polling in both cases.
                    getHost().startInstallConfirmation();
                    break;
                case WAITING_FOR_APP_INSTALL:
                    getHost().showWaitingStep();
                    MetricsReporter.logStageTime(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN, sessionTracker.getElapsedSinceLast(), sessionTracker.getElapsedSinceStart());
                    break;
                case INSTALL_SUCCESSFUL:
                    getHost().showSuccessStep();
                    // Reports success to the controller after the success view is in place.
                    getHost().onInstallCompleted();

                    MetricsReporter.logStageTime(MetricsEvent.APP_INSTALL_COMPLETED, sessionTracker.getElapsedSinceLast(), sessionTracker.getElapsedSinceStart());
                    sessionTracker.mark();
                    break;
                case ERROR:
                    // The device type text falls back to an empty string when no device is
                    // returned, so the placeholder gets empty text.
                    DeviceInstance activeDevice = getDeviceForError(getHost());
                    String deviceTypeDescription =  "";
                    if (activeDevice != null) {
                        deviceTypeDescription = activeDevice.getDeviceType().getDisplayName();
                    }

                    ConfigProxy configProxy = ConfigProxy.getInstance();
                    UiConfigTextEnricher errorTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());

                    Map<String, String> errorTextValues = new HashMap<>();
                    errorTextValues.put("<screen_device_type>", deviceTypeDescription);
                    // The <screen_device_type> placeholder in the configured text is filled with
                    // the device's display name through replaceMap.
                    String modifiedText = errorTextEnricher.replaceMap(configProxy.getHeaderText(), errorTextValues);
                    getHost().showMessage(modifiedText);

                    // Text passed to postError, such as COMMAND_FAILED or EXCEEDED_TIMEOUT.
                    String errorMessage = msg.getData().getString(ERROR_MSG_KEY);
                    MetricsReporter.logStageFailure(MetricsEvent.APP_INSTALL_FAILURE, previousEvent.getMetricsEvent(), sessionTracker.getElapsedSinceLast(), sessionTracker.getElapsedSinceStart(), BelsarioError.newError(errorMessage, "Error installing app"));

                    getHost().onInstallError(errorMessage);
                    break;
                default:
                    // PROMPT_APP_INSTALL is the only event that falls through to here, and the
                    // step check above always filters it first, because step 0 is never higher
                    // than currentEvent.
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Queues the event by its step code, so it is applied on the handler's thread after the
     * current message finishes; skipped when the fragment reports itself detached.
     */
    public final void postInstallEvent(InstallEvent event) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }

        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString());
        InstallEventHandler handler = eventHandler;
        handler.sendEmptyMessage(event.getStep());
    }

    /**
     * Same as postInstallEvent but delivered after delayMillis: 2000 ms after the app store opens,
     * and POLL_TIMEOUT_MS on the manual-confirmation path. The forward-only check runs at
     * delivery, not when posting.
     */
    public final void postInstallEventDelayed(InstallEvent event, int delayMillis) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }

        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString() + " delay: " + delayMillis);
        InstallEventHandler handler = eventHandler;
        handler.sendEmptyMessageDelayed(event.getStep(), delayMillis);
    }

    /**
     * Sends ERROR (step 5) with the message in a Bundle under ERROR_MSG_KEY; as 5 is the highest
     * step, the handler accepts it unless currentEvent is already ERROR.
     */
    public final void postError(String message) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(ERROR_MSG_KEY, message);

        Message msg = new Message();
        msg.what = InstallEvent.ERROR.getStep();
        msg.setData(bundle);

        InstallEventHandler handler = eventHandler;
        handler.sendMessage(msg);
    }

    /**
     * removeMessages works per what code, so each of the six steps is cleared in turn, delayed
     * messages included.
     */
    public final void removePendingEvents() {
        for (InstallEvent eachEventType : InstallEvent.allEvents()) {
            eventHandler.removeMessages(eachEventType.getStep());
        }
    }

    // endregion Event handling

    // region View setup

    public final void showStepView(@InstallStepDef int step) {
        // Clearing first means a null view from the factory leaves the container empty and
        // currentView at its previous value.
        container.removeAllViews();

        // A step outside 0..4, such as ERROR's 5, makes getViewForStep throw
        // NoSuchElementException.
        View newView = viewFactory.getViewForStep(step);
        if (newView != null) {
            currentView = newView;
            container.addView(newView);
        }
    }

    public final void showPromptStep() {
        showStepView(InstallEvent.PROMPT_APP_INSTALL.getStep());
    }

    public final void showLaunchingStep() {
        showStepView(InstallEvent.LAUNCHING_APP_STORE.getStep());
    }

    public final void showConfirmingStep() {
        showStepView(InstallEvent.CONFIRMING_APP_INSTALL.getStep());
    }

    public final void showWaitingStep() {
        showStepView(InstallEvent.WAITING_FOR_APP_INSTALL.getStep());
    }

    public final void showSuccessStep() {
        showStepView(InstallEvent.INSTALL_SUCCESSFUL.getStep());
    }

    // endregion View setup

    // region Callbacks

    /**
     * Callback for when "Install App" is clicked
     */
    public final void onLaunchAppStoreClicked() {
        // Starts the flow; the handler then shows the launching view and sends the app-store
        // command.
        postInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    /**
     * Callback for when "Refresh" is clicked on confirming step
     */
    public final void onRefreshClicked() {
        // Sends the app-store launch again without changing the step; only a failure is shown to
        // the user.
        refreshOnScreenApp();
    }

    public final void onRetryClicked() {
        // Sends the confirm command again; its result is only logged and posts no event.
        reconfirmScreenAppInstall();
    }

    // endregion Callbacks

    // region Command helpers

    public final void sendLaunchAppStoreCommand() {
        // With no device or no connection, nothing is sent and no event follows, so the flow stays
        // on the launching view.
        DeviceInstance activeDevice = getActiveDevice();
        if ((activeDevice == null) || (activeDevice.connectionInfo == null)) {
            return;
        }

        AppInstallActions appInstallProvider = activeDevice.connectionInfo;
        appInstallProvider.launchAppStore(new LaunchAppStoreCallback(this));
    }

    public final void sendConfirmInstallCommand() {
        DeviceInstance activeDevice = getActiveDevice();
        if ((activeDevice == null) || (activeDevice.connectionInfo == null)) {
            return;
        }

        AppInstallActions appInstallProvider = activeDevice.connectionInfo;
        // ConfirmInstallCallback posts WAITING_FOR_APP_INSTALL on true and an error otherwise.
        appInstallProvider.confirmAppInstall(new ConfirmInstallCallback(this));
    }

    public final void pollInstallStatus() {
        DeviceInstance activeDevice = getActiveDevice();
        if ((activeDevice == null) || (activeDevice.connectionInfo == null)) {
            return;
        }

        AppInstallActions appInstallProvider = activeDevice.connectionInfo;
        // One poll call; InstallPollingCallback turns true into INSTALL_SUCCESSFUL, and false or a
        // failure into the EXCEEDED_TIMEOUT error.
        appInstallProvider.pollAppInstalled(new InstallPollingCallback(this));
    }

    /**
     * This and the next five helpers all return host.getActiveDevice(); they differ only in which
     * caller uses them.
     */
    public static DeviceInstance getDeviceForState(ServiceXmlResponse host) {
        return host.getActiveDevice();
    }

    public static DeviceInstance getDeviceForError(ServiceXmlResponse host) {
        return host.getActiveDevice();
    }

    public static DeviceInstance getDeviceForConfirm(ServiceXmlResponse host) {
        return host.getActiveDevice();
    }

    public static DeviceInstance getDeviceForWaiting(ServiceXmlResponse host) {
        return host.getActiveDevice();
    }

    public static DeviceInstance getDeviceForAppName(ServiceXmlResponse host) {
        return host.getActiveDevice();
    }

    public static DeviceInstance getDeviceForType(ServiceXmlResponse host) {
        return host.getActiveDevice();
    }

    public final void startInstallConfirmation() {
        boolean canAutoConfirmInstall = false;

        DeviceInstance activeDevice = getActiveDevice();
        if (activeDevice != null) {
            BaseDeviceController controller = activeDevice.connectionInfo;
            if (controller != null) {
                // A true result takes the automatic branch, where the confirm command is sent
                // instead of showing the confirming view.
                canAutoConfirmInstall = controller.isAppStoreLaunchable();
            }
        }

        // Polling after this if/else starts in both branches, so success can arrive during the 30
        // s wait; the delayed WAITING (3) is then dropped because 3 <= 4.
        if (canAutoConfirmInstall) {
            // No confirming view is shown on this branch; the launching view stays until the
            // confirm callback posts WAITING.
            sendConfirmInstallCommand();
        } else {
            /* Default: show allow confirmation screen on screen */
            showConfirmingStep();
            // Only this manual branch logs the confirmation-screen stage.
            MetricsReporter.logStageTime(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN, sessionTracker.getElapsedSinceLast(), sessionTracker.getElapsedSinceStart());
            sessionTracker.mark();

            /* Move on to the waiting step after a delay */
            postInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, POLL_TIMEOUT_MS);
        }

        /* Wait for the app to be installed, via polling */
        pollInstallStatus();
    }

    /**
     * Passes true and the active device to the controller; nothing happens when no controller is
     * attached.
     */
    public final void onInstallCompleted() {
        AppInstallContract.View2 host = getController();
        if (host != null) {
            host.onInstallResult(true, getActiveDevice());
        }
    }

    public final void refreshOnScreenApp() {
        DeviceInstance activeDevice = getActiveDevice();
        if (activeDevice == null || activeDevice.connectionInfo == null) {
            return;
        }

        Logger.v(TAG, "Refreshing on screen app page...");
        // Reuses the app-store launch command with a callback that only reacts to failure, so the
        // step does not change.
        activeDevice.connectionInfo.launchAppStore(new RefreshPageCallback(this));
    }

    public final void reconfirmScreenAppInstall() {
        DeviceInstance activeDevice = getActiveDevice();
        if (activeDevice == null || activeDevice.connectionInfo == null) {
            return;
        }

        Logger.v(TAG, "Reconfirming screen app install ...");
        // Callback that only logs, so reconfirming never moves the flow forward or reports an
        // error.
        activeDevice.connectionInfo.confirmAppInstall(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.v(TAG, "Reconfirm screen app install success");
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.v(TAG, "Reconfirm screen app install failure");
            }
        });
    }

    /**
     * Forwards the error text to the controller if one is attached; the error view text was
     * already set by handleMessage.
     */
    public final void onInstallError(String errorCode) {
        Logger.w(TAG, "App install stopped due to error");

        AppInstallContract.View2 host = getController();
        if (host != null) {
            host.onInstallError(errorCode);
        }
    }

    // endregion Command helpers

    // region InstallEvent

    public enum InstallEvent {
        /**
         * Steps 0 to 5 in flow order. handleMessage and onDestroy compare these numbers, so
         * renumbering or reordering changes which events are accepted and when cancellation is
         * logged.
         */
        PROMPT_APP_INSTALL(0, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(1, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(2, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(3, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(4, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE)
        ;

        public int stepIndex;
        /**
         * Metric named as the stage in failure and cancellation logs when this event is the
         * current or previous step.
         */
        public MetricsEvent metricsEvent;

        InstallEvent(int step, MetricsEvent metricsEvent) {
            this.stepIndex = step;
            this.metricsEvent = metricsEvent;
        }

        public MetricsEvent getMetricsEvent() {
            return metricsEvent;
        }


        public int getStep() {
            return stepIndex;
        }

        /**
         * Returns true when this step is less than or equal to the argument's. Example:
         * WAITING_FOR_APP_INSTALL.isAtOrAfter(CONFIRMING_APP_INSTALL) is 3 <= 2, which is false.
         */
        public boolean isAtOrAfter(InstallEvent event) {
            return getStep() <= event.getStep();
        }

        /**
         * Linear search over values(); an unknown step such as 6 throws NoSuchElementException
         * instead of returning null.
         */
        public static InstallEvent fromStep(int step) {
            for (InstallEvent event : InstallEvent.values()) {
                if (event.getStep() == step) {
                    return event;
                }
            }
            throw new NoSuchElementException("Event does not exist with step: " + step);
        }

        /**
         * Builds a new array on each call, in the same order as values().
         */
        public static InstallEvent[] allEvents() {
            return (new InstallEvent[] {
                PROMPT_APP_INSTALL,
                LAUNCHING_APP_STORE,
                CONFIRMING_APP_INSTALL,
                WAITING_FOR_APP_INSTALL,
                INSTALL_SUCCESSFUL,
                ERROR
            });
        }

        @Override
        public String toString() {
            // For example WAITING_FOR_APP_INSTALL prints as "InstallEvent:
            // WAITING_FOR_APP_INSTALL, step: 3".
            return String.format("InstallEvent: %s, step: %d", name(), stepIndex);
        }
    }

    /**
     * Source retention means it only guides lint checks of int arguments; it lists codes 0 to 4
     * and leaves out ERROR's 5.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
        PROMPT_INSTALL_VIEW,
        LAUNCHING_STORE_VIEW,
        CONFIRMING_VIEW,
        WAITING_VIEW,
        SUCCESS_VIEW
    })
    public @interface InstallStepDef {}

    // endregion InstallEvent

    // region AppInstallViewFactory

    public static class AppInstallViewFactory {
        // Responsible for creating app install views and their callbacks

        // This must be a weak reference so we don't leak the fragment.
        public WeakReference<ServiceXmlResponse> hostRef;

        /**
         * Taken from the context passed in, which is the activity given by onCreateView.
         */
        public LayoutInflater inflater;
        public View currentView;
        /**
         * An empty string or null means not loaded yet; the getters keep trying until they get a
         * value and then reuse it for later views.
         */
        public String cachedDeviceType = "";
        public String cachedAppName = "";
        public Drawable cachedAppIcon = null;
        public Drawable cachedFallbackIcon = null;

        public AppInstallViewFactory(@NonNull Context context,
                                     @NonNull ServiceXmlResponse host) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            hostRef = new WeakReference<>(host);
        }

        @Nullable
        public View getViewForStep(@InstallStepDef int step) {
            // Each case builds a fresh view and stores it in currentView; a null host makes the
            // create methods return null, which the fragment then skips.
            switch (step) {
                case PROMPT_INSTALL_VIEW: {
                    currentView = createPromptView();
                    break;
                }
                case LAUNCHING_STORE_VIEW: {
                    currentView = createLaunchingView();
                    break;
                }
                case CONFIRMING_VIEW: {
                    currentView = createConfirmingView();
                    break;
                }
                case WAITING_VIEW: {
                    currentView = createWaitingView();
                    break;
                }
                case SUCCESS_VIEW: {
                    currentView = createSuccessView();
                    break;
                }
                default:
                    // Reached for any code outside 0..4, including ERROR's step 5.
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }

            return currentView;
        }

        @Nullable
        public final View createPromptView() {
            View promptView = null;

            final ServiceXmlResponse host = hostRef.get();
            if (host != null) {
                // The container is passed only so the root gets its layout params; attachToRoot is
                // false because showStepView adds it.
                promptView = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install_styleable, host.container, false);

                ConfigProxy configProxy = ConfigProxy.getInstance();
                TextView headerTextView = promptView.findViewById(R.id.vzb_appInstall_headerTextView);
                UiConfigTextEnricher headerTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());

                Map<String, String> headerTextValues = new HashMap<>();
                headerTextValues.put("<screen_device_type>", getDeviceType(host));
                // The configured text has its <screen_device_type> placeholder filled with the
                // cached device type.
                String headerText = headerTextEnricher.replaceMap(configProxy.getErrorText(), headerTextValues);
                headerTextView.setText(headerText);

                StyleableBelsarioTVBundle televisionView = promptView.findViewById(R.id.vzb_appInstall_televisionView);

                televisionView.setTelevisionIcon(getAppIcon(host));
                // The second icon comes from the theme attribute, whatever the app name is.
                televisionView.setPhoneIcon(getFallbackIcon(host));

                TextView footerTextView = promptView.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
                Map<String, String> footerTextValues = new HashMap<>();
                footerTextValues.put("<screen_device_type>", getDeviceType(host));
                String footerMessage = headerTextEnricher.replaceMap(configProxy.getSuccessText(), footerTextValues);
                footerTextView.setText(footerMessage);

                Button button = promptView.findViewById(R.id.vzb_appInstallPrompt_installButton);
                button.setText(configProxy.getUrlText());
                // The click starts the flow by posting LAUNCHING_APP_STORE.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.onLaunchAppStoreClicked();
                    }
                });
            }

            return promptView;
        }

        @Nullable
        public final View createLaunchingView() {
            View launchingView = null;

            final ServiceXmlResponse host = hostRef.get();
            if (host != null) {
                launchingView = inflater.inflate(R.layout.vzb_layout_app_install_launching_store_styleable, host.container, false);

                ConfigProxy configProxy = ConfigProxy.getInstance();
                TextView headerTextView = launchingView.findViewById(R.id.vzb_appInstall_headerTextView);
                UiConfigTextEnricher headerTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());

                Map<String, String> headerTextValues = new HashMap<>();
                headerTextValues.put("<screen_device_type>", getDeviceType(host));
                String headerText = headerTextEnricher.replaceMap(configProxy.getWarningText(), headerTextValues);
                headerTextView.setText(headerText);

                StyleableBelsarioTelevisionView televisionView = launchingView.findViewById(R.id.vzb_appInstall_televisionView);
                televisionView.showAppStoreIcon(getAppIcon(host));
            }

            return launchingView;
        }

        @Nullable
        public final View createConfirmingView() {
            View confirmingView = null;

            final ServiceXmlResponse host = hostRef.get();
            if (host != null) {
                confirmingView = inflater.inflate(R.layout.vzb_layout_app_install_confirming, host.container, false);

                ConfigProxy configProxy = ConfigProxy.getInstance();
                TextView headerTextView = confirmingView.findViewById(R.id.vzb_appInstall_headerTextView);
                UiConfigTextEnricher headerTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());

                Map<String, String> headerTextValues = new HashMap<>();
                headerTextValues.put("<screen_device_type>", getDeviceType(host));
                String headerText = headerTextEnricher.replaceMap(configProxy.getInfoText(), headerTextValues);
                headerTextView.setText(headerText);

                DeviceInstance activeDevice = getDeviceForConfirm(host);
                if (activeDevice != null) {
                    // Only Samsung (Tizen or Smart) and FireTV make an instruction group visible;
                    // other types keep the layout's own visibility.
                    switch (activeDevice.getDeviceType()) {
                        case SAMSUNGTV_TIZEN:
                        case SAMSUNGTV_SMART: {
                            View samsungTVGroup = confirmingView.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup);
                            samsungTVGroup.setVisibility(View.VISIBLE);
                            break;
                        }
                        case FIRETV: {
                            View fireTVGroup = confirmingView.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup);
                            fireTVGroup.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }

                Button refreshButton = confirmingView.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
                // The click sends the app-store launch again through refreshOnScreenApp.
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.onRefreshClicked();
                    }
                });
            }

            return confirmingView;
        }

        @Nullable
        public final View createWaitingView() {
            View waitingView = null;

            ServiceXmlResponse host = hostRef.get();
            if (host != null) {
                waitingView = inflater.inflate(R.layout.vzb_layout_app_install_waiting_styleable, host.container, false);

                ConfigProxy configProxy = ConfigProxy.getInstance();
                TextView headerTextView = waitingView.findViewById(R.id.vzb_appInstall_headerTextView);
                UiConfigTextEnricher headerTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());

                Map<String, String> headerTextValues = new HashMap<>();
                headerTextValues.put("<screen_device_type>", getDeviceType(host));
                String headerText = headerTextEnricher.replaceMap(configProxy.getStatusText(), headerTextValues);
                headerTextView.setText(headerText);

                // Set app icon
                StyleableBelsarioTelevisionView televisionView = waitingView.findViewById(R.id.vzb_appInstall_televisionView);
                televisionView.showAppStoreIcon(getAppIcon(host));

                // Set external instructions
                DeviceInstance activeDevice = getDeviceForWaiting(host);
                if (activeDevice != null) {
                    // Same device type groups as the confirming view, but with this layout's view
                    // ids.
                    switch (activeDevice.getDeviceType()) {
                        case SAMSUNGTV_TIZEN:
                        case SAMSUNGTV_SMART:
                            View samsungTVGroup = waitingView.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);
                            samsungTVGroup.setVisibility(View.VISIBLE);
                            break;
                        case FIRETV:
                            View fireTVGroup = waitingView.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
                            fireTVGroup.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                // Retry button
                if (activeDevice != null && activeDevice.getDeviceType().equals(DeviceType.LG_WEBOS)) {
                    // LG webOS: show the install-not-started label
                    TextView installNotStartedLabel = waitingView.findViewById(R.id.vzb_appInstallWaiting_installNotStartedLabel);
                    // The label and the retry button reuse the header's placeholder map, so they
                    // get the same device type text.
                    installNotStartedLabel.setText(headerTextEnricher.replaceMap(configProxy.getFallbackText(), headerTextValues));

                    // Setup retry button
                    Button retryButton = waitingView.findViewById(R.id.vzb_appInstallWaiting_retryButton);
                    retryButton.setText(headerTextEnricher.replaceMap(configProxy.getAltText(), headerTextValues));
                    // Retry sends the confirm command again and does not change the step.
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            host.onRetryClicked();
                        }
                    });

                    View prepFooterView = waitingView.findViewById(R.id.vzb_appInstallWaiting_footer);
                    // The footer is only made visible for LG webOS devices.
                    prepFooterView.setVisibility(View.VISIBLE);
                }
            }

            return waitingView;
        }

        @Nullable
        public final View createSuccessView() {
            View successView = null;

            final ServiceXmlResponse host = hostRef.get();
            if (host != null) {
                successView = inflater.inflate(R.layout.vzb_layout_app_install_success_styleable, host.container, false);

                ConfigProxy configProxy = ConfigProxy.getInstance();
                TextView headerTextView = successView.findViewById(R.id.vzb_appInstall_headerTextView);
                UiConfigTextEnricher headerTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());

                Map<String, String> headerTextValues = new HashMap<>();
                headerTextValues.put("<screen_device_type>", getDeviceType(host));
                String headerText = headerTextEnricher.replaceMap(configProxy.getNoticeText(), headerTextValues);
                headerTextView.setText(headerText);

                StyleableBelsarioTelevisionView televisionView = successView.findViewById(R.id.vzb_appInstall_televisionView);
                // Shows the app icon resolved by getAppIcon, which may be null if the activity was
                // missing.
                televisionView.setTelevisionIcon(getAppIcon(host));
            }

            return successView;
        }

        public final String getAppName(ServiceXmlResponse host) {
            DeviceInstance activeDevice = getDeviceForAppName(host);

            // Looked up only while the cache is empty and a device exists; the device type's
            // mConfigName picks the screen device config.
            if (TextUtils.isEmpty(cachedAppName) && activeDevice != null) {
                try {
                    cachedAppName = ConfigManager.getInstance().getScreenDeviceConfig(activeDevice.getDeviceType().mConfigName).mAppName;
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                    cachedAppName = "";
                }
            }

            return cachedAppName;
        }

        public final String getDeviceType(ServiceXmlResponse host) {
            DeviceInstance activeDevice = getDeviceForType(host);

            if (TextUtils.isEmpty(cachedDeviceType) && activeDevice != null) {
                // Cached once a device gives a display name; with no device an empty string is
                // returned and the next call retries.
                cachedDeviceType = activeDevice.getDeviceType().getDisplayName();
            }

            return cachedDeviceType;
        }

        public final Drawable getAppIcon(ServiceXmlResponse host) {
            if (cachedAppIcon == null) {
                // Without an activity nothing is cached and null is returned, so a later call
                // retries.
                FragmentActivity activity = host.getActivity();
                if (activity != null) {
                    Drawable appIcon;
                    String appName = getAppName(host);

                    // An app name of "Belsario" in any letter case gets the bundled drawable. Other
                    // names use the theme attribute.
                    if (!appName.isEmpty() && appName.equalsIgnoreCase("Belsario")) {
                        appIcon = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga);
                    } else {
                        Drawable drawable = ViewHelper.resolveThemeDrawable(activity, R.attr.vzb_appIcon);
                        appIcon = drawable;
                    }

                    // If the lookup returned null, the cache stays empty and the next call
                    // resolves again.
                    cachedAppIcon = appIcon;
                }
            }

            return cachedAppIcon;
        }

        public final Drawable getFallbackIcon(ServiceXmlResponse host) {
            if (cachedFallbackIcon == null) {
                // Resolved from the same theme attribute as the non-Belsario app icon and cached
                // after the first non-null result.
                Drawable icon = ViewHelper.resolveThemeDrawable(host.getActivity(), R.attr.vzb_appIcon);
                cachedFallbackIcon = icon;
            }

            return cachedFallbackIcon;
        }
    }

    // endregion AppInstallViewFactory

    // region Callback classes

    public static class AppInstallCallback implements ICommandCallback<Boolean> {
        /**
         * Weak so a device command still in flight does not keep the fragment alive; subclasses
         * check for null before they use the host.
         */
        public final WeakReference<ServiceXmlResponse> hostRef;

        public AppInstallCallback(@NonNull ServiceXmlResponse host) {
            hostRef = new WeakReference<>(host);
        }

        /**
         * No-op defaults for subclasses that react to only one outcome.
         */
        @Override
        public void onSuccess(Boolean aBoolean) {
        }

        @Override
        public void onFailure(BelsarioError error) {
        }
    }

    public static class LaunchAppStoreCallback extends AppInstallCallback {
        public LaunchAppStoreCallback(@NonNull ServiceXmlResponse host) {
            super(host);
        }

        @Override
        public final void onSuccess(Boolean result) {
            ServiceXmlResponse host = hostRef.get();
            if (host == null) {
                return;
            }

            if (result) {
                Logger.v(TAG, "Launch app store onSuccess");
                // The 2 s delay leaves the launching view up before the confirmation stage begins.
                host.postInstallEventDelayed(InstallEvent.CONFIRMING_APP_INSTALL, 2000);
            } else {
                Logger.w(TAG, "Launch app store onSuccess = false");
                // A false result is treated like a command failure.
                host.postError("COMMAND_FAILED");
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            ServiceXmlResponse host = hostRef.get();
            if (host == null) {
                return;
            }

            Logger.w(TAG, "Launch app store onFailure");
            host.postError("COMMAND_FAILED");
        }
    }

    public static class ConfirmInstallCallback extends AppInstallCallback {
        public ConfirmInstallCallback(@NonNull ServiceXmlResponse host) {
            super(host);
        }

        @Override
        public void onSuccess(Boolean aBoolean) {
            ServiceXmlResponse host = hostRef.get();
            if (host == null) {
                return;
            }

            if (aBoolean) {
                // Posted without delay, so the waiting view replaces the current one right away.
                host.postInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
            } else {
                Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                host.postError("COMMAND_FAILED");
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            ServiceXmlResponse host = hostRef.get();
            if (host == null) {
                return;
            }

            Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
            host.postError("COMMAND_FAILED");
        }
    }

    public static class InstallPollingCallback extends AppInstallCallback {
        public InstallPollingCallback(@NonNull ServiceXmlResponse host) {
            super(host);
        }

        @Override
        public void onSuccess(Boolean aBoolean) {
            ServiceXmlResponse host = hostRef.get();
            if (host == null) {
                return;
            }

            if (aBoolean) {
                Logger.v(TAG, "App install polling success!");
                // Jumps straight to success from any earlier step, since 4 is higher than every
                // step except ERROR.
                host.postInstallEvent(InstallEvent.INSTALL_SUCCESSFUL);
            } else {
                Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                // A false poll result ends the flow with the same error code as a poll failure.
                host.postError("EXCEEDED_TIMEOUT");
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            ServiceXmlResponse host = hostRef.get();
            if (host == null) {
                return;
            }

            Logger.w(TAG, "mAppInstallPollingCallback onFailure");
            host.postError("EXCEEDED_TIMEOUT");
        }
    }

    public static class RefreshPageCallback extends AppInstallCallback {
        public RefreshPageCallback(@NonNull ServiceXmlResponse host) {
            super(host);
        }

        @Override
        public void onSuccess(Boolean result) {
            // Success changes nothing and does not need the host.
            Logger.v(TAG, "Refreshed on screen app page!");
        }

        @Override
        public void onFailure(BelsarioError error) {
            ServiceXmlResponse host = hostRef.get();
            if (host == null) {
                return;
            }

            Logger.v(TAG, "Failed to refresh on screen app page!");
            // Shows a fixed message but posts no event, so the flow stays on the confirming step.
            host.showMessage("Failed to refresh app page. Please try again later");
        }
    }

    // endregion Callback classes
}
