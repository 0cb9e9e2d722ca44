/*
 * Moves bitmap load results onto the image view's UI thread by posting a runnable for success or
 * failure, and each runnable then handles the result with the view and the optional caller
 * callback.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Bitmap;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class ImageLoadCallback implements ICommandCallback<Bitmap> {
    public final ICommandCallback callback;
    public final BelsarioImageView imageView;
    public ImageLoadCallback(BelsarioImageView imageView, ICommandCallback callback) {
        this.imageView = imageView;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        imageView.post(new SuccessBitmapRunnable(this, bitmap));
    }

    @Override
    public void onFailure(BelsarioError error) {
        imageView.post(new FailureRunnable(this, error));
    }
}
