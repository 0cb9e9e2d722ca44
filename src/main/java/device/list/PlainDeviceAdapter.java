/*
 * DeviceAdapter variant that DeviceAdapterFactory picks for small screens; its
 * notifyDataSetChanged simply runs DeviceAdapter's resizing.
 */
package device.list;

import android.content.Context;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import app.device.DeviceInstance;

public class PlainDeviceAdapter extends DeviceAdapter {

    public PlainDeviceAdapter(Context context, ListView listView, ArrayList<DeviceInstance> devices, @StyleRes int resId) {
        super(context, listView, devices, resId);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
