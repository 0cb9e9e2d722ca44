/*
 * Full-size background built from one BelsarioImageView, placed behind any other children and fed
 * by a color, a URL, a drawable or a resource. Construction first creates the image view and then
 * reads the layer's styled attributes and the scaleType attribute, so attribute values override
 * the CENTER_CROP default. The public setters replace the image later.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.BitmapUtil;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;

/**
 * An image layer that can be used as a background view.
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class BackgroundLayer extends RelativeLayout {
    public static final String SCALE_TYPE_NAMESPACE = "http://schemas.android.com/apk/r\u200c\u200bes/android";

    // Indexed by the integer value of scaleType, in the order of the platform's scaleType enum;
    // for example, 6 selects CENTER_CROP.
    public static final ImageView.ScaleType[] SCALE_TYPES = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    public BelsarioImageView imageView;

    public BackgroundLayer(@NonNull Context context) {
        this(context, null);
    }

    public BackgroundLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundLayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The defStyleAttr given here goes only to the superclass; attributes are always resolved
        // against vzb_backgroundLayerStyle.
        initView(context, attrs, R.attr.vzb_backgroundLayerStyle, 0);
    }

    private void setImageResId(@DrawableRes int resId) {
        // Uses the context held by BelsarioContext rather than this view's own, and does nothing
        // when that context is null.
        Context ctx = BelsarioContext.getInstance().getContext();
        if (ctx != null) {
            Resources resources = ctx.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            // Decodes the resource at the full display size through BitmapUtil's cache.
            Bitmap bitmap = BitmapUtil
                    .decodeResourceCached(resources, resId, widthPixels, heightPixels);
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setImageURL(@NonNull String imageURL) {
        imageView.setImageUrl(imageURL);
    }

    public void setColor(@ColorInt int color) {
        // Colors both the image view and the layer behind it.
        imageView.setBackgroundColor(color);
        this.setBackgroundColor(color);
    }

    public void setImageDrawble(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public final void initView(Context context, AttributeSet attrs, int defStyleAttr, int styleResId) {
        imageView = new BelsarioImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Index 0 keeps the image behind children that XML inflation adds after this constructor
        // runs.
        addView(imageView, 0, layoutParams);
        applyAttributes(context, attrs, defStyleAttr, styleResId);
    }

    public final void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray ta = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.VZBBackgroundLayer, defStyleAttr, defStyleRes);
        final int N = ta.getIndexCount();
        for (int i = 0; i < N; i++) {
            final int index = ta.getIndex(i);
            if (R.styleable.VZBBackgroundLayer_vzb_color == index) {
                int colorBg = ta.getColor(index, Color.TRANSPARENT);
                // Unlike setColor, this attribute colors only the layer itself and not the image
                // view.
                setBackgroundColor(colorBg);
            } else if (R.styleable.VZBBackgroundLayer_vzb_imageUrl == index) {
                String imageUrl = ta.getString(index);
                setImageURL(imageUrl);
            } else if (R.styleable.VZBBackgroundLayer_vzb_drawable == index) {
                int resId = ta.getResourceId(index, 0);
                // A missing reference yields 0, and that value is still passed on to be decoded.
                setImageResId(resId);
            }
        }
        ta.recycle();
        // Views created in code have no attribute set
        if (attrs == null) {
            return;
        }
        // scaleType is read from the raw attribute set using SCALE_TYPE_NAMESPACE; -1 means the
        // attribute is absent and leaves CENTER_CROP in place.
        int scaleTypeIndex = attrs
                .getAttributeIntValue(SCALE_TYPE_NAMESPACE, "scaleType", -1);
        if (scaleTypeIndex >= 0) {
            imageView.setScaleType(SCALE_TYPES[scaleTypeIndex]);
        }
    }
}
