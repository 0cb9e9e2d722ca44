/*
 * Vertical container that builds its two children in code: a DeviceInfoView on top and a
 * HeaderStackView below, each filling the width and wrapping its height. Both children receive the
 * same attribute set but their own default style attribute, so each can be themed separately. The
 * getters return the fields set in the constructor.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.DeviceInfoView;
import tv.belsario.ui.presentations.views.HeaderStackView;

public class DeviceInfoStackView extends LinearLayout {
    public final DeviceInfoView deviceInfoView;
    public final HeaderStackView headerStackView;

    public DeviceInfoStackView(Context context) {
        this(context, null);
    }

    public DeviceInfoStackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceInfoStackViewStyle);
    }

    public DeviceInfoStackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        // Added first, so it sits above the header stack in the vertical order.
        deviceInfoView = new DeviceInfoView(context, attrs, R.attr.vzb_deviceInfoViewStyle);
        addView(deviceInfoView, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        headerStackView = new HeaderStackView(context, attrs, R.attr.vzb_headerStackViewStyle);
        addView(headerStackView, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @NonNull
    public DeviceInfoView getDeviceInfoView() {
        return deviceInfoView;
    }

    @NonNull
    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }
}
