/*
 * Shows the video position and duration as text beside a seek bar, updates them from status
 * messages and reports the user's seeks. Construction inflates the layout, wires the bar's change
 * listener, sets default labels, then reads the alignment attribute and rebuilds the layout params
 * of the three views. updateStatus disables the bar during ads, shows a full locked bar labelled
 * LIVE for live content, and otherwise formats duration and position. The isSeeking flag, set by
 * the bar's touch tracking, keeps updates from moving the thumb during a drag; on release the
 * final progress goes to positionChangeListener.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.ui.VideoStatusListener;

import session.VideoSessionManager;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.StringUtils;

/**
 * Represents the seek bar and associated position / duration fields for a video.
 * Can use one of 3 different alignments:
 * horizontal, vertical with the labels above the seek bar,
 * or vertical with the labels below the seek bar.
 */

public class BelsarioVideoControlSeekBar extends RelativeLayout implements VideoStatusListener {

    public final static String TAG = "VideoControlSeekBar";

    /**
     * Values of the text alignment attribute handled by setAlignment; 0 is also the default when
     * the attribute is absent.
     */
    public final static int ALIGNMENT_START = 0;
    public final static int ALIGNMENT_TOP = 1;
    public final static int ALIGNMENT_END = 2;

    public interface OnVideoPositionChangeListener {
        void onSeek(long position);
    }

    public OnVideoPositionChangeListener positionChangeListener;
    public BelsarioTextView positionLabel;
    public BelsarioTextView durationLabel;
    public BelsarioSeekBar seekBar;

    /**
     * True while the user drags the thumb, which tells updateStatus to leave the position label
     * and progress alone.
     */
    public boolean isSeeking;

    public BelsarioVideoControlSeekBar(Context context) {
        this(context, null);
    }

    public BelsarioVideoControlSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_videoControlSeekBarStyle);
    }

    public BelsarioVideoControlSeekBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context, attrs, defStyle, 0);
    }

    /**
     * The four-argument superclass constructor exists only from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BelsarioVideoControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnVideoPositionChangeListener(OnVideoPositionChangeListener listener) {
        this.positionChangeListener = listener;
    }

    // VideoStatusListener implementation
    @Override
    public void updateStatus(VideoStatusMessage newStatus) {
        if (newStatus == null) {
            return;
        }

        // Returns with labels and progress unchanged, so they keep their last values during the
        // ad.
        if ("PAUSED_BY_AD".equals(newStatus.getVideoStatus())) {
            // Seeking is disabled while an ad plays
            seekBar.setEnabled(false);
            return;
        }

        // Live is taken from either the session's current video or the status itself.
        if ((VideoSessionManager.getInstance().getCurrentVideo() != null && VideoSessionManager.getInstance().getCurrentVideo().isLive()) || newStatus.isLive()) {
            positionLabel.setText("LIVE");
            durationLabel.setText("");
            // Max and progress of 1 draw a full bar, since live content has no position to show.
            seekBar.setMax(1);
            seekBar.setProgress(1);
            seekBar.setEnabled(false);
        } else {
            // Duration and position are cast to int for both labels and bar, so progress uses the
            // same units as the positions later passed to onSeek.
            durationLabel.setText(StringUtils.getDisplayTimeText((int) newStatus.getVideoDuration()));
            durationLabel.setVisibility(View.VISIBLE);

            // Duration still updates during a drag; only the values under the user's finger are
            // held.
            if (!isSeeking) {
                positionLabel.setText(StringUtils.getDisplayTimeText((int) newStatus.getVideoPosition()));
                positionLabel.setVisibility(View.VISIBLE);
                seekBar.setProgress((int) newStatus.getVideoPosition());
                seekBar.setMax((int) newStatus.getVideoDuration());
            }
            // Re-enables seeking after an ad or a switch away from live.
            seekBar.setEnabled(true);
        }
    }

    public void initViews(Context context, AttributeSet attrs, int defStyle,
                             final int styleResId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vzb_view_video_seekbar, this);

        positionLabel = findViewById(R.id.videoSeekBar_positionLabel);
        durationLabel = findViewById(R.id.videoSeekBar_durationLabel);
        seekBar = findViewById(R.id.videoSeekBar_seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        positionLabel.setText("00:00");
        durationLabel.setText("00:00");

        // Gives the layout preview a visible progress style.
        if (isInEditMode()) {
            seekBar.applyProgressStyle(20, Color.parseColor("#0C000000"), 20, Color.parseColor("#C048C6"));
        }

        // Runs after the views are found, because setAlignment replaces their layout params.
        readAttributes(context, attrs, defStyle, styleResId);
    }

    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the label here; programmatic progress changes get their label
            // from updateStatus.
            if (fromUser) {
                positionLabel.setText(StringUtils.getDisplayTimeText(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // isSeeking is cleared before reporting so the next status can move the bar again; the
            // reported value is the thumb's final progress.
            isSeeking = false;
            if (positionChangeListener != null) {
                positionChangeListener.onSeek(seekBar.getProgress());
            }
        }
    };

    /**
     * Reads the one alignment attribute, defaulting to ALIGNMENT_START, and applies it at once.
     */
    public final void readAttributes(Context context, AttributeSet attrs, int defStyle, int styleResId) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBVideoControlSeekBar, defStyle, styleResId);

        int alignment = 0;
        int value;

        for (int i = 0, n = a.getIndexCount(); i < n; i++) {
            final int attr = a.getIndex(i);

            if (R.styleable.VZBVideoControlSeekBar_vzb_textAlignment == attr) {
                value = 0;
                value = a.getInt(attr, value);
                alignment = value;
            }
        }

        setAlignment(alignment);

        a.recycle();
    }

    /**
     * Builds fresh params for all three views, replacing those from the layout file; an alignment
     * outside the three constants adds no rules and leaves each view with bare wrap_content
     * params.
     */
    private void setAlignment(int alignment) {
        int positionLabelId = positionLabel.getId();
        RelativeLayout.LayoutParams positionLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int seekBarId = seekBar.getId();
        RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int durationLabelId = durationLabel.getId();
        RelativeLayout.LayoutParams durationLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        switch (alignment) {
            case ALIGNMENT_START: // Horizontal alignment
                positionLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
                positionLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                seekBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
                seekBarParams.addRule(RelativeLayout.RIGHT_OF, positionLabelId);
                seekBarParams.addRule(RelativeLayout.LEFT_OF, durationLabelId);

                durationLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
                durationLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case ALIGNMENT_TOP: // Vertical alignment, labels above the seek bar
                positionLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                positionLabelParams.addRule(RelativeLayout.ALIGN_LEFT, seekBarId);

                seekBarParams.addRule(RelativeLayout.BELOW, positionLabelId);
                seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // The duration label shares the position label's baseline and lines up with the
                // bar's right edge.
                durationLabelParams.addRule(RelativeLayout.ALIGN_BASELINE, positionLabelId);
                durationLabelParams.addRule(RelativeLayout.ALIGN_RIGHT, seekBarId);
                break;
            case ALIGNMENT_END: // Vertical alignment, labels below the seek bar
                positionLabelParams.addRule(RelativeLayout.ALIGN_LEFT, seekBarId);
                positionLabelParams.addRule(RelativeLayout.BELOW, seekBarId);

                seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // Both labels sit under the bar, lined up with its left and right edges.
                durationLabelParams.addRule(RelativeLayout.ALIGN_RIGHT, seekBarId);
                durationLabelParams.addRule(RelativeLayout.ALIGN_BASELINE, positionLabelId);
                break;
        }

        positionLabel.setLayoutParams(positionLabelParams);
        seekBar.setLayoutParams(seekBarParams);
        durationLabel.setLayoutParams(durationLabelParams);
    }
}
