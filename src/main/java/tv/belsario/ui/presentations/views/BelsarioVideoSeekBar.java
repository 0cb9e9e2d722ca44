/*
 * A player seek bar that wraps an Android SeekBar in an inflated layout, shows the remaining time
 * beside it, and floats a timer thumb above the track. updateProgress feeds the playback position
 * in, and the change listener moves the floating thumb with the bar. When a drag is released, the
 * listener records a pending seek and reports it through SeekCallback. Until playback reaches that
 * target, updateProgress holds the bar still so it does not jump back. show enlarges the track and
 * arms a Handler that collapses it five seconds later, while live mode pins the bar full and
 * blocks touches.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.imaging.ViewHelper;

import tv.belsario.R;
import tv.belsario.utils.StringUtils;

/**
 * Seekbar for the Player Controller
 */
public class BelsarioVideoSeekBar extends RelativeLayout implements View.OnTouchListener
{
	public static final String TAG = "BelsarioVideoSeekBar";

	public static final int MODE_VOD = 0;
	public static final int MODE_LIVE = 1;

	@IntDef({MODE_VOD, MODE_LIVE})
	@Retention(RetentionPolicy.SOURCE)
	public @interface SeekModeDef
	{
	}

	public final int minSize = 1;
	public final int maxSize = 2;
	/**
	 * setTrackHeight only tests for expandedSize, so any other value, collapsedSize included,
	 * gives the 12sp track.
	 */
	public int collapsedSize = 1;
	public int expandedSize = 2;

	public RelativeLayout seekBarContainer;
	public View seekBarBackground;
	public View progressLeader;
	public TextView endTimeText;
	public SeekBar seekBar;
	public RelativeLayout thumbRoot;
	public TextView thumbTimer;
	public View thumbStem;


	public SeekCallback callback;

	/**
	 * True after show() has enlarged the track, and false again once setControlsVisible shrinks
	 * it.
	 */
	public boolean expanded;
	/**
	 * Read by onInterceptTouchEvent; false makes this layout swallow every touch meant for its
	 * children.
	 */
	public boolean clickEnabled;
	/**
	 * Set when a drag starts and cleared only by stopSeeking. While it is true, updateProgress
	 * leaves the bar and thumb timer alone and onProgressChanged drives the thumb timer instead.
	 */
	public boolean seeking;
	public int currentPosition;
	/**
	 * Target in milliseconds of the last released drag, or -1 when no seek is outstanding.
	 */
	public int pendingSeek = -1;
	/**
	 * Playback position at the moment the drag was released, used to tell forward seeks from
	 * backward ones.
	 */
	public int seekStartPosition = -1;

	public LayerDrawable thumbDrawable;
	@SeekModeDef
	public int mode = MODE_VOD;

	public BelsarioVideoSeekBar(Context context)
	{
		super(context);
		initViews();
	}

	public BelsarioVideoSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	public BelsarioVideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public void setCallback(SeekCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Live mode sets max 1 and progress 1 so the bar reads as full, paints the background in the
	 * elapsed color and disables clicks. VOD only resets the label and re-enables clicks.
	 */
	public void setMode(@SeekModeDef int mode)
	{
		this.mode = mode;
		switch (this.mode)
		{
			case MODE_LIVE:
				endTimeText.setText("LIVE STREAM");
				seekBar.setMax(1);
				seekBar.setProgress(1);
				setElapsedBackground();
				setClickable(false);
				break;
			case MODE_VOD:
				endTimeText.setText("00:00");
				setClickable(true);
				break;
		}
	}

	public @SeekModeDef
	int getMode()
	{
		return mode;
	}

	/**
	 * Passing true animates the thumb timer away and collapses the track before the whole view
	 * fades to 0.1 alpha.
	 */
	public void fadeOut()
	{
		setControlsVisible(true);
		animate().alpha(0.1f);
	}

	public void show()
	{
		endTimeText.setVisibility(View.VISIBLE);
		if (!expanded)
		{
			setTrackHeight(expandedSize);
			// While expanded, the round thumb is replaced with a transparent drawable, so only the
			// floating timer marks the position.
			seekBar.setThumb(getResources().getDrawable(android.R.color.transparent));
			seekBar.requestLayout();
			expanded = true;
			setFocusableInTouchMode(true);
			setClickable(true);
			endTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			endTimeText.setTextColor(Color.parseColor("#BB000000"));
		}
		animateShowControls();
		// Each call cancels a queued collapse and re-arms the five-second timer through the
		// handler.
		handler.removeMessages(MSG_SET_VISIBLE_FALSE);
		handler.sendEmptyMessage(MSG_SET_VISIBLE_FALSE_DELAYED);
	}

	/**
	 * true animates the thumb timer out, while false resets alphas at once. Either way an expanded
	 * track shrinks back to 12sp, the round thumb returns and the end label drops to 9sp white.
	 */
	public void setControlsVisible(boolean isVisible)
	{
		if (isVisible)
		{
			animateHideThumb();
		}
		else
		{
			setAlpha(1);
			seekBar.setAlpha(1);
			// The background is dimmed unless the bar is full with a non-zero max. For example,
			// progress 0 of max 0 dims it, while 90000 of 90000 leaves it opaque to match the
			// elapsed color.
			if (seekBar.getProgress() < seekBar.getMax() || seekBar.getProgress() == 0)
			{
				seekBarBackground.setAlpha(0.45f);
			}
		}
		if (expanded)
		{
			setTrackHeight(collapsedSize);
			seekBar.setThumb(thumbDrawable);
			seekBar.requestLayout();
			expanded = false;
			setFocusableInTouchMode(false);
			setClickable(false);
			endTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			endTimeText.setTextColor(Color.parseColor("#BBFFFFFF"));
		}
	}

	public void stopSeeking()
	{
		seeking = false;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	/**
	 * Only the flag is recorded and the View's own clickable state is not changed; touch blocking
	 * comes from onInterceptTouchEvent.
	 */
	@Override
	public void setClickable(boolean clickable)
	{
		clickEnabled = clickable;
	}

	public void updateProgress(int progress, int durationMs)
	{
		this.currentPosition = progress;

		// currentPosition is still recorded for zero or negative values, but nothing on screen
		// changes.
		if (progress <= 0)
		{
			return;
		}

		if (!seeking)
		{
			if (pendingSeek > -1)
			{
				endTimeText.setText(formatTime(pendingSeek, durationMs));
				// Suppose a drag moves forward from 10000 to 60000. Reports below 60000 are then
				// ignored. Suppose instead a drag moves back from 60000 to 10000. Reports of 60000
				// or more are then ignored until playback has jumped.
				if ((pendingSeek > seekStartPosition && progress < pendingSeek) ||
					(seekStartPosition > pendingSeek && progress >= seekStartPosition))
				{
					// if we are waiting to seek to a forward point, don't update with earlier time.
					// if we are waiting to seek to a previous point, don't update with original time.
					return;
				}
				// if seek finished, clear seek vars, and update with new time
				pendingSeek = -1;
				seekStartPosition = -1;
			}
			seekBar.setMax(durationMs);
			seekBar.setProgress(progress);
			thumbTimer.setText(StringUtils.getDisplayTimeText(progress));
		}
		// This is also reached during a drag, so the remaining time keeps following playback even
		// while the bar is held.
		endTimeText.setText(formatTime(progress, durationMs));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning true when clicks are off stops the SeekBar from receiving any touch.
		return !clickEnabled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// In live mode, the SeekBar's own touches are consumed so the full bar can't be dragged.
		return mode == MODE_LIVE;
	}

	public final void initViews()
	{
		View view = inflate(getContext(), R.layout.vzb_view_video_seekbar_classic, this);

		endTimeText = view.findViewById(R.id.end_time);
		seekBar = view.findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekListener);
		seekBar.setOnTouchListener(this);

		seekBarBackground = view.findViewById(R.id.seekBar_background);
		seekBarBackground.setBackgroundColor(ViewHelper.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarRemainingColor));
		progressLeader = view.findViewById(R.id.progressLeader);
		seekBarContainer = view.findViewById(R.id.seekBar_container);
		thumbRoot = view.findViewById(R.id.lollipop_thumb_root);
		thumbTimer = view.findViewById(R.id.lollipop_thumb_timer);
		thumbTimer.setVisibility(View.GONE);
		thumbStem = view.findViewById(R.id.lollipop_thumb_stem);
		thumbStem.setVisibility(View.GONE);

		// The thumb must be loaded before applyElapsedColor, which tints its seekbar_thumb layer.
		thumbDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.vzb_player_seekbar_thumb_round);

		applyElapsedColor();
		seekBar.setThumb(thumbDrawable);
		seekBar.setMax(0);
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);

		// In the layout preview the bar shows half filled; at runtime it starts collapsed.
		if (isInEditMode())
		{
			seekBar.setMax(10);
			seekBar.setProgress(5);
		}
		else
		{
			setControlsVisible(false);
		}
	}

	public interface SeekCallback
	{
		void onSeek(int progress);
	}

	/**
	 * SRC_ATOP tints only the pixels each drawable already draws, so the progress fill, thumb
	 * layer and leader take the theme color but keep their shapes.
	 */
	public final void applyElapsedColor()
	{
		int color = ViewHelper.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarElapsedColor);
		// the progress
		LayerDrawable d = (LayerDrawable) seekBar.getProgressDrawable();
		d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		// the thumb
		thumbDrawable.findDrawableByLayerId(R.id.seekbar_thumb).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		// and the progress bar leader
		progressLeader.setBackgroundColor(color);
	}

	public final void setTrackHeight(int size)
	{
		// The height is 20sp expanded and 12sp otherwise, converted to pixels; at a scaled density
		// of 2, 12sp becomes 24px.
		int height = (size == expandedSize ? 20 : 12);
		seekBarContainer.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, height, getResources().getDisplayMetrics());
		seekBarContainer.requestLayout();
	}

	public final void setElapsedBackground()
	{
		seekBarBackground.setBackgroundColor(ViewHelper.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarElapsedColor));
		seekBarBackground.setAlpha(1f);
		seekBarBackground.requestLayout();
	}

	public final void animateShowControls()
	{
		animate().alpha(1);
		seekBar.animate().alpha(1);
		seekBarBackground.animate().alpha(1);

		thumbTimer.setVisibility(View.VISIBLE);
		thumbTimer.animate().alpha(1).scaleY(1).scaleX(1);

		thumbStem.setVisibility(View.VISIBLE);
		thumbStem.animate().alpha(1).scaleY(1).setStartDelay(400).setInterpolator(new DecelerateInterpolator());
	}

	public final void animateHideThumb()
	{
		animate().alpha(1.0f);
		seekBar.animate().alpha(1);
		if (seekBar.getProgress() < seekBar.getMax() || seekBar.getProgress() == 0)
		{
			seekBarBackground.animate().alpha(0.45f);
		}
		thumbStem.animate().alpha(0).scaleY(0).setStartDelay(0).setDuration(300);
		thumbTimer.animate().alpha(0).scaleY(0).scaleX(0).setStartDelay(300);
	}

	public final void updateThumbPosition(int progress)
	{
		seekBar.setProgress(progress);
		thumbTimer.setText(StringUtils.getDisplayTimeText(progress));
	}

	/**
	 * With a positive duration this returns remaining time with a minus sign, so 30000 of 90000
	 * gives "-" plus the text for 60000. Passing 0 shows the position itself.
	 */
	public final String formatTime(int currentPos, int duration)
	{
		if (duration > 0)
		{
			return "-" + StringUtils.getDisplayTimeText(duration - currentPos);
		}
		else
		{
			return StringUtils.getDisplayTimeText(currentPos);
		}
	}

	private static final int MSG_SET_VISIBLE_FALSE_DELAYED = 1;
	private static final int MSG_SET_VISIBLE_FALSE = 2;
	/**
	 * The collapse takes two steps: the delayed message posts MSG_SET_VISIBLE_FALSE 5000ms later,
	 * which then calls setControlsVisible(true).
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_SET_VISIBLE_FALSE_DELAYED:
					handler.sendEmptyMessageDelayed(MSG_SET_VISIBLE_FALSE, 5000);
					break;
				case MSG_SET_VISIBLE_FALSE:
					setControlsVisible(true);
					break;
			}
		}
	};

	public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// This uses the width of the whole layout, not of the SeekBar, as the span the thumb
			// travels.
			float barWidth = getWidth();
			ViewGroup.LayoutParams params = thumbRoot.getLayoutParams();
			if (fromUser)
			{
				// user is moving the slider
				if (!expanded)
				{
					show();
				}
			}
			if (seeking)
			{
				updateThumbPosition(progress);
			}
			if (barWidth > 0)
			{
				float percent = progress / (float) seekBar.getMax();
				float width;
				// A width of zero or less, such as MATCH_PARENT or WRAP_CONTENT, falls back to
				// 55dp.
				if ((width = params.width) <= 0)
				{
					width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
				}

				float effectiveWidth = barWidth - width;
				// Subtracting the thumb width keeps it inside the bar. For example, a 1000px bar
				// with a 110px thumb at half progress gives 0.5 * 890 = 445px.
				float translation = percent * effectiveWidth;
				thumbRoot.setTranslationX((int) translation);
				thumbRoot.requestLayout();
			}
			// A full, non-zero bar paints its background in the elapsed color so the track reads
			// fully played; anything else gets the remaining color.
			if (progress == seekBar.getMax() && progress != 0)
			{
				setElapsedBackground();
			}
			else
			{
				seekBarBackground.setBackgroundColor(ViewHelper.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarRemainingColor));
				seekBarBackground.requestLayout();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			seeking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			seekStartPosition = currentPosition;
			pendingSeek = seekBar.getProgress();
			// For example, a release at max 120000 becomes a seek to 115000.
			if (pendingSeek == seekBar.getMax())
			{
				// prevent us from just ending playback
				pendingSeek = pendingSeek - 5000;

			}
			endTimeText.setText(formatTime(seekStartPosition, 0));
			// Moving the bar here fires onProgressChanged again with fromUser false, which
			// repositions the floating thumb.
			BelsarioVideoSeekBar.this.seekBar.setProgress(pendingSeek);
			// setCallback must have been called before the first drag ends, since callback is
			// called here without a check.
			callback.onSeek(pendingSeek);
		}
	};
}
