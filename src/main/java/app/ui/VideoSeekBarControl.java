/*
 * Shows video playback progress as a seek bar with a time label that floats above the thumb, and
 * reports the position the user picks through PositionListener. Status messages arrive through
 * updateStatus, which sets the bar's max and progress unless the user is dragging. The seek bar
 * listener then recomputes labelX from the progress, and onLayout places the label at that x,
 * directly above the bar. The tracking flag, held true between touch start and stop, is the shared
 * state that stops incoming status updates from overriding a drag.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import session.VideoSessionManager;
import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BelsarioSeekBar;
import tv.belsario.ui.presentations.views.BelsarioTextView;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

public class VideoSeekBarControl extends ConstraintLayout implements VideoStatusListener {
    public static final String TAG = "VideoControlSeekBarV3";

    public BelsarioTextView positionLabel;
    public BelsarioSeekBar seekBar;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; while it is true,
     * updateStatus leaves the label text and bar progress alone.
     */
    public boolean tracking;

    public PositionListener positionListener;

    /**
     * Left edge of the position label in this view's coordinates. It is written by
     * onProgressChanged, read by onLayout, and stays 0 until progress first changes.
     */
    public float labelX;

    public interface PositionListener {
        void seekTo(long position);
    }

    public VideoSeekBarControl(Context context) {
        this(context, null);
    }

    public VideoSeekBarControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSeekBarControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoSeekBarControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The ConstraintLayout in use has no defStyleRes constructor; the style resource is still
        // applied when the attributes are read.
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflate view
        LayoutInflater.from(context).inflate(R.layout.vzb_view_video_seekbar_v3, this);

        // Resolve subviews
        positionLabel = findViewById(R.id.videoSeekBar_positionLabel_v3);
        seekBar = findViewById(R.id.videoSeekBar_seekBar_v3);
        // The seekBarListener field initializer has already run at this point, because field
        // initializers execute right after super() and before the rest of the constructor body
        // that calls initViews.
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // Set default text
        positionLabel.setText("00:00");

    }

    public void setOnVideoPositionChangeListener(PositionListener listener) {
        positionListener = listener;
    }

    @Override
    public void updateStatus(VideoStatusMessage message) {

        if (message == null) {
            return;
        }

        // An ad pause only disables seeking; the label and progress keep their last values.
        if ("PAUSED_BY_AD".equals(message.getVideoStatus())) {
            seekBar.setEnabled(false);
        } else {
            // && binds tighter than ||, so the stream is treated as live if either the session's
            // current video is live or the message itself says live.
            if (VideoSessionManager.getInstance().getCurrentVideo() != null && VideoSessionManager.getInstance().getCurrentVideo().isLive() || message.isLive()) {
                positionLabel.setText("LIVE");
                // Max 1 with progress 1 fills the whole bar, and disabling it blocks seeking in a
                // live stream.
                seekBar.setMax(1);
                seekBar.setProgress(1);
                seekBar.setEnabled(false);
            } else {

                // Skipped during a drag so playback updates don't pull the thumb away from the
                // user's finger.
                if (!tracking) {
                    positionLabel.setText(StringUtils.getDisplayTimeText((int) message.getVideoPosition()));
                    positionLabel.setVisibility(View.VISIBLE);
                    seekBar.setProgress((int) message.getVideoPosition());
                    seekBar.setMax((int) message.getVideoDuration());
                }

                seekBar.setEnabled(true);
            }
        }
    }

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Calculate the number that the position label's X should be set to
            int seekbarMax = seekBar.getMax();
            // A max of 0 would make the ratio 0/0 = NaN; forcing 1 keeps the ratio at 0 instead.
            if (seekbarMax <= 0) {
                seekbarMax = 1;
            }
            float progressRatio = seekBar.getProgress() * 1.0f / seekbarMax;
            float thumbOffset = seekBar.getThumbOffset();
            // The thumb travels the bar width minus one thumb offset on each side; for example, a
            // 500 px bar with offset 20 gives a 460 px line.
            int seekbarLineWidth = seekBar.getMeasuredWidth() - (int) (2.0f * thumbOffset);
            int thumbPositionRelativeToLine = (int) (progressRatio * seekbarLineWidth);
            float positionLabelHalfWidth = positionLabel.getMeasuredWidth() * 1.0f / 2;
            float positionLabelLeftBound = seekBar.getX();
            float positionLabelRightBound = positionLabelLeftBound + seekBar.getMeasuredWidth();

            // Centres the label on the thumb. For example, with bar x 10, offset 20, progress 30
            // of 60 (ratio 0.5 → thumb at 230) and an 80 px label, labelX = 10 + 20 + 230 − 40 =
            // 220.
            labelX = seekBar.getX() + thumbOffset + thumbPositionRelativeToLine - positionLabelHalfWidth;

            // Keep the label within the horizontal bounds of the seek bar
            labelX = Math.max(labelX, positionLabelLeftBound);
            // Example: progress 60 of 60 puts the thumb at 460, so labelX = 450; 450 + 80 = 530
            // exceeds the right bound 510, so labelX becomes 430.
            if (labelX + positionLabel.getMeasuredWidth() > positionLabelRightBound) {
                labelX = positionLabelRightBound - positionLabel.getMeasuredWidth();
            }

            Logger.d(TAG, "onProgressChanged position = " + progress +
                    "\nseekbarMax = " + seekbarMax +
                    "\nprogressRatio = " + progressRatio +
                    "\nseekbarLineWidth = " + seekbarLineWidth +
                    "\nthumbPositionRelativeToLine = " + thumbPositionRelativeToLine +
                    "\nthumbOffset = " + thumbOffset +
                    "\npositionLabelHalfWidth = " + positionLabelHalfWidth +
                    "\npositionLabelX = " + labelX);

            // Only user drags change the text here; during playback the text comes from
            // updateStatus.
            if (fromUser) {
                positionLabel.setText(StringUtils.getDisplayTimeText(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clearing the flag first lets the next status update move the bar again; the final
            // progress is then widened to long for seekTo.
            tracking = false;

            if (positionListener != null) {
                // The listener is optional; without one, a drag only moves the bar.
                positionListener.seekTo(seekBar.getProgress());
            }
        }
    };

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let super handle measurements
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Extract the width given by the parent and the measured dimensions
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // Calculate padding borders
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(TAG, "onMeasure() measuredWidth = " + measuredWidth +
                "\nmeasuredHeight = " + measuredHeight +
                "\npaddingLeft = " + paddingLeft +
                "\npaddingTop = " + paddingTop +
                "\npaddingRight = " + paddingRight +
                "\npaddingBottom = " + paddingBottom +
                "\nusableWidth = " + (measuredWidth - paddingLeft - paddingRight) +
                "\nusableHeight = " + (measuredHeight - paddingTop - paddingBottom) +
                "\nwidthGivenByParent = " + totalWidth);

        // Measure seek bar to required dimensions after taking into account the padding
        int seekbarWidth = totalWidth - paddingLeft - paddingRight;
        // EXACTLY forces the bar to the parent-given width minus horizontal padding, whatever
        // super.onMeasure chose.
        int seekbarWidthSpec = MeasureSpec.makeMeasureSpec(seekbarWidth, MeasureSpec.EXACTLY);
        // The height comes from the pass in super.onMeasure; re-measuring with EXACTLY only pins
        // it.
        int seekbarHeight = seekBar.getMeasuredHeight();
        int seekbarHeightSpec = MeasureSpec.makeMeasureSpec(seekbarHeight, MeasureSpec.EXACTLY);
        seekBar.measure(seekbarWidthSpec, seekbarHeightSpec);

        Logger.v(TAG, "onMeasure() seekbarWidth = " + seekbarWidth + "\nseekbarHeight = " + seekbarHeight);

        // Measure position label to required dimensions
        int positionLabelWidth = positionLabel.getMeasuredWidth();
        int positionLabelWidthSpec = MeasureSpec.makeMeasureSpec(positionLabelWidth, MeasureSpec.EXACTLY);
        int positionLabelHeight = positionLabel.getMeasuredHeight();
        int positionLabelHeightSpec = MeasureSpec.makeMeasureSpec(positionLabelHeight, MeasureSpec.EXACTLY);
        positionLabel.measure(positionLabelWidthSpec, positionLabelHeightSpec);

        Logger.v(TAG, "onMeasure() positionLabelWidth = " + positionLabelWidth + "\npositionLabelHeight = " + positionLabelHeight);

        // Set dimensions of the view. Width - take the width given by Android. Height - measure height of the position label twice for top and bottom, plus the height of the seek bar, plus padding on top and bottom. Disregard side paddings while measuring height.
        int totalHeight = seekbarHeight + positionLabelHeight + positionLabelHeight + paddingTop + paddingBottom;
        // The width is the spec size in every mode, so this view fills whatever width the parent
        // offers.
        setMeasuredDimension(totalWidth, totalHeight);

        Logger.v(TAG, "onMeasure() totalWidth = " + totalWidth + "\ntotalHeight = " + totalHeight);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // ConstraintLayout places the children first; the explicit layout calls below then
        // override where the label and bar sit.
        super.onLayout(changed, l, t, r, b);

        int totalWidth = getMeasuredWidth();
        int totalHeight = getMeasuredHeight();

        // Calculate padding borders
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(TAG, "onLayout() measuredWidth = " + totalWidth +
                "\nmeasuredHeight = " + totalHeight +
                "\npaddingLeft = " + paddingLeft +
                "\npaddingTop = " + paddingTop +
                "\npaddingRight = " + paddingRight +
                "\npaddingBottom = " + paddingBottom +
                "\nusableWidth = " + (totalWidth - paddingLeft - paddingRight) +
                "\nusableHeight = " + (totalHeight - paddingTop - paddingBottom));

        // Layout position label. Left - just use label X value set by seek bar listener. Top - at the top + padding. Right - Left + measuredWidth. Bottom - Top + measured height
        int positionLabelLeft = (int) labelX;
        // The label sits at the top; the second label height reserved in onMeasure is left empty
        // below the bar.
        int positionLabelTop = paddingTop;
        int positionLabelRight = positionLabelLeft + positionLabel.getMeasuredWidth();
        int positionLabelBottom = positionLabelTop + positionLabel.getMeasuredHeight();
        positionLabel.layout(positionLabelLeft,
                positionLabelTop,
                positionLabelRight,
                positionLabelBottom);
        Logger.v(TAG, "onLayout() positionLabelWidth = " + positionLabel.getMeasuredWidth() +
                "\npositionLabelHeight = " + positionLabel.getMeasuredHeight() +
                "\npositionLabelLeft = " + positionLabelLeft +
                "\npositionLabelTop = " + positionLabelTop +
                "\npositionLabelRight = " + positionLabelRight +
                "\npositionLabelBottom = " + positionLabelBottom);

        // Layout seek bar. Left - left + padding. Top - bottom of label. Right - left + measured width. Bottom - top + measured height.
        int seekbarLeft = paddingLeft;
        // The bar starts right under the label, so the label always sits above the thumb.
        int seekbarTop = positionLabelBottom;
        int seekbarRight = seekbarLeft + seekBar.getMeasuredWidth();
        int seekbarBottom = seekbarTop + seekBar.getMeasuredHeight();
        seekBar.layout(seekbarLeft, seekbarTop, seekbarRight, seekbarBottom);
        Logger.v(TAG, "onLayout() seekbarWidth = " + seekBar.getMeasuredWidth() +
                "\nseekbarHeight = " + seekBar.getMeasuredHeight() +
                "\nseekbarLeft = " + seekbarLeft +
                "\nseekbarTop = " + seekbarTop +
                "\nseekbarRight = " + seekbarRight +
                "\nseekbarBottom = " + seekbarBottom);
    }
}
