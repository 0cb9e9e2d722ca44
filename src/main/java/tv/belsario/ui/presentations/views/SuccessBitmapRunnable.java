/*
 * Delivers a loaded bitmap on the view's thread after ImageLoadCallback posts it.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Bitmap;

public class SuccessBitmapRunnable implements Runnable {
    public final Bitmap bitmap;
    public final ImageLoadCallback owner;
    public SuccessBitmapRunnable(ImageLoadCallback owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // With no caller callback the bitmap goes straight into the view. Otherwise only the
        // callback receives it and the view is left unchanged.
        if (owner.callback == null) {
            owner.imageView.setImageBitmap(bitmap);
        } else {
            owner.callback.onSuccess(bitmap);
        }
    }
}
