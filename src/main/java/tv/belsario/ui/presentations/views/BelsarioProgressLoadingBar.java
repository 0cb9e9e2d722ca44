/*
 * Horizontal bar that shows no real progress. It loops an animation that sweeps both primary and
 * secondary progress from 0 to MAX_PROGRESS. The constructor reads three colors and a duration and
 * replaces the layers of the platform horizontal drawable with flat colored shapes. It then starts
 * the loop through the overridden setIndeterminate. That override does nothing until the
 * constructed flag is set, so calls made before construction finishes are ignored. It starts at
 * most one animator set at a time, tracked in the animator field.
 */
package tv.belsario.ui.presentations.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import tv.belsario.R;

/**
 * A reskinned Android ProgressBar widget
 * Allows custom colors and animation durations
 */
public class BelsarioProgressLoadingBar extends ProgressBar{

    /**
     * Progress scale used for both animated properties and for setMax.
     */
    public static final int MAX_PROGRESS = 1000;
    /**
     * ObjectAnimator resolves these names to setSecondaryProgress and setProgress on this view.
     */
    public static final String SECONDARY_PROGRESS_PROPERTY = "secondaryProgress";
    public static final String PROGRESS_PROPERTY = "progress";
    /**
     * Length of one sweep in milliseconds, taken from the duration attribute or from the platform
     * medium animation time.
     */
    public final int duration;
    public Animator animator = null;
    /**
     * Stays false until the end of the constructor, which keeps setIndeterminate from building an
     * animator before duration and the drawable are ready.
     */
    private boolean constructed;

    public BelsarioProgressLoadingBar(Context context)
    {
        this(context, null, -1);
    }

    public BelsarioProgressLoadingBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BelsarioProgressLoadingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int backgroundColor = 0;
        int progressColor = 0;
        int secondaryProgressColor = 0;
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.VZBProgressBar, defStyle, 0);
        try {

            backgroundColor = arr.getColor(R.styleable.VZBProgressBar_vzb_backgroundProgressColor, 0);
            progressColor = arr.getColor(R.styleable.VZBProgressBar_vzb_progressColor, 0);
            secondaryProgressColor = arr.getColor(R.styleable.VZBProgressBar_vzb_secondaryProgressColor, 0);

            int defaultDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            duration = arr.getInteger(R.styleable.VZBProgressBar_vzb_duration, defaultDuration);

        } finally {
            arr.recycle();
        }


        // Starts from the platform horizontal progress drawable so that applyColors can swap its
        // three layers by id.
        setProgressDrawable(context.getResources().getDrawable(android.R.drawable.progress_horizontal));

        applyColors(backgroundColor, progressColor, secondaryProgressColor);
        setMax(MAX_PROGRESS);
        // Goes straight to the superclass because the override would return early here, since
        // constructed is still false.
        super.setIndeterminate(false);

        constructed = true;
        // The argument is ignored. This call starts the looping animation.
        setIndeterminate(true);
    }

    /**
     * Ignores the argument: any call made once this class's constructor has set up its fields
     * starts the looping animation unless one is already running, and never stops it.
     */
    @Override
    public synchronized void setIndeterminate(boolean indeterminate)
    {
        if(!constructed || isAnimating())
            return;

        Animator animator = createAnimator();
        this.animator = animator;

        animator.setTarget(this);
        this.animator.start();
    }

    public final int toOpaqueColor(int color)
    {
        // Keeps the RGB channels and forces alpha to 255, e.g. 0x80FF0000 becomes 0xFFFF0000.
        return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
    }

    public final void applyColors(int backgroundColor, int progressColor, int secondaryProgressColor)
    {
        // The cast relies on the progress drawable being a layer list, as the platform drawable
        // set in the constructor is.
        LayerDrawable progressDrawable = (LayerDrawable)getProgressDrawable();
        if(progressDrawable == null)
            return;

        // Mutating first keeps the layer swaps away from other bars that share the same platform
        // drawable.
        progressDrawable.mutate();

        progressDrawable.setDrawableByLayerId(android.R.id.background, createShape(backgroundColor, true));
        progressDrawable.setDrawableByLayerId(android.R.id.progress, createClipLayer(progressColor, true));
        // The progress and secondary layers are wrapped in ClipDrawables that ProgressBar clips
        // from the left according to the level. The background shape is drawn whole.
        progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, createClipLayer(secondaryProgressColor, false));
    }

    public final Drawable createClipLayer(int colour, boolean applyFilter)
    {
        ShapeDrawable shape = createShape(colour, applyFilter);
        return new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    public final ShapeDrawable createShape(int colour, boolean applyFilter)
    {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        setShapeColor(shapeDrawable, colour);

        return shapeDrawable;
    }

    public final void setShapeColor(ShapeDrawable shapeDrawable, int colour)
    {
        shapeDrawable.getPaint().setColor(colour);
    }

    public final boolean isAnimating()
    {
        // isStarted stays true through the infinite repeats, so a new animator is built only after
        // this one ends or is cancelled.
        return animator != null && animator.isStarted();
    }


    public final Animator createAnimator()
    {
        Animator secondaryProgress = createIntAnimator(SECONDARY_PROGRESS_PROPERTY, new DecelerateInterpolator());
        Animator progressAnimator = createIntAnimator(PROGRESS_PROPERTY, new AccelerateInterpolator());

        final AnimatorSet set = new AnimatorSet();
        // Both sweeps run together. Secondary progress decelerates and progress accelerates, so
        // the secondary bar leads and the primary bar catches up by the end of each cycle.
        set.playTogether(secondaryProgress, progressAnimator);
        // The set's duration is applied to each child and matches the duration the children
        // already carry.
        set.setDuration(duration);

        return set;
    }

    @NonNull
    public final ObjectAnimator createIntAnimator(final String propertyName, Interpolator interpolator) {
        final ObjectAnimator animator = ObjectAnimator.ofInt(this, propertyName, 0, MAX_PROGRESS);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Each child restarts from 0 forever, so the set never finishes on its own.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }
}
