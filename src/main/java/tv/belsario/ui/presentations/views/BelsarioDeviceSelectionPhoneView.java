/*
 * The row for the user's own phone or tablet in the device selection list, reusing the device list
 * item layout. initViews fills in fixed content once: a label chosen by screen size, the device
 * model as subtitle, a padded phone icon and a gray background. setChecked swaps the radio image,
 * its tint and the name color between two styles. No checked state is stored, so the caller tracks
 * the selection. Until setChecked is first called, the radio image and name keep the layout's
 * defaults.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewHelper;

import tv.belsario.R;

public class BelsarioDeviceSelectionPhoneView extends FrameLayout {

    public TextView nameText, typeText;
    public ImageView radioView;

    public BelsarioDeviceSelectionPhoneView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public BelsarioDeviceSelectionPhoneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BelsarioDeviceSelectionPhoneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioDeviceSelectionPhoneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void setChecked(boolean checked) {
        if (checked) {
            setSelectedStyle();
        } else {
            setUnselectedStyle();
        }
    }

    public final void initViews(Context context) {
        // Inflate and initialize layout
        View contentView = View.inflate(context, R.layout.vzb_layout_device_list_item, this);
        final int subtextColor = BelsarioDeviceSelectionPhoneView.this.getResources().getColor(R.color.vzb_subtext_default);

        BelsarioDeviceSelectionPhoneView.this.setBackgroundColor(BelsarioDeviceSelectionPhoneView.this.getResources().getColor(R.color.vzb_device_gray));

        nameText = contentView.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
        // A small screen gets the phone label; any other size gets the tablet label.
        nameText.setText(ViewHelper.isSmallScreen(context) ? context.getString(R.string.vzb_my_phone) : context.getString(R.string.vzb_my_tablet));

        typeText = contentView.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
        // Build.MODEL is upper-cased with the default locale and shown in the subtext color.
        typeText.setText(Build.MODEL.toUpperCase());
        typeText.setTextColor(subtextColor);

        radioView = contentView.findViewById(R.id.radio_select);

        ImageView iconView = contentView.findViewById(R.id.vzb_deviceListItem_iconView);
        // The cast applies to density before the multiply, so density 2.75 becomes 2 and gives 16
        // px of padding on each side.
        final int iconPadding = (int) BelsarioDeviceSelectionPhoneView.this.getResources().getDisplayMetrics().density * 8;
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        iconView.setImageResource(R.drawable.vzb_ic_phone);

        this.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
    }

    public final void setUnselectedStyle() {
        radioView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        // A transparent filter in the default SRC_ATOP mode leaves the drawable's own colors,
        // which drops the tint used by the selected style.
        radioView.setColorFilter(this.getResources().getColor(android.R.color.transparent));
        nameText.setTextColor(this.getResources().getColor(R.color.vzb_device_default_active_selector));
    }

    public final void setSelectedStyle() {
        radioView.setImageResource(R.drawable.vzb_ic_checkbox);
        // The checkbox image and the name share the phone selector color, so the whole row reads
        // as selected.
        radioView.setColorFilter(this.getResources().getColor(R.color.vzb_device_phone_selector));
        nameText.setTextColor(this.getResources().getColor(R.color.vzb_device_phone_selector));
    }
}
