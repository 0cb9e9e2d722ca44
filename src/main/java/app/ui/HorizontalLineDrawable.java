/*
 * GradientDrawable subclass that ignores the gradient and draws a line of the given thickness
 * across the full width of its bounds, centred vertically.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;

public class HorizontalLineDrawable extends GradientDrawable {
    public Paint paint = new Paint();
    public float thickness;

    public HorizontalLineDrawable(int color, float thickness) {
        paint.setColor(color);
        this.thickness = thickness;
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: a bounds centreY of 10 and thickness 2 draw from y 9 to y 11 between the left
        // and right edges.
        canvas.drawRect(getBounds().left, (getBounds().centerY() - thickness / 2), getBounds().right, (getBounds().centerY() + thickness / 2), paint);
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
