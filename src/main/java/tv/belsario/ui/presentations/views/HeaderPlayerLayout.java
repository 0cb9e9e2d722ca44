/*
 * Builds a header row in code: a close button on the right and a device-info view to its left,
 * each styled from theme attributes. applyAttributeSet creates the close button first because the
 * device-info view's layout rule refers to the button's id. The click-listener setters and
 * setDevice pass through to those child views and do nothing while a view is null.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import app.device.DeviceInstance;
import app.imaging.ViewHelper;

import tv.belsario.R;
import tv.belsario.utils.Logger;

import ui.background.StyleResolver;

public class HeaderPlayerLayout extends RelativeLayout {

    public static final String TAG = "HeaderPlayerLayout";

    public DeviceInfoView deviceInfoView;

    public BelsarioImageView closeButton;

    public HeaderPlayerLayout(Context context) {
        this(context, null);
    }

    public HeaderPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_headerPlayerLayoutStyle);
    }

    public HeaderPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr, 0);
    }

    public void setOnDeviceInfoClickListener(View.OnClickListener listener) {
        Logger.d(TAG, "setOnDeviceInfoClickListener" +
                " listener = " + listener +
                " deviceInfoView = " + deviceInfoView);
        if (deviceInfoView != null) {
            deviceInfoView.setOnClickListener(listener);
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        Logger.d(TAG, "setOnCloseButtonClickListener" +
                " listener = " + listener +
                " closeButton = " + closeButton);
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    public void setDevice(DeviceInstance deviceInstance) {
        if (deviceInstance != null && deviceInfoView != null) {
            deviceInfoView.setDevice(deviceInstance);
        }
    }

    public final void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyAttributeSet(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void applyAttributeSet(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        Logger.d(TAG, "applyAttributeSet");

        TypedArray a =
                context.getTheme()
                        .obtainStyledAttributes(
                                attrs, R.styleable.VZBHeaderPlayerLayout, defStyleAttr, defStyleRes);

        // Order matters: addDeviceInfoView reads closeButton.getId() for its LEFT_OF rule, so the
        // button must be created first or that call would throw a NullPointerException.
        addCloseButton(R.id.vzb_header_close_button);
        addDeviceInfoView(R.id.vzb_header_player_layout_device_details, attrs, defStyleAttr);

        a.recycle();
    }

    /**
     * Resolves the device-info style through StyleResolver and applies it by wrapping the context
     * in a theme. The view is anchored to the left, centred vertically, and placed left of the
     * close button so it ends where the button begins.
     */
    public final void addDeviceInfoView(@IdRes int id, AttributeSet attrs, int defStyle) {

        Logger.d(TAG, "addDeviceInfoView");

        int deviceInfoViewStyle =
                StyleResolver.resolveResourceId(
                        R.styleable.VZBHeaderPlayerLayout_vzb_deviceInfoViewStyle,
                        getContext(),
                        attrs,
                        R.styleable.VZBHeaderPlayerLayout,
                        defStyle);

        final ContextThemeWrapper themeWrapper =
                new ContextThemeWrapper(getContext(), deviceInfoViewStyle);

        deviceInfoView = new DeviceInfoView(themeWrapper, null, 0);
        deviceInfoView.setId(id);

        deviceInfoView.setClickable(true);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());

        addView(deviceInfoView, layoutParams);
    }

    /**
     * Creates the close button with a two-state tinted icon: the dismiss drawable tinted with the
     * secondary colour while pressed and with the menu item colour otherwise. The button is added
     * to the layout only when the theme flag vzb_actionBarShowDismissXButton is true. Otherwise it
     * exists with its id but is not attached here.
     */
    public final void addCloseButton(@IdRes int id) {

        Logger.d(TAG, "addDeviceInfoView");

        // Create a Belsario image view
        closeButton = new BelsarioImageView(getContext());

        closeButton.setId(id);

        closeButton.setClickable(true);

        // A failure while resolving theme values or loading the drawable is caught and logged. A
        // failure before addView leaves the button created and clickable but unattached.
        try {
            @ColorInt
            int menuResourceId =
                    ViewHelper.resolveThemeColor(
                            getContext(), R.attr.vzb_actionBarMenuItemColor);
            @ColorInt
            int accentColor =
                    ViewHelper.resolveThemeColor(
                            getContext(), R.attr.vzb_secondaryColor);
            boolean showDismissXButton =
                    ViewHelper.resolveThemeBoolean(
                            getContext(), R.attr.vzb_actionBarShowDismissXButton);

            final StateListDrawable addManagedStateToStateList = new StateListDrawable();
            Drawable drawable =
                    ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_action_dismiss);
            // mutate() gives each drawable copy its own state, so the two colour filters do not
            // affect each other or other users of the same drawable resource.
            drawable.mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            addManagedStateToStateList.addState(
                    new int[] {android.R.attr.state_pressed}, drawable);

            drawable =
                    ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_action_dismiss);
            drawable.mutate().setColorFilter(menuResourceId, PorterDuff.Mode.SRC_ATOP);
            // The empty state set matches every state, so it must come after the pressed entry;
            // StateListDrawable picks the first entry that matches.
            addManagedStateToStateList.addState(new int[] {}, drawable);

            ((ImageView) closeButton).setImageDrawable(addManagedStateToStateList);

            if (showDismissXButton) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                addView(closeButton, layoutParams);
            }

        } catch (Exception e) {
            Logger.w(TAG, "ActionBar menu resource id not found");
        }
    }
}
