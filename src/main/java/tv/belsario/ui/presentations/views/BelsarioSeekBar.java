/*
 * Seek bar whose track colors and thumb look come from two styleable sets, with defaults in code
 * for any missing attribute. Construction runs initAttributes. That calls parseAttributes, which
 * reads both sets, retints the existing progress layers and picks a thumb, and in the layout
 * editor it also fills in sample progress. The thumb is the attribute drawable when one is given.
 * Otherwise it is a circular drawable tinted with the thumb color when a circular thumb is
 * requested, or else a centered bar with the thumb color, width and height.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.ui.CenteredBarDrawable;
import app.ui.ClipLineDrawable;
import app.ui.HorizontalLineDrawable;

import tv.belsario.R;

/**
 * A reskinned Android SeekBar widget
 * Allows custom colors and images
 */
public class BelsarioSeekBar extends SeekBar {
    public static final String TAG = "BelsarioSeekBar";
    public static final int HALF_TURN_DEGREES = 180;

    public BelsarioSeekBar(Context context) {
        this(context, null);
    }

    public BelsarioSeekBar(Context context, AttributeSet attributeSet) {
        // Defaults to the vzb_seekBarStyle theme attribute, so themed values apply without a style
        // in the layout.
        this(context, attributeSet, R.attr.vzb_seekBarStyle);
    }

    public BelsarioSeekBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initAttributes(context, attributeSet, defStyle, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BelsarioSeekBar(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        // This constructor does not call initAttributes, so only the superclass styling applies.
        super(context, attributeSet, defStyle, defStyleRes);
    }

    public void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        parseAttributes(context, attrs, defStyle, defStyleRes);

        // Gives the layout preview a half-filled bar: progress 50 of max 100.
        if (isInEditMode()) {
            this.setMax(100);
            this.setProgress(50);
        }
    }

    public void parseAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Defaults used when an attribute is absent. getDimension also returns pixels, so all
        // sizes here are in pixels.
        float progressHeight = 2, backgroundHeight = 2;
        int progressColor = Color.CYAN, backgroundColor = Color.WHITE;
        Drawable thumb = null;
        float thumbHeight = 20f;
        float thumbWidth = 12f;
        int thumbColor = Color.GRAY;
        boolean useCircularThumb = false;
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBProgressBar, defStyle, defStyleRes);
        // getIndexCount covers only the attributes actually present, so each default above holds
        // unless its attribute is set.
        int count = a.getIndexCount();

        for (int i = 0; i < count; ++i) {
            final int attr = a.getIndex(i);
            if (attr == R.styleable.VZBProgressBar_vzb_backgroundHeight) {
                backgroundHeight = a.getDimension(attr, backgroundHeight);
            } else if (attr == R.styleable.VZBProgressBar_vzb_backgroundProgressColor) {
                backgroundColor = a.getColor(attr, backgroundColor);
            } else if (attr == R.styleable.VZBProgressBar_vzb_progressHeight) {
                progressHeight = a.getDimension(attr, progressHeight);
            } else if (attr == R.styleable.VZBProgressBar_vzb_progressColor) {
                progressColor = a.getColor(attr, progressColor);
            }
        }
        a.recycle();

        a = theme.obtainStyledAttributes(attrs, R.styleable.VZBSeekBar, defStyle, defStyleRes);
        count = a.getIndexCount();

        for (int i = 0; i < count; ++i) {
            final int attr = a.getIndex(i);
            if (attr == R.styleable.VZBSeekBar_vzb_thumbHeight) {
                thumbHeight = a.getDimension(attr, thumbHeight);
            } else if (attr == R.styleable.VZBSeekBar_vzb_thumbWidth) {
                thumbWidth = a.getDimension(attr, thumbWidth);
            } else if (attr == R.styleable.VZBSeekBar_vzb_thumbColor) {
                thumbColor = a.getColor(attr, thumbColor);
            } else if (attr == R.styleable.VZBSeekBar_vzb_useCircularThumb) {
                useCircularThumb = a.getBoolean(attr, false);
            } else if (attr == R.styleable.VZBSeekBar_vzb_thumbDrawable) {
                thumb = a.getDrawable(attr);
            }
        }
        a.recycle();

        applyProgressStyle(backgroundHeight, backgroundColor, progressHeight, progressColor);

        // An explicit thumb drawable takes precedence over every other thumb attribute.
        if(thumb != null) {
            setThumb(thumb);
        } else {
            Drawable tintedThumb = ContextCompat.getDrawable(getContext(), R.drawable.vzb_circular_seekbar_thumb);
            // The circular drawable is tinted first and kept only when useCircularThumb is true.
            DrawableCompat.setTint(tintedThumb, thumbColor);
            if(!useCircularThumb) {
                // With no thumb attributes set, this gives a gray bar 12 pixels wide and 20 pixels
                // tall.
                tintedThumb = new CenteredBarDrawable(thumbColor, thumbHeight, thumbWidth);
            }
            setThumb(tintedThumb);
        }
    }

    public void applyProgressStyle(float backgroundHeight, int background, float progressHeight, int progress) {
        //new drawables
        Drawable bg = new HorizontalLineDrawable(background, backgroundHeight);
        Drawable p = new ClipLineDrawable(new ColorDrawable(progress), progress, Gravity.LEFT, ClipDrawable.HORIZONTAL, progressHeight);

        // The existing progress drawable's layers are retinted in place. The cast relies on it
        // being a layer list that holds all three ids.
        if (getProgressDrawable() != null) {
            LayerDrawable ld = (LayerDrawable) getProgressDrawable();

            //retint
            Drawable bgTintable = ld.findDrawableByLayerId(android.R.id.background);
            DrawableCompat.setTint(bgTintable, background);

            Drawable rpTintable = ld.findDrawableByLayerId(android.R.id.progress);
            DrawableCompat.setTint(rpTintable, progress);

            Drawable spTintable = ld.findDrawableByLayerId(android.R.id.secondaryProgress);
            // The secondary progress takes the same color as the primary progress, so the two
            // layers look alike.
            DrawableCompat.setTint(spTintable, progress);
        }
    }
}
