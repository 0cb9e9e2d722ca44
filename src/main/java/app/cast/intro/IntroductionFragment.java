/*
 * Shows an overlay that introduces casting. It fills the introduction view with the configured
 * title, subtitle and button text, and with the cache's sorted device list. Tapping a listed
 * device and tapping the confirm button both end in selectDevice, which hands the device to the
 * controller when one is attached.
 */
package app.cast.intro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.CastIntroductionView;
import tv.belsario.ui.presentations.views.DeviceListView;

import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.discovery2.DeviceCache;
import app.overlay2.OverlayFragment;

public class IntroductionFragment extends
        OverlayFragment<CastIntroductionContract.DeviceSelectionListener>
        implements CastIntroductionContract.IntroductionView {

    /**
     * Null until onViewCreated assigns it, which is why showDevices checks it before use.
     */
    public CastIntroductionView introView;

    public final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // confirming selects the first known device, if there is one
            List<DeviceInstance> devices = DeviceCache.getInstance().getSortedDevices();
            // The cache is read again at tap time, so the device chosen is the cache's current
            // first entry, which can differ from what the list shows.
            if(!devices.isEmpty()) {
                selectDevice(devices.get(0));
            }
        }
    };

    public final DeviceListView.DeviceClickListener deviceClickListener = new DeviceListView.DeviceClickListener() {
        @Override
        public void onDeviceClick(DeviceInstance aDevice) {
            selectDevice(aDevice);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentLayout(R.layout.vzb_fragment_cast_introduction_overlay);

        ConfigProxy configProxy = ConfigProxy.getInstance();

        this.introView = view.findViewById(R.id.vzb_castIntroduction_introduction_view);
        this.introView.getHeaderStackView().getTitleTextView().setText(configProxy.getTitle());
        this.introView.getHeaderStackView().getSubTitleTextView()
                .setText(configProxy.getSubtitle(), TextView.BufferType.SPANNABLE);
        this.introView.getDeviceListView().setOnDeviceClickListener(deviceClickListener);
        // Runs only after introView is assigned above, so showDevices finds it set.
        showDevices(DeviceCache.getInstance().getSortedDevices());

        // The cast throws ClassCastException if the confirm button view is not a TextView.
        TextView confirmButton = (TextView) this.introView.getActionControlsView()
                .getConfirmActionButton();
        confirmButton.setText(configProxy.getMessage());
        this.introView.getActionControlsView().getConfirmActionButton()
                .setOnClickListener(confirmClickListener);

    }

    @Override
    public void showDevices(List<DeviceInstance> devices) {
        if(null != introView) {
            introView.getDeviceListView().setDevices(devices);
        }
    }

    public final void selectDevice(@NonNull DeviceInstance device) {
        // With no controller, the selection is dropped without notice.
        CastIntroductionContract.DeviceSelectionListener controller = getController();
        if(null != controller) {
            controller.onDeviceSelected(device);
        }
    }
}
