/*
 * When run from the view's queue, hands the loaded bitmap to the owner MainThreadCallback's
 * callback; a null callback drops it.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Bitmap;

public class SuccessRunnable implements Runnable {
    public final Bitmap bitmap;
    public final MainThreadCallback owner;

    public SuccessRunnable(MainThreadCallback owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (owner.callback == null) return;
        owner.callback.onSuccess(bitmap);
    }
}
