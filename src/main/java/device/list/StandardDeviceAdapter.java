/*
 * DeviceAdapter that DeviceAdapterFactory picks for screens that are not small; it keeps all row
 * binding and list resizing unchanged.
 */
package device.list;

import android.content.Context;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import app.device.DeviceInstance;

public class StandardDeviceAdapter extends DeviceAdapter {

    public StandardDeviceAdapter(Context context, ListView listView, ArrayList<DeviceInstance> devices, @StyleRes int resId) {
        super(context, listView, devices, resId);
    }

}
