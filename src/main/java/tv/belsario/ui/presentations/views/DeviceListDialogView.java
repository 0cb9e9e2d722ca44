/*
 * Fixes a dialog's content to the device list layout: the constructor installs it through the base
 * setContentView and keeps the device list found in it. The override below ignores later calls, so
 * the content cannot be swapped.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import tv.belsario.R;

public class DeviceListDialogView extends DialogView {
    public final DeviceListView deviceList;

    public DeviceListDialogView(Context context) {
        this(context, null);
    }

    public DeviceListDialogView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListDialogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        super.setContentView(R.layout.vzb_view_device_list_dialog);

        deviceList = findViewById(R.id.device_list_view);
    }

    @Override
    public void setContentView(int viewId) {
        // Do nothing
    }
}
