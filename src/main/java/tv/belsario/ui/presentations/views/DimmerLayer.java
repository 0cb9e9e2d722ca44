package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import tv.belsario.R;

/**
 * A dimmer layer view
 * Used by content views to dim out the rest of the screen
 *
 * Styleable attributes are inherited from
 *
 * @attr R.styleable.VZBDimmerLayer
 * @see ContentView
 */
public class DimmerLayer extends View {

    /**
     * The default of 0 means a layer with no vzb_alphaMax attribute stays fully transparent
     * whatever alpha is requested.
     */
    public float alphaMax = 0.0f;

    public DimmerLayer(Context context) {
        this(context, null);
    }

    public DimmerLayer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_dimmerLayerStyle);
    }

    public DimmerLayer(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.VZBDimmerLayer, defStyleAttr, 0);
        alphaMax = attributes.getFloat(R.styleable.VZBDimmerLayer_vzb_alphaMax, 0.0f);
        attributes.recycle();
    }

    @Override
    public void setAlpha(float alpha) {
        // Every alpha request, including those from animations, is clamped to alphaMax. With
        // alphaMax 0.6, setAlpha(1) gives 0.6, while setAlpha(0.3) stays 0.3.
        alpha = Math.min(alpha, alphaMax);
        super.setAlpha(alpha);
    }

    public float getAlphaMax() {
        return alphaMax;
    }
}
