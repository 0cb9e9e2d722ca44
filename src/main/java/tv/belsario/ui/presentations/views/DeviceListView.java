/*
 * Hosts a header with a title and subtitle, a ListView of devices, an optional row for the phone
 * itself and a help button, all inflated from one layout into this RelativeLayout. The constructor
 * runs in a fixed order: it finds the child views, reads style attributes into the padding, style
 * and divider fields, builds the local-device row with the style just read, applies paddings and
 * dividers, and then creates the adapter. Taps on list rows and on the local-device row both pass
 * through isAlreadySelected, which compares against the current device from
 * DeviceStateManagerHolder, before reaching the single DeviceClickListener. Callers fill the list
 * through setDevices and shape the header through the setters.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.StyleRes;
import androidx.core.widget.TextViewCompat;

import app.devicecache.DeviceStateManagerHolder;
import app.device.DeviceInstance;
import app.ui.DeviceListItemView;
import ui.background.BackgroundStateDrawables;
import activity.LayoutsHolder;

import device.list.BaseDeviceAdapter;
import device.list.DeviceAdapterFactory;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.utils.Logger;

/**
 * A view for listing connectible devices/screens.
 * Includes a listView and optional title/subtitle.
 * Can optionally show the phone/tablet as an option.
 *
 * Styleable attributes are inherited from
 *
 * @attr R.styleable.VZBDeviceListView
 */
public class DeviceListView extends RelativeLayout {

    /**
     * Log tag used when a tap on the already current device is ignored.
     */
    public static final String TAG = DeviceListView.class.getSimpleName();

    /**
     * Callback that receives the device a user tapped, from either the list or the local-device
     * row, but only when it differs from the current device.
     */
    public interface DeviceClickListener {
        void onDeviceClick(DeviceInstance deviceInstance);
    }

    public View header;
    public View headerText;
    public View headerDivider;
    public BelsarioTextView title;
    public BelsarioTextView subtitle;
    public View footerDivider;
    public ListView listView;
    public ViewGroup phoneContainer;
    public Button helpButton;

    /**
     * Single receiver for device taps; while it is null, taps on rows are dropped.
     */
    public DeviceClickListener deviceClickListener;
    /**
     * Created in the constructor only outside edit mode; setMaxNumberOfVisibleRow, setDevices and
     * getListItemCount read it, so they need a view built at run time.
     */
    public BaseDeviceAdapter adapter;
    /**
     * Row for the phone or tablet itself, built in code rather than taken from the layout, and
     * placed inside phoneContainer.
     */
    public DeviceListItemView localDeviceView;

    /**
     * Style resource passed to the adapter for list rows; stays 0 unless the
     * vzb_deviceListRowStyle attribute is set.
     */
    @StyleRes
    public int rowStyle;
    /**
     * Theme overlay for the local-device row and for the sample row in getListViewItemHeight;
     * stays 0 unless vzb_localDeviceRowStyle is set.
     */
    @StyleRes
    public int localDeviceRowStyle;

    /**
     * Pixel sizes from getDimension; each stays 0 when its attribute is absent and is truncated to
     * int when applied, so 12.7px becomes 12.
     */
    public float headerPadding;
    public float subtitleHorizontalPadding;
    public float subtitleTopPadding;
    public float headerDividerPadding;
    public float footerDividerPadding;
    public float helpButtonHorizontalPadding;
    /**
     * Set only from style attributes: showDeviceDivider adds the line divider between rows, while
     * the two enabled flags are what updateDividers restores after hideDividers.
     */
    public boolean showDeviceDivider;
    public boolean headerDividerEnabled;
    public boolean footerDividerEnabled;

    public DeviceListView(Context context) {
        this(context, null);
    }

    public DeviceListView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceListViewStyle);
    }

    public DeviceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below search within this view.
        inflater.inflate(R.layout.vzb_view_device_list, this);

        header = findViewById(R.id.deviceList_header);
        headerText = findViewById(R.id.deviceList_header_text);
        title = (BelsarioTextView) findViewById(R.id.deviceList_title);
        subtitle = (BelsarioTextView) findViewById(R.id.deviceList_subtitle);
        headerDivider = findViewById(R.id.deviceList_header_divider);
        listView = (ListView) findViewById(R.id.deviceList_list);
        footerDivider = findViewById(R.id.deviceList_footer_divider);
        helpButton = (Button) findViewById(R.id.deviceList_help_button);
        // itemClickListener has a field initializer, which Java runs right after super() and
        // before the rest of this body, so it is already non-null here.
        listView.setOnItemClickListener(itemClickListener);

        // Must run after the child lookups because it applies text appearance, typeface and
        // divider visibility directly to title, subtitle and the dividers.
        readStyleAttributes(context, attrs, defStyleAttr, 0);

        // Built only after the attributes are read, since localDeviceRowStyle is 0 until then and
        // the row would lack its theme overlay.
        localDeviceView = new DeviceListItemView(new ContextThemeWrapper(context, localDeviceRowStyle));
        localDeviceView.setId(R.id.vzb_deviceList_phone);
        localDeviceView.setOnClickListener(localDeviceClickListener);
        phoneContainer = (ViewGroup) findViewById(R.id.deviceList_phone_container);
        phoneContainer.addView(localDeviceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The header text gets only vertical padding, the help button and both dividers only
        // horizontal padding, and the subtitle horizontal plus top padding.
        findViewById(R.id.deviceList_header_text).setPadding(0, (int) headerPadding, 0, (int) headerPadding);
        subtitle.setPadding((int) subtitleHorizontalPadding, (int) subtitleTopPadding, (int) subtitleHorizontalPadding, 0);
        helpButton.setPadding((int) helpButtonHorizontalPadding, 0, (int) helpButtonHorizontalPadding, 0);
        headerDivider.setPadding((int) headerDividerPadding, 0, (int) headerDividerPadding, 0);
        footerDivider.setPadding((int) footerDividerPadding, 0, (int) footerDividerPadding, 0);

        // The row divider is opt-in; when it is off, the ListView keeps whatever divider its own
        // style provides.
        if(showDeviceDivider) {
            listView.setDivider(createDividerDrawable());
            // The ListView reserves a 1px gap between rows for the line drawable.
            listView.setDividerHeight(1);
        }


        // In the layout editor construction stops here with placeholder title text, skipping the
        // selector, the adapter and the local-device setup.
        if (isInEditMode()) {
            title.setText("Connect To");
            return;
        }

        BackgroundStateDrawables.applySelector(listView, attrs, defStyleAttr, 0);
        // The adapter starts with an empty list; rows arrive later through setDevices.
        adapter = DeviceAdapterFactory.create(context, listView, new ArrayList<DeviceInstance>(), rowStyle);
        listView.setAdapter(adapter);

        // Ensure the custom tile reflects the current configuration
        updateLocalDevice();
    }

    /**
     * Null or empty text hides both the title and the header text container around it, so an empty
     * title collapses that whole area.
     */
    public void setTitleText(String titleText) {
        Log.i("DeviceListBottomSheet","Set Title Text and visible");
        title.setText(titleText);
        title.setVisibility(TextUtils.isEmpty(titleText) ? GONE : VISIBLE);
        headerText.setVisibility(TextUtils.isEmpty(titleText) ? GONE : VISIBLE);
    }

    /**
     * Null or empty text hides only the subtitle; the header text container keeps the visibility
     * that setTitleText last gave it.
     */
    public void setSubTitleText(String subTitleText) {
        subtitle.setText(subTitleText);
        subtitle.setVisibility(TextUtils.isEmpty(subTitleText) ? GONE : VISIBLE);
    }

    /**
     * Passes the count straight to the adapter; as a float it can be fractional, such as 2.5.
     */
    public void setMaxNumberOfVisibleRow(float count) {
        adapter.setVisibleCount(count);
    }

    /**
     * Hands the new list to the adapter; this view keeps no list of its own.
     */
    public void setDevices(List<DeviceInstance> devices) {
        adapter.updateDevices(devices);
    }

    /**
     * Hides both dividers regardless of style; updateDividers brings back the styled state.
     */
    public void hideDividers() {
        headerDivider.setVisibility(GONE);
        footerDivider.setVisibility(GONE);
    }

    /**
     * Restores each divider from the flags read at construction; for example, a style with only
     * vzb_enableListHeaderDivider true shows the header divider and hides the footer one.
     */
    public void updateDividers() {
        headerDivider.setVisibility(headerDividerEnabled ? VISIBLE : GONE);
        footerDivider.setVisibility(footerDividerEnabled ? VISIBLE : GONE);
    }

    /**
     * Toggles both the container and the row, so a hidden phone option leaves no empty space.
     */
    public void setShowPhoneAsOption(boolean showPhone) {
        phoneContainer.setVisibility(showPhone ? VISIBLE : GONE);
        localDeviceView.setVisibility(showPhone ? VISIBLE : GONE);
    }

    /**
     * Replaces any earlier touch listener on the list. With toIntercept true, a press tells the
     * parent not to take over the gesture, so scrolling stays in the list, and lifting the finger
     * hands control back; with false the parent may intercept throughout.
     */
    public void setInterceptTouch(final boolean toIntercept){
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(toIntercept);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                // Returning true marks every event as consumed by this listener, so the list
                // handles touches only through the explicit onTouchEvent call above.
                return true;
            }
        });
    }

    public View getHeaderView() {
        return header;
    }

    public ListView getListView() {
        return listView;
    }

    public DeviceListItemView getLocalDeviceView() {
        return localDeviceView;
    }

    /**
     * Number of rows the adapter reports, which does not include the separate local-device row.
     */
    public int getListItemCount() {
        return adapter.getCount();
    }

    /**
     * Measures a list row found under this view, or else a throwaway row showing the local device.
     * measure(0, 0) passes UNSPECIFIED specs, so the measured height is the row's natural height,
     * and the larger of the laid-out and measured heights is kept.
     */
    public int getListViewItemHeight() {
        int height = 0;
        View rootView = findViewById(R.id.vzb_deviceListItem_rootView);
        if (rootView != null) {
            rootView.measure(0, 0);
            height = Math.max(rootView.getHeight(), rootView.getMeasuredHeight());
        }
        // Just check anyway; if it's 0 - it's a good safety measure to give a default
        if (height == 0) {
            // Uses localDeviceRowStyle, not rowStyle, so the fallback height follows the
            // local-device row's theme.
            DeviceListItemView sampleView = new DeviceListItemView(new ContextThemeWrapper(getContext(), localDeviceRowStyle));
            sampleView.setDevice(DeviceInstance.getLocalDevice());
            sampleView.measure(0, 0);
            height = Math.max(sampleView.getHeight(), sampleView.getMeasuredHeight());
        }
        return height;
    }

    public Button getHelpButton() {
        return helpButton;
    }

    public void setOnDeviceClickListener(DeviceClickListener deviceClickListener) {
        this.deviceClickListener = deviceClickListener;
    }

    /**
     * A black horizontal line shape with a 2px stroke, used as the row divider when
     * showDeviceDivider is set.
     */
    public final Drawable createDividerDrawable() {

        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.LINE);
        shape.setColor(Color.BLACK);
        shape.setStroke(2, Color.BLACK);

        return shape;
    }

    /**
     * Looks up the tapped row's device through the adapter and forwards it only when a listener is
     * set and the device is not already the current one.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            DeviceInstance deviceInstance = (DeviceInstance) adapterView.getItemAtPosition(position);
            if (deviceClickListener != null && !isAlreadySelected(deviceInstance)) {
                deviceClickListener.onDeviceClick(deviceInstance);
            }
        }
    };

    /**
     * The local-device row has no adapter position, so the device comes from
     * DeviceInstance.getLocalDevice() rather than from the row's displayed instance, which
     * updateLocalDevice may have replaced with a renamed copy.
     */
    public View.OnClickListener localDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deviceClickListener != null && !isAlreadySelected(DeviceInstance.getLocalDevice())) {
                deviceClickListener.onDeviceClick(DeviceInstance.getLocalDevice());
            }
        }
    };

    /**
     * Reads each attribute only when it is present, so a missing attribute leaves its field at its
     * prior value, 0 or false. Text styles and divider visibility are applied to views here, while
     * paddings and row styles are only stored for the constructor to apply.
     */
    public final void readStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBDeviceListView, defStyleAttr, defStyleRes);

        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance)) {
            int res = attributes.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance, 0);
            TextViewCompat.setTextAppearance(title, res);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface)) {
            String typeface = attributes.getString(R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface);
            title.setTypeface(typeface);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTextAppearance)) {
            int res = attributes.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTextAppearance, 0);
            TextViewCompat.setTextAppearance(subtitle, res);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTypeface)) {
            String typeface = attributes.getString(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTypeface);
            subtitle.setTypeface(typeface);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleMaxLines)) {
            int maxLines = attributes.getInteger(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleMaxLines, Integer.MAX_VALUE);
            subtitle.setMaxLines(maxLines);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleHorizontalPadding)) {
            subtitleHorizontalPadding = attributes.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleHorizontalPadding, 0);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTopPadding)) {
            subtitleTopPadding = attributes.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTopPadding, 0);
        }

        // Sets the divider's visibility at once and keeps the flag for updateDividers.
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_enableListHeaderDivider)) {
            headerDividerEnabled = attributes.getBoolean(R.styleable.VZBDeviceListView_vzb_enableListHeaderDivider, false);
            headerDivider.setVisibility(headerDividerEnabled ? VISIBLE : GONE);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_enableListFooterDivider)) {
            footerDividerEnabled = attributes.getBoolean(R.styleable.VZBDeviceListView_vzb_enableListFooterDivider, false);
            footerDivider.setVisibility(footerDividerEnabled ? VISIBLE : GONE);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListRowStyle)) {
            rowStyle = attributes.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListRowStyle, 0);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_localDeviceRowStyle)) {
            localDeviceRowStyle = attributes.getResourceId(R.styleable.VZBDeviceListView_vzb_localDeviceRowStyle, 0);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListHeaderPadding)) {
            headerPadding = attributes.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListHeaderPadding, 0);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_listHeaderDividerPadding)) {
            headerDividerPadding = attributes.getDimension(R.styleable.VZBDeviceListView_vzb_listHeaderDividerPadding, 0);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_listFooterDividerPadding)) {
            footerDividerPadding = attributes.getDimension(R.styleable.VZBDeviceListView_vzb_listFooterDividerPadding, 0);
        }
        if(attributes.hasValue(R.styleable.VZBDeviceListView_vzb_showDeviceDivider)) {
            showDeviceDivider = attributes.getBoolean(R.styleable.VZBDeviceListView_vzb_showDeviceDivider, false);
        }
        if (attributes.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListHelpButtonHorizontalPadding)) {
            helpButtonHorizontalPadding = attributes.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListHelpButtonHorizontalPadding, 0);
        }
        // Releases the TypedArray; nothing may be read from it afterwards.
        attributes.recycle();
    }

    /**
     * Compares with equals against the current device from DeviceStateManagerHolder; a null
     * current device means nothing is selected, so every tap passes through.
     */
    public final boolean isAlreadySelected(DeviceInstance deviceInstance) {

        DeviceInstance currentDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        if (currentDevice != null && deviceInstance.equals(currentDevice)) {
            Logger.d(TAG, "Ignoring newly selected device - already selected");
            return true;
        }

        return false;
    }

    /**
     * When the layouts config asks for model info, the local device is shown as returned by
     * getLocalDevice; otherwise a new instance is built from it with the copy constructor and its
     * friendlyName set to the localized screen-type string.
     */
    public final void updateLocalDevice() {

        DeviceInstance localDevice;
        if (LayoutsHolder.getLayoutsConfig().getShouldSmartPlayPhoneOptionDisplayModelInfo()) {
            localDevice = DeviceInstance.getLocalDevice();
        } else {
            localDevice = new DeviceInstance(DeviceInstance.getLocalDevice());
            localDevice.friendlyName = getContext().getString(R.string.vzb_local_device_screen_type);
        }

        // Guards against calls made before the row exists; in the constructor the row is built
        // before this method runs.
        if (localDeviceView != null) {
            localDeviceView.setDevice(localDevice);
        }
    }
}
