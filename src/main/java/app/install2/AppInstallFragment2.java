/*
 * Drives a step-by-step flow that installs a companion app on the active screen device. The flow
 * shows a prompt card, launches the device's app store, confirms the install, waits while the
 * device is polled, and ends in success or error. Buttons and device-command callbacks post
 * InstallEvent steps as Message.what codes to InstallHandler. The handler drops any step at or
 * before currentEvent, records the new step, shows the matching view built by InstallViewFactory
 * and sends the next device command. Callbacks and the factory hold the fragment only weakly, and
 * the step is saved to and restored from the instance state bundle.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.NoSuchElementException;

import app.cast.config.UiConfigTextEnricher;
import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.device.DeviceType;
import app.imaging.ElapsedTimer;
import app.imaging.ViewHelper;
import app.metrics.MetricsReporter;
import app.remote.CommandSender;
import app.remote.CommandSenderFactory;
import app.ui.base.BaseFragment;
import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.ui.presentations.views.digitalRemotes.KeypadRemoteView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppInstallFragment2 
		extends BaseFragment<AppInstallContract.View2>
		implements AppInstallContract.Presenter {
	
	public static final String TAG = "e";

	/**
	 * Bundle key under which postError stores the error text in an ERROR message; handleMessage
	 * reads it back for metrics and reportError.
	 */
	public static final String KEY_ERROR_MSG = "ERROR_MSG";
	/**
	 * Bundle key for currentEvent's step number, written in onSaveInstanceState and read back in
	 * onViewCreated.
	 */
	public static final String KEY_CURRENT_STEP = "current_step";
	/**
	 * Delay before the flow moves on to WAITING_FOR_APP_INSTALL once the confirm screen is up;
	 * LaunchAppStoreCallback waits one fifteenth of it, 30000 / 15 = 2000 ms, before
	 * CONFIRMING_APP_INSTALL.
	 */
	public static final int TIMEOUT_MS = 30000;

	// Ids of the views shown for the different steps of the install flow.
	public static final String STEP_REQUEST_PERMISSION = "RequestPermission";
	public static final String STEP_LAUNCH_APP_STORE = "LaunchAppStore";
	public static final String STEP_CONFIRM_INSTALL = "ConfirmInstall";
	public static final String STEP_WAIT_FOR_INSTALL = "WaitForInstall";
	public static final String STEP_CONFIRM_INSTALL_DIGITAL_REMOTE = "ConfirmInstallWithDigitalRemote";
	public static final String STEP_INSTALL_SUCCESSFUL = "InstallSuccessful";

	/**
	 * Marks String parameters that must be one of the six step ids; with SOURCE retention this is
	 * only a lint check, and createStepView throws NoSuchElementException at run time for any
	 * other string.
	 */
	@StringDef({ STEP_REQUEST_PERMISSION, STEP_LAUNCH_APP_STORE, STEP_CONFIRM_INSTALL,
			STEP_WAIT_FOR_INSTALL, STEP_CONFIRM_INSTALL_DIGITAL_REMOTE, STEP_INSTALL_SUCCESSFUL })
	@Retention(RetentionPolicy.SOURCE)
	public @interface InstallStepDef { }

	/**
	 * Receives every InstallEvent this fragment posts; built in onCreate with the no-argument
	 * Handler constructor, so messages are handled on the Looper of the thread that ran onCreate.
	 */
	public InstallHandler handler;
	/**
	 * Container that showStep clears and refills for each step; also the parent passed to every
	 * inflate call so the step layouts get matching layout params.
	 */
	public ViewGroup rootView;
	public InstallViewFactory viewFactory;
	public View currentView;
	/**
	 * Created once in onCreate for the device active at that moment and handed to both keypad
	 * remote views.
	 */
	public CommandSender keycodeSender;
	/**
	 * Static, so one timer is shared by every instance and read directly by the static nested
	 * handler; most stages call mark() right after logging their time.
	 */
	public static ElapsedTimer analytics;

	/**
	 * Latest step InstallHandler accepted; any event with a step at or below it is dropped, so the
	 * flow only moves forward.
	 */
	public InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;

	// ----------------------------------------------------------------------
	// Lifecycle methods
	// ----------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its handler, timer and keycodeSender, across activity
		// re-creation; onCreate then does not run again while onCreateView and onViewCreated do.
		setRetainInstance(true);

		// Init handler.
		handler = new InstallHandler(this);

		keycodeSender = CommandSenderFactory.create(getActiveDevice());

		// Initialize analytics.
		analytics = new ElapsedTimer();
		// The shared timer is reset for each newly created card before any stage time is logged.
		analytics.reset();
		analytics.mark();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		final View root = inflater.inflate(R.layout.vzb_fragment_styleable_app_install, container,
				false);

		rootView = root.findViewById(R.id.vzb_appInstall_rootView);
		// Built on each view creation, so the names and icons it caches last only as long as this
		// view hierarchy.
		viewFactory = new InstallViewFactory(getActivity(), this);

		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Get the current step from the instance state.
		int currentStep = savedInstanceState != null ?
				savedInstanceState.getInt(KEY_CURRENT_STEP, InstallEvent.PROMPT_APP_INSTALL.getStep())
				: InstallEvent.PROMPT_APP_INSTALL.getStep();
		// currentEvent comes from the saved bundle and defaults to step 0 on a first start, so the
		// handler's forward-only check resumes where the flow stopped.
		currentEvent = InstallEvent.fromStep(currentStep);

		// Get the current step from the view model.
		if (getController() != null)
			currentStep = getController().getCurrentStep();
		// When a controller exists its step picks the view to show, while currentEvent keeps the
		// restored value; saved step 3 with controller step 2 shows the confirm view and the
		// handler still drops events up to step 3.
		final InstallEvent activeState = InstallEvent.fromStep(currentStep);

		// Check which view we need to display.
		switch (activeState) {

			case PROMPT_APP_INSTALL:
				showRequestPermission();
				// The prompt is the first stage, so its time is logged as zeros instead of being
				// read from the timer.
				MetricsReporter.logStageTime(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0, 0);
				break;

			// Goes through the handler, which shows the launch view and resends the command; it
			// takes effect only if the restored currentEvent is still before step 1.
			case LAUNCHING_APP_STORE:

				// Post a LAUNCH_APPSTORE
				postEvent(InstallEvent.LAUNCHING_APP_STORE);
				break;

			case CONFIRMING_APP_INSTALL:
				showConfirmInstall();
				break;

			case WAITING_FOR_APP_INSTALL:
				showWaitForInstall();
				break;

			case INSTALL_SUCCESSFUL:
				showInstallSuccessful();
				break;

			// ERROR shows no step view here; the card is only taken off the stack.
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

		// Cancellation is logged only when the flow ended at step 3 or earlier; after
		// INSTALL_SUCCESSFUL (4) or ERROR (5) it is not. As the instance is retained, this runs
		// when the fragment is finally destroyed, not on rotation.
		if (currentEvent.isAtOrBefore(InstallEvent.WAITING_FOR_APP_INSTALL)) {

			Logger.v(TAG, "Clearing selected device, current state = " + currentEvent.toString());

			MetricsReporter.logStageCancellation(MetricsEvent.APP_INSTALL_CANCELLED,
					currentEvent.getMetricsEvent(),
					analytics.getElapsedSinceLast(),
					analytics.getElapsedSinceStart(),
					"DISMISS_BUTTON");
			analytics.mark();
		}

		// Removes queued and delayed events, such as a pending WAITING_FOR_APP_INSTALL, so none
		// reach the handler after destruction.
		cancelPendingEvents();

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the step number is saved; onViewCreated rebuilds the matching view from it.
		outState.putInt(KEY_CURRENT_STEP, currentEvent.getStep());
	}

	// ----------------------------------------------------------------------
	// Step methods
	// ----------------------------------------------------------------------

	public final void showStep(@InstallStepDef String step) {

		// Clears first, so if the factory returns null because the fragment reference is gone, the
		// container stays empty and currentView keeps the old view.
		rootView.removeAllViews();
		final View v = viewFactory.createStepView(step);
		if (v != null) {
			currentView = v;
			rootView.addView(v);
		}
	}

	/**
	 * Each of these wrappers maps one step id to showStep and changes no flow state; the handler
	 * and onViewCreated pick which one to call.
	 */
	public final void showRequestPermission() {
		showStep(STEP_REQUEST_PERMISSION);
	}

	public final void showLaunchAppStore() {
		showStep(STEP_LAUNCH_APP_STORE);
	}

	public final void showConfirmInstall() {
		showStep(STEP_CONFIRM_INSTALL);
	}

	public final void showConfirmInstallWithDigitalRemote() {
		showStep(STEP_CONFIRM_INSTALL_DIGITAL_REMOTE);
	}

	public final void showWaitForInstall() {
		showStep(STEP_WAIT_FOR_INSTALL);
	}

	public final void showInstallSuccessful() {
		showStep(STEP_INSTALL_SUCCESSFUL);
	}

	/**
	 * Called when the user taps the install button on the prompt card.
	 * This is the entry point to the app install flow.
	 */
	public final void launchAppStore() {
		// Routed through the handler instead of launching directly, so a second tap after the flow
		// has reached step 1 is dropped.
		postEvent(InstallEvent.LAUNCHING_APP_STORE);
	}

	/**
	 * Called when the user taps the refresh button.
	 */
	public final void onRefreshClicked() {
		refreshScreenAppPage();
	}

	/**
	 * Called when the user taps the retry button.
	 */
	public final void onRetryClicked() {
		reconfirmScreenAppInstall();
	}

	/**
	 * Launches the Screen App Store
	 */
	public final void sendLaunchAppStore() {
		// With no active device or no connection info, nothing is sent, so no callback and no next
		// step follow.
		final DeviceInstance activeDevice = getActiveDevice();
		if (activeDevice != null && activeDevice.connectionInfo != null) {
			activeDevice.connectionInfo.launchAppStore(
					new LaunchAppStoreCallback(this));
		}
	}

	/**
	 * Handles the store launch reply: true schedules CONFIRMING_APP_INSTALL 2000 ms later, while
	 * false or a failure posts ERROR with COMMAND_FAILED.
	 */
	public static class LaunchAppStoreCallback extends FragmentCallback {

		public LaunchAppStoreCallback(AppInstallFragment2 fragment) {
			super(fragment);
		}

		public final void onSuccess(Boolean result) {
      // The weak reference lets the fragment be collected while the command is pending; a late
      // reply is then ignored.
      final AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
			if (result) {
				Logger.v(TAG, "Launch app store onSuccess");
				fragment.postEventDelayed(
						InstallEvent.CONFIRMING_APP_INSTALL, TIMEOUT_MS / 15);
			} else {
				Logger.w(TAG, "Launch app store onSuccess = false");
				fragment.postError("COMMAND_FAILED");
			}
		}

		public void onFailure(BelsarioError error) {
      final AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
			Logger.w(TAG, "Launch app store onFailure");
			fragment.postError("COMMAND_FAILED");
		}

	}

	/**
	 * Called to post the events to push the user through the install flow.
	 */
	public final void postEvent(InstallEvent event) {

		// Nothing is queued once detached; messages posted earlier are still delivered unless
		// cancelled, and the handler checks the fragment and activity again.
		if (isDetached()) {
			Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
			return;
		}

		Logger.i(TAG, "handleInstallEvent(): event = " + event.toString());
		// Message.what carries the step number; handleMessage turns it back into an InstallEvent
		// with fromStep.
		handler.sendEmptyMessage(event.getStep());
	}

	public final void postEventDelayed(InstallEvent event, int timeoutMillis) {

		if (isDetached()) {
			Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
			return;
		}

		Logger.i(TAG, "handleInstallEvent(): event = " + event.toString() +
				" delay: " + timeoutMillis);
		// A delayed message stays queued until its time or until cancelPendingEvents; the
		// forward-only check decides at delivery whether it still applies.
		handler.sendEmptyMessageDelayed(event.getStep(), timeoutMillis);
	}

	public final void postError(String errorMsg) {

		if (isDetached()) {
			Logger.i(TAG, "skipping handleInstallEvent(): event = " +
					InstallEvent.ERROR.name());
			return;
		}

		// The error text rides in the message's data bundle under KEY_ERROR_MSG, because what only
		// holds the step.
		final Bundle data = new Bundle();
		data.putString(KEY_ERROR_MSG, errorMsg);

		Message msg = new Message();
		msg.what = InstallEvent.ERROR.getStep();
		msg.setData(data);
		handler.sendMessage(msg);

	}

	public final void cancelPendingEvents() {
		// Messages are keyed only by what, so every step is removed, a pending ERROR included.
		for (InstallEvent installEvent : InstallEvent.values()) {
			handler.removeMessages(installEvent.getStep());
		}
	}

	/**
	 * Confirms the app install on the screen device. For Roku a keypad
	 * remote is shown; for other devices the confirm install command is sent
	 * or the confirm install view is shown. Polling for the install starts
	 * afterwards.
	 */
	public final void confirmAppInstall() {

		// Called from the handler once currentEvent is CONFIRMING_APP_INSTALL, so the WAITING and
		// INSTALL_SUCCESSFUL events posted from here pass the forward-only check.
		final DeviceInstance device = getActiveDevice();
		if ((device != null) && (device.connectionInfo != null)) {

			Logger.v(TAG, "Confirming app install for the device with type = " + device.getDeviceType());
			// The ROKU type sends the confirm command first and shows the keypad only after the
			// device accepts it; the early return skips the generic branch, and its polling starts
			// inside the callback.
			if (device.getDeviceType() == DeviceType.ROKU) {
				device.connectionInfo.confirmAppInstall(
						new ICommandCallback<Boolean>() {

							@Override
							public void onSuccess(Boolean result) {

								// A false reply is treated like a failed command and posts ERROR
								// with COMMAND_FAILED.
								if (result.booleanValue() == true) {

									Logger.v(TAG, "Confirming app install - sending 'select' command to Roku is successful - showing keypad for easy input");

									// Show the digital remote view.
									showConfirmInstallWithDigitalRemote();

									// Log metrics info
									MetricsReporter.logStageTime(
											MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
											analytics.getElapsedSinceLast(),
											analytics.getElapsedSinceStart());
									analytics.mark();

									// Move on to waiting for the install after
									// a timeout; polling keeps running.
									postEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, TIMEOUT_MS);

									// Poll for the install.
									startInstallPolling();
								} else {
									Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
									postError("COMMAND_FAILED");
								}
							}

							@Override
							public void onFailure(BelsarioError error) {
								Logger.w(TAG, "Confirming app install - failed sending 'select' command to Roku");
								postError("COMMAND_FAILED");
							}
						});
				return;
			}

			// When the store is launchable, the confirm command is sent and ConfirmInstallCallback
			// posts WAITING_FOR_APP_INSTALL at once on success; otherwise the confirm view is
			// shown and waiting starts after TIMEOUT_MS.
			if (device.connectionInfo.isAppStoreLaunchable()) {
				sendConfirmInstall();
			} else {
				// Display the "confirm install" view.
				showConfirmInstall();

				MetricsReporter.logStageTime(
						MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
						analytics.getElapsedSinceLast(),
						analytics.getElapsedSinceStart());
				analytics.mark();

				// Move on to waiting for the install after a timeout; polling
				// keeps running.
				postEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, TIMEOUT_MS);
			}

			// Polling starts in both non-ROKU branches; if INSTALL_SUCCESSFUL (step 4) arrives
			// first, the delayed WAITING (step 3) is dropped when it fires.
			startInstallPolling();

		} else {
			Logger.w(TAG, "Confirming app install sanity failed with selectedDevice = " + device);
		}
	}

	/**
	 * Sends the explicit confirm install command to the screen device.
	 */
	public final void sendConfirmInstall() {

		final DeviceInstance activeDevice = getActiveDevice();
		if (activeDevice != null && activeDevice.connectionInfo != null) {
			activeDevice.connectionInfo.confirmAppInstall(new ConfirmInstallCallback(this));
		}
	}

	/**
	 * Handles the explicit confirm reply: true moves straight to WAITING_FOR_APP_INSTALL, while
	 * false or a failure posts ERROR with COMMAND_FAILED.
	 */
	public static class ConfirmInstallCallback extends FragmentCallback {

		public ConfirmInstallCallback(AppInstallFragment2 fragment) {
			super(fragment);
		}

		public void onSuccess(Boolean result) {
      final AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
			if (result) {
				fragment.postEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
			} else {
				Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
				fragment.postError("COMMAND_FAILED");
			}
		}

		public void onFailure(BelsarioError error) {
      final AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
			Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
			fragment.postError("COMMAND_FAILED");
		}
	}

	/**
	 * Issues commands to screen device to check if app is installed or not
	 */
	public final void startInstallPolling() {
		final DeviceInstance activeDevice = getActiveDevice();
		if (activeDevice != null && activeDevice.connectionInfo != null) {
			activeDevice.connectionInfo.pollAppInstalled(new InstallPollingCallback(this));
		}
	}

	/**
	 * Turns the poll result into the final step: true posts INSTALL_SUCCESSFUL, while false and a
	 * failure both post ERROR with EXCEEDED_TIMEOUT.
	 */
	public static class InstallPollingCallback extends FragmentCallback {

		public InstallPollingCallback(AppInstallFragment2 fragment) {
			super(fragment);
		}

		public void onSuccess(Boolean result) {
      final AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
			if (result) {
				Logger.v(TAG, "App install polling success!");
				fragment.postEvent(InstallEvent.INSTALL_SUCCESSFUL);
			} else {
				Logger.w(TAG, "mAppInstallPollingCallback onFailure");
				fragment.postError("EXCEEDED_TIMEOUT");
			}
		}

		public void onFailure(BelsarioError error) {
      final AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
			Logger.w(TAG, "mAppInstallPollingCallback onFailure");
			fragment.postError("EXCEEDED_TIMEOUT");
		}
	}

	/**
	 * Refreshes the app page on the screen device.
	 */
	public final void refreshScreenAppPage() {

		final DeviceInstance activeDevice = getActiveDevice();
		if ((activeDevice != null) && (activeDevice.connectionInfo != null)) {

			Logger.v(TAG, "Refreshing on screen app page...");

			// Reuses the launch-store command with its own callback, so the device's store page is
			// reloaded without advancing the flow.
			activeDevice.connectionInfo.launchAppStore(
					new RefreshAppPageCallback(this));
		}
	}

	public static class RefreshAppPageCallback extends FragmentCallback {

		public RefreshAppPageCallback(AppInstallFragment2 fragment) {
			super(fragment);
		}

		/**
		 * Success needs no fragment, so the weak reference is not read here.
		 */
		public void onSuccess(Boolean result) {
			Logger.v(TAG, "Refreshed on screen app page!");
		}

		public void onFailure(BelsarioError error) {
			final AppInstallFragment2 fragment =
					(AppInstallFragment2) fragmentRef.get();
			if (fragment == null) {
				return;
			}
			Logger.v(TAG, "Failed to refresh on screen app page!");
			// Failure only shows a message; currentEvent and the shown step stay as they are.
			fragment.showMessage("Failed to refresh app page. Please try " +
					"again later");
		}
	}

	/**
	 * Reconfirm installing of screen app by sending confirm command
	 */
	public final void reconfirmScreenAppInstall() {

		// Resends the confirm command from the retry button; both outcomes are only logged and no
		// event is posted, so the earlier poll and delayed events still decide the next step.
		final DeviceInstance selectedDevice = getActiveDevice();
		if ((selectedDevice != null) && (selectedDevice.connectionInfo != null)) {

			Logger.v(TAG, "Reconfirming screen app install ...");

			selectedDevice.connectionInfo.confirmAppInstall(new ICommandCallback<Boolean>() {

				@Override
				public void onSuccess(Boolean errorResult) {
					Logger.v(TAG, "Reconfirm screen app install success");
				}

				@Override
				public void onFailure(BelsarioError errorError) {
					Logger.v(TAG, "Reconfirm screen app install failure");
				}
			});
		}
	}

	/**
	 * Tells the controller that the app install succeeded.
	 */
	public final void notifySuccess() {
		// When getController() returns null, the success is not reported anywhere.
		final AppInstallContract.View2 fragment = getController();

		if (fragment != null) {
			fragment.onInstallResult(true, getActiveDevice());
		}
	}

	/**
	 * Tells the controller that the app install stopped with an error.
	 */
	public final void reportError(String errorMsg) {
		// Error/timeout in any of the app install flow lifecycle events
		Logger.w(TAG, "App install stopped due to error");

		AppInstallContract.View2 fragment = getController();
		if (fragment != null) {
			fragment.onInstallError(errorMsg);
		}
	}

	// Active device accessors used by the nested classes.

	public static DeviceInstance getDeviceForEvent(AppInstallFragment2 fragment) {
		// All six accessors here return fragment.getActiveDevice(), so each call reads whichever
		// device is active at that moment.
		return fragment.getActiveDevice();
	}

	public static DeviceInstance getDeviceForError(AppInstallFragment2 fragment) {
		return fragment.getActiveDevice();
	}

	public static DeviceInstance getDeviceForPrompt(AppInstallFragment2 fragment) {
		return fragment.getActiveDevice();
	}

	public static DeviceInstance getDeviceForWaiting(AppInstallFragment2 fragment) {
		return fragment.getActiveDevice();
	}

	public static DeviceInstance getDeviceForRemote(AppInstallFragment2 fragment) {
		return fragment.getActiveDevice();
	}

	public static DeviceInstance getDeviceForType(AppInstallFragment2 fragment) {
		return fragment.getActiveDevice();
	}

	/**
	 * Update the current event and log metrics. This method will ignore any
	 * event that is the same or backwards from the current event (for example,
	 * the current event is CONFIRMING_APP_INSTALL and event is
	 * LAUNCHING_APP_STORE or the current event is CONFIRMING_APP_INSTALL and
	 * the event is CONFIRMING_APP_INSTALL)
	 */
	public static class InstallHandler extends Handler {

		/**
		 * Held weakly so that queued and delayed messages, which reference this handler, do not
		 * keep a destroyed fragment alive.
		 */
		public WeakReference<AppInstallFragment2> fragmentRef;

		public InstallHandler(AppInstallFragment2 fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		/**
		 * Each call reads the reference again, so the result can change between calls within one
		 * handleMessage.
		 */
		public final AppInstallFragment2 getFragment() {
			return fragmentRef.get();
		}

		/**
		 * This method is called, when a message is put in the message queue.
		 * This method handles all possible stages that can be posted to it.
		 * For example, if user just sends "confirm" action, the method will
		 * receive a "ConfirmingAppInstall" message.
		 */
		public void handleMessage(Message msg) {

			// fromStep throws NoSuchElementException for any what value outside 0 to 5; the post
			// methods only send event steps.
			final InstallEvent event = InstallEvent.fromStep(msg.what);
			Logger.i(TAG, "Handling event: " + event.toString());

			// If the view has detached from the Activity and the message is for
			// showing, dismissing or updating the view, ignore.
			if (getFragment() == null ||
					getFragment().getActivity() == null ||
					getDeviceForEvent(getFragment()) == null) {
				// A dropped event leaves currentEvent unchanged, so the same event can be accepted
				// if posted again later.
				Logger.i(TAG, "Ignoring event because view detached:");
				return;
			}

			// Forward-only rule: with currentEvent CONFIRMING_APP_INSTALL (2), LAUNCHING_APP_STORE
			// (1) and a repeated CONFIRMING (2) are dropped, while WAITING (3) passes. After ERROR
			// (5) every event is dropped; after INSTALL_SUCCESSFUL (4) only ERROR passes.
			if (event.isAtOrBefore(getFragment().currentEvent)) {
				Logger.i(TAG, "Ignoring unnecessary event message: " + event.toString() +
						" currentEvent = " + getFragment().currentEvent.toString());
				return;
			}

			// Remember the previous event for the failure metrics.
			InstallEvent previousEvent = getFragment().currentEvent;

			// Set this as to retain the current state
			getFragment().currentEvent = event;

			// currentEvent already holds the new step here, so a duplicate of this event still in
			// the queue is dropped when it arrives.
			switch(event) {

				case ERROR:
					// Log error
					final DeviceInstance selectedDevice = getDeviceForError(getFragment());
					// An empty name is used if no device is found at this point, and the device
					// tag is then replaced with an empty string.
					String deviceTypeName = "";
					if (selectedDevice != null) {
						deviceTypeName = selectedDevice.getDeviceType().getDisplayName();
					}

					ConfigProxy configProxy = ConfigProxy.getInstance();
					UiConfigTextEnricher uiConfigTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());

					// Get the app install error messages from ConfigProxy and replace the values that need to be modified.
					HashMap<String, String> tagsMap = new HashMap<>();
					tagsMap.put("<screen_device_type>", deviceTypeName);
					// The configured header text gets its <screen_device_type> tag replaced with
					// the device display name before it is shown.
					String errorHeaderText = uiConfigTextEnricher.replaceMap(configProxy.getHeaderText(), tagsMap);
					getFragment().showMessage(errorHeaderText);

					// Log the error message.
					final Bundle bundle = msg.getData();
					// Null if the message carried no KEY_ERROR_MSG entry; postError always sets
					// one.
					final String errorMsg = bundle.getString(KEY_ERROR_MSG);
					// The failure is charged to the step the flow was in before ERROR, saved as
					// previousEvent above.
					MetricsReporter.logStageFailure(
							MetricsEvent.APP_INSTALL_FAILURE,
							previousEvent.getMetricsEvent(),
							analytics.getElapsedSinceLast(),
							analytics.getElapsedSinceStart(),
							BelsarioError.newError(errorMsg, "Error installing app"));

					getFragment().reportError(errorMsg);
					break;

				case CONFIRMING_APP_INSTALL:
					// The view and the next device command for this step are both chosen inside
					// confirmAppInstall by device type.
					getFragment().confirmAppInstall();
					break;

				case WAITING_FOR_APP_INSTALL:
					getFragment().showWaitForInstall();
					MetricsReporter.logStageTime(
							MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN,
							analytics.getElapsedSinceLast(),
							analytics.getElapsedSinceStart());
					break;

				case LAUNCHING_APP_STORE:

					// The launch view is shown before the command goes out; the callback then
					// schedules CONFIRMING_APP_INSTALL or posts ERROR.
					getFragment().showLaunchAppStore();
					// Launch the app store on the screen.
					getFragment().sendLaunchAppStore();

					// Report analytics.
					MetricsReporter.logStageTime(
							MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN,
							analytics.getElapsedSinceLast(),
							analytics.getElapsedSinceStart());
					analytics.mark();
					break;

				case INSTALL_SUCCESSFUL:
					getFragment().showInstallSuccessful();
					// The controller is told of success only after the success view is in place.
					getFragment().notifySuccess();
					MetricsReporter.logStageTime(
							MetricsEvent.APP_INSTALL_COMPLETED,
							analytics.getElapsedSinceLast(),
							analytics.getElapsedSinceStart());
					analytics.mark();
					break;

				default:
					super.handleMessage(msg);
			}
		}
	}

	/**
	 * Builds each step's view from its layout, fills the texts from ConfigProxy with the device
	 * tag replaced, and wires the buttons back to the fragment. The device name, app name and
	 * icons are cached in its fields after the first successful lookup.
	 */
	public static class InstallViewFactory {

		public WeakReference<AppInstallFragment2> fragmentRef;
		public LayoutInflater inflater;
		/**
		 * An empty string or null in these caches means not yet found; the getters below fill them
		 * on first use.
		 */
		public String deviceName = "";
		public String appName = "";
		public Drawable phoneIcon = null;
		public Drawable appIcon = null;
		/**
		 * Last view built by createStepView; null when the fragment was gone.
		 */
		public View stepView;

		public InstallViewFactory(Context context, AppInstallFragment2 fragment) {
			inflater = (LayoutInflater) context.getSystemService(Context
					.LAYOUT_INFLATER_SERVICE);
			fragmentRef = new WeakReference<>(fragment);
		}

		@Nullable
		public View createStepView(@InstallStepDef String step) {
			// A switch on strings compares with equals, so any string equal to a step id is
			// accepted, not only the constants.
			switch (step) {
				case STEP_REQUEST_PERMISSION:
					stepView = createRequestPermissionView();
					break;

				case STEP_LAUNCH_APP_STORE:
					stepView = createLaunchAppStoreView();
					break;

				case STEP_CONFIRM_INSTALL_DIGITAL_REMOTE:
					stepView = createConfirmInstallDigitalRemoteView();
					break;

				case STEP_WAIT_FOR_INSTALL:
					stepView = createWaitingView();
					break;

				case STEP_INSTALL_SUCCESSFUL:
					stepView = createSuccessView();
					break;

				case STEP_CONFIRM_INSTALL:
					stepView = createConfirmInstallView();
					break;

				default:
					throw new NoSuchElementException("Use an AppInstallView IntDef");
			}
			return stepView;
		}

		@Nullable
		public final View createRequestPermissionView() {
			AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return null;
      }
      // Inflated against rootView with attachToRoot false; showStep adds it to rootView
      // afterwards.
      View view = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install_styleable, fragment.rootView, false);
			//For Styleables
			ConfigProxy configProxy1 = ConfigProxy.getInstance();
			TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
			UiConfigTextEnricher uiConfigTextEnricher1 = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
			HashMap<String, String> tagsMap = new HashMap<>();
			tagsMap.put("<screen_device_type>", getDeviceTypeName(fragment));
			// The header uses getErrorText and the footer uses getSuccessText, each with the
			// device tag replaced the same way.
			headerTextView.setText(uiConfigTextEnricher1.replaceMap(configProxy1.getErrorText(), tagsMap));
			// TV Icon
			StyleableBelsarioTVBundle tvBundle = view.findViewById(R.id.vzb_appInstall_televisionView);
			// Both icons come through the factory's caches and are resolved at most once per
			// factory.
			tvBundle.setTelevisionIcon(getAppIcon(fragment));
			tvBundle.setPhoneIcon(getPhoneIcon(fragment));
			// Footer
			TextView footerTextView = view.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
			HashMap<String, String> successTextMap = new HashMap<>();
			successTextMap.put("<screen_device_type>", getDeviceTypeName(fragment));
			footerTextView.setText(uiConfigTextEnricher1.replaceMap(configProxy1.getSuccessText(), successTextMap));

      //Install Button
			Button installButton = view.findViewById(R.id.vzb_appInstallPrompt_installButton);
			installButton.setText(configProxy1.getUrlText());
			// A tap posts LAUNCHING_APP_STORE through launchAppStore; repeated taps are dropped
			// once step 1 is reached.
			installButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					fragment.launchAppStore();
				}
			});

			return view;
		}

		/**
		 * Creates the view shown while the app store is launched on the
		 * screen device.
		 */
		@Nullable
		public final View createLaunchAppStoreView() {
      AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return null;
      }
			View view = inflater.inflate(R.layout.vzb_layout_app_install_launching_store_styleable, fragment.rootView, false);
			//For Styleables
			ConfigProxy configProxy = ConfigProxy.getInstance();
			TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
			UiConfigTextEnricher uiConfigTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
			HashMap<String, String> tagsMap = new HashMap<>();
			tagsMap.put("<screen_device_type>", getDeviceTypeName(fragment));
			headerTextView.setText(uiConfigTextEnricher.replaceMap(configProxy.getWarningText(), tagsMap));
			// TV icon with the app icon
			StyleableBelsarioTelevisionView tvView = view.findViewById(R.id.vzb_appInstall_televisionView);
			tvView.showAppStoreIcon(getAppIcon(fragment));

			return view;
		}

		@Nullable
		public final View createConfirmInstallView() {
      AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return null;
      }
      View view = inflater.inflate(R.layout.vzb_layout_app_install_confirming, fragment.rootView, false);
			//For Styleables
			ConfigProxy configProxy = ConfigProxy.getInstance();
			TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
			UiConfigTextEnricher uiConfigTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
			HashMap<String, String> tagsMap = new HashMap<>();
			tagsMap.put("<screen_device_type>", getDeviceTypeName(fragment));
			headerTextView.setText(uiConfigTextEnricher.replaceMap(configProxy.getInfoText(), tagsMap));
			// Screen Specific Info
			DeviceInstance device = getDeviceForPrompt(fragment);
			// FIRETV and both Samsung types reveal their device group; any other type, or no
			// device, leaves the groups as the layout defines them.
			if (device != null) {
				switch(device.getDeviceType()) {
					case FIRETV:
						View fireTvContainer = view.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup);
						fireTvContainer.setVisibility(View.VISIBLE);
						break;
					case SAMSUNGTV_SMART:
					case SAMSUNGTV_TIZEN:
						View samsungTvContainer = view.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup);
						samsungTvContainer.setVisibility(View.VISIBLE);
						break;
				}
			}
			// Button
			Button refreshButton = view.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
			// Refresh resends the store launch command and does not move the flow.
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					fragment.onRefreshClicked();
				}
			});

			return view;
		}

		// only called for screen device = Roku
		@Nullable
		public final View createConfirmInstallDigitalRemoteView() {

      AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return null;
      }

			View view = inflater.inflate(R.layout.vzb_layout_app_install_confirming_digital_remote_styleable, fragment.rootView, false);

			//For Styleables
			ConfigProxy configProxy = ConfigProxy.getInstance();
			TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
			UiConfigTextEnricher uiConfigTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
			HashMap<String, String> tagsMap = new HashMap<>();
			tagsMap.put("<screen_device_type>", getDeviceTypeName(fragment));
			headerTextView.setText(uiConfigTextEnricher.replaceMap(configProxy.getActionText(), tagsMap));

			final KeypadRemoteView keypadRemoteView = (KeypadRemoteView) view.findViewById(R.id.vzb_appInstallConfirming_keypadRemoteView);
			// Uses the sender created in onCreate, bound to the device that was active then.
			keypadRemoteView.setKeycodeSender(fragment.keycodeSender);

			return view;
		}

		@Nullable
		public final View createWaitingView() {
			// factory is simply this instance, and out below is the same object as view.
			final InstallViewFactory factory = this;
      AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return null;
      }

			View view = inflater.inflate(R.layout.vzb_layout_app_install_waiting_styleable, fragment.rootView, false);

			View out = view;
      final KeypadRemoteView keypadRemoteView = (KeypadRemoteView) view.findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView);
			View keypadRemoteContainer = view.findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView_container);
			StyleableBelsarioTelevisionView tvView = (StyleableBelsarioTelevisionView) view.findViewById(R.id.vzb_appInstall_televisionView);
      final View fireTVContainer = view.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
      final View samsungTVContainer = view.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);
			View footer = view.findViewById(R.id.vzb_appInstallWaiting_footer);

			//For Styleables
			ConfigProxy configProxy = ConfigProxy.getInstance();
			UiConfigTextEnricher uiConfigTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
			final HashMap<String, String> tagsMap = new HashMap<>();
			tagsMap.put("<screen_device_type>", getDeviceTypeName(fragment));
			final String statusString = uiConfigTextEnricher.replaceMap(configProxy.getStatusText(), tagsMap);
			((TextView) view.findViewById(R.id.vzb_appInstall_headerTextView)).setText(statusString);
			DeviceInstance device = getDeviceForWaiting(fragment);

			// Three layouts by device type: ROKU hides the TV view and device groups and shows the
			// keypad; LG_WEBOS shows the store icon, a fallback label and a retry button in the
			// footer; any other type shows the store icon plus its matching device group, with the
			// footer hidden.
			if ((device != null) && (DeviceType.ROKU == device.getDeviceType())) {
        tvView.setVisibility(View.GONE);
        fireTVContainer.setVisibility(View.GONE);
        samsungTVContainer.setVisibility(View.GONE);

        keypadRemoteView.setKeycodeSender(fragment.keycodeSender);
				keypadRemoteContainer.setVisibility(View.VISIBLE);
				footer.setVisibility(View.GONE);
			}

			else if ((device !=null) && (DeviceType.LG_WEBOS == device.getDeviceType())) {

				// Show normal screen store TV view
				tvView.setVisibility(View.VISIBLE);
				tvView.showAppStoreIcon(factory.getAppIcon(fragment));
				fireTVContainer.setVisibility(View.GONE);
				samsungTVContainer.setVisibility(View.GONE);
				TextView fallbackText = (TextView) out.findViewById(R.id.vzb_appInstallWaiting_installNotStartedLabel);
				// The fallback label and the retry button text reuse the header's tag map.
				fallbackText.setText(uiConfigTextEnricher.replaceMap(configProxy.getFallbackText(), tagsMap));

				// Show retry button
				Button retryButton = (Button) out.findViewById(R.id.vzb_appInstallWaiting_retryButton);
				retryButton.setText(uiConfigTextEnricher.replaceMap(configProxy.getAltText(), tagsMap));
				retryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Retry resends the confirm command through onRetryClicked without
						// changing currentEvent.
						fragment.onRetryClicked();
					}
				});

				footer.setVisibility(View.VISIBLE);
			}

			else {

				// Show the TV icon with the app icon
				tvView.setVisibility(View.VISIBLE);
				tvView.showAppStoreIcon(factory.getAppIcon(fragment));

				if (device != null) {

					switch(device.getDeviceType()) {

						case FIRETV:
							fireTVContainer.setVisibility(View.VISIBLE);
							break;

						case SAMSUNGTV_SMART:
						case SAMSUNGTV_TIZEN:
							samsungTVContainer.setVisibility(View.VISIBLE);
							break;
					}
				}

				footer.setVisibility(View.GONE);
			}

			return out;
		}

		@Nullable
		public final View createSuccessView() {
      AppInstallFragment2 fragment = fragmentRef.get();
      if (fragment == null) {
        return null;
      }
      View view = inflater.inflate(R.layout.vzb_layout_app_install_success_styleable, fragment.rootView, false);
			//For Styleables
			ConfigProxy configProxy = ConfigProxy.getInstance();
			TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
			UiConfigTextEnricher uiConfigTextEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
			HashMap<String, String> tagsMap = new HashMap<>();
			tagsMap.put("<screen_device_type>", getDeviceTypeName(fragment));
			headerTextView.setText(uiConfigTextEnricher.replaceMap(configProxy.getNoticeText(), tagsMap));

			StyleableBelsarioTelevisionView tvView = view.findViewById(R.id.vzb_appInstall_televisionView);
			tvView.setTelevisionIcon(getAppIcon(fragment));

			return view;
		}

		/**
		 * Looks up the app name from the device type's screen device config. Any exception is
		 * logged and leaves the name empty. Because an empty result is not cached, the lookup runs
		 * again on the next call.
		 */
		public final String getAppName(AppInstallFragment2 fragment) {
			final DeviceInstance device = getDeviceForRemote(fragment);

			if (TextUtils.isEmpty(appName) && (device != null)) {
				try {
					appName = ConfigManager.getInstance()
							.getScreenDeviceConfig(device.getDeviceType().mConfigName).mAppName;
				} catch (Exception ex) {
					Logger.e(TAG, "Exception while fetching app name from " +
							"config", ex);
					appName = "";
				}
			}

			return appName;
		}

		/**
		 * Caches the first non-empty display name; with no device it returns the current value,
		 * empty at first, and tries again on the next call. A later device change is not seen by
		 * this factory.
		 */
		public final String getDeviceTypeName(AppInstallFragment2 fragment) {
			final DeviceInstance device = getDeviceForType(fragment);

			if (TextUtils.isEmpty(deviceName) && (device != null)) {
				deviceName = device.getDeviceType().getDisplayName();
			}

			return deviceName;
		}

		public final Drawable getPhoneIcon(AppInstallFragment2 fragment) {

			if ((phoneIcon == null)) {
				// Resolved once per factory from the theme attribute against the fragment's
				// current activity.
				int phoneIconId = R.attr.vzb_appIcon;

				phoneIcon = ViewHelper.resolveThemeDrawable(
						fragment.getActivity(), phoneIconId);
			}

			return phoneIcon;
		}

		public final Drawable getAppIcon(AppInstallFragment2 fragment) {

			final FragmentActivity activity = fragment.getActivity();

			// With no activity attached, nothing is resolved and the current value, possibly null,
			// is returned; the next call tries again.
			if ((appIcon == null) && (activity != null)) {
				int appIconId = R.attr.vzb_appIcon;
				final String candidateAppName = getAppName(fragment);

				// If app is belsario, then use VGA for the icon.
				if ((!candidateAppName.isEmpty()) && (candidateAppName.equalsIgnoreCase("Belsario"))) {
					appIcon = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga);
				}
				else {
					appIcon = ViewHelper.resolveThemeDrawable(activity, appIconId);
				}
			}

			return appIcon;
		}
	}

    public enum InstallEvent {

		/**
		 * Steps rise from 0 to 5 in flow order. The handler's forward-only check relies on that
		 * order, and Message.what, the saved state and fromStep rely on each step being unique.
		 */
		PROMPT_APP_INSTALL(0, MetricsEvent.APP_INSTALL_CARD_SHOWN),
		LAUNCHING_APP_STORE(1, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
		CONFIRMING_APP_INSTALL(2, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
		WAITING_FOR_APP_INSTALL(3, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
		INSTALL_SUCCESSFUL(4, MetricsEvent.APP_INSTALL_COMPLETED),
		ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

		public int step;
		public MetricsEvent metricsEvent;

		/**
		 * Constructor to associate each event with a unique step and metrics
		 * event.
		 */
		InstallEvent(
			int step, MetricsEvent metricsEvent) {
			this.step = step;
			this.metricsEvent = metricsEvent;
		}

		/**
		 * Retrieve the event associated with the specified step value.
		 */
		public static InstallEvent fromStep(int step) {
			// Linear scan; a step with no match throws NoSuchElementException instead of returning
			// null.
			for (InstallEvent installEvent : InstallEvent.values()) {
				if (installEvent.getStep() == step) {
					return installEvent;
				}
			}
			throw new NoSuchElementException("Event does not exist with step: " + step);
		}

		/**
		 * Returns a new array on each call, in the same order as values().
		 */
		public static InstallEvent[] allEvents() {
			return new InstallEvent[] {
					PROMPT_APP_INSTALL,
					LAUNCHING_APP_STORE,
					CONFIRMING_APP_INSTALL,
					WAITING_FOR_APP_INSTALL,
					INSTALL_SUCCESSFUL,
					ERROR
			};
		}

		public int getStep() {
			return step;
		}

		public MetricsEvent getMetricsEvent() {
			return metricsEvent;
		}

		/**
		 * Checks whether current event is before or same as incoming one
		 */
		public boolean isAtOrBefore(InstallEvent event) {
			// LAUNCHING_APP_STORE (1).isAtOrBefore(CONFIRMING_APP_INSTALL (2)) is true, and equal
			// steps also return true.
			return this.getStep() <= event.getStep();
		}

		public String toString() {
			// Produces text such as "InstallEvent: ERROR, step: 5"; log lines use this, while the
			// skip messages use name().
			return String.format("InstallEvent: %s, step: %d", name(), step);
		}
	}

	/**
	 * Base for the device command callbacks: it holds the fragment only weakly and does nothing by
	 * default, so subclasses override only the replies they handle and check the reference for
	 * null first.
	 */
	public static class FragmentCallback implements ICommandCallback<Boolean> {

		public final WeakReference<AppInstallFragment2> fragmentRef;

		public FragmentCallback(AppInstallFragment2 fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onSuccess(Boolean errorResult) { }

		@Override
		public void onFailure(BelsarioError errorError) { }
	}
}
