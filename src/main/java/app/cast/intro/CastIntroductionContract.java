/*
 * Pairs a view that displays a list of devices with a controller that is told which device was
 * chosen; the view is a result listener over that controller.
 */
package app.cast.intro;

import app.device.DeviceInstance;
import app.ui.base.FragmentController;
import app.ui.base.ResultListener;

import java.util.List;

public interface CastIntroductionContract {

    public interface IntroductionView
            extends ResultListener<DeviceSelectionListener>{

        public void showDevices(List<DeviceInstance> devices);

    }

    public interface DeviceSelectionListener extends FragmentController {

        public void onDeviceSelected(DeviceInstance device);

    }

}
