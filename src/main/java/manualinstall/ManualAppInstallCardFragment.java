/*
 * Shows the manual app install card. When created it logs a metrics stage; it then inflates its
 * layout and fills in a header, an app icon on a television view, a device thumbnail and an
 * install button. The texts come from config, with device placeholders substituted when there is
 * an active device; the icon and thumbnail also depend on that device. A button click is passed to
 * the controller returned by getController, which implements the install listener contract.
 */
package manualinstall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import app.cast.config.UiConfigTextEnricher;
import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.imaging.ViewHelper;
import app.metrics.MetricsReporter;
import app.ui.base.BaseFragment;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.ui.presentations.views.BelsarioButton;
import tv.belsario.ui.presentations.views.BelsarioImageView;
import tv.belsario.ui.presentations.views.BelsarioTextView;
import tv.belsario.utils.Logger;

public class ManualAppInstallCardFragment extends BaseFragment<ManualAppInstallContract.InstallListener>
        implements ManualAppInstallContract.ManualAppInstallView {

    public static final String TAG = "ManualAppInstallCardFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged on each fragment creation, with zero for both time values.
        MetricsReporter.logStageTime(MetricsEvent.MANUAL_APP_INSTALL_CARD_SHOWN, 0L, 0L);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.vzb_fragment_manual_app_install, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BelsarioTextView headerTextView = view.findViewById(R.id.vzb_manualAppInstall_headerTextView);
        headerTextView.setText(getHeaderText());

        StyleableBelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_manualAppInstall_televisionView);
        televisionView.showAppStoreIcon(getAppIcon());

        BelsarioImageView deviceThumbnailImageView = view.findViewById(R.id.vzb_manualAppInstall_deviceThumbnail);
        updateThumbnail(deviceThumbnailImageView);

        BelsarioButton installAppButton = view.findViewById(R.id.vzb_manualAppInstall_button);
        installAppButton.setText(getButtonText());
        installAppButton.setOnClickListener(mInstallClickListener);
    }

    /**
     * Built at construction, so it exists before onViewCreated installs it; with no controller the
     * click is ignored.
     */
    public final View.OnClickListener mInstallClickListener = view -> {
        ManualAppInstallContract.InstallListener listener = getController();
        if (listener != null) {
            listener.onInstallClicked();
        }
    };

    public final String getHeaderText() {
        // Without an active screen device the config text is returned as is, placeholders
        // included.
        String headerText = ConfigProxy.getInstance().getTooltipText();
        DeviceInstance screenDevice = getActiveDevice();
        if (screenDevice != null) {
            Context context = BelsarioContext.getInstance().getContext();
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(context);
            // The keys are the literal placeholder tokens; the enricher gets the device type's
            // display name and the device's friendly name as their values.
            HashMap<String, String> variablesMap = new HashMap<>();
            variablesMap.put("<screen_device_type>", screenDevice.getDeviceType().getDisplayName());
            variablesMap.put("<screen_friendly_name>", screenDevice.friendlyName);
            headerText = enricher.replaceMap(headerText, variablesMap);
        }
        return headerText;
    }

    public final String getButtonText() {
        // Same substitution as getHeaderText, applied to the configured label text.
        String buttonText = ConfigProxy.getInstance().getLabelText();
        DeviceInstance screenDevice = getActiveDevice();
        if (screenDevice != null) {
            Context context = BelsarioContext.getInstance().getContext();
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(context);
            HashMap<String, String> variablesMap = new HashMap<>();
            variablesMap.put("<screen_device_type>", screenDevice.getDeviceType().getDisplayName());
            variablesMap.put("<screen_friendly_name>", screenDevice.friendlyName);
            buttonText = enricher.replaceMap(buttonText, variablesMap);
        }
        return buttonText;
    }

    public final void updateThumbnail(BelsarioImageView imageView) {
        DeviceInstance screenDevice = getActiveDevice();

        // With no active device the image view keeps whatever the layout gave it.
        if (screenDevice != null) {
            int deviceIconRes = ViewHelper.getDeviceIconRes(screenDevice);
            imageView.setImageResource(deviceIconRes);
        }
    }

    /**
     * An app name of "Belsario", in any case, gets the bundled icon; any other name, including
     * empty, falls back to the theme attribute.
     */
    public final Drawable getAppIcon() {
        Drawable appIcon;
        String appName = getAppName();

        if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("Belsario")) {
            // The shown caller is onViewCreated, where the fragment is attached, so getActivity()
            // is set.
            appIcon = ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga);
        } else {
            appIcon = ViewHelper.resolveThemeDrawable(getActivity(), R.attr.vzb_appIcon);
        }
        return appIcon;
    }

    public final String getAppName() {
        // Starts empty, so no device or a failed lookup leads getAppIcon to the theme icon.
        String appName = "";
        DeviceInstance screenDevice = getActiveDevice();

        try {
            if (screenDevice != null) {
                appName = ConfigManager.getInstance().getScreenDeviceConfig(screenDevice.getDeviceType().mConfigName).mAppName;
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }
        return appName;
    }
}
