/*
 * Shows the devices from DeviceCache in a clickable list and passes the chosen device to the
 * presenter from getController. Each refresh, whether from onResume or a scanning or device-list
 * signal, reloads the sorted devices and then sets the title, subtitle, dividers and help button
 * for the empty or non-empty case. A click on any device other than the local one first checks
 * that device type's config for a message that blocks selection. When config enables it, the help
 * button opens a URL from config in another app.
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

import app.ui.base.BaseFragment;
import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.discovery2.DeviceCache;
import app.metrics.MetricsReporter;
import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.utils.Logger;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class DevicePickerCastButtonFragment extends BaseFragment<DeviceSelectionContract.DeviceSelectionPresenter> implements DeviceSelectionContract.DeviceSelectionView {

    public static final String TAG = "a";

    /**
     * Null until onViewCreated finds it in the inflated layout; refreshDeviceList checks it, so
     * change signals that arrive before the view exists are ignored.
     */
    public DeviceListView deviceListView;

    public DevicePickerCastButtonFragment() {
        // required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged in onCreate, so it fires each time the fragment is created, including recreation
        // by the system, and not on each resume.
        MetricsReporter.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_cast_button, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        deviceListView = view.findViewById(R.id.vzb_deviceSelection_devicesListView);

        String promptText = ConfigProxy.getInstance().getPromptText();

        deviceListView.setTitleText(promptText);
        deviceListView.setOnDeviceClickListener(deviceSelectListener);
        deviceListView.setShowPhoneAsOption(false);

        // The same isTrackingEnabled flag decides whether updateEmptyState shows the help button,
        // so the click listener wired here is in place whenever that branch makes the button
        // visible.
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
        // Repopulates from DeviceCache on each resume, so the list matches the cache even when no
        // change signal follows.
        refreshDeviceList();
    }

    @Override
    public void onWifiStatusChanged() {
        // Only shows a fixed toast; this signal does not refresh the list.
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
     * Gives the list view the current sorted devices, then lets updateEmptyState read the count
     * from the same cache to pick the header. Does nothing while deviceListView is null.
     */
    public final void refreshDeviceList() {
        if (deviceListView != null) {
            deviceListView.setDevices(DeviceCache.getInstance().getSortedDevices());
            updateEmptyState();
        }
    }

    /**
     * A count of zero gives the placeholder title, the deep-link subtitle, hidden dividers and,
     * with tracking enabled, a visible help button. One or more devices gives the prompt title, an
     * empty subtitle and refreshed dividers. deviceListView must already be set; refreshDeviceList
     * checks this before calling.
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

            // A different flag applies here. The help button is hidden when isAnimationEnabled is
            // false and left unchanged when it is true, so a button shown while the list was empty
            // stays visible.
            boolean shouldShowHelp = ConfigProxy.getInstance().isAnimationEnabled();

            Logger.v(TAG, "shouldShowHelpOnAvailableDevices = " + shouldShowHelp);

            if (!shouldShowHelp) {
                Button helpButton = deviceListView.getHelpButton();
                if (helpButton != null) {
                    helpButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * For a non-local device, a non-empty launch-disabled message in its type's config is shown in
     * a dialog, and the selection stops there. If the lookup throws, including when the config or
     * its message is null, the trace is printed and selection goes ahead. With no presenter from
     * getController, the click does nothing.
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

        // The OK button has no listener, so it only dismisses the dialog, and the presenter never
        // learns of the blocked device.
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
     * Launches the value from getSmartPlayTitle with ACTION_VIEW. A null or empty value does
     * nothing. A null context builds the intent but starts nothing. If no installed app can handle
     * the URI, the ActivityNotFoundException is logged, not thrown.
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
