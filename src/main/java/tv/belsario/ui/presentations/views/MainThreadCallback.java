/*
 * Each bitmap load result is posted to the view as a SuccessRunnable or a FailureRunnable, which
 * passes it to the wrapped callback when the view's queue runs it. If the wrapped callback is
 * null, those runnables drop the result.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Bitmap;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class MainThreadCallback implements ICommandCallback<Bitmap> {
    public final ICommandCallback callback;
    public final AspectRatioImageView view;

    public MainThreadCallback(AspectRatioImageView view, ICommandCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        view.post(new SuccessRunnable(this, bitmap));
    }

    @Override
    public void onFailure(BelsarioError belsarioError) {
        view.post(new FailureRunnable(this, belsarioError));
    }
}
