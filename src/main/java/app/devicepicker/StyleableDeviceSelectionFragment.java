/*
 * Keeps all of DeviceSelectionFragment's behaviour and changes only the inflated layout. That
 * layout must still contain every view id the parent's onViewCreated looks up, because the parent
 * uses those views without null checks.
 */
package app.devicepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;

/**
 * Device Selection UI Card using the styleable layout.
 *
 * Layout: {@link R.layout#vzb_fragment_styleable_device_selection}
 */
public class StyleableDeviceSelectionFragment extends DeviceSelectionFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_styleable_device_selection, container, false);
    }

}
