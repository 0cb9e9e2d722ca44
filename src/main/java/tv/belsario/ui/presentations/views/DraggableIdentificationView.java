/*
 * Inflates a layout into a frame and clips all child drawing to a rounded rectangle the size of
 * the view. onSizeChanged rebuilds the path from the new width and height, so the path stays empty
 * until the first size change. dispatchDraw clips to that path around the children's drawing.
 * updateBlur forwards to the blur layer found in the inflated layout.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import tv.belsario.R;

public class DraggableIdentificationView extends FrameLayout {

    public BlurLayer blurLayer;

    public Path path = new Path();

    public RectF bounds = new RectF();

    /**
     * Used as both the x and y radius in addRoundRect. A new value takes effect only at the next
     * size change, because the path is built only in onSizeChanged.
     */
    public int cornerRadius = 20;

    public DraggableIdentificationView(Context context) {
        this(context, null);
    }

    public DraggableIdentificationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_draggableIdentificationViewStyle);
    }

    public DraggableIdentificationView(
            Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.vzb_view_draggable_identification, this);
        blurLayer = findViewById(R.id.vzb_draggable_indicator_blur_layer);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        bounds.set(0, 0, w, h);
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        path.close();
    }

    // Draws the children clipped to the rounded rectangle.
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Restoring to the returned save count removes the clip afterwards, so it does not spill
        // into whatever the parent draws after this view.
        int saveCount = canvas.save();

        canvas.clipPath(path);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(saveCount);
    }

    // Forwards to the blur layer.
    public void updateBlur() {
        blurLayer.enableParentHierarchySource();
    }
}
