/*
 * Binds device rows from an inflated layout, picking each row's look from the connection state
 * manager, and resizes the ListView by screen type when data changes. It keeps its own ordered
 * list, devices2, which getCount, getDevice and getView read instead of the base list. The
 * constructor and replaceDevices fill it through orderDevices, which repeats the base sorting.
 * getView tests, in order, the screen device, the current device, a pending power-on and then the
 * off state, and lets ItemHolder set the colours. notifyDataSetChanged measures one row and then
 * picks a fixed height, bottom padding or wrap content from shouldExpand and isCompactLayout.
 */
package device.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.imaging.ViewHelper;
import app.poweron.PowerOnManager;
import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public class DeviceAdapter extends BaseDeviceAdapter {

    public WeakReference<Context> contextRef2;
    public WeakReference<ListView> listViewRef2;

    /**
     * Every override that works with positions reads this list, and it is filled only through
     * orderDevices.
     */
    public ArrayList<DeviceInstance> devices2;
    /**
     * Decides whether an off device's row offers a power-on control.
     */
    public PowerOnManager statusChecker;

    /**
     * These are row multipliers for the expanded list height: getScaleFactor uses 4.5 rows on
     * tablets and 2.5 elsewhere.
     */
    public final float expandedScale = 4.5f;
    public final float collapsedScale = 2.5f;

    public DeviceAdapter(Context context, ListView listView, ArrayList<DeviceInstance> devices, @StyleRes int resId) {
        super(context, listView, devices, resId);

        contextRef2 = new WeakReference<Context>(context);
        listViewRef2 = new WeakReference<ListView>(listView);
        // The base constructor has already sorted this same list object. Both sorts return it, so
        // devices and devices2 refer to one list with the current device first.
        this.devices2 = orderDevices(devices);

        // Built once from the constructor's context and used for every off row in getView.
        this.statusChecker = new PowerOnManager(context);
    }

    public void replaceDevices(ArrayList<DeviceInstance> devices) {
        this.devices2 = orderDevices(devices);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder;

        // Positions outside devices2 throw here; the base class's null fallback does not apply.
        DeviceInstance device = devices2.get(position);

        // State is read fresh on every bind, so a row shows the manager's state when it is drawn,
        // not when the data last changed.
        DeviceInstance pendingDevice = DeviceStateManagerHolder.getInstance().getPendingDevice();
        DeviceInstance screenDevice = DeviceStateManagerHolder.getInstance().getScreenDevice();
        DeviceInstance currentDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        DeviceStateManager.ConnectionState currentState = DeviceStateManagerHolder.getInstance().getState();

        if (view == null) {
            // Inflated with attachToRoot false, because the ListView adds the returned view
            // itself.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vzb_layout_device_list_item, parent, false);

            holder = new ItemHolder();
            holder.iconView = (ImageView) view
                    .findViewById(R.id.vzb_deviceListItem_iconView);
            holder.nameView = (TextView) view
                    .findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
            holder.typeView = (TextView) view
                    .findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
            holder.radioView = (ImageView) view.findViewById(R.id.radio_select);
            holder.loadingBar = (ProgressBar) view.findViewById(R.id.device_loadingBar);
            holder.turningOnBar  = (ProgressBar) view.findViewById(R.id.device_turningOn);
            holder.divider = view.findViewById(R.id.divider);

            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        // The name is re-enabled on each bind because the view may be recycled from an off row
        // that disabled it further down.
        if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
            holder.nameView.setEnabled(true);
        }
        holder.nameView.setText(device.friendlyName);
        holder.typeView.setText(device.getDeviceType().getDisplayName().toUpperCase());

        // This is an identity comparison, unlike the equals check for the pending device. The row
        // matches only if the list holds the exact instance the manager returned. The branch order
        // makes the screen device win over the current device, and the current device win over a
        // pending power-on.
        if (device == screenDevice) {
            holder.showSelected(device);
        } else if (device == currentDevice) {
            holder.showConnecting(device);
        } else if (currentState == DeviceStateManager.ConnectionState.SCREEN_POWER_ON_STARTED && device.equals(pendingDevice)) {
            holder.showPowerOn(device);
        } else if (device.isOff()) {
            // Off devices that the power-on manager can switch on get the switch look; the others
            // get the plain inactive look.
            if (statusChecker.canPowerOn(device)) {
                holder.showInactiveWithSwitch(device);
            } else {
                holder.showInactive(device);
            }

            // Only off rows end up with a disabled name while the help card is suppressed.
            if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
                holder.nameView.setEnabled(false);
            }
        } else {
            holder.showActive(device);
        }

        // Hides the divider on the last row only; INVISIBLE keeps its space, so every row has the
        // same height.
        holder.divider.setVisibility(position + 1 == devices2.size() ? View.INVISIBLE : View.VISIBLE);

        return view;
    }

    /**
     * Each show method sets the icon, both text colours, the radio image and both progress bars,
     * so a recycled row has these reset on every bind.
     */
    public class ItemHolder {

        public TextView nameView;
        public TextView typeView;
        public ImageView iconView;
        public ImageView radioView;
        public ProgressBar loadingBar;
        public ProgressBar turningOnBar;
        public View divider;

        public void showSelected(DeviceInstance device) {
            int activeColorResId = ViewHelper.getDeviceColorRes(device);
            int subtextColorResId = R.color.vzb_subtext_default;

            int deviceColor = ContextCompat.getColor(contextRef2.get(), activeColorResId);
            int subtextColor = ContextCompat.getColor(contextRef2.get(), subtextColorResId);

            int deviceIconResId = ViewHelper.getDeviceIconRes(device);
            int radioColor = deviceColor;

            setIcon(deviceIconResId);

            nameView.setTextColor(deviceColor);
            typeView.setTextColor(subtextColor);
            radioView.setImageResource(R.drawable.vzb_ic_checkbox);
            // mutate() gives this row its own drawable state, so the colour filter does not spread
            // to other uses of the same drawable resource.
            radioView.getDrawable().mutate().setColorFilter(radioColor, PorterDuff.Mode.SRC_ATOP);
            this.loadingBar.setVisibility(View.GONE);
            this.turningOnBar.setVisibility(View.INVISIBLE);
        }

        public void showConnecting(DeviceInstance device) {
            int activeColorResId = ViewHelper.getDeviceColorRes(device);
            int subtextColorResId = R.color.vzb_subtext_default;
            int inactiveColorResId = R.color.vzb_device_inactive_selector;

            int deviceColor = ContextCompat.getColor(contextRef2.get(), activeColorResId);
            int subtextColor = ContextCompat.getColor(contextRef2.get(), subtextColorResId);
            int inactiveColor = ContextCompat.getColor(contextRef2.get(), inactiveColorResId);
            int deviceIconResId = ViewHelper.getDeviceIconRes(device);

            setIcon(deviceIconResId);
            nameView.setTextColor(deviceColor);
            typeView.setTextColor(subtextColor);
            radioView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            radioView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
            Drawable drawable = radioView.getDrawable();
            ViewHelper.tintDrawable(contextRef2.get(), drawable, inactiveColor);
            // The spinner shows while the current device is still connecting. turningOnBar stays
            // INVISIBLE, which keeps its layout space.
            this.loadingBar.setVisibility(View.VISIBLE);
            this.turningOnBar.setVisibility(View.INVISIBLE);
        }

        public void showPowerOn(DeviceInstance device) {
            int activeColor = ViewHelper.getDeviceColorRes(device);
            int deviceColor = ContextCompat.getColor(contextRef2.get(), activeColor);
            int deviceIconResId = ViewHelper.getDeviceIconRes(device);

            setIcon(deviceIconResId);

            // The name, type and icon take the device colour at the reduced alpha values passed to
            // withAlpha, and the turning-on bar is shown.
            nameView.setTextColor(ViewHelper.withAlpha(0.58, deviceColor));
            typeView.setTextColor(ViewHelper.withAlpha(0.58, deviceColor));
            radioView.setImageResource(R.drawable.vzb_ic_tv_power_on);
            radioView.setColorFilter(ViewHelper.withAlpha(0.39, deviceColor));
            this.loadingBar.setVisibility(View.GONE);
            this.turningOnBar.setVisibility(View.VISIBLE);
        }

        public void showActive(DeviceInstance device) {
            // Uses the shared default active colour, not the per-device colour used by the
            // selected and connecting states.
            int activeColorResId = R.color.vzb_device_default_active_selector;
            int subtextColorResId = R.color.vzb_subtext_default;
            int inactiveColorResId = R.color.vzb_device_inactive_selector;

            int activeColor = ContextCompat.getColor(contextRef2.get(), activeColorResId);
            int subtextColor = ContextCompat.getColor(contextRef2.get(), subtextColorResId);
            int inactiveColor = ContextCompat.getColor(contextRef2.get(), inactiveColorResId);
            int deviceIconResId = ViewHelper.getDeviceIconRes(device);

            setIcon(deviceIconResId);

            nameView.setTextColor(activeColor);
            typeView.setTextColor(subtextColor);
            radioView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            radioView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
            ViewHelper.tintDrawable(contextRef2.get(), radioView.getDrawable(), inactiveColor);
            this.loadingBar.setVisibility(View.GONE);
            this.turningOnBar.setVisibility(View.INVISIBLE);
        }

        public void showInactive(DeviceInstance device) {
            int inactiveColorResId = R.color.vzb_device_inactive_selector;

            int inactiveColor = ContextCompat.getColor(contextRef2.get(), inactiveColorResId);
            int deviceIconResId = ViewHelper.getDeviceIconRes(device);

            setIcon(deviceIconResId);

            nameView.setTextColor(inactiveColor);
            typeView.setTextColor(inactiveColor);
            radioView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            radioView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
            ViewHelper.tintDrawable(contextRef2.get(), radioView.getDrawable(), inactiveColor);
            this.loadingBar.setVisibility(View.GONE);
            this.turningOnBar.setVisibility(View.INVISIBLE);
        }

        public void showInactiveWithSwitch(DeviceInstance device) {
            int inactiveColorResId = R.color.vzb_device_inactive_selector;
            int inactiveSwitchColorResId = R.color.vzb_device_inactive_with_switch_selector;
            int subtextColorResId = R.color.vzb_subtext_default;

            int inactiveColor = ContextCompat.getColor(contextRef2.get(), inactiveColorResId);
            int inactiveSwitchColor = ContextCompat.getColor(contextRef2.get(), inactiveSwitchColorResId);
            int subtextColor = ContextCompat.getColor(contextRef2.get(), subtextColorResId);
            int deviceIconResId = ViewHelper.getDeviceIconRes(device);

            setIcon(deviceIconResId);

            nameView.setTextColor(inactiveSwitchColor);
            typeView.setTextColor(subtextColor);
            // Reuses the power-on icon from showPowerOn, but with inactive and switch tints
            // instead of the device colour.
            radioView.setImageResource(R.drawable.vzb_ic_tv_power_on);
            radioView.setColorFilter(inactiveColor);
            ViewHelper.tintDrawable(contextRef2.get(), radioView.getDrawable(), inactiveSwitchColor);

            this.loadingBar.setVisibility(View.GONE);
            this.turningOnBar.setVisibility(View.INVISIBLE);
        }

        public final void setIcon(@DrawableRes int iconResId) {
            iconView.setImageResource(iconResId);
        }
    }

    /**
     * Follows the same steps as the base sortDevices: it sorts in place and logs a failed
     * comparison. It then moves the first entry equal to the current device to index 0 and returns
     * the list it was given.
     */
    public ArrayList<DeviceInstance> orderDevices(ArrayList<DeviceInstance> devices) {

        DeviceInstance activeDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        if ( null != devices) {
            try {
                Collections.sort(devices);
            } catch (Exception e) {
                Logger.w(this.getClass().getSimpleName(), e.getLocalizedMessage());
            }
            if (null != activeDevice) {
                for (Iterator<DeviceInstance> iterator = devices.iterator(); iterator.hasNext(); ) {
                    DeviceInstance d = iterator.next();
                    if (d.equals(activeDevice)) {
                        iterator.remove();
                        devices.add(0, activeDevice);
                        break;
                    }
                }
            }
        }

        return devices;
    }

    @Override
    public int getCount() {
        return devices2.size();
    }

    @Override
    public Object getItem(int i) {
        return getDevice(i);
    }

    @Override
    public DeviceInstance getDevice(int position) {
        // There is no bounds check here: an out-of-range position throws instead of returning null
        // as the base method does.
        return devices2.get(position);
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

    @Override
    public void notifyDataSetChanged() {

        // While the help card is suppressed, the list is never resized; the change is only
        // announced.
        if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
            super.notifyDataSetChanged();
            return;
        }

        if (devices2.isEmpty()) {
            super.notifyDataSetChanged();
            return;
        }

        // Builds a detached row for position 0 only to measure its unconstrained height. This
        // needs a live ListView, because getView inflates from the parent's context.
        View itemView = getView(0, null, listViewRef2.get());
        itemView.measure(0, 0);
        int actualHeight = itemView.getMeasuredHeight();
        // The cast requires the ListView to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) listViewRef2.get().getLayoutParams();
        if (shouldExpand()) {
            // Example: a 100px row on a portrait phone with 3 devices gives 250px (2.5 rows); a
            // portrait tablet with 5 devices gives 450px.
            param.height = (int) (actualHeight * getScaleFactor());
            listViewRef2.get().setPadding(0, 0, 0, 0);
        } else if(isCompactLayout()){
            // Keeps the current layout params and adds one row height of bottom padding.
            listViewRef2.get().setPadding(0,0,0, actualHeight);
        } else {
            listViewRef2.get().setPadding(0,0,0, 0);
            // Replacing the params outright drops any RelativeLayout rules the ListView had.
            listViewRef2.get().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The layout pass applies the new height or padding, and then the base notify rebinds the
        // rows.
        listViewRef2.get().requestLayout();

        super.notifyDataSetChanged();
    }

    public final boolean shouldExpand() {
        // Only lists longer than getMaxVisibleItems expand: more than 2 devices on phones, more
        // than 4 on tablets.
        boolean devicesExceedSpace = devices2.size() > 0 && devices2.size() > getMaxVisibleItems();
        // Defaults to portrait when the context is gone, so expansion then depends only on the
        // device count.
        boolean isPortrait = true;
        if (contextRef2.get() != null) {
            isPortrait = ViewHelper.isPortrait(contextRef2.get());
        }

        return devicesExceedSpace && isPortrait;
    }

    // True on a landscape tablet, where the list gets bottom padding of one item height.
    public final boolean isCompactLayout() {
        boolean tabletLandscape = false;

        // Without a context this stays false, so notifyDataSetChanged takes the wrap-content path.
        if (contextRef2.get() != null) {
            tabletLandscape = ViewHelper.isTablet(contextRef2.get()) &&
                    ViewHelper.isLandscape(contextRef2.get());
        }

        return tabletLandscape;
    }

    // Number of items shown before the list height is fixed: 4 on tablets, else 2
    public final int getMaxVisibleItems() {
        boolean isTablet = false;

        if (contextRef2.get() != null) {
            isTablet = ViewHelper.isTablet(contextRef2.get());
        }

        return isTablet ? 4 : 2;
    }

    /**
     * Tablet lists expand to 4.5 rows and others to 2.5, which is half a row past the maximum
     * visible counts of 4 and 2.
     */
    public final float getScaleFactor() {
        boolean isTablet = false;

        if (contextRef2.get() != null) {
            isTablet = ViewHelper.isTablet(contextRef2.get());
        }

        return isTablet ? expandedScale : collapsedScale;
    }
}
