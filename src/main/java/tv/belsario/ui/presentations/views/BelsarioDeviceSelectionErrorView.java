/*
 * Fallback panel for device selection when there is nothing to list. Each time it is made visible,
 * it checks whether the device is on a local network and fills the title, body, icon and
 * accessibility description from either the no-devices or the no-Wi-Fi resources. The text
 * therefore matches the network state at the moment it appears. The caller supplies the button's
 * click handler through setOnButtonClickListener.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.environment.Environment;

public class BelsarioDeviceSelectionErrorView extends FrameLayout {

    public TextView titleText, bodyText;
    public Button learnMoreButton;
    public BelsarioImageView iconView;

    public BelsarioDeviceSelectionErrorView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public BelsarioDeviceSelectionErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BelsarioDeviceSelectionErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioDeviceSelectionErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    @Override
    public void setVisibility(int visibility) {
        // Content is refreshed before super.setVisibility, so the panel never appears with an old
        // message. The constructors do not call updateContent, so a panel that is visible from
        // inflation shows the layout's defaults until setVisibility(VISIBLE) is called.
        if (visibility == View.VISIBLE) {
            // sets wifi unavailable or no devices found messaging
            updateContent();
        }
        super.setVisibility(visibility);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        // The listener goes on the learn-more button only, not on the panel.
        learnMoreButton.setOnClickListener(listener);
    }

    public final void initViews(Context context) {
        // Inflate and initialize layout
        View contentView = View.inflate(context, R.layout.vzb_layout_device_list_error_fallback, this);

        titleText = contentView.findViewById(R.id.vzb_deviceSelectionError_titleTextView);
        bodyText = contentView.findViewById(R.id.vzb_deviceSelectionError_bodyTextView);
        iconView = contentView.findViewById(R.id.vzb_deviceSelectionError_iconView);
        learnMoreButton = contentView.findViewById(R.id.vzb_deviceSelectionError_learnMoreButton);
    }

    public final void updateContent(){
        // When connected, the missing piece is devices, so the no-devices text is shown; otherwise
        // the no-Wi-Fi text is shown.
        if (Environment.isConnectedToLocalNetwork()) {
            // Set on the panel itself so accessibility services announce which screen this is.
            setContentDescription(getResources().getString(R.string.vzb_no_devices_screen));
            titleText.setText(getContext().getString(R.string.vzb_no_devices_title));
            bodyText.setText(getContext().getString(R.string.vzb_no_devices_body));
            iconView.setImageResource(R.drawable.vzb_ic_no_device);
        }else{
            setContentDescription(getResources().getString(R.string.vzb_no_wifi_screen));
            titleText.setText(getContext().getString(R.string.vzb_no_wifi_title));
            bodyText.setText(getContext().getString(R.string.vzb_no_wifi_body));
            iconView.setImageResource(R.drawable.vzb_ic_no_wifi);
        }
    }
}
