/*
 * Shows the smart-play picker card: the title, subtitle and image of the requested video (or else
 * the current one) above a device list that includes the phone. The list is reloaded from the
 * device cache on resume, on scanning changes and on list changes. A tap on a device other than
 * the phone is first checked against that device type's screen config. A non-empty launch-disabled
 * message is shown in a dialog instead of selecting; otherwise the device goes to the presenter
 * returned by getController. The title switches to the smart-notification wording when the
 * presenter's play options mark the request as coming from one.
 */
package app.devicepicker;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.base.BaseFragment;
import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.devicepicker.DeviceSelectionContract.DeviceSelectionPresenter;
import app.devicepicker.DeviceSelectionContract.DeviceSelectionView;
import app.discovery2.DeviceCache;
import app.imaging.ViewHelper;
import media.VideoItem;
import app.metrics.MetricsReporter;
import session.VideoSessionManager;
import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.TitledImageView;

/**
 * Device Card shown when a video has been requested.
 * <p>
 * Shows the device list used for selection.
 * Also shows the video at the top.
 * <p>
 * Layout: {@link R.layout#vzb_fragment_device_selection_smart_play}
 */
public class SmartPlayDeviceSelectionFragment
        extends BaseFragment<DeviceSelectionPresenter>
        implements DeviceSelectionView {

    public TitledImageView titledImage;
    public DeviceListView deviceList;

    public DeviceListView.DeviceClickListener deviceClickListener = new DeviceListView.DeviceClickListener() {
        @Override
        public void onDeviceClick(DeviceInstance device) {
            // The presenter is looked up at click time and may be null, in which case the tap ends
            // after the config check.
            final DeviceSelectionPresenter presenter = getController();
            // The local device skips the config lookup and goes straight to selection.
            if (!DeviceInstance.getLocalDevice().equals(device)) {
                try {
                    // Any exception here, including one from a null message at isEmpty, is printed
                    // and swallowed, and the tap then falls through to normal selection.
                    String msg = ConfigManager.getInstance().getScreenDeviceConfig(device.getDeviceType().mConfigName).mLaunchDisabledErrorMessage;
                    // An empty message lets the launch go ahead; a non-empty one blocks selection
                    // and shows the message.
                    if (!msg.isEmpty()) {
                        showLaunchDisabledError(device, msg);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Send off the result that they want to connect with this device
            if (presenter != null) {
                presenter.onDeviceSelected(device);
            }
        }

        public final void showLaunchDisabledError(final DeviceInstance device, String msg) {
            // The dialog is titled with the device type's display name and has only an OK button
            // without a handler, so dismissing it leaves the picker as it was.
            new AlertDialog.Builder(SmartPlayDeviceSelectionFragment.this.getContext())
                    .setTitle(device.getDeviceType().getDisplayName())
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

    /**
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsReporter.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titledImage = view.findViewById(R.id.deviceSelection_titledImage);
        deviceList = view.findViewById(R.id.vzb_deviceSelection_devicesListView);

        deviceList.setOnDeviceClickListener(deviceClickListener);
        deviceList.setShowPhoneAsOption(true);
        // Rows visible before the list scrolls: 2.5 on small screens, 4.5 otherwise.
        deviceList.setMaxNumberOfVisibleRow(ViewHelper.isSmallScreen(getActivity()) ? 2.5f : 4.5f);

        DeviceSelectionPresenter controller = getController();
        // Needs a presenter attached before the view is created; without one the default title is
        // used.
        if (controller != null && controller.getPlayOptions().isFromSmartNotification) {
            setSmartNotificationTitle();
        } else {
            setDefaultTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are re-read on every resume, so changes to the cache or the session made while
        // paused show up.
        refreshDeviceList();
        updateCardInfo();
    }


    /** DeviceSelectionView **/

    @Override
    public void onWifiStatusChanged() {
        Toast.makeText(getActivity(), "Implement on wifi status change", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScanningChanged() {
        // Scanning changes and list changes both just reload the cached devices.
        refreshDeviceList();
    }

    @Override
    public void onDeviceListChanged() {
        refreshDeviceList();
    }

    /**
     * This card does not scroll its list on request; the call is ignored.
     */
    @Override
    public void scrollToPosition(int position) {
    }

    /**
     * Private
     */

    public final void setDefaultTitle() {
        deviceList.setTitleText(ConfigProxy.getInstance().getCancelText());
        deviceList.setSubTitleText(ConfigProxy.getInstance().getConfirmText());
    }

    public final void setSmartNotificationTitle() {
        deviceList.setTitleText(ConfigProxy.getInstance().getSecondaryText());
        deviceList.setSubTitleText(ConfigProxy.getInstance().getHelpText());
    }

    public final void updateCardInfo() {
        VideoSessionManager manager = VideoSessionManager.getInstance();
        VideoItem requestedVideo = manager.getRequestedVideo();
        VideoItem currentVideo = manager.getCurrentVideo();

        // The requested video wins over the current one; with neither, the image view keeps
        // whatever it showed before.
        if (requestedVideo != null) {
            titledImage.setTitle(requestedVideo.getTitle());
            titledImage.setSubTitle(requestedVideo.getSubtitle());
            titledImage.loadImage(requestedVideo.getImageUrl());
        } else if (currentVideo != null) {
            titledImage.setTitle(currentVideo.getTitle());
            titledImage.setSubTitle(currentVideo.getSubtitle());
            titledImage.loadImage(currentVideo.getImageUrl());
        }
    }

    public final void refreshDeviceList() {
        // Null-checked because callbacks can arrive before onViewCreated assigns the view.
        if (deviceList != null) {
            deviceList.setDevices(DeviceCache.getInstance().getSortedDevices());
        }
    }
}
