/*
 * Drawable that paints a solid bar of fixed width and height centred in its bounds, whatever size
 * the bounds are.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CenteredBarDrawable extends Drawable {
    public Paint paint = new Paint();
    public float width;
    public float height;

    /**
     * Note the argument order: height comes before width.
     */
    public CenteredBarDrawable(int color, float height, float width) {
        paint.setColor(color);
        this.height = height;
        this.width = width;
    }

    @Override
    public void draw(Canvas canvas) {
        // Both edges are measured from centerX, so the bar is
        // symmetric about the centre.
        canvas.drawRect((getBounds().centerX() - width / 2), (getBounds().centerY() - height / 2), (getBounds().centerX() + width / 2), (getBounds().centerY() + height / 2), paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
