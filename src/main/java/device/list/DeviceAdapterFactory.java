/*
 * Chooses the adapter for a device list. The Chromecast workflow from the layout configuration
 * gets ChromecastDeviceAdapter whatever the screen size. Otherwise, small screens get
 * PlainDeviceAdapter and all others get StandardDeviceAdapter, each built with the same arguments.
 */
package device.list;

import android.content.Context;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import activity.LayoutsHolder;
import app.device.DeviceInstance;
import app.imaging.ViewHelper;
import tv.belsario.api.LayoutsConfig;

public class DeviceAdapterFactory {
    public static BaseDeviceAdapter create(Context context, ListView listView, ArrayList<DeviceInstance> devices, @StyleRes int resId) {
        // Computed before the workflow check, though only the non-Chromecast branches use it.
        boolean isSmallScreen = ViewHelper.isSmallScreen(context);

        LayoutsConfig.WorkflowType workflowType = LayoutsHolder.getLayoutsConfig().getWorkflowType();

        if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
            return new ChromecastDeviceAdapter(context, listView, devices, resId);
        }

        //If WorkflowType is not CHROMECAST, create a normal adapter
        if (isSmallScreen) {
            return new PlainDeviceAdapter(context, listView, devices, resId);
        }

        return new StandardDeviceAdapter(context, listView, devices, resId);
    }
}
