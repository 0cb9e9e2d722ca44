/*
 * Circular progress ring with a separate indeterminate spinner drawable, both tinted from layout
 * attributes. applyStyle runs in each constructor. It installs the drawables, fades and tints the
 * ring layers, and rotates the view so that progress starts at the top. updateProgress fills the
 * primary layer as a full faded track and shows the position as secondary progress. It animates
 * the change only when the duration is unchanged and the position has not moved back. lastDuration
 * and lastPosition carry that comparison from one call to the next.
 */
package tv.belsario.ui.presentations.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import tv.belsario.R;

public class BelsarioProgressSpinner extends ProgressBar
{
    public AttributeSet attrs;

    public BelsarioProgressSpinner(Context context)
    {
        super(context);
        applyStyle();
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        applyStyle();
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
        applyStyle();
    }

    public void applyStyle()
    {
        setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_circular_progress_spinner));
        setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_loading_spinner));

        // attrs is null for the context-only constructor, and the lookups below then fall back to
        // their defaults.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VZBTintView);

        // get attributes
        int progressColor = a.getColor(R.styleable.VZBTintView_vzb_tintColor, 0);
        int background = a.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor,
                ContextCompat.getColor(getContext(), android.R.color.transparent));
        a.recycle();

        // The cast and the three lookups rely on the circular progress drawable being a layer list
        // that holds all three layer ids.
        LayerDrawable drawable = (LayerDrawable) getProgressDrawable();
        Drawable secondaryProgress = drawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable progress = drawable.findDrawableByLayerId(android.R.id.progress);
        Drawable bg = drawable.findDrawableByLayerId(android.R.id.background);

        // fade out background and progress track
        bg.setAlpha(51);
        // 51 out of 255 gives 20% opacity for both the track and the background.
        progress.setAlpha(51);

        // set colour filters
        progress.mutate().setColorFilter(background, PorterDuff.Mode.SRC_ATOP);
        secondaryProgress.mutate().setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
        bg.mutate().setColorFilter(background, PorterDuff.Mode.SRC_ATOP);

        // set spinner colour
        getIndeterminateDrawable().mutate().setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);

        // set start angle
        setRotation(270);
        // Determinate mode draws the ring layers instead of the spinner until indeterminate mode
        // is switched on.
        setIndeterminate(false);
    }

    public ObjectAnimator animator;
    public int lastDuration = -1;
    public int lastPosition = -1;

    public void updateProgress(int position, int duration)
    {
        setMax(duration);
        // Setting progress to max makes the faded primary layer draw a full ring as a track behind
        // the secondary progress.
        setProgress(duration);

        // Example: moving from position 30 to 35 with duration 100 on both calls animates, while a
        // new duration or a jump back to 10 sets the value at once.
        if (duration == lastDuration && position >= lastPosition)
        {
            animator = ObjectAnimator.ofInt(this, "secondaryProgress", position);
            // Animates linearly over 1.2 seconds from the current secondary progress to the new
            // position.
            animator.setDuration(1200);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
        else
        {
            // update without animation
            setSecondaryProgress(position);
        }

        lastDuration = duration;
        lastPosition = position;
    }

}
