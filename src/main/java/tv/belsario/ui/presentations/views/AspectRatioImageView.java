/*
 * Loads images by URL through ViewHelper, records its last measured size, logs drawable and view
 * sizes on each layout pass, and can switch its layout params between filling height or filling
 * width to suit an image's proportions. Bitmap loads are wrapped in MainThreadCallback, so the
 * caller's callback runs on this view's thread.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.imaging.ViewHelper;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A class responsible for loading images and respecting their
 * aspect ratio
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AspectRatioImageView extends BelsarioImageView {
    public static final String TAG = "AspectRationImageView";

    // Copy of getMeasuredWidth taken at the end of each onMeasure; it stays 0 until the first
    // measure pass.
    public int measuredWidth;
    public int measuredHeight;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDrawableWithTint(final Drawable drawable, boolean withTint) {
        super.setDrawableWithTint(drawable, withTint);
    }

    @Override
    public void setDrawableWithColor(Drawable thumbDrawable, int tintColor) {
        super.setDrawableWithColor(thumbDrawable, tintColor);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageUrl(String url) {
        // Hands loading straight to ViewHelper instead of the superclass loader.
        ViewHelper.loadImageInto(this, url);
    }

    @Override
    public void loadImage(String imageUrl, ICommandCallback<Bitmap> callback) {
        // The wrapper posts ViewHelper's result back to this view, so callback runs on the UI
        // thread whichever thread the loader finishes on.
        MainThreadCallback mainThreadCallback = new MainThreadCallback(this, callback);
        ViewHelper.loadBitmap(imageUrl, mainThreadCallback);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These locals shadow the fields and feed only the log line; both drawable sizes stay 0
        // when no drawable is set.
        float measuredHeight = getMeasuredHeight();
        float measuredWidth = getMeasuredWidth();
        float drawableHeight = 0;
        float drawableWidth = 0;
        if (getDrawable() != null) {
            drawableHeight = getDrawable().getIntrinsicHeight();
            drawableWidth = getDrawable().getIntrinsicWidth();
        }
        Logger.d(TAG, String.format("onLayout() (h)x(w) - \n\tdrawable: %fx%f \n\tview: %fx%f",
                drawableHeight, drawableWidth, measuredHeight, measuredWidth));
    }

    public final void adjustLayoutForAspect(int drawableHeight, int drawableWidth) {
        if (getLayoutParams() != null) {
            // Tall or square images fill the parent's height and wrap their width, wide ones the
            // reverse: height 600 with width 400 gives a MATCH_PARENT height. The params are
            // changed in place and are read at the next layout pass.
            if (drawableHeight >= drawableWidth) {
                getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

        }
    }
}
