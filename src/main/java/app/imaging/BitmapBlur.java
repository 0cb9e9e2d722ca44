/*
 * Shrinks a bitmap to 40% of each side, applies a RenderScript intrinsic Gaussian blur to the
 * smaller copy, and returns the blurred, scaled-down result. Scaling first cuts the pixels the
 * blur must process to 0.16 of the original. Each call creates its own RenderScript context and
 * destroys it before returning.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {

    public static final float SCALE_FACTOR = 0.40F;
    public static final float BLUR_RADIUS = 7.5F;

    /**
     * Returns a bitmap for provided image blurred with renderscripts
     *
     * @param context Context instance for bitmap factory
     * @param bitmap  Bitmap
     * @return Blurred bitmap
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {

        // A 1000x500 source becomes 400x200. For a 333-pixel side, 333 * 0.4 = 133.2 rounds to
        // 133. Passing false turns off bilinear filtering.
        Bitmap scaledBitmap =
                Bitmap.createScaledBitmap(
                        bitmap,
                        Math.round(bitmap.getWidth() * SCALE_FACTOR),
                        Math.round(bitmap.getHeight() * SCALE_FACTOR),
                        false);
        Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap);

        RenderScript renderScript = RenderScript.create(context);

        // U8_4 matches four 8-bit channels per pixel.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation input = Allocation.createFromBitmap(renderScript, scaledBitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, outputBitmap);

        // The intrinsic accepts radii above 0 and up to 25.
        blurScript.setRadius(BLUR_RADIUS);
        blurScript.setInput(input);
        blurScript.forEach(output);
        // forEach writes only to the native allocation, so the pixels must be copied back into the
        // Java bitmap.
        output.copyTo(outputBitmap);

        // Native allocations are released explicitly, in reverse order of creation.
        input.destroy();
        output.destroy();
        blurScript.destroy();
        renderScript.destroy();

        return outputBitmap;
    }
}
