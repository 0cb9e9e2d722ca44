/*
 * ClipDrawable that narrows its own bounds on the first draw to a horizontal band of the given
 * thickness, centred vertically. The wrapped drawable is then clipped by level inside that thin
 * strip.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;

public class ClipLineDrawable extends ClipDrawable {
    public Paint paint = new Paint();
    public float thickness;
    public Rect clipBounds;

    public ClipLineDrawable(Drawable drawable, int color, int gravity, int orientation, float thickness) {
        super(drawable, gravity, orientation);

        paint.setColor(color);
        this.thickness = thickness;


    }

    @Override
    public void draw(Canvas canvas) {
        // clipBounds caches the band, so the bounds are narrowed only on the first draw and not
        // after later bound changes.
        if (clipBounds == null) {
            // Example: bounds with top 0 and bottom 20 and thickness 4 give a centreY of 10 and a
            // band from 8 to 12 that spans the full width.
            clipBounds = new android.graphics.Rect(
                    getBounds().left,
                    (int) (getBounds().centerY() - thickness / 2),
                    getBounds().right,
                    (int) (getBounds().centerY() + thickness / 2));

            setBounds(clipBounds);
        }

        super.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
