/*
 * Shows the current device and its connection state in a status view, and forwards presses of its
 * disconnect button to the controller. The view is bound in onViewCreated and filled from the
 * shared device state holder on each resume. refresh updates only the state.
 */
package devicecard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.devicecache.DeviceStateManagerHolder;
import app.ui.base.BaseFragment;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.DeviceStatusView;

public class DeviceCardFragment extends BaseFragment<DeviceCardContract.DeviceCardListener>
                                implements DeviceCardContract.DeviceCardView {

    /**
     * Null until onViewCreated runs, which is why refresh checks it before use.
     */
    public DeviceStatusView statusView;

    public DeviceCardFragment() {
        super();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusView = view.findViewById(R.id.deviceCard_device_status);
        // The listener field is set when the instance is created, so it already exists when this
        // line runs.
        statusView.setOnDisconnectionButtonClickListener(disconnectListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        statusView.setDevice(DeviceStateManagerHolder.getInstance().getCurrentDevice());
        statusView.setState(DeviceStateManagerHolder.getInstance().getState());
    }

    @Override
    public void refresh() {
        if (statusView != null) {
            // Only the state is reloaded here; the device shown stays the one set at the last
            // resume.
            statusView.setState(DeviceStateManagerHolder.getInstance().getState());
        }
    }

    public View.OnClickListener disconnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Disconnect device in the controller when the "Disconnect" button is clicked.
            final DeviceCardContract.DeviceCardListener listener = getController();
            // The click does nothing when there is no controller.
            if (listener != null) {
                listener.onDisconnect();
            }
        };
    };
}
