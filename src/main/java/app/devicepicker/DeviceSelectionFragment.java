/*
 * Shows the device picker card: a TV illustration with connection status, the title and poster of
 * the playing or requested video, a "this phone" option, a scrolling device list, a scanning
 * placeholder and an error view. The data does not come from the presenter: each redraw reads the
 * device cache, the connection state holder and the shared SDK enabled flag (treated here as
 * "scanning"). The presenter only receives the user's choices: a listed device, the local device,
 * or a retry. The contract's state-change callbacks re-read that shared state and redraw. Views
 * are looked up in onViewCreated, so the update methods assume it has already run.
 */
package app.devicepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.ui.base.BaseFragment;
import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import device.list.BaseDeviceAdapter;
import device.list.DeviceAdapterFactory;
import app.devicepicker.DeviceSelectionContract.DeviceSelectionPresenter;
import app.devicepicker.DeviceSelectionContract.DeviceSelectionView;
import app.discovery2.DeviceCache;
import app.discovery2.DiscoveryManager2;
import app.imaging.ViewHelper;
import media.VideoItem;
import app.metrics.MetricsReporter;
import session.VideoSessionManager;
import app.settings.SdkStateHolder;
import tv.belsario.R;
import tv.belsario.ui.presentations.views.TelevisionPlayerView;
import tv.belsario.ui.presentations.views.TelevisionPlayerView.UiState;
import tv.belsario.ui.presentations.views.BelsarioDeviceListScanningView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionErrorView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionPhoneView;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Device Selection UI Card.
 * Shows the connection status, video info and the device list.
 *
 * Layout: {@link R.layout#vzb_fragment_device_selection}
 */
public class DeviceSelectionFragment extends BaseFragment implements DeviceSelectionView {

    /*
     * CONSTANTS
     */
    public static final String TAG = "c";

    /**
     * Number of placeholder rows the scanning view shows while scanning is on and the cache is
     * still empty.
     */
    public static final int MAX_VISIBLE_ROWS = 4;

    /*
     * Data
     */
    public final ArrayList<DeviceInstance> getDevices() {
        // Nothing is kept in this fragment; each call asks the device cache singleton again, so
        // callers get the cache's current sorted contents.
        return DeviceCache.getInstance().getSortedDevices();
    }

    /*
     * UI
     */
    public ViewGroup contentGroup;
    public TelevisionPlayerView televisionView;
    public TextView instructionText;
    public TextView videoTitleText;
    public ViewGroup devicesGroup;
    public ListView devicesListView;
    public BelsarioDeviceListScanningView scanningView;
    public BelsarioDeviceSelectionPhoneView thisPhoneView;
    public BelsarioDeviceSelectionErrorView errorView;
    public BaseDeviceAdapter deviceAdapter;

    /**
     * Written by the scroll listener and read by the item click listener, which ignores taps while
     * this is true.
     */
    public boolean isScrolling;

    /**
     * Null until setController runs; every use is null-checked, so clicks and timeouts that happen
     * before then reach no one.
     */
    public DeviceSelectionPresenter presenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disallow recreation
        setRetainInstance(true);

        // Counted once per fragment creation; because the instance is retained, a configuration
        // change does not call onCreate again or count it twice.
        MetricsReporter.logDeviceSelectionCardShown();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.vzb_fragment_device_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Find all views
        {
            contentGroup = view.findViewById(R.id.vzb_deviceSelection_contentGroup);

            instructionText = view.findViewById(R.id.vzb_deviceSelection_instructionTextView);

            televisionView = view.findViewById(R.id.vzb_deviceSelection_televisionView);

            videoTitleText = view.findViewById(R.id.vzb_deviceSelection_videoTitleTextView);

            devicesGroup = view.findViewById(R.id.vzb_deviceSelection_devicesGroup);
            devicesListView = view.findViewById(R.id.vzb_deviceSelection_devicesListView);

            // The adapter starts from the cache contents at this moment; later changes reach it
            // only through the updateDevices call in refreshUi.
            deviceAdapter = DeviceAdapterFactory.create(getActivity(), devicesListView, getDevices(), R.style.Widget_Belsario_DeviceInfoView);
            devicesListView.setAdapter(deviceAdapter);
            // Clicks go through onItemClickListener, which consults isScrolling, and isScrolling
            // is kept current by onScrollListener, so the two must be installed together.
            devicesListView.setOnItemClickListener(onItemClickListener);
            devicesListView.setOnScrollListener(onScrollListener);
        }

        // Handle phone view
        {
            thisPhoneView = view.findViewById(R.id.vzb_deviceSelection_thisPhoneView);
            thisPhoneView.setOnClickListener(phoneClickListener);
        }

        // Handle scanning view
        {
            scanningView = view.findViewById(R.id.vzb_deviceSelection_scanningForDevicesView);
            // When the scanning view's timeout finishes, scanTimeoutRunnable clears the scanning
            // flag and hands the local device to the presenter.
            scanningView.setTimeoutOnFinishedRunnable(scanTimeoutRunnable);
        }

        // Handle error
        {
            errorView = view.findViewById(R.id.vzb_deviceSelectionError_rootView);
            // The error view's button only requests a retry; what retrying means is decided by the
            // presenter.
            errorView.setOnButtonClickListener(errorButtonClickListener);
        }

        // Get the initial UI Going
        updateScanningView2();
    }

    /*
     * LIFECYCLE
     */

    @Override
    public void onResume() {
        super.onResume();

        // Notify that the UI is shown
        DiscoveryManager2.getInstance().onBelsarioUIShown();

        // Update UI based on the current state
        refreshUi();
        // refreshUi runs first and updates the status text, the phone check mark and the list. The
        // poster and title follow, and then the choice between error and content, which reads the
        // device count and the scanning flag.
        updatePosterAndTitle();
        updateContentVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Notify that the UI is hidden
        DiscoveryManager2.getInstance().onBelsarioUIHidden();

        // Notify the presenter that this view is destroyed
        if (presenter != null) {
            // Only called when a presenter was attached, so a fragment destroyed before setController
            // tells nobody.
            presenter.onFragmentDetached(this);
        }
    }

    /*
     * DeviceSelectionView
     */

    @Override
    public void setController(DeviceSelectionPresenter contract) {
        // Only stores the presenter; the listeners pick it up on their next event.
        presenter = contract;
    }
    
    @Override
    public void onWifiStatusChanged() {
        // A Wi-Fi change leaves the scanning placeholder alone and redraws only the status, the
        // list and the error-or-content choice.
        refreshUi();
        updateContentVisibility();
    }

    @Override
    public void onScanningChanged() {
        // The scanning view is updated first because it may clear the scanning flag, and
        // updateContentVisibility then reads that flag. Example: with scanning on and 3 cached
        // devices, the placeholder stops, the flag is cleared, and because the count is above 0
        // the content is shown.
        updateScanningView2();
        updateContentVisibility();

        refreshUi();
    }

    @Override
    public void onDeviceListChanged() {
        // Only the status, the phone option and the list are redrawn; the placeholder and the
        // error view stay as they are until a scanning or Wi-Fi change.
        refreshUi();
    }

    @Override
    public void scrollToPosition(int position) {
        // Null-checked because the list view exists only after onViewCreated.
        if (devicesListView != null)
            devicesListView.smoothScrollToPosition(position);
    }

    /*
     * VIEWS
     */

    public final void updatePosterAndTitle() {
        // Show the app icon on the phone of the TV bundle
        if (televisionView instanceof BelsarioTVBundle) {
            ((BelsarioTVBundle) televisionView).setPhoneIcon(R.attr.vzb_appIcon);
        }

        // Try to find an appropriate video to show the title of
        VideoItem video = VideoSessionManager.getInstance().getCurrentVideo();
        // Prefers the video that is currently playing and falls back to the one requested but not
        // yet started.
        if (video == null) {
            video = VideoSessionManager.getInstance().getRequestedVideo();
        }

        // Update poster and title views
        if (video == null) {
            // With no video the title is hidden and the poster is left as it was.
            videoTitleText.setVisibility(View.GONE);
        } else {
            String posterUrl = video.getImageUrl();
            // The poster loads asynchronously: resetViews runs only when the callback reports
            // true, a false result changes nothing, and a failure is only logged.
            televisionView.setPosterImageWithCallback(posterUrl, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        televisionView.resetViews();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.e(TAG, "Error setting poster image: " + error.getMessage());
                }
            });

            videoTitleText.setVisibility(View.VISIBLE);
            videoTitleText.setText(video.getTitle());
        }
    }

    /**
     * Updates UI elements based on the current state
     */
    public final void refreshUi() {
        // Returns early when the fragment is detached, because the status text needs the activity
        // for the screen-size check and for resources.
        if (getActivity() == null) {
            return;
        }

        updateStatusText();
        updatePhoneOption();

        // Update device list
        {
            ArrayList<DeviceInstance> devices = getDevices();
            // Pushes the cache's current sorted list into the adapter on every refresh.
            deviceAdapter.updateDevices(devices);
        }
    }

    /**
     * Update instruction text and picture based on device state
     */
    public final void updateStatusText() {
        DeviceStateManager.ConnectionState state = DeviceStateManagerHolder.getInstance().getState();

        // The default wording depends on screen size: the phone text on small screens and the
        // tablet text otherwise. The switch below replaces it for the connection states it lists.
        String status = String.valueOf(ViewHelper.isSmallScreen(getActivity()) ?
                getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_phone) :
                getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_tablet));

        // Any state that is not listed in the switch keeps DEFAULT and the default wording.
        TelevisionPlayerView.UiState uiState = UiState.DEFAULT;

        switch (state) {
            case SCREEN_SELECTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
                uiState = UiState.CONNECTING_TO_DEVICE;
                // Selection, pairing, install and app launch all share the connecting illustration
                // and the "Launching app" text, which names the active device's type.
                status = String.format("Launching app on %s", getActiveDevice().getDeviceType().getDisplayName());
                break;

            case SCREEN_CONNECTION_STARTED:
                uiState = UiState.CONNECTING_TO_DEVICE;
                status = String.format("Connecting to %s", getActiveDevice().getDeviceType().getDisplayName());
                break;

            case SCREEN_POWER_ON_STARTED:
                uiState = UiState.POWERING_ON_DEVICE;
                // Power-on names the device from getPendingDevice rather than getActiveDevice.
                status = String.format("Powering on %s", getPendingDevice().getDeviceType().getDisplayName());
                break;

            case SCREEN_CONNECTED:
                uiState = UiState.CONNECTED;
                status = String.format("Connected to %s", getActiveDevice().getDeviceType().getDisplayName());
                break;
        }

        televisionView.setUiState(uiState);
        instructionText.setText(status);
    }

    /**
     * Update "This Phone" state
     */
    public final void updatePhoneOption() {
        // The check mark mirrors whether the shared state holder reports the phone as connected.
        if (DeviceStateManagerHolder.getInstance().isPhoneConnected()) {
            thisPhoneView.setChecked(true);
        } else {
            thisPhoneView.setChecked(false);
        }
    }

    /**
     * Determine whether to show empty view or content based off scanning state and device count
     */
    public final void updateContentVisibility() {
        // Reads the SDK-wide enabled flag as "scanning in progress"; updateScanningView2 clears it
        // once devices are found.
        boolean scanning = SdkStateHolder.getInstance().enabled;
        int deviceCount = DeviceCache.getInstance().getSortedDeviceCount();

        // The error view appears only when the cache is empty and scanning has stopped. Example: 0
        // devices with scanning on keeps the content shown so the placeholder can run; 0 devices
        // with scanning off shows the error view and hides both groups.
        if ((deviceCount <= 0) && !scanning) {
            errorView.setVisibility(View.VISIBLE);
            contentGroup.setVisibility(View.GONE);
            devicesGroup.setVisibility(View.GONE);

        } else {
            errorView.setVisibility(View.GONE);
            contentGroup.setVisibility(View.VISIBLE);
            devicesGroup.setVisibility(View.VISIBLE);
        }
    }

    public final void updateScanningView2() {
        boolean scanning = SdkStateHolder.getInstance().enabled;
        boolean isEmpty = DeviceCache.getInstance().getSortedDevices().isEmpty();

        Logger.d(TAG, String.format("updateScanningView() %s && %s", scanning, !isEmpty));

        // While scanning with an empty cache, the list is hidden and MAX_VISIBLE_ROWS placeholder
        // rows run. Any cached device, or scanning being off, shows the list instead.
        if (SdkStateHolder.getInstance().enabled && isEmpty) {
            devicesListView.setVisibility(View.GONE);
            scanningView.startScanning(MAX_VISIBLE_ROWS);

        } else {
            devicesListView.setVisibility(View.VISIBLE);
            // Reaching this branch ends scanning for everyone: the shared flag is cleared below,
            // and later visibility checks read that as "not scanning".
            scanningView.stopScanning();

            // Scanning is over
            SdkStateHolder.getInstance().enabled = false;
        }
    }

    /*
     * DEVICE LIST
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // Taps during a touch scroll or a fling are dropped; otherwise the adapter item at the
        // tapped position is cast to DeviceInstance and handed to the presenter.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Prevent pressing when we are scrolling
            if (isScrolling)
                return;

            // Retrieve device for the clicked item
            DeviceInstance device = (DeviceInstance) parent.getItemAtPosition(position);

            // Send off the result to connect to the device
            if (presenter != null) {
                presenter.onDeviceSelected(device);
            }
        }
    };

    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // Only SCROLL_STATE_IDLE clears the flag; touch scrolling and flinging both set it.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Tell the click handler whether we are scrolling
            isScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Scrolling state is tracked in onScrollStateChanged
        }
    };

    /*
     * PHONE
     */
    public View.OnClickListener phoneClickListener = new View.OnClickListener() {
        // The "this phone" row takes the same route as a list tap, but always passes the local
        // device instance.
        @Override
        public void onClick(View view) {
            // Send off the result to connect to the device
            if (presenter != null) {
                presenter.onDeviceSelected(DeviceInstance.getLocalDevice());
            }
        }
    };

    /*
     * SCANNING
     */
    public Runnable scanTimeoutRunnable = new Runnable() {
        // Runs when the scanning view's timeout ends. Scanning is marked finished and the local
        // device is handed to the presenter, as if "this phone" had been tapped.
        @Override
        public void run() {
            // Scanning is over
            SdkStateHolder.getInstance().enabled = false;

            // Send off the result that they want to connect with this device
            if (presenter != null) {
                presenter.onDeviceSelected(DeviceInstance.getLocalDevice());
            }
        }
    };

    /*
     * ERROR
     */
    public View.OnClickListener errorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (presenter != null) {
                presenter.onRetryRequested();
            }
        }
    };
}
