/*
 * Renders each device as a themed DeviceListItemView inside a FrameLayout, and resizes the host
 * ListView whenever the data changes. notifyDataSetChanged builds a throwaway row through getView
 * and measures it unconstrained. When a row limit is set and enough devices exist, it sets the
 * ListView height to that row height times visibleCount; otherwise the list wraps its content. The
 * row holder lives in the root view's tag, so recycled rows are rebound without being rebuilt.
 */
package device.list;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import app.device.DeviceInstance;
import app.ui.DeviceListItemView;
import tv.belsario.R;

public class ChromecastDeviceAdapter extends BaseDeviceAdapter {

    public ChromecastDeviceAdapter(Context context, ListView listView, ArrayList<DeviceInstance> devices, @StyleRes int resId) {
        super(context, listView, devices, resId);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChromecastItemHolder holder;
        if (view == null) {
            holder = new ChromecastItemHolder();

            // The ContextThemeWrapper applies the adapter's style resource to this row only.
            holder.itemView = new DeviceListItemView(new ContextThemeWrapper(this.getContext2(), super.themeResId));

            FrameLayout rootView = new FrameLayout(this.getContext2());
            rootView.setId(R.id.vzb_deviceListItem_rootView);
            rootView.addView(holder.itemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            view = rootView;
            // The tag is how the else branch finds the holder on reuse, so recycled views must
            // come from this adapter.
            view.setTag(holder);
        } else {
            holder = (ChromecastItemHolder) view.getTag();
        }

        // The device may be null when i is past the end, because getDevice returns null there.
        holder.itemView.setDevice(this.getDevice(i));

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        if (super.getDevices().isEmpty()) {
            super.notifyDataSetChanged();
            return;
        }

        // A detached row for position 0 stands in for every row's height; it is never added to the
        // list.
        View tmpView = this.getView(0, null, super.getListView());
        if (tmpView != null && super.getListView() != null) {
            // Measuring with 0, 0 (unspecified mode) gives the row's natural height.
            tmpView.measure(0, 0);
            int itemHeight = tmpView.getMeasuredHeight();
            // The height is fixed only when a limit is set and at least ceil(visibleCount) devices
            // exist. Example: visibleCount 2.5, a 100px row and 3 devices give 250px, while 2
            // devices fall through to wrap content.
            if (NO_VISIBLE_COUNT != visibleCount && super.getDevices().size() >= Math.ceil(visibleCount)) {
                super.getListView().getLayoutParams().height = (int) (itemHeight * visibleCount);
            } else {
                super.getListView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                super.getListView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            super.getListView().requestLayout();
            // The base notify runs after the layout change, so rows are rebound at the new size.
            super.notifyDataSetChanged();
        } else {
            super.notifyDataSetChanged();
        }
    }

    public class ChromecastItemHolder {
        public DeviceListItemView itemView;
    }

}
