/*
 * Shows the overlay card for the host's device and forwards confirm clicks to that host. Once the
 * view exists, it sets the smart-install layout and fills in the device info, a header title and
 * subtitle, and a confirm button. The host comes from getController() and supplies the device;
 * without a host or a device the view is left unfilled. Title, subtitle and button label each pick
 * one of two config strings, depending on whether the device's connection info can launch the app
 * store. Title and subtitle are also passed through a text enricher for that device.
 */
package app.overlay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.cast.config.UiConfigTextEnricher;
import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.overlay2.OverlayFragment;
import app.ui.DeviceInfoStackView;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.SmartInstallView;
import tv.belsario.utils.Logger;

public class OverlayCardFragment extends OverlayFragment<OverlayContract.OverlayHost>
        implements OverlayContract.OverlayPresenter {

  public final String TAG = getClass().getSimpleName();

  public SmartInstallView installView;

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setContentLayout(R.layout.vzb_fragment_smart_install_overlay);

    // installView is assigned before the host and device checks, so it is set even when the method
    // returns early below.
    installView = view.findViewById(R.id.vzb_smartinstall_introduction_view);

    OverlayContract.OverlayHost host = getController();
    if (null == host) {
      return;
    }

    DeviceInstance device = host.getDevice();
    if (null == device) {
      Logger.e(TAG, "The installed device is not valid.");
      return;
    }

    DeviceInfoStackView deviceInfoStack = installView.getDeviceInfoStackView();
    deviceInfoStack.getDeviceInfoView().setDevice(device);

    // The icon is resized on the first pre-draw, after layout. The listener removes itself so the
    // resize runs once, and returning true lets that frame draw.
    installView.getViewTreeObserver()
               .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                 public boolean onPreDraw() {
                   installView.getViewTreeObserver().removeOnPreDrawListener(this);
                   installView.getDeviceInfoStackView()
                              .getDeviceInfoView()
                              .resizeIcon(DEVICE_INFO_SCALE);
                   return true;
                 }
               });

    String title = buildTitle(device);
    deviceInfoStack.getHeaderStackView().setTitleTextView(title);

    String description = buildSubtitle(device);
    deviceInfoStack.getHeaderStackView().setSubTitleTextView(description);


    ActionControlsView actionControls = installView.getActionControlsView();

    String buttonText = buildButtonLabel(device);
    ((TextView) actionControls.getConfirmActionButton()).setText(buttonText);
    actionControls.getConfirmActionButton().setOnClickListener(confirmClickListener);
  }

  /**
   * Uses the button-text string as the title template, or the hint text when the app store cannot
   * be launched. The device and its connectionInfo must be non-null; onViewCreated calls this only
   * after its device check.
   */
  public final String buildTitle(DeviceInstance device) {
    ConfigProxy config = ConfigProxy.getInstance();
    UiConfigTextEnricher enricher = new UiConfigTextEnricher(getContext());

    String template = config.getButtonText();
    if (!device.connectionInfo.isAppStoreLaunchable()) {
      template = config.getHintText();
    }

    return enricher.enrichForScreen(template, device);
  }

  /**
   * The description is converted with toString before use as a template; the tagline replaces it
   * when the app store cannot be launched. The same non-null device rule as buildTitle applies.
   */
  public final String buildSubtitle(DeviceInstance device) {
    ConfigProxy config = ConfigProxy.getInstance();
    UiConfigTextEnricher enricher = new UiConfigTextEnricher(getContext());

    String template = config.getDescription().toString();
    if (!device.connectionInfo.isAppStoreLaunchable()) {
      template = config.getTagline();
    }

    return enricher.enrichForScreen(template, device);
  }


  /**
   * Scale factor handed to resizeIcon once, on the first pre-draw of installView.
   */
  public static final float DEVICE_INFO_SCALE = 2.0f;

  /**
   * Unlike title and subtitle, the label is returned as configured, without enrichment: footer
   * text normally, caption text when the app store cannot be launched.
   */
  public final String buildButtonLabel(DeviceInstance device) {
    ConfigProxy config = ConfigProxy.getInstance();

    String buttonText = config.getFooterText();
    if (!device.connectionInfo.isAppStoreLaunchable()) {
      buttonText = config.getCaptionText();
    }

    return buttonText;
  }

  /**
   * Created with the fragment and attached to the confirm button in onViewCreated.
   */
  public final View.OnClickListener confirmClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      onInstallClicked();
    }
  };

  /**
   * Does nothing when no host is attached, so a click after detaching is dropped.
   */
  public final void onInstallClicked() {
    OverlayContract.OverlayHost host = getController();
    if (null == host) {
      return;
    }
    host.onConfirm();
  }
}
