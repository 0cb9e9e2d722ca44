/*
 * Builds a vertical stack with two children in its constructor: a device info stack view on top
 * and an action controls view below it. The device info stack gets its look from a theme resolved
 * out of this view's own attributes and default style attribute. Because the parent is a spaced
 * linear layout, adding the second child also puts a spacer between the two. Both children are
 * reachable as public fields and through getters.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.ui.DeviceInfoStackView;

import tv.belsario.R;
import ui.background.StyleResolver;

/**
 * SmartInstallView composes {@link DeviceInfoStackView} and {@link tv.belsario.ui.presentations.views.ActionControlsView}.
 */
public class SmartInstallView extends SpacedLinearLayout {

    /**
     * Holds the runtime class's simple name, so a subclass instance reports the subclass name
     * rather than SmartInstallView.
     */
    public final String className = this.getClass().getSimpleName();

    public DeviceInfoStackView deviceInfoStackView;
    public ActionControlsView actionControlsView;

    //================================================================================
    // Constructors
    //================================================================================

    public SmartInstallView(Context context) {
        this(context, null);
    }

    public SmartInstallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_smartInstallViewStyle);
    }

    public SmartInstallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(SpacedLinearLayout.VERTICAL);

        // set up the device info and initialize
        int infoStackStyleable = R.styleable.VZBSmartInstallView_vzb_deviceInfoStackViewStyle;
        // The child is built with null attributes and a zero default style, so the theme resolved
        // here and wrapped around the context is the only route by which styling reaches it.
        @StyleRes int deviceInfoStackResId = StyleResolver.resolveResourceId(
                infoStackStyleable,
                context,
                attrs,
                R.styleable.VZBSmartInstallView,
                defStyleAttr);
        Context deviceInfoStackViewContext = new ContextThemeWrapper(context, deviceInfoStackResId);
        deviceInfoStackView = new DeviceInfoStackView(deviceInfoStackViewContext, null, 0);
        LayoutParams deviceInfoStackLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(deviceInfoStackView, deviceInfoStackLayoutParams);

        // set up the action controls and initialize
        actionControlsView = new ActionControlsView(context);
        actionControlsView.setLayoutOption(0);
        LayoutParams controlsLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This call goes through SpacedLinearLayout.addView, which puts a childSpacing-sized
        // spacer in front of the controls. The first addView above added none because the layout
        // was still empty then.
        this.addView(actionControlsView, controlsLayoutParams);
    }

    /**
     * Gets the {@link DeviceInfoStackView} for the consuming class.
     * @return the internal {@link DeviceInfoStackView}.
     */
    public @NonNull DeviceInfoStackView getDeviceInfoStackView() {
        return deviceInfoStackView;
    }

    /**
     * Gets the {@link ActionControlsView} for the consuming class.
     * @return the internal {@link ActionControlsView}.
     */
    public @NonNull ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
