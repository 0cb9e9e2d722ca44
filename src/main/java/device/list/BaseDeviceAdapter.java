/*
 * Provides the shared base for device-list adapters. It holds the device list, and it keeps the
 * host context and ListView only through weak references. It also stores a style resource id for
 * subclasses to theme rows. The constructor and updateDevices both pass the list through
 * sortDevices, which sorts it in place and then moves the state manager's current device to the
 * front. updateDevices and setVisibleCount then call notifyDataSetChanged, so a subclass override
 * can resize the ListView. The subclasses shown supply their own getView.
 */
package device.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.device.DeviceInstance;
import app.devicecache.DeviceStateManagerHolder;
import tv.belsario.utils.Logger;

public abstract class BaseDeviceAdapter extends BaseAdapter {

    /**
     * These are weak so the adapter does not keep the screen's context or ListView alive.
     * getContext2 and getListView return null once either has been collected.
     */
    public WeakReference<Context> contextRef;
    public WeakReference<ListView> listViewRef;

    public List<DeviceInstance> devices;
    /**
     * This sentinel for visibleCount means no row limit; subclasses compare against it before
     * giving the list a fixed height.
     */
    public final static float NO_VISIBLE_COUNT = -1;
    /**
     * The value may be fractional. For example, 2.5 multiplied by a row height shows two full rows
     * and half of a third.
     */
    public float visibleCount = NO_VISIBLE_COUNT;
    public @StyleRes int themeResId;

    public BaseDeviceAdapter(Context context, ListView listView, ArrayList<DeviceInstance> devices, @StyleRes int resId) {
        contextRef = new WeakReference<Context>(context);
        listViewRef = new WeakReference<ListView>(listView);
        // sortDevices reorders the caller's list in place and returns that same object, so this
        // field and the caller share one list.
        this.devices = sortDevices(devices);
        this.themeResId = resId;
    }

    public void updateDevices(List<DeviceInstance> devices) {
        this.devices = sortDevices(devices);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return view;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return getDevice(i);
    }

    public DeviceInstance getDevice(int position) {
        // A position at or past the end yields null instead of an exception.
        return position >= devices.size() ? null : devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        //
        // Return the position of the view in the adapter as its ID.
        //
        return position;
    }

    @Override
    public boolean hasStableIds() {
        //
        // Returns true to indicate that the IDs of our items are reliable
        //
        return true;
    }

    public void setVisibleCount(float visibleCount) {
        this.visibleCount = visibleCount;
        this.notifyDataSetChanged();
    }

    public Context getContext2() {
        // This returns null once the context has been garbage-collected, so callers must handle
        // that case.
        return contextRef.get() != null ? contextRef.get() : null;
    }

    public ListView getListView() {
        return listViewRef.get() != null ? listViewRef.get() : null;
    }

    public List<DeviceInstance> getDevices() {
        return devices;
    }

    public List<DeviceInstance> sortDevices(List<DeviceInstance> devices) {

        // The current device is read before sorting, so the front slot reflects the state manager
        // at the moment of the call.
        DeviceInstance activeDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        if ( null != devices) {
            try {
                // This uses DeviceInstance's natural ordering. If a comparison throws, the failure
                // is only logged and the list is kept without a guaranteed order.
                Collections.sort(devices);
            } catch (Exception e) {
                Logger.w(this.getClass().getSimpleName(), e.getLocalizedMessage());
            }
            if (null != activeDevice) {
                // The match is removed through the iterator, and the loop breaks right after
                // add(0) so the iterator is never advanced over a changed list. Only the first
                // equal entry moves. Example: sorted [A, B, C] with current device B becomes [B,
                // A, C].
                for (Iterator<DeviceInstance> iterator = devices.iterator(); iterator.hasNext(); ) {
                    DeviceInstance d = iterator.next();
                    if (d.equals(activeDevice)) {
                        iterator.remove();
                        // This inserts the state manager's instance rather than the removed
                        // element d; the two are equal but may be different objects.
                        devices.add(0, activeDevice);
                        break;
                    }
                }
            }
        }

        // The method returns the very list it was given, or null when it was given null.
        return devices;
    }
}
