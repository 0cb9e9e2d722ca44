/*
 * Builds a footer on a constraint layout by inflating a layout and then creating title and
 * subtitle text views in code, each only when its style attribute is set. Both views are
 * constrained to the top-start corner, with the subtitle placed beneath the title when there is
 * one. The subtitle starts at zero height and gets wrap-content height once setSubTitle receives
 * non-empty text. setDevice hands the device's connection info to the seek bar and shows it. Every
 * setter does nothing while its view is null.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.device.DeviceInstance;

import tv.belsario.R;
import tv.belsario.utils.Logger;

public class FooterPlayerLayout extends ConstraintLayout {
    public static final String TAG = "FooterPlayerLayout";

    public BelsarioTextView titleView;

    public BelsarioTextView subtitleView;

    public AudioControlSeekBar seekBar;

    public FooterPlayerLayout(Context context) {
        this(context, null);
    }

    public FooterPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_footerPlayerLayoutStyle);
    }

    public FooterPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr, 0);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * A null or empty subtitle collapses the view to zero height instead of hiding it, so it takes
     * no space but keeps its constraints. Non-empty text restores wrap-content height.
     */
    public void setSubTitle(String subtitle) {
        if (subtitleView != null) {
            if (subtitle == null || subtitle.isEmpty()) {
                // If empty, set height to 0dp
                subtitleView.getLayoutParams().height = 0;
            } else {
                // Show and update the subtitle
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText(subtitle);
                subtitleView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            }
        }
    }

    public void setDevice(DeviceInstance deviceInstance) {
        if (deviceInstance != null && seekBar != null) {
            seekBar.setDeviceController(deviceInstance.connectionInfo);
            seekBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Inflation comes first so the constraint set cloned in applyAttributeSet includes the
     * inflated children. The subtitle is then zeroed so it stays collapsed until setSubTitle gets
     * text.
     */
    public final void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.vzb_layout_footer_player, this);
        applyAttributeSet(context, attrs, defStyleAttr, defStyleRes);

        // Hide subtitle until about to set the text
        if (subtitleView != null) {
            subtitleView.getLayoutParams().height = 0;
        }
    }

    public final void applyAttributeSet(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray a =
                context.getTheme()
                        .obtainStyledAttributes(
                                attrs, R.styleable.VZBFooterPlayerLayout, defStyleAttr, defStyleRes);

        // Get custom styles
        int titleStyle =
                a.getResourceId(R.styleable.VZBFooterPlayerLayout_vzb_titleTextViewStyle, -1);
        int subTitleStyle =
                a.getResourceId(R.styleable.VZBFooterPlayerLayout_vzb_subTitleTextViewStyle, -1);

        Logger.d(TAG, "applyAttributeSet titleStyle " + titleStyle + " subtitleStyle " + subTitleStyle);

        // Assemble the views
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        // Add a title text view
        if (-1 != titleStyle) {
            // The style is applied by wrapping the context in a theme, and the view is built with
            // no default style attribute, so the wrapped theme supplies its look.
            titleView = new BelsarioTextView(new ContextThemeWrapper(context, titleStyle), null, 0);

            titleView.setId(R.id.vzb_footer_player_layout_title);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(titleParams);

            addView(titleView);

            constraintSet.clone(this);
            constraintSet.connect(titleView.getId(), ConstraintSet.TOP, this.getId(), ConstraintSet.TOP, 0);
            constraintSet.connect(titleView.getId(), ConstraintSet.START, this.getId(), ConstraintSet.START, 0);
            constraintSet.applyTo(this);

            Logger.d(TAG, "Added title textview");
        }

        // Add a subtitle text view
        if (-1 != subTitleStyle) {
            subtitleView =
                    new BelsarioTextView(
                            new ContextThemeWrapper(context, subTitleStyle), null, 0);

            subtitleView.setId(R.id.vzb_footer_player_layout_subtitle);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams subtitleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            subtitleView.setLayoutParams(subtitleParams);

            addView(subtitleView);

            constraintSet.clone(this);
            // The subtitle anchors below the title, or to the top of the layout when there is no
            // title.
            constraintSet.connect(
                    subtitleView.getId(),
                    ConstraintSet.TOP,
                    titleView != null ? titleView.getId() : this.getId(),
                    titleView != null ? ConstraintSet.BOTTOM : ConstraintSet.TOP,
                    0);
            constraintSet.connect(
                    subtitleView.getId(),
                    ConstraintSet.START,
                    this.getId(),
                    ConstraintSet.START,
                    0);
            constraintSet.applyTo(this);

            Logger.d(TAG, "Added subtitle textview");
        }

        a.recycle();
    }
}
