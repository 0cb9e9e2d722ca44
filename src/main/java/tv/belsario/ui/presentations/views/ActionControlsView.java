package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;

/**
 * The ActionControlsView should be used whenever call to actions options must be displayed to the user. <br>
 * Confirm and Cancel button are shown for selection depending on the layout option set.<br>
 *
 */
@SuppressWarnings("unused")

public class ActionControlsView extends LinearLayoutCompat {
    /**
     * Layout options used to determine which of the controls should be displayed
     */
    @IntDef({LAYOUT_CONFIRM_ONLY, LAYOUT_CONFIRM_AND_CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutOption {
    }

    /**
     * Layout option which indicates that only the confirm button should be shown
     */
    public static final int LAYOUT_CONFIRM_ONLY = 0;
    /**
     * Layout option which indicates that both the confirm and cancel button should be shown
     */
    public static final int LAYOUT_CONFIRM_AND_CANCEL = 1;

    /**
     * Both buttons are always created and added; the layout option only toggles their visibility,
     * so neither reference is ever null.
     */
    public final BelsarioButton confirmButton;
    public final BelsarioButton cancelButton;

    public ActionControlsView(Context context) {
        this(context, null);
    }

    public ActionControlsView(Context context, @Nullable AttributeSet attrs) {
        // Default style comes from the theme attribute, so callers without attrs still pick up the
        // overlay styling.
        this(context, attrs, R.attr.vzb_overlayActionsControlsView);
    }

    public ActionControlsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each button gets zero width and weight 1, so when both are visible they split the row
        // equally; with cancel GONE, confirm takes the full width.
        setOrientation(HORIZONTAL);
        confirmButton = new BelsarioButton(context, null, R.attr.vzb_overlayCallToActionButtonStyle);
        // Fixed ids let layouts and callers find the buttons through findViewById.
        confirmButton.setId(R.id.vzb_actionControls_confirm);
        addView(confirmButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cancelButton = new BelsarioButton(context, null, R.attr.vzb_overlayCallToActionButtonCancelStyle);
        cancelButton.setId(R.id.vzb_actionControls_cancel);
        addView(cancelButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Set the layout option <br>
     * Options can be LAYOUT_CONFIRM_AND_CANCEL or LAYOUT_CONFIRM_ONLY. By default this option is set to
     * LAYOUT_CONFIRM_AND_CANCEL.
     *
     * @param layoutOption option
     */
    public void setLayoutOption(@LayoutOption int layoutOption) {
        // Values other than the two options change nothing and leave the current visibility as it
        // is.
        if (layoutOption == LAYOUT_CONFIRM_ONLY) {
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else if (LAYOUT_CONFIRM_AND_CANCEL == layoutOption) {
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retrieves the confirm button.
     */
    @NonNull
    public Button getConfirmActionButton() {
        // Returned as a plain Button even though the field is a BelsarioButton; the cancel getter
        // keeps the subclass type.
        return confirmButton;
    }

    /**
     * Retrieves the cancel button.
     */
    @NonNull
    public BelsarioButton getCancelActionButton() {
        return cancelButton;
    }
}
