/*
 * Defines the contract between the overlay card and its host. The presenter listens for the host's
 * results, and the host supplies the device and receives confirm and dismiss.
 */
package app.overlay;

import app.device.DeviceInstance;
import app.ui.base.FragmentController;
import app.ui.base.ResultListener;

public interface OverlayContract {

  interface OverlayPresenter extends ResultListener<OverlayHost> { }

  interface OverlayHost extends FragmentController {

    DeviceInstance getDevice();

    void onConfirm();

    void onDismiss();

  }

}
