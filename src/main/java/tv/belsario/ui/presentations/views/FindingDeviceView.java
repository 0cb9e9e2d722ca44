/*
 * Inflates a vertical status panel with a header, two alternative progress indicators and action
 * controls, then shows one indicator chosen by a styled attribute. The constructor fetches the
 * sub-views and sets the header to title-and-subtitle and the action controls to option 0. It then
 * reads the attribute into statusMode before calling updateStatusView, so the mode is known before
 * the indicator is chosen.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;

import ui.background.StyleResolver;

public class FindingDeviceView extends SpacedLinearLayout {

    public final String tag = this.getClass().getSimpleName();

    public HeaderStackView headerStackView;

    public BelsarioAnimatedIconView spinnerIcon;

    public BelsarioProgressSpinner progressSpinner;

    public ActionControlsView actionControlsView;

    /**
     * 0 selects the animated icon and any other value selects the indeterminate progress spinner.
     * It is set from the vzb_statusProgressStyle attribute in readAttributes.
     */
    public int statusMode = 0;

    public FindingDeviceView(Context context) {
        this(context, null);
    }

    public FindingDeviceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_findingDeviceView);
    }

    public FindingDeviceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_finding_device, this);

        // Find sub-views needed
        headerStackView = findViewById(R.id.header_stack_view);
        spinnerIcon = findViewById(R.id.devicestatus_spinner);
        progressSpinner = findViewById(R.id.devicestatus_progress_spinner);
        actionControlsView = findViewById(R.id.action_controls_view);

        // Resolve the HeaderStackView style
        StyleResolver.resolveResourceId(
                R.styleable.VZBFindingDeviceView_vzb_headerStackViewStyle,
                context,
                attrs,
                R.styleable.VZBFindingDeviceView,
                defStyleAttr);

        // Set layout option
        headerStackView.setLayoutOption(HeaderStackView.LAYOUT_TITLE_AND_SUBTITLE);

        // Action Controls View
        actionControlsView.setLayoutOption(0);

        readAttributes(context, attrs, defStyleAttr);
        updateStatusView();
    }

    @NonNull
    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

    @NonNull
    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }

    /**
     * Walks only the attributes actually present in the TypedArray via getIndexCount, so
     * statusMode keeps its default of 0 when the attribute is absent. The array is recycled
     * afterwards, as TypedArray requires.
     */
    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a =
                context.getTheme()
                        .obtainStyledAttributes(
                                attrs, R.styleable.VZBFindingDeviceView, defStyleAttr, 0);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int index = a.getIndex(i);

            if (R.styleable.VZBFindingDeviceView_vzb_statusProgressStyle == (index)) {
                statusMode = a.getInt(index, 0);
            }
        }
        a.recycle();
    }

    /**
     * Hides the unused indicator and shows the chosen one. The visibility checks make repeat calls
     * cheap: the icon animation starts, or the spinner is made indeterminate, only when that
     * indicator was not already visible.
     */
    public final void updateStatusView() {
        if (statusMode == 0) {
            progressSpinner.setVisibility(GONE);
            if (spinnerIcon.getVisibility() != VISIBLE) {
                spinnerIcon.setVisibility(VISIBLE);
                spinnerIcon.startAnimation();
            }
        } else {
            spinnerIcon.setVisibility(GONE);
            if (progressSpinner.getVisibility() != VISIBLE) {
                progressSpinner.setVisibility(VISIBLE);
                progressSpinner.setIndeterminate(true);
            }
        }
    }
}
