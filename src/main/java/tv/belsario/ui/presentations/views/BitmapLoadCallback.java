/*
 * Receives the result of an asynchronous bitmap load for one URL and hands a success to the owning
 * layout's message queue as an AspectRatioRunnable; a failure is only logged.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Bitmap;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class BitmapLoadCallback implements ICommandCallback<Bitmap> {
    /**
     * Kept so the runnable can tag the image view with the URL the bitmap came from.
     */
    public final String url;
    public final BodyPlayerLayout layout;

    public BitmapLoadCallback(BodyPlayerLayout layout, String url) {
        this.layout = layout;
        this.url = url;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        // Apply the bitmap on the UI thread
        layout.post(new AspectRatioRunnable(this, bitmap));
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.w(BodyPlayerLayout.TAG, "image load failed");
    }
}
