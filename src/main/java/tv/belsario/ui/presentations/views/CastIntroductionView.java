/*
 * Builds a vertical stack in code of a header stack, a device list and action controls, added top
 * to bottom in that order, each at full width and wrapped height. The first two children each get
 * a style resource resolved from this view's attributes and wrapped as a theme, so their look
 * comes from this view's style. The action controls use the plain context. The getters return the
 * same final instances created here.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.LinearLayoutCompat;

import ui.background.StyleResolver;
import tv.belsario.R;

public class CastIntroductionView extends SpacedLinearLayout {

    public final HeaderStackView headerStackView;
    public final DeviceListView deviceListView;
    public final ActionControlsView actionControlsView;

    public CastIntroductionView(Context context) {
        this(context, null);
    }

    public CastIntroductionView(Context context, @Nullable AttributeSet attrs) {
        // Falls back to the vzb_castIntroductionView theme attribute, so a theme can style every
        // instance inflated from XML.
        this(context, attrs, R.attr.vzb_castIntroductionView);
    }

    @SuppressWarnings("SameParameterValue")
    public CastIntroductionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);


        int headerStackViewStyle = StyleResolver.resolveResourceId(
                R.styleable.VZBCastIntroductionView_vzb_headerStackViewStyle,
                context,
                attrs,
                R.styleable.VZBCastIntroductionView,
                defStyleAttr
        );
        // Null attrs and a zero default style leave the wrapped theme as the only source of this
        // child's styling.
        headerStackView = new HeaderStackView(new ContextThemeWrapper(context, headerStackViewStyle), null, 0);
        headerStackView.setLayoutOption(1);
        addView(headerStackView, new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        int deviceListViewStyle = StyleResolver.resolveResourceId(
                R.styleable.VZBCastIntroductionView_vzb_deviceListViewStyle,
                context,
                attrs,
                R.styleable.VZBCastIntroductionView,
                defStyleAttr
        );
        deviceListView = new DeviceListView(new ContextThemeWrapper(context, deviceListViewStyle), null, 0);
        // The device list is configured before it is added, so its first layout already uses these
        // settings.
        deviceListView.setShowPhoneAsOption(false);
        deviceListView.setMaxNumberOfVisibleRow(2.5f);
        deviceListView.setInterceptTouch(true);
        addView(deviceListView, new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        // Unlike the two children above, no style is resolved here, so this view's attributes do
        // not reach the action controls.
        actionControlsView = new ActionControlsView(context);
        actionControlsView.setLayoutOption(0);
        addView(actionControlsView, new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    }

    @NonNull
    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

    @NonNull
    public DeviceListView getDeviceListView() {
        return deviceListView;
    }

    @NonNull
    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
