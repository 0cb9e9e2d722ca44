package app.devicepicker;

import app.ui.base.FragmentController;
import app.ui.base.ResultListener;
import app.device.DeviceInstance;
import tv.belsario.api.SmartPlayOptions;

/**
 * Contract between the device selection views and their presenter.
 */
public interface DeviceSelectionContract {

    /**
     * Implemented by device selection views<br>
     * to respond to state changes and pass information back to the Presenter
     */
    interface DeviceSelectionView extends ResultListener<DeviceSelectionPresenter> {

        /**
         * Wifi network connection changed
         */
        void onWifiStatusChanged();

        /**
         * Scanning state changed.
         */
        void onScanningChanged();

        /**
         * Device list has been changed, update view.
         */
        void onDeviceListChanged();

        /**
         * Scroll the device list to position.
         * @param position position in the list to scroll to
         */
        void scrollToPosition(int position);
    }

    /**
     * Implemented by device selection presenters<br>
     * to handle interactions that have taken place in the view
     */
    interface DeviceSelectionPresenter extends FragmentController {

        /**
         * Update the contract that the user wants to select a device.
         *
         * @param device The device that the user selected
         */
        void onDeviceSelected(DeviceInstance device);

        /**
         * Update the contract to retry the current operation
         */
        void onRetryRequested();

        /**
         * Views read isFromSmartNotification from these options to choose their title text.
         */
        SmartPlayOptions getPlayOptions();
    }

}
