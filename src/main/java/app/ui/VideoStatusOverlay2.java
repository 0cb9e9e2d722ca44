/*
 * Combines a content status overlay and an ad status overlay, stacked at full size inside this
 * overlay and both starting hidden. shouldShow forwards every status message to both children so
 * each can decide what to display, and it returns true for every message.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;

/**
 *
 * VideoStatusOverlay that contains one
 * contentStatusView and one adStatusView
 *
 */
public class VideoStatusOverlay2 extends VideoStatusOverlay {

    public VideoStatusOverlay contentStatusView;

    public VideoStatusOverlay adStatusView;

    public VideoStatusOverlay2(Context context) {
        this(context, null);
    }

    public VideoStatusOverlay2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoStatusOverlay2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoStatusOverlay2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Each child is built from this container's attrs but with its own style attribute, so the
        // content view and the ad view can be themed separately.
        contentStatusView = new ContentStatusView(context, attrs, R.attr.vzb_contentStatusViewStyle);
        contentStatusView.setVisibility(View.GONE);
        // Both children fill the overlay and overlap; the ad view is added later, so in default
        // drawing order it draws above the content view.
        addView(contentStatusView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        adStatusView = new AdStatusView(context, attrs, R.attr.vzb_adStatusViewStyle);
        adStatusView.setVisibility(View.GONE);
        addView(adStatusView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    }

    @Override
    public boolean shouldShow(VideoStatusMessage videoStatusMessage) {

        // Content is updated before ad, and the message is passed unchanged to each child.
        contentStatusView.updateStatus(videoStatusMessage);

        adStatusView.updateStatus(videoStatusMessage);

        return true;
    }

}
