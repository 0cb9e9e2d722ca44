/*
 * Runs a stepwise app-install card: a prompt, launching the store on the device, confirming,
 * waiting, then success, with error as a separate end. Each transition is posted to InstallHandler
 * as a message whose code is the step number. The handler applies a step only when it is later
 * than currentEvent, so steps only move forward and late or repeated messages are dropped. Device
 * commands on connectionInfo answer through callbacks that post the next step. ViewFactory builds
 * the view for each step, and showStep swaps it into rootView. Stage timings go through the static
 * sessionMetrics timer, and the current step is saved to and restored from the instance-state
 * bundle.
 */
package app.install2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

import app.device.DeviceInstance;
import app.device.DeviceType;
import app.imaging.ElapsedTimer;
import app.imaging.ViewHelper;
import app.metrics.MetricsReporter;
import app.ui.base.BaseFragment;
import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppInstallFragment extends BaseFragment<AppInstallContract.View2> implements AppInstallContract.Presenter {
    /**
     * Step numbers double as Handler message codes and as the saved-state value; ERROR uses 5,
     * which is outside this list and outside StepDef.
     */
    public static final int STEP_PROMPT = 0;
    public static final int STEP_LAUNCHING = 1;
    public static final int STEP_CONFIRMING = 2;
    public static final int STEP_WAITING = 3;
    public static final int STEP_SUCCESS = 4;

    public static final String TAG = "c";

    public static final String STEP_KEY = "current_step";
    public static final String ERROR_MSG_KEY = "ERROR_MSG";
    /**
     * Delay before the waiting step is posted when the device can't confirm installs by command;
     * 30 * 1000 = 30000 ms.
     */
    public static final int TIMEOUT_MS = 30 * 1000;

    /**
     * Source-only IntDef, so lint limits step arguments to the five view steps; 5, the error step,
     * has no view and is not allowed here.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STEP_PROMPT, STEP_LAUNCHING, STEP_CONFIRMING, STEP_WAITING, STEP_SUCCESS})
    public @interface StepDef {
    }
    public InstallHandler installHandler;
    /**
     * Latest applied step: it starts at the prompt, onViewCreated overwrites it from saved state,
     * and InstallHandler advances it. onDestroy and onSaveInstanceState read it.
     */
    public InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;

    // For tracking session/stage transition Metrics events
    public static ElapsedTimer sessionMetrics;

    /**
     * Container that showStep clears and refills; the outer inflated layout is what onCreateView
     * returns.
     */
    public ViewGroup rootView;
    public View currentView;
    public ViewFactory viewFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installHandler = new InstallHandler(this);
        // The timer is static, so each new fragment replaces it for every reader, including the
        // handler, which reads it through the class rather than through a fragment.
        sessionMetrics = new ElapsedTimer();
        // The instance is retained across configuration changes, so installHandler, currentEvent
        // and the timer survive while the views are rebuilt in onCreateView.
        setRetainInstance(true);
        // The card-shown stage is logged with zero elapsed times before the timer is reset and
        // marked, so later stages measure from this point.
        MetricsReporter.logStageTime(MetricsEvent.APP_INSTALL_CARD_SHOWN,
                0,
                0);
        sessionMetrics.reset();
        sessionMetrics.mark();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are rebuilt on each view creation, so ViewFactory and its cached names and icons
        // are created again here too.
        View rootView = inflater.inflate(R.layout.vzb_fragment_app_install, container, false);
        this.rootView = rootView.findViewById(R.id.vzb_appInstall_rootView);
        viewFactory = new ViewFactory(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without saved state the card starts at the prompt. With it, the stored step is mapped
        // back to its event and that step's view is shown; fromStep throws for a number no event
        // has.
        int currentStep = STEP_PROMPT;
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt(STEP_KEY, STEP_PROMPT);
        }
        currentEvent = InstallEvent.fromStep(currentStep);
        switch (currentEvent) {
            case PROMPT_APP_INSTALL:
                showPromptStep();
                break;
            case LAUNCHING_APP_STORE:
                showLaunchingStep();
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
            // The error step has no view of its own, so nothing is shown; the card is only taken off
            // the stack.
            case ERROR:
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
        super.onDestroy();

        // Pending delayed messages, such as the 2000 ms confirming step or the 30000 ms waiting
        // step, are removed so none reaches the handler after destruction.
        cancelPendingMessages();

        // Report that we've canceled the stage, if we didn't reach an endpoint (success or error)
        if (currentEvent.isAtOrBefore(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(TAG, "Clearing selected device, current state = " + currentEvent.toString());
            MetricsReporter.logStageCancellation(MetricsEvent.APP_INSTALL_CANCELLED,
                    currentEvent.getMetricsEvent(),
                    sessionMetrics.getElapsedSinceLast(),
                    sessionMetrics.getElapsedSinceStart(),
                    "DISMISS_BUTTON");
            sessionMetrics.mark();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the step number is saved; onViewCreated maps it back with fromStep.
        outState.putInt(STEP_KEY, currentEvent.getStep());
    }

    /**
     * Each step pairs its number with the metrics event logged for it. The number orders the steps
     * and is the message code sent to InstallHandler.
     */
    public enum InstallEvent {
        PROMPT_APP_INSTALL(STEP_PROMPT, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(STEP_LAUNCHING, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(STEP_CONFIRMING, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(STEP_WAITING, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(STEP_SUCCESS, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

        public int step;
        public MetricsEvent metricsEvent;

        InstallEvent(int step, MetricsEvent metricsEvent) {
            this.step = step;
            this.metricsEvent = metricsEvent;
        }

        /**
         * Linear scan over values(); for example, fromStep(3) returns WAITING_FOR_APP_INSTALL and
         * fromStep(6) throws NoSuchElementException.
         */
        public static InstallEvent fromStep(int step) {
            for (InstallEvent event : values()) {
                if (event.getStep() == step) {
                    return event;
                }
            }
            throw new NoSuchElementException("Event does not exist with step: " + step);
        }

        /**
         * Same six events as values(), listed in step order in a new array on each call.
         */
        public static InstallEvent[] all() {
            InstallEvent[] eventArray = {PROMPT_APP_INSTALL, LAUNCHING_APP_STORE, CONFIRMING_APP_INSTALL, WAITING_FOR_APP_INSTALL, INSTALL_SUCCESSFUL, ERROR};
            return eventArray;
        }

        public int getStep() {
            return step;
        }

        public MetricsEvent getMetricsEvent() {
            return metricsEvent;
        }

        /**
         * Compares step numbers only. WAITING (3) is at or before SUCCESS (4), so a waiting
         * message that arrives after success is ignored by the handler, and every event is at or
         * before itself.
         */
        public boolean isAtOrBefore(InstallEvent event) {
            return (getStep() <= event.getStep());
        }

        public String toString() {
            return String.format("InstallEvent: %s, step: %d", name(), step);
        }
    }

    /**
     * Posts the event's step as an empty message, so the transition runs later on the handler's
     * thread rather than inside the caller, such as a device command callback. Nothing is posted
     * once the fragment is detached.
     */
    public final void sendEvent(InstallEvent event) {
        if (this.isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString());
        installHandler.sendEmptyMessage(event.getStep());
    }

    /**
     * Like sendEvent, but delayed by timeout milliseconds. The detached check happens only at
     * posting time; the handler checks the fragment again when the message arrives.
     */
    public final void sendEventDelayed(InstallEvent event, int timeout) {
        if (this.isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString() + " delay: " + timeout);
        installHandler.sendEmptyMessageDelayed(event.getStep(), timeout);
    }

    /**
     * Errors carry their text in the message's data bundle under ERROR_MSG_KEY, since an empty
     * message could carry only the step number 5.
     */
    public final void sendError(String error) {
        if (this.isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(ERROR_MSG_KEY, error);
        Message msg = new Message();
        msg.what = InstallEvent.ERROR.getStep();
        msg.setData(bundle);
        installHandler.sendMessage(msg);
    }

    /**
     * Created in onCreate with no Looper argument, so it uses that thread's looper. It reaches the
     * fragment only through a weak reference, so getFragment() can return null once the fragment
     * is collected.
     */
    public static class InstallHandler extends Handler {
        public WeakReference<AppInstallFragment> fragmentRef;

        public InstallHandler(AppInstallFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message code is turned back into an event first; every code posted in this file
            // comes from getStep(), so fromStep finds a match.
            InstallEvent event = InstallEvent.fromStep(msg.what);
            Logger.i(TAG, "Handling event: " + event.toString());
            // Events are dropped when the fragment is gone, has no activity, or getActiveDevice()
            // returns null, since the steps below use the activity or the device.
            if (getFragment() == null || getFragment().getActivity() == null || getFragment().getActiveDevice() == null) {
                Logger.i(TAG, "Ignoring event because view detached:");
                return;
            }

            // Forward-only rule: an event whose step is not greater than the current one is
            // discarded. For example, with currentEvent at CONFIRMING (2), a repeated CONFIRMING
            // (2) or a late LAUNCHING (1) is ignored, while WAITING (3) or ERROR (5) proceeds.
            // After ERROR, every later message is ignored.
            if (event.isAtOrBefore(getFragment().currentEvent)) {
                Logger.i(TAG, "Ignoring unnecessary event message: "
                        + event.toString() + " currentEvent = " + getFragment().currentEvent.toString());
                return;
            }

            // The previous event is kept for the failure metric. currentEvent is set before the
            // step's work runs, so any event posted from that work is compared against the new
            // step.
            InstallEvent previousEvent = getFragment().currentEvent;
            getFragment().currentEvent = event;

            switch (event) {
                case LAUNCHING_APP_STORE:
                    getFragment().showLaunchingStep();
                    // The launching view is shown before the store command is sent; the command's
                    // callback posts CONFIRMING after 2000 ms or posts an error.
                    getFragment().launchAppStoreCommand();

                    // Report that we're entering the "launching store" stage
                    MetricsReporter.logStageTime(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN,
                            sessionMetrics.getElapsedSinceLast(),
                            sessionMetrics.getElapsedSinceStart());
                    sessionMetrics.mark();
                    break;
                case CONFIRMING_APP_INSTALL:
                    // The confirming view and its metric are left to startInstallFlow, which shows
                    // them only when the device cannot confirm the install by command.
                    getFragment().startInstallFlow();
                    break;
                case WAITING_FOR_APP_INSTALL:
                    getFragment().showWaitingStep();

                    // Report that we're entering the "waiting for install" stage
                    MetricsReporter.logStageTime(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN,
                            sessionMetrics.getElapsedSinceLast(),
                            sessionMetrics.getElapsedSinceStart());
                    break;
                case INSTALL_SUCCESSFUL:
                    getFragment().showSuccessStep();
                    getFragment().notifyInstallSuccess();

                    // Report that we're entering the "success" stage
                    MetricsReporter.logStageTime(MetricsEvent.APP_INSTALL_COMPLETED,
                            sessionMetrics.getElapsedSinceLast(),
                            sessionMetrics.getElapsedSinceStart());
                    sessionMetrics.mark();
                    break;
                case ERROR:
                    // The error text comes from the bundle set by sendError, for example
                    // COMMAND_FAILED or EXCEEDED_TIMEOUT. The user sees a fixed message instead,
                    // while the controller gets the text.
                    String error = msg.getData().getString(ERROR_MSG_KEY);
                    getFragment().showMessage("Error install app, try again.");
                    getFragment().onInstallError(error);

                    // Report the failure
                    // NOTE: we use the previous event here because "currentEvent"
                    // is the error event which isn't what we want to use
                    MetricsReporter.logStageFailure(MetricsEvent.APP_INSTALL_FAILURE,
                            previousEvent.metricsEvent,
                            sessionMetrics.getElapsedSinceLast(),
                            sessionMetrics.getElapsedSinceStart(),
                            BelsarioError.newError(error, "Error installing app"));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        public final AppInstallFragment getFragment() {
            return fragmentRef.get();
        }
    }

    /**
     * Removes every message code an event can use, 0 through 5, including error messages.
     */
    public final void cancelPendingMessages() {
        for (InstallEvent installEvent : InstallEvent.values()) {
            installHandler.removeMessages(installEvent.getStep());
        }
    }

    /**
     * Inner class that builds one view per step from the fragment's layouts, caching the app name,
     * header name and icons for the life of this factory.
     */
    public class ViewFactory {
        public final AppInstallFragment fragment = AppInstallFragment.this;

        public String appName = null;
        public String headerName;
        public Drawable televisionIcon = null;
        public Drawable phoneIcon = null;

        /**
         * Last view built by getViewForStep.
         */
        public View view;
        public LayoutInflater inflater;

        public ViewFactory(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        public View getViewForStep(@StepDef int step) {
            // Any step outside the five view steps, such as ERROR's 5, throws
            // NoSuchElementException instead of returning a view.
            switch (step) {
                case STEP_PROMPT:
                    view = createPromptView();
                    break;
                case STEP_LAUNCHING:
                    view = createLaunchingView();
                    break;
                case STEP_CONFIRMING:
                    view = createConfirmingView();
                    break;
                case STEP_WAITING:
                    view = createWaitingView();
                    break;
                case STEP_SUCCESS:
                    view = createSuccessView();
                    break;
                default:
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }
            return view;
        }

        @NonNull
        public final View createPromptView() {
            // Inflated against rootView for layout parameters but not attached; showStep adds it.
            View view = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install, fragment.rootView, false);

            // set up header text
            TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(String.format(fragment.getString(R.string.vzb_install_app_prompt_header), getHeaderName()));

            // set up television icon view
            BelsarioTVBundle televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getTelevisionIcon());
            televisionView.setPhoneIcon(getPhoneIcon());

            // set up footer text
            TextView footerTextView = view.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
            footerTextView.setText(String.format(
                    fragment.getString(R.string.vzb_install_app_prompt_footer), getAppName(), getHeaderName()));

            // set up install button
            Button installButton = view.findViewById(R.id.vzb_appInstallPrompt_installButton);
            // The install button starts the flow by posting LAUNCHING_APP_STORE through
            // launchAppStore.
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.launchAppStore();
                }
            });

            return view;
        }

        @NonNull
        public final View createLaunchingView() {
            View view = inflater.inflate(R.layout.vzb_layout_app_install_launching_store, fragment.rootView, false);

            // set up header text
            TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(String.format(fragment.getString(R.string.vzb_install_app_launching), getHeaderName()));

            // set up television icon view
            BelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.showAppStoreOverlay(getTelevisionIcon());

            return view;
        }

        @NonNull
        public final View createConfirmingView() {
            View view = inflater.inflate(R.layout.vzb_layout_app_install_confirming, fragment.rootView, false);

            // set up header text
            TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(String.format(fragment.getString(R.string.vzb_install_app_confirm_install),getHeaderName(),getAppName()));

            // set up content text
            switch(fragment.getActiveDevice().getDeviceType()){
                case FIRETV:
                    View fireTvCotentGroup = view.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup);
                    fireTvCotentGroup.setVisibility(View.VISIBLE);
                    break;
                case SAMSUNGTV_SMART:
                case SAMSUNGTV_TIZEN:
                    View samsungTVContentGroup = view.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup);
                    samsungTVContentGroup.setVisibility(View.VISIBLE);
                    break;
            }
            // The refresh button resends the store launch command through refreshAppPage; it
            // doesn't change the step.
            Button button = view.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.refreshAppPage();
                }
            });

            return view;
        }

        @NonNull
        public final View createWaitingView() {
            View view = inflater.inflate(R.layout.vzb_layout_app_install_waiting, fragment.rootView, false);

            // set up header text
            TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(String.format(fragment.getString(R.string.vzb_install_app_waiting), getHeaderName()));

            // set up television icon view
            BelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.showAppStoreOverlay(getTelevisionIcon());

            // set up content text
            switch(fragment.getActiveDevice().getDeviceType()){
                case FIRETV:
                    View fireTvCotentGroup = view.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
                    fireTvCotentGroup.setVisibility(View.VISIBLE);
                    break;
                case SAMSUNGTV_SMART:
                case SAMSUNGTV_TIZEN:
                    View samsungTVContentGroup = view.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);
                    samsungTVContentGroup.setVisibility(View.VISIBLE);
                    break;
            }

            return view;
        }

        @NonNull
        public final View createSuccessView() {
            View view = inflater.inflate(R.layout.vzb_layout_app_install_success, fragment.rootView, false);

            // set up header text
            TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(String.format(fragment.getString(R.string.vzb_install_app_successful), getAppName(), getHeaderName()));

            // set up television icon view
            BelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getTelevisionIcon());

            return view;
        }

        public final String getAppName() {
            // Looks the name up in the screen device config, keyed by the device type's config
            // name. A failed lookup stores an empty string, and an empty name fails this check
            // too, so the lookup is tried again on the next call rather than cached.
            if (appName == null || appName.isEmpty()) {
                try {
                    String appKey = fragment.getActiveDevice().getDeviceType().mConfigName;
                    appName = ConfigManager.getInstance().getScreenDeviceConfig(appKey).mAppName;
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                    appName = "";
                }
            }
            return appName;
        }

        public final String getHeaderName() {
            // Cached after the first non-empty display name; an empty display name is looked up
            // again on each call.
            if (headerName == null || headerName.isEmpty()) {
                DeviceType type = fragment.getActiveDevice().getDeviceType();
                headerName = type.getDisplayName();
            }
            return headerName;
        }

        public final Drawable getTelevisionIcon() {
            // Cached once resolved; a null drawable from either source is looked up again on the
            // next call.
            if (televisionIcon == null) {
                // The Belsario app gets a fixed icon; any other app name, including an empty one,
                // uses the theme's app icon.
                if (!getAppName().isEmpty() && getAppName().equalsIgnoreCase("Belsario")) {
                    televisionIcon = ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga);
                } else {
                    televisionIcon = ViewHelper.resolveThemeDrawable(getActivity(), R.attr.vzb_appIcon);
                }
            }
            return televisionIcon;
        }

        public final Drawable getPhoneIcon() {
            // Always the theme's app icon, resolved once per factory unless it comes back null.
            if (phoneIcon == null) {
                phoneIcon = ViewHelper.resolveThemeDrawable(getActivity(), R.attr.vzb_appIcon);
            }
            return phoneIcon;
        }

    }

    /**
     * Replaces whatever rootView holds with a freshly built view for the step. ViewFactory reuses
     * its cached names and icons but inflates a new layout each time.
     */
    public final void showStep(@StepDef int step) {
        rootView.removeAllViews();
        currentView = viewFactory.getViewForStep(step);
        rootView.addView(currentView);
    }

    public final void showPromptStep() {
        showStep(STEP_PROMPT);
    }

    public final void showLaunchingStep() {
        showStep(STEP_LAUNCHING);
    }

    public final void showConfirmingStep() {
        showStep(STEP_CONFIRMING);
    }

    public final void showWaitingStep() {
        showStep(STEP_WAITING);
    }

    public final void showSuccessStep() {
        showStep(STEP_SUCCESS);
    }

    /**
     * Called from the prompt's install button; the transition itself happens in InstallHandler.
     */
    public final void launchAppStore() {
        sendEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    /**
     * Runs inside the handler's CONFIRMING step. When the device can launch the store, the install
     * is confirmed by command and WAITING is posted on success. Otherwise the confirming view is
     * shown, its stage is logged, and WAITING is posted after TIMEOUT_MS. Either way, polling for
     * the installed app starts at once; if the poll posts SUCCESS (4) first, the delayed WAITING
     * (3) arrives stale and is ignored.
     */
    public final void startInstallFlow() {
        DeviceInstance device = getActiveDevice();
        boolean hasInstallCommands = device != null && device.connectionInfo != null && device.connectionInfo.isAppStoreLaunchable();
        if (hasInstallCommands) {
            confirmAppInstall();
        } else {
            showConfirmingStep();

            // Report that we're entering the confirmation screen
            MetricsReporter.logStageTime(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                    sessionMetrics.getElapsedSinceLast(),
                    sessionMetrics.getElapsedSinceStart());
            sessionMetrics.mark();

            sendEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, TIMEOUT_MS);
        }
        pollAppInstall();
    }

    public final void refreshAppPage() {
        refreshOnScreenApp();
    }

    /**
     * Sends the store launch to the device. Success posts CONFIRMING after 2000 ms, while a false
     * result or a failure posts ERROR with COMMAND_FAILED.
     */
    public final void launchAppStoreCommand() {
        getActiveDevice().connectionInfo.launchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    Logger.v(TAG, "Launch app store onSuccess");
                    sendEventDelayed(InstallEvent.CONFIRMING_APP_INSTALL, 2000);
                } else {
                    Logger.w(TAG, "Launch app store onSuccess" + " = " + success);
                    sendError("COMMAND_FAILED");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Launch app store onFailure");
                sendError("COMMAND_FAILED");
            }
        });
    }

    /**
     * A true result moves straight to WAITING; a false result or a failure posts ERROR with
     * COMMAND_FAILED.
     */
    public final void confirmAppInstall() {
        getActiveDevice().connectionInfo.confirmAppInstall(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    sendEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                    sendError("COMMAND_FAILED");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                sendError("COMMAND_FAILED");
            }
        });
    }

    /**
     * The poll's result ends the flow: true posts INSTALL_SUCCESSFUL, and false or failure posts
     * ERROR with EXCEEDED_TIMEOUT. Either is dropped if currentEvent is already at or past its
     * step.
     */
    public final void pollAppInstall() {
        getActiveDevice().connectionInfo.pollAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    Logger.v(TAG, "App install polling success!");
                    sendEvent(InstallEvent.INSTALL_SUCCESSFUL);
                } else {
                    Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                    sendError("EXCEEDED_TIMEOUT");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                sendError("EXCEEDED_TIMEOUT");
            }
        });
    }

    /**
     * Tells the controller, when one is set, that the install succeeded for the device from
     * getActiveDevice(); with no controller nothing happens.
     */
    public final void notifyInstallSuccess() {
        AppInstallContract.View2 controller = getController();
        if (controller != null) {
            controller.onInstallResult(true, getActiveDevice());
        }
    }

    /**
     * Reuses the store launch command without touching the step; only a failure is shown to the
     * user.
     */
    public final void refreshOnScreenApp() {
        Logger.v(TAG, "Refreshing on screen app page...");
        getActiveDevice().connectionInfo.launchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.v(TAG, "Refreshed on screen app page!");
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Failed to refresh on screen app page!");
                showMessage("Failed to refresh app page. Please try again later");
            }
        });
    }

    /**
     * Forwards the error text from the handler's ERROR case to the controller, if one is set.
     */
    public final void onInstallError(String error) {
        Logger.w(TAG, "App install stopped due to error");
        AppInstallContract.View2 controller = getController();
        if (controller != null) {
            controller.onInstallError(error);
        }
    }
}
