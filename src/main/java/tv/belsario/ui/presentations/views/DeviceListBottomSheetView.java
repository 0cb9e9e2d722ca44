/*
 * Specialises the bottom sheet to a fixed device list layout that starts collapsed instead of
 * expanded. The peek height is the measured height of the sheet header, the list header, up to 6.5
 * list rows, the local device row and the help button. As the sheet slides toward expanded, its
 * callback grows the list and shrinks a spacer view by the same amount. setDevices updates the
 * list, recomputes the peek height and replays the slide for the settled state. The callback is
 * added through addCallback, so it runs after the base class has updated the dimmer and blur.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import app.device.DeviceInstance;

import tv.belsario.R;

public class DeviceListBottomSheetView extends BottomSheetLayout {

    public static final String TAG = "DeviceListBottomSheet";
    public DeviceListView deviceList;

    public View header2;
    public View listHeader;
    public View counterWeightView;
    public View localDeviceView;
    public View helpButton;

    public ListView listView;

    /**
     * Caps the rows counted in the collapsed height: 10 devices count as 6.5 rows, 3 devices count
     * as 3.
     */
    public static final float COLLAPSED_DEVICE_LIMIT = 6.5f;
    /**
     * -1 means use the help button's measured height; any other value replaces it in
     * measureCollapsedHeight.
     */
    public int helpButtonHeight = -1;

    public DeviceListBottomSheetView(Context context) {
        this(context, null);
    }

    public DeviceListBottomSheetView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListBottomSheetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Calls the base method directly because this class ignores setContentView. The base then
        // calls refresh, which resolves to the override below, so the sheet collapses rather than
        // expands.
        super.setContentView(R.layout.vzb_view_device_list_bottom_sheet);

        header2 = getHeaderView();
        deviceList = findViewById(R.id.device_list_view);
        listHeader = deviceList.getHeaderView();
        listView = deviceList.getListView();
        listView.setDividerHeight(-1);
        localDeviceView = deviceList.getLocalDeviceView();
        helpButton = deviceList.getHelpButton();
        counterWeightView = findViewById(R.id.bottom_sheet_counter_weight_view);

        // Runs last because measuring needs all the views found above.
        initPeekHeight();
    }

    /**
     * Ignored so that callers cannot replace the fixed device list layout.
     */
    @Override
    public void setContentView(int viewId) {
        // Do nothing
    }

    @Override
    @SuppressWarnings("SameParameterValue")
    public void refresh() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }, 100L);
    }

    public void setDevices(ArrayList<DeviceInstance> devices) {
        deviceList.setDevices(devices);
        refreshSheetPosition();
    }

    public void refreshSheetPosition() {
        updatePeekHeight();
        @BottomSheetBehavior.State int state = getBottomSheetBehavior().getState();
        if (state == BottomSheetBehavior.STATE_COLLAPSED ||
                state == BottomSheetBehavior.STATE_EXPANDED) {
            // The slide is replayed only for collapsed or expanded; while dragging, settling or
            // hidden nothing is resized. Only this class's callback is called, not the base
            // class's callback or other listeners.
            stateCallback.onSlide(DeviceListBottomSheetView.this, state == BottomSheetBehavior.STATE_EXPANDED ? 1 : 0);
        }
    }

    public DeviceListView getDeviceListView() {
        return deviceList;
    }

    public void setHelpButtonHeight(int helpButtonHeight) {
        this.helpButtonHeight = helpButtonHeight;
    }

    public BottomSheetBehavior.BottomSheetCallback stateCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            Log.d(TAG, String.format("onStateChanged: %s", stateName(newState)));
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            float collapsedDeviceCount = getCollapsedDeviceCount();
            int root = getRootViewHeight();
            int collapsedHeight = measureCollapsedHeight(collapsedDeviceCount);
            int availableSpace = root - collapsedHeight;

            int listCollapsedHeight = (int)(deviceList.getListViewItemHeight() * Math.min(deviceList.getListItemCount(), collapsedDeviceCount));
            // Worked example: rows of 100 px, 10 items, availableSpace 300. The list is then 650
            // and the spacer is min(350, 300) = 300.
            int counterCollapsedWeight = Math.min((int)(deviceList.getListViewItemHeight() * (float) (deviceList.getListItemCount() - collapsedDeviceCount)), availableSpace);
            int listPartialHeight = listCollapsedHeight;
            int counterPartialWeight = counterCollapsedWeight;

            // At offset 0.5 the spacer becomes 150 and the list 800; at 1 they are 0 and 950. The
            // sum stays constant, and offsets at or below 0 keep the collapsed sizes.
            if (slideOffset > 0) {
                int counterSlideRange = counterCollapsedWeight;
                int counterWeight = (int)(counterSlideRange - counterSlideRange * slideOffset);
                int listIncrement = counterSlideRange - counterWeight;
                counterPartialWeight = counterWeight;
                listPartialHeight += listIncrement;
            }
            listView.getLayoutParams().height = listPartialHeight;
            counterWeightView.getLayoutParams().height = counterPartialWeight;
            listView.requestLayout();
            counterWeightView.requestLayout();
            Log.v(TAG, "onSlide: " + slideOffset +
                    ", list = " + listPartialHeight +
                    ", counter = " + counterPartialWeight +
                    ", availableSpace = " + availableSpace);
        }
    };

    private float getCollapsedDeviceCount() {
        return Math.min(deviceList.getListItemCount(), COLLAPSED_DEVICE_LIMIT);
    }

    private int getRootViewHeight() {
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Returns the last laid-out height, not the measured one, so it is 0 before the first
        // layout.
        return getHeight();
    }

    public final void initPeekHeight() {
        addCallback(stateCallback);
        Log.i(TAG, "Refresh peek height");
        updatePeekHeight();
    }

    public final void updatePeekHeight() {
        int collapsedHeight = measureCollapsedHeight(getCollapsedDeviceCount());

        // A zero height keeps whatever peek height the behavior already had.
        if (collapsedHeight != 0) {
            getBottomSheetBehavior().setPeekHeight(collapsedHeight);
        }

        Log.d(TAG, "RefreshPeekHeight: " + collapsedHeight);
    }

    public final int measureCollapsedHeight(float deviceCount) {
        header2.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        listHeader.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        localDeviceView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        helpButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        // Taking the larger of the laid-out and measured heights still gives a value before the
        // first layout, when getHeight is 0.
        int bottomSheetHeaderHeight = Math.max(header2.getHeight(), header2.getMeasuredHeight());
        int headerHeight = Math.max(listHeader.getHeight(), listHeader.getMeasuredHeight());
        // Fractional counts give partial rows: 100 px rows times 6.5 is 650.
        int listViewHeight = (int) (deviceList.getListViewItemHeight() * deviceCount);
        int phoneViewHeight = Math.max(localDeviceView.getHeight(), localDeviceView.getMeasuredHeight());
        int helpButtonHeight_ = Math.max(helpButton.getHeight(), helpButton.getMeasuredHeight());

        Log.i(TAG, "bottomSheetHeaderHeight = " + bottomSheetHeaderHeight +
                ",headerHeight = " + headerHeight +
                ",listViewHeight = " + listViewHeight +
                ",phoneViewHeight = " + phoneViewHeight +
                ",helpButtonHeight = " + helpButtonHeight_ + ",mHelpButtonHeight = " + helpButtonHeight);

        return bottomSheetHeaderHeight +
                headerHeight +
                listViewHeight +
                phoneViewHeight +
                (helpButtonHeight != -1 ? helpButtonHeight : helpButtonHeight_);
    }

    /**
     * Used only for logging; any state not listed, including half expanded, reads as UNKNOWN.
     */
    public final String stateName(int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_DRAGGING:
                return "DRAGGING";
            case BottomSheetBehavior.STATE_SETTLING:
                return "SETTLING";
            case BottomSheetBehavior.STATE_EXPANDED:
                return "EXPANDED";
            case BottomSheetBehavior.STATE_COLLAPSED:
                return "COLLAPSED";
            case BottomSheetBehavior.STATE_HIDDEN:
                return "HIDDEN";
            default:
                return "UNKNOWN";
        }
    }

}
