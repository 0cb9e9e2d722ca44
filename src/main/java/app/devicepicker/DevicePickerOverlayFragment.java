/*
 * Shows the devices from DeviceCache in a list inside an overlay layout and passes the chosen
 * device to the presenter from getController. The list is filled once as soon as the view is
 * built, and again on resume and on each scanning or device-list signal. Each refresh sets the
 * title, subtitle, dividers and help button for the empty or non-empty case. It then pushes the
 * devices either to the overlay, when that overlay is a bottom sheet, or to the list view. A click
 * on any device other than the local one can be blocked by a config message shown in a dialog, and
 * a help button enabled by config opens a URL from config.
 */
package app.devicepicker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.discovery2.DeviceCache;
import app.metrics.MetricsReporter;
import app.overlay2.OverlayFragment;
import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.ui.presentations.views.ContentView;
import tv.belsario.ui.presentations.views.DeviceListBottomSheetView;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.utils.Logger;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class DevicePickerOverlayFragment extends OverlayFragment<DeviceSelectionContract.DeviceSelectionPresenter> implements DeviceSelectionContract.DeviceSelectionView {

    public static final String TAG = "b";

    /**
     * Found in onViewCreated. Its runtime type decides, on each updateEmptyState, whether the
     * bottom sheet or the list view receives the devices.
     */
    public ContentView overlayLayout;

    /**
     * Null until onViewCreated; refreshDeviceList skips all work while it is null, so early change
     * signals are dropped.
     */
    public DeviceListView deviceListView;

    public DevicePickerOverlayFragment() {
        // required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged each time the fragment is created, including recreation, and not on each resume.
        MetricsReporter.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_cast_button_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        overlayLayout = view.findViewById(R.id.vzb_overlay_layout);
        deviceListView = view.findViewById(R.id.device_list_view);

        String promptText = ConfigProxy.getInstance().getPromptText();
        String deepLinkText = ConfigProxy.getInstance().getDeepLinkText();

        deviceListView.setTitleText(promptText);
        deviceListView.setSubTitleText(deepLinkText);
        deviceListView.setOnDeviceClickListener(deviceSelectListener);
        deviceListView.setShowPhoneAsOption(false);

        // Stays -1 when the fragment has no context. Otherwise the string resource is parsed as a
        // float; for example, a resource of "3" gives 3.0. A non-numeric value would throw
        // NumberFormatException out of onViewCreated.
        float val = -1;
        if (getContext() != null) {
            val = Float.parseFloat(getContext().getResources().getString(R.string.vzb_device_selection_overlay_collapsed_device_count));
        }

        deviceListView.setMaxNumberOfVisibleRow(val);

        // Fills the list now instead of waiting for onResume. This also replaces the header set
        // above: the prompt title and an empty subtitle when devices exist, or the placeholder
        // title and the same deep-link subtitle when none do.
        onScanningChanged();

        // The same flag shows the help button in the empty case of updateEmptyState, so its click
        // listener is already set whenever that branch reveals it.
        boolean shouldShowHelp = ConfigProxy.getInstance().isTrackingEnabled();

        Logger.v(TAG, "View created - shouldShowHelp = " + shouldShowHelp);

        if (shouldShowHelp) {
            Button helpButton = deviceListView.getHelpButton();
            if (helpButton != null) {
                helpButton.setVisibility(View.VISIBLE);
                String accessibilityText = ConfigProxy.getInstance().getAccessibilityText();

                helpButton.setText(accessibilityText);
                helpButton.setOnClickListener(helpClickListener);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(TAG, "External signal - onResume deviceCount = " + DeviceCache.getInstance().getSortedDeviceCount());
        // Repopulates on every resume so the list matches the cache even if no change signal
        // arrives.
        refreshDeviceList();
    }

    @Override
    public void onWifiStatusChanged() {
        // Only shows a fixed toast; the list is not refreshed on this signal.
        Toast.makeText(getActivity(), "Handle Wifi State changed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScanningChanged() {
        Logger.i(TAG, "External signal - Allowed device list changed with deviceCount = " + DeviceCache.getInstance().getSortedDeviceCount());
        refreshDeviceList();
    }

    @Override
    public void onDeviceListChanged() {
        Logger.i(TAG, "External signal - Device connection status changed with deviceCount = " + DeviceCache.getInstance().getSortedDeviceCount());
        refreshDeviceList();
    }

    @Override
    public void scrollToPosition(int position) {
        // Do Nothing
    }

    /**
     * Sets the devices first, so updateEmptyState's header choice follows the same cache contents.
     * Does nothing while deviceListView is null.
     */
    public final void refreshDeviceList() {
        if (deviceListView != null) {
            deviceListView.setDevices(DeviceCache.getInstance().getSortedDevices());
            updateEmptyState();
        }
    }

    /**
     * Zero devices gives the placeholder title, the deep-link subtitle, hidden dividers and, with
     * tracking enabled, a visible help button. Otherwise it uses the prompt title, an empty
     * subtitle and refreshed dividers. deviceListView must be set before the header calls run.
     */
    public final void updateEmptyState() {
        boolean isEmpty = DeviceCache.getInstance().getSortedDeviceCount() == 0;

        if (isEmpty) {
            // Check if there we can show Guidance for no devices

            String noDevicesTitle = ConfigProxy.getInstance().getPlaceholderText();

            String noDevicesSubTitle = ConfigProxy.getInstance().getDeepLinkText();

            Logger.v(TAG, "No available devices - noDevicesTitle = " + noDevicesTitle + " noDevicesSubTitle = " + noDevicesSubTitle);

            deviceListView.setTitleText(noDevicesTitle);

            deviceListView.setSubTitleText(noDevicesSubTitle);

            deviceListView.hideDividers();

            boolean shouldShowHelp = ConfigProxy.getInstance().isTrackingEnabled();

            Logger.v(TAG, "shouldShowHelp = " + shouldShowHelp);

            if (shouldShowHelp) {
                Button helpButton = deviceListView.getHelpButton();
                if (helpButton != null) {
                    helpButton.setVisibility(View.VISIBLE);
                }
            }

        } else {
            String promptText = ConfigProxy.getInstance().getPromptText();

            deviceListView.setTitleText(promptText);

            deviceListView.setSubTitleText("");

            deviceListView.updateDividers();

            // In the non-empty case the help button is hidden only when isAnimationEnabled is
            // false. When it is true the button keeps whatever visibility it had, so one shown
            // while empty stays shown.
            boolean shouldShowHelp = ConfigProxy.getInstance().isAnimationEnabled();

            Logger.v(TAG, "shouldShowHelpOnAvailableDevices = " + shouldShowHelp);

            if (!shouldShowHelp) {
                Button helpButton = deviceListView.getHelpButton();
                if (helpButton != null) {
                    helpButton.setVisibility(View.GONE);
                }
            }
        }

        // After the header is set, the sorted devices are pushed again, this time to the overlay
        // when it is a DeviceListBottomSheetView and otherwise to deviceListView. This keeps a
        // bottom sheet in step on every refresh.
        if (deviceListView != null) {
            if (overlayLayout instanceof DeviceListBottomSheetView) {
                ((DeviceListBottomSheetView) overlayLayout).setDevices(DeviceCache.getInstance().getSortedDevices());
            } else {
                deviceListView.setDevices(DeviceCache.getInstance().getSortedDevices());
            }
        }
    }

    /**
     * A non-local device whose type config has a non-empty launch-disabled message gets a dialog
     * instead of being selected. Any exception during that lookup, including a null config or a
     * null message, is printed, and selection proceeds. The local device skips the check, and with
     * no presenter the click is ignored.
     */
    public DeviceListView.DeviceClickListener deviceSelectListener = new DeviceListView.DeviceClickListener() {
        @Override
        public void onDeviceClick(final DeviceInstance selectedDeviceToPlay) {
            DeviceSelectionContract.DeviceSelectionPresenter deviceSelectionPresenter = getController();

            if (!DeviceInstance.getLocalDevice().equals(selectedDeviceToPlay)) {
                try {
                    String errorMessage = ConfigManager.getInstance().getScreenDeviceConfig(selectedDeviceToPlay.getDeviceType().mConfigName).mLaunchDisabledErrorMessage;
                    if (!errorMessage.isEmpty()) {
                        showLaunchDisabledMessage(selectedDeviceToPlay, errorMessage);
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (deviceSelectionPresenter != null) {
                deviceSelectionPresenter.onDeviceSelected(selectedDeviceToPlay);
            }
        }

        // OK has no listener and only closes the dialog; the presenter is not told about the
        // blocked device.
        public final void showLaunchDisabledMessage(DeviceInstance selectedDeviceToPlay, String errorMessage) {
            new AlertDialog.Builder(getContext())
                    .setTitle(selectedDeviceToPlay.getDeviceType().getDisplayName())
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

    public View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view != null) {
                openHelpUrl(view.getContext());
            }
        }
    };

    /**
     * Opens the value from getSmartPlayTitle with ACTION_VIEW. A null or empty value, or a null
     * context, starts nothing. A missing handler app is logged, not thrown.
     */
    public final void openHelpUrl(Context context) {
        String helpURL = ConfigProxy.getInstance().getSmartPlayTitle();
        if (!TextUtils.isEmpty(helpURL)){
            try {
                Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpURL));
                if (context != null) {
                    context.startActivity(helpIntent);
                }
            } catch (ActivityNotFoundException e){
                Logger.e(TAG, "Did not find a browser to launch helpURL");
            }
        }
    }
}
