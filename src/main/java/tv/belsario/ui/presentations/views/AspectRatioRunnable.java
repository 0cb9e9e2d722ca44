/*
 * Applies a downloaded bitmap to a BodyPlayerLayout on whatever thread it is posted to. It keeps
 * the layout's default image when the bitmap is wider than the layout's allowed width-to-height
 * ratio.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import tv.belsario.utils.Logger;

public class AspectRatioRunnable implements Runnable {
    public final Bitmap bitmap;
    public final BitmapLoadCallback callback;

    public AspectRatioRunnable(BitmapLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        int loadedBitmapWidth = bitmap.getWidth();
        int loadedBitmapHeight = bitmap.getHeight();
        // Width over height as a float. For example, 1920x1080 gives about 1.78 and is rejected at
        // the default limit of 1.0, while 1080x1080 gives exactly 1.0 and is applied.
        float loadedBitmapAspectRatio = (1.0f * loadedBitmapWidth) / loadedBitmapHeight;
        Logger.d(BodyPlayerLayout.TAG, "Bitmap loaded bitmap width = " + loadedBitmapWidth + " bitmap height = " + loadedBitmapHeight + " bitmap aspect ratio = " + loadedBitmapAspectRatio + " max allowed aspect ratio = " + callback.layout.maxAllowedAspectRatio);

        if (loadedBitmapAspectRatio <= callback.layout.maxAllowedAspectRatio) {
            callback.layout.imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            callback.layout.imageView.setImageBitmap(bitmap);
            callback.layout.imageView.setTag(callback.url);

            // These are stored so that the layout's onMeasure sizes the image by the new bitmap's
            // proportions.
            callback.layout.drawableWidth = callback.layout.imageView.getDrawable().getIntrinsicWidth();
            callback.layout.drawableHeight = callback.layout.imageView.getDrawable().getIntrinsicHeight();
            Logger.d(BodyPlayerLayout.TAG, "Image loaded drawableIntrinsicWidth = " + callback.layout.drawableWidth + ", drawableIntrinsicHeight = " + callback.layout.drawableHeight);
        } else {
            Logger.d(BodyPlayerLayout.TAG, "Aspect ratio does not meet the criteria. Sticking to the default image.");
        }

        // This runs on both branches, so the dimmer color is applied even when the default image
        // is kept.
        callback.layout.overlayContainer.setBackgroundColor(callback.layout.overlayDimmerColor);
    }
}
