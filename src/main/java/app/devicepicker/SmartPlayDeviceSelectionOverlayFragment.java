/*
 * Shows the smart-play device list as an overlay, which may be a bottom-sheet variant that takes
 * the devices itself. Titles follow the presenter's play options, and device taps go through the
 * same launch-disabled check as the full card before reaching the presenter. The deviceClicked
 * flag links the click listener to onDestroy: if the overlay is destroyed with no device tap while
 * the workflow still holds a request with a callback, the requested video starts on the phone. The
 * list is filled once at view creation and again on each scanning change; the other view callbacks
 * do nothing here.
 */
package app.devicepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import activity.LayoutsHolder;
import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import media.VideoItem;
import app.metrics.MetricsReporter;
import app.overlay2.OverlayFragment;
import session.VideoSessionManager;
import session.state.SessionState;
import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.ui.presentations.views.ContentView;
import tv.belsario.ui.presentations.views.DeviceListBottomSheetView;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.utils.Logger;

/**
 * Device Picker as an Overlay.
 *
 * Presents the device list while a video is requested.
 * When it is destroyed without a device click, the requested video is played on the phone.
 *
 * Layout: {@link R.layout#vzb_fragment_device_selection_smart_play_overlay}
 */
public class SmartPlayDeviceSelectionOverlayFragment
        extends OverlayFragment<DeviceSelectionContract.DeviceSelectionPresenter>
        implements DeviceSelectionContract.DeviceSelectionView {

    /**
     * Constants
     */
    public final String logTag = getClass().getSimpleName();

    /*
     * Data
     */
    public DeviceListView deviceList;
    /**
     * When this is a DeviceListBottomSheetView, device updates go to it instead of deviceList, and
     * its help button height is set to 0.
     */
    public ContentView overlayLayout;

    /*
     * Properties
     */
    public boolean deviceClicked = false;

    /********************************************************************
     * Fragment LifeCycle
     ********************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counted on each creation of the overlay.
        MetricsReporter.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        overlayLayout = view.findViewById(R.id.vzb_overlay_layout);
        deviceList = view.findViewById(R.id.device_list_view);

        final DeviceSelectionContract.DeviceSelectionPresenter controller = getController();
        if (controller != null && controller.getPlayOptions().isFromSmartNotification) {
            setSmartNotificationTitle();
        } else {
            setDefaultTitle();
        }

        if (overlayLayout instanceof DeviceListBottomSheetView) {
            ((DeviceListBottomSheetView) overlayLayout).setHelpButtonHeight(0);
        }

        // -1 is passed when there is no context. Otherwise the row count comes from a string
        // resource, which must parse as a float or parseFloat throws.
        float maxNumberOfVisibleRows = -1f;
        if (getContext() != null) {
            maxNumberOfVisibleRows = Float.parseFloat(getContext().getResources().getString(R.string.vzb_device_selection_overlay_collapsed_device_count));
        }

        deviceList.setMaxNumberOfVisibleRow(maxNumberOfVisibleRows);
        deviceList.setShowPhoneAsOption(true);
        deviceList.setOnDeviceClickListener(deviceClickListener);

        // Fills the list once now instead of waiting for the first scanning change.
        onScanningChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a dismissal without any device tap can start playback on the phone.
        if (!deviceClicked) {
            final SessionState mediaSdkState = LayoutsHolder.getPrimaryManager().getWorkflowStatus();
            // Requires the primary manager's workflow status to hold a request with a callback;
            // each link in that chain is null-checked.
            if (mediaSdkState != null && mediaSdkState.getRequest() != null && mediaSdkState.getRequest().getCallback() != null) {
                playOnPhone();
            }
        }
    }

    /********************************************************************
     * DeviceSelectionView
     ********************************************************************/
    @Override
    public void onWifiStatusChanged() {

    }

    @Override
    public void onScanningChanged() {
        if (deviceList != null) {
            // Bottom-sheet layouts receive the device list themselves; other layouts fill the
            // plain list view.
            ContentView overlayLayout1 = overlayLayout;
            if (overlayLayout1 instanceof DeviceListBottomSheetView) {
                ((DeviceListBottomSheetView) overlayLayout1).setDevices(DeviceCache.getInstance().getSortedDevices());
            } else {
                deviceList.setDevices(DeviceCache.getInstance().getSortedDevices());
            }
        }
    }

    @Override
    public void onDeviceListChanged() {

    }

    @Override
    public void scrollToPosition(int position) {

    }

    /**
     * Messages are ignored by this overlay.
     */
    @Override
    public void showMessage(String message) { }

    /********************************************************************
     * Device Selection Click Listener
     ********************************************************************/
    public DeviceListView.DeviceClickListener deviceClickListener = new DeviceListView.DeviceClickListener() {
        @Override
        public void onDeviceClick(DeviceInstance device) {
            // deviceClicked is set before the launch-disabled check, so a tap that only opens the
            // dialog still counts as a click, and onDestroy will then not play on the phone.
            final DeviceSelectionContract.DeviceSelectionPresenter controller = getController();

            // if the user clicks this will be true
            deviceClicked = true;
            if (!DeviceInstance.getLocalDevice().equals(device)) {
                try {
                    // As in the full card, a non-empty message blocks selection, and any exception
                    // is printed and then falls through to selection.
                    final String msg = ConfigManager.getInstance().getScreenDeviceConfig(device.getDeviceType().mConfigName).mLaunchDisabledErrorMessage;
                    if (!msg.isEmpty()) {
                        showLaunchDisabledError(device, msg);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Send off the result that they want to connect with this device
            if (controller != null) {
                controller.onDeviceSelected(device);
            }
        }

        public final void showLaunchDisabledError(final DeviceInstance device, String msg) {
            new AlertDialog.Builder(SmartPlayDeviceSelectionOverlayFragment.this.getContext())
                    .setTitle(device.getDeviceType().getDisplayName())
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

    public final void setDefaultTitle() {
        deviceList.setTitleText(ConfigProxy.getInstance().getCancelText());
        deviceList.setSubTitleText(ConfigProxy.getInstance().getConfirmText());
    }

    public final void setSmartNotificationTitle() {
        deviceList.setTitleText(ConfigProxy.getInstance().getSecondaryText());
        deviceList.setSubTitleText(ConfigProxy.getInstance().getHelpText());
    }

    public final void playOnPhone() {
        final VideoItem video = VideoSessionManager.getInstance().getRequestedVideo();
        // Needs a requested video that wraps an app video; otherwise it only logs.
        if (video != null && video.getAppVideo() != null) {
            final long requestedPostion = VideoSessionManager.getInstance().getRequestedPosition();
            // Autoplay is on unless the session reports that autoplay is blocked.
            final boolean isAutoPlay = !VideoSessionManager.getInstance().isAutoPlayBlocked();

            MetricsReporter.logNewMobileView(video);

            // The default status is kept unless the phone or the screen is currently connected;
            // those two states get their own status codes.
            BelsarioStatus status = new BelsarioStatus();
            final DeviceStateManager.ConnectionState state = DeviceStateManagerHolder.getInstance().getState();
            if (state == DeviceStateManager.ConnectionState.PHONE_CONNECTED) {
                status = new BelsarioStatus(4);
            } else if (state == DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {
                status = new BelsarioStatus(5);
            }

            // The activity comes from the layout settings holder rather than this fragment, since
            // this runs from onDestroy.
            final Activity currentActivity = LayoutsHolder.getSettings().getActivity();
            BelsarioContext.getInstance().invokePlayOnPhoneWithStatus(
                    currentActivity,
                    video.getAppVideo(),
                    requestedPostion,
                    isAutoPlay,
                    status
            );
        } else {
            Logger.d(logTag, "RequestedVideo is null, nothing to play on phone.");
        }
    }
}
