/*
 * One row of a device list: a DeviceInfoView for the device, plus an accessory icon and two
 * progress bars that reflect the device's connection state. The constructor inflates the layout
 * and finds the accessory views. It then calls readAttributes, which reads the flags and, when the
 * style names a vzb_deviceInfoViewStyle, creates the DeviceInfoView and inserts it at the start of
 * the root layout. setDevice relies on that view and picks exactly one accessory state from the
 * shared DeviceStateManagerHolder and DeviceCache. Each show method sets the icon and both bars
 * together, so no earlier state lingers.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;

import java.util.List;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.DeviceInfoView;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.device.DeviceInstance;
import app.discovery2.DeviceCache;
import app.poweron.PowerOnManager;
import ui.background.BackgroundStateDrawables;
import ui.background.StyleResolver;

public class DeviceListItemView extends FrameLayout {

    public ViewGroup accessoryContainer;
    public ImageView accessoryIcon;
    public ProgressBar loadingBar;
    public ProgressBar turningOnBar;

    public DeviceInfoView deviceInfoView;
    public final LinearLayout rootView;
    /**
     * Read from the vzb_showAccessory attribute; false when the attribute has no value.
     */
    public boolean showAccessory;
    /**
     * When true, the first device in the cache's sorted list gets a checkmark even if the
     * accessory is otherwise hidden.
     */
    public boolean showFirstInListAccessory;

    public DeviceListItemView(Context context) {
        this(context, null);
    }

    public DeviceListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListItemView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        LayoutInflater.from(context).inflate(R.layout.vzb_view_device_list_item, this);

        rootView = findViewById(R.id.deviceListItem_rootView);
        accessoryContainer = findViewById(R.id.deviceListItem_accessory);
        accessoryIcon = findViewById(R.id.deviceListItem_accessory_icon);
        loadingBar = findViewById(R.id.deviceListItem_loadingBar);
        turningOnBar = findViewById(R.id.deviceListItem_turningOn);

        // Must run after the lookups above, because initDeviceInfoView adds to rootView.
        readAttributes(context, attrs, defaultStyle, 0);

    } 

    /**
     * Powered-off look: a power-on icon when the device can be woken, otherwise the inactive
     * checkbox.
     */
    private void setOff(boolean supportsPowerOn) {
        if (supportsPowerOn)
            accessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
        else
            accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        loadingBar.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the turning-on bar's space reserved in the layout.
        turningOnBar.setVisibility(INVISIBLE);
    }

    public void setDevice(DeviceInstance device) {
        // A null device leaves the row showing whatever it showed before.
        if (device == null) {
            return;
        }
        deviceInfoView.setDevice(device);

        accessoryContainer.setVisibility(showAccessory ? VISIBLE : GONE);

        // The order of these branches sets priority: first-in-list checkmark, then active, then
        // current, then the pending device powering on, then powered off.
        if (showFirstInListAccessory && isFirstInList(device)) {
            accessoryContainer.setVisibility(VISIBLE);
            showCheckmark();
        } else if (DeviceStateManagerHolder.getInstance().getActiveDevice() == device) {
            showCheckbox();
        } else if (DeviceStateManagerHolder.getInstance().getCurrentDevice() == device) {
            showLoading();
        } else if (DeviceStateManagerHolder.getInstance().getState() == DeviceStateManager.ConnectionState.SCREEN_POWER_ON_STARTED &&
                DeviceStateManagerHolder.getInstance().getPendingDevice() == device) {
            showPowerOn();
        } else if (device.isOff()) {
            // A new PowerOnManager is created on each call to ask whether this device supports
            // power-on.
            PowerOnManager powerOnManager = new PowerOnManager(getContext());
            if (powerOnManager.canPowerOn(device)) {
                setOff(true);
            } else {
                setOff(false);
            }
        } else {
            showInactive();
        }
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.VZBDeviceListItemView, defStyleAttr, defStyleRes);

        // getIndexCount covers only attributes that have a value, so unset attributes leave both
        // flags at false.
        int index = typedArray.getIndexCount();
        for (int i = 0; i < index; ++i) {
            int attr = typedArray.getIndex(i);
            if (R.styleable.VZBDeviceListItemView_vzb_showAccessory == attr) {
                showAccessory = typedArray.getBoolean(attr, true);
            } else if (R.styleable.VZBDeviceListItemView_vzb_showFirstInListAccessory == attr) {
                showFirstInListAccessory = typedArray.getBoolean(attr, false);
            } else if (R.styleable.VZBDeviceListItemView_vzb_listItemStyle == attr) {
                // The list item style is not applied here
            }

            if (R.styleable.VZBDeviceListItemView_vzb_deviceInfoViewStyle == attr) {
                // This is the only place deviceInfoView is assigned, so it is created only when
                // this attribute is present.
                initDeviceInfoView(attr, attrs, defStyleAttr);
            }
        }
        // Returns the TypedArray to the pool; it must not be read after this.
        typedArray.recycle();

        BackgroundStateDrawables.applyBackground(this, attrs, defStyleAttr, defStyleRes);
    }

    public final void initDeviceInfoView(int attr, AttributeSet attrs, int defStyleAttr) {
        int resourceId = StyleResolver.resolveResourceId(
                attr, getContext(), attrs, R.styleable.VZBDeviceListItemView, defStyleAttr);
        // Wrapping the context with the resolved style makes that style the theme the new view
        // reads its attributes from.
        deviceInfoView = new DeviceInfoView(new ContextThemeWrapper(getContext(), resourceId));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the info view take the leftover space in rootView along its orientation.
        layoutParams.weight = 1;
        // Index 0 places it before the children inflated from the layout.
        rootView.addView(deviceInfoView, 0, layoutParams);
    }

    public final boolean isFirstInList(@NonNull DeviceInstance device) {
        List<DeviceInstance> sortedDevices = DeviceCache.getInstance().getSortedDevices();
        DeviceInstance firstDevice = null;
        // An empty list leaves firstDevice null, and equals on null returns false, so no device
        // counts as first.
        if (!sortedDevices.isEmpty()) {
            firstDevice = sortedDevices.get(0);
        }
        return device.equals(firstDevice);
    }

    public final void showCheckmark() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkmark);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    public final void showCheckbox() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    /**
     * Shows the loading bar over the inactive checkbox while this device is the current one but
     * not the active one.
     */
    public final void showLoading() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        loadingBar.setVisibility(VISIBLE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    /**
     * Shows the turning-on bar while a screen power-on is in progress for the pending device.
     */
    public final void showPowerOn() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(VISIBLE);
    }

    public final void showInactive() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }
 }
