/*
 * Overlay that appears while playback is paused for an ad, showing a countdown label and a
 * progress spinner built from the status message. It inherits updateStatus from
 * VideoStatusOverlay, which calls shouldShow and turns the result into VISIBLE or GONE. Every
 * constructor runs init after the superclass constructor, so the spinner and label exist before
 * any status arrives.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BelsarioProgressSpinner;
import tv.belsario.ui.presentations.views.BelsarioTextView;
import tv.belsario.utils.StringUtils;

public class AdStatusView extends VideoStatusOverlay {
    public String adText;
    public BelsarioProgressSpinner spinner;
    public BelsarioTextView statusText;

    public AdStatusView(Context context) {
        this(context, null);
    }
    public AdStatusView(Context context, AttributeSet attributeSet) {
        // Falls back to the theme attribute vzb_adStatusViewStyle as the default style when none
        // is given.
        this(context, attributeSet, R.attr.vzb_adStatusViewStyle);
    }
    public AdStatusView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Passes 0 as the default style resource because this superclass constructor takes none.
        init(context, attributeSet, i, 0);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdStatusView(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        init(context, attributeSet, i, i2);
    }

    public void init(Context context, AttributeSet attributeSet, int i, int i2) {
        LayoutInflater.from(context).inflate(R.layout.vzb_view_ad_status, this);
        this.spinner = (BelsarioProgressSpinner) this.findViewById(R.id.vzb_player_adProgressbar);
        this.statusText = (BelsarioTextView) this.findViewById(R.id.vzb_player_adProgressTextView);
    }

    @Override
    public boolean shouldShow(VideoStatusMessage videoStatusMessage) {
        if ("PAUSED_BY_AD".equals(videoStatusMessage.getVideoStatus())) {
            long adPosition = videoStatusMessage.getAdPosition();
            long adDuration = videoStatusMessage.getAdDuration();
            // Both values must be positive to show real progress. For example, position 10 and
            // duration 30 give a remaining 20 for the label and progress 10 of 30 on the spinner.
            if (adPosition > 0 && adDuration > 0) {
                this.adText = "Ad\n" + StringUtils.getDisplayTimeText((int) (videoStatusMessage.getAdDuration() - videoStatusMessage.getAdPosition()));
                ((ProgressBar) this.spinner).setIndeterminate(false);
                this.spinner.updateProgress((int) videoStatusMessage.getAdPosition(), (int) videoStatusMessage.getAdDuration());
            } else {
                // Any zero or negative value switches the spinner to indeterminate and the label
                // to a fixed loading text.
                this.adText = "Ad\nLoading";
                ((ProgressBar) this.spinner).setIndeterminate(true);
            }
            this.statusText.setText(this.adText);
            return true;
        }
        return false;
    }
}
