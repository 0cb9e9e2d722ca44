/*
 * Pairs a device card view that can refresh itself with a controller-side listener that handles
 * disconnect requests.
 */
package devicecard;

import app.ui.base.FragmentController;
import app.ui.base.ResultListener;

public interface DeviceCardContract {

    interface DeviceCardView extends ResultListener<DeviceCardListener> {
        void refresh();
    }

    interface DeviceCardListener extends FragmentController {
        void onDisconnect();
    }
}
