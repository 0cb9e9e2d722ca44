/*
 * Tints and fades an image view's background and image drawables from layout attributes, keeping
 * one tint color and one alpha in public fields. The constructor reads the attributes.
 * setImageResource and setDrawableWithTint reapply the stored values to each new image through
 * applyColorFilter and applyAlpha. setTint and setAlpha act on the current image only and leave
 * the stored values alone. Remote images load through ViewHelper, either straight into the view or
 * as a bitmap passed to an ImageLoadCallback.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.imaging.ViewHelper;

import tv.belsario.R;
import tv.belsario.utils.ICommandCallback;

/**
 * for using belsario colors with an ImageView
 */
public class BelsarioImageView extends ImageView
{

    public static String TAG = BelsarioImageView.class.getSimpleName();

    /**
     * The background and the image share this value. The constructor writes the background tint
     * first and then the image tint, so later calls to setImageResource use whichever was written
     * last.
     */
    public int tintColor = 0;
    public int tintAlpha = 255;

    public BelsarioImageView(Context context) {
        this(context, null);
    }

    public BelsarioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VZBTintView);

        int drawableTint = a.getColor(R.styleable.VZBTintView_vzb_tintColor, 0);
        int backgroundTint = a.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, 0);
        // The attribute is a fraction from 0 to 1 scaled to 0–255. The default 1.0 gives 255, and
        // 0.5 gives 127 after truncation.
        tintAlpha = (int)(a.getFloat(R.styleable.VZBTintView_vzb_tintAlpha, 1.0f) * 255);

        a.recycle();

        if(getBackground() != null)
        {
            if(backgroundTint != 0)
            {
                tintColor = backgroundTint;
                applyColorFilter(getBackground());
            }

            applyAlpha(getBackground());
        }

        if(getDrawable() != null)
        {
            if(drawableTint != 0)
            {
                tintColor = drawableTint;
                applyColorFilter(getDrawable());
            }
            applyAlpha(getDrawable());
        }
    }

    public void setTint(int color)
    {
        if(getDrawable() != null)
        {
            // mutate() gives this view its own drawable state, so the filter does not reach other
            // holders of the same resource.
            getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void setAlpha(float alpha)
    {
        if(getDrawable() != null)
        {
            // Scales the 0–1 alpha to 0–255 on the image drawable only, e.g. 0.4 gives 102.
            getDrawable().mutate().setAlpha((int)(alpha * 255));
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        if(getDrawable() != null)
        {
            // Reapplies the stored tint and alpha so that each new image matches the view's
            // styling.
            applyColorFilter((getDrawable()));
            applyAlpha((getDrawable()));
        }
    }

    public void setDrawableWithTint(Drawable drawable, boolean applyTint)
    {
        setImageDrawable(drawable);

        if (applyTint)
        {
            applyColorFilter((getDrawable()));
            applyAlpha((getDrawable()));
        }
    }

    public void setDrawableWithColor(Drawable drawable, int color)
    {
        setImageDrawable(drawable);

        setTint(color);
    }

    public void setImageUrl(String imageUrl)
    {
        ViewHelper.loadImageInto(this,
                imageUrl);
    }

    public void loadImage(String imageUrl, final ICommandCallback<Bitmap> callback)
    {
        // The wrapper posts the result to the view, so the caller's callback, or the view itself,
        // receives it on the UI thread.
        ViewHelper.loadBitmap(
                imageUrl, new ImageLoadCallback(this, callback));
    }

    public final void applyColorFilter(Drawable drawable)
    {
        drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }

    public final void applyAlpha(Drawable drawable)
    {
        drawable.mutate().setAlpha(tintAlpha);
    }

}
