/*
 * Stacks a centred title above a centred subtitle in a vertical linear layout, both created in
 * code with their own default style attributes. setLayoutOption switches the subtitle between
 * visible and gone and keeps the title visible. The getters and setters give direct access to the
 * two text views.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;

public class HeaderStackView extends LinearLayout {

    public static final int LAYOUT_TITLE_ONLY = 0;
    public static final int LAYOUT_TITLE_AND_SUBTITLE = 1;

    /**
     * Lets lint limit setLayoutOption arguments to the two constants. Source retention means the
     * annotation is not kept at runtime.
     */
    @IntDef({LAYOUT_TITLE_ONLY, LAYOUT_TITLE_AND_SUBTITLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutOption {};

    public final BelsarioTextView titleView;

    public final BelsarioTextView subtitleView;

    public HeaderStackView(Context context) {
        this(context, null);
    }

    public HeaderStackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_overlayHeaderStackView);
    }

    public HeaderStackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        // Add title
        titleView = new BelsarioTextView(context, null, R.attr.vzb_overlayTitleLabelStyle);
        titleView.setGravity(Gravity.CENTER);
        // Full width with wrapped height, so the centred gravity places the text in the middle of
        // the row.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        this.addView(titleView, params);

        // Add subtitle
        subtitleView = new BelsarioTextView(context, null, R.attr.vzb_overlaySubtitleLabelStyle);
        subtitleView.setGravity(Gravity.CENTER);
        params = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        this.addView(subtitleView, params);
    }

    /**
     * Values other than the two constants change nothing and leave visibility as it was. The title
     * is made visible in both handled cases.
     */
    public void setLayoutOption(@LayoutOption int layoutOption) {
        if (layoutOption == LAYOUT_TITLE_ONLY) {
            titleView.setVisibility(VISIBLE);
            subtitleView.setVisibility(GONE);
        } else if (LAYOUT_TITLE_AND_SUBTITLE == layoutOption) {
            titleView.setVisibility(VISIBLE);
            subtitleView.setVisibility(VISIBLE);
        }
    }

    @NonNull
    public TextView getTitleTextView() {
        return titleView;
    }

    public void setTitleTextView(String text) {
        titleView.setText(text);
    }

    /**
     * The text is set even while the subtitle is gone, and it shows once a layout option makes the
     * subtitle visible.
     */
    public void setSubTitleTextView(String text) {
        subtitleView.setText(text);
    }

    @NonNull
    public TextView getSubTitleTextView() {
        return subtitleView;
    }
}
