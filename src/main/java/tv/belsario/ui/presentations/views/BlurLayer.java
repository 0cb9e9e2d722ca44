/*
 * Pairs a BlurSourceView, which supplies the image to blur, with a blur view that can be shown or
 * hidden; both come from the inflated layout. The constructor reads color, radius, source drawable
 * and visibility from the VZBBlurLayer attributes. It then reads the parent-hierarchy flag from
 * the VZBBlurSourceView attributes on this layer's own attribute set and passes it to the source
 * view.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;

@SuppressWarnings("unused")
public class BlurLayer extends FrameLayout {

    public View blurView;
    public BlurSourceView sourceView;

    public BlurLayer(@NonNull Context context) {
        this(context, null);
    }

    public BlurLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_blurLayerStyle);
    }

    public BlurLayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.vzb_view_blur_layer, this);
        sourceView = findViewById(R.id.vzb_blur_layer_source);
        blurView = findViewById(R.id.vzb_blur_layer_blur);
        final TypedArray ta = context
                .obtainStyledAttributes(attrs, R.styleable.VZBBlurLayer, defStyleAttr, 0);

        int overlayColor = ta
                .getColor(R.styleable.VZBBlurLayer_vzb_blurColor,
                        getResources().getColor(android.R.color.transparent));
        setOverlayColor(overlayColor);

        // Defaults to 10dp converted to pixels, so a display density of 2 gives 20.
        float blurRadius = ta.getDimension(R.styleable.VZBBlurLayer_vzb_blurRadius,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (float) 10, context.getResources().getDisplayMetrics()));
        setBlurRadius(blurRadius);

        // When no source drawable is given, the source view keeps its own image.
        Drawable blurSource = ta.getDrawable(R.styleable.VZBBlurLayer_vzb_blurSource);
        if (blurSource != null) {
            setBlurSourceDrawable(blurSource);
        }

        // The blur view is visible unless vzb_addBlur is false; it is then GONE and takes no
        // space.
        boolean addBlur = ta.getBoolean(R.styleable.VZBBlurLayer_vzb_addBlur, true);
        setBlurVisible(addBlur);
        ta.recycle();

        // Read from this layer's attributes, so this value replaces whatever the source view read
        // from its own XML when it was inflated.
        TypedArray sourceTypedArray = context
                .obtainStyledAttributes(attrs, R.styleable.VZBBlurSourceView, defStyleAttr, 0);
        boolean usesParentHierarchy = sourceTypedArray
                .getBoolean(R.styleable.VZBBlurSourceView_vzb_usesParentActivityViewHierarchyAsSource, false);
        sourceView.setUsesParentHierarchy(usesParentHierarchy);
        sourceTypedArray.recycle();
    }

    public void setOverlayColor(@ColorInt int color) {

    }

    public void setBlurRadius(float blurRadius) {

    }

    public void setBlurSourceDrawable(Drawable drawable) {
        sourceView.setImageDrawable(drawable);
    }

    public void setBlurSourceBitmap(Bitmap bitmap) {
        sourceView.setImageBitmap(bitmap);
    }

    public void setBlurVisible(boolean addBlur) {
        blurView.setVisibility(addBlur ? VISIBLE : GONE);
    }

    public void enableParentHierarchySource() {
        sourceView.setUsesParentHierarchy(true);
    }
}
