/*
 * Shows inflated content as a dialog over a dimming layer, fading the whole view in and out over
 * 300ms. It starts fully transparent; setContentView inflates a layout into the content container,
 * and refresh then fades the view in. A tap on the dimmer calls dismiss, which fades out and
 * afterwards calls onDismiss on the ContentListener from getListener.
 */
package tv.belsario.ui.presentations.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewPropertyAnimator;

import androidx.annotation.Nullable;

import tv.belsario.R;

public class DialogView extends ContentView {

    public final DimmerLayer dimmerLayer;

    public DialogView(final Context context) {
        this(context, null);
    }

    public DialogView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        View.inflate(context, R.layout.vzb_view_dialog, this);

        dimmerLayer = findViewById(R.id.vzb_dialog_dimmer_layer);

        dimmerLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // DimmerLayer.setAlpha caps the value at alphaMax, so 1 here becomes 0.6 when the style
        // sets alphaMax to 0.6, and 0 when it is unset.
        dimmerLayer.setAlpha(1);
        // The dialog stays invisible until refresh fades it in.
        setAlpha(0);

        enableRoundedOutline();
    }

    @Override
    public void setContentView(final int layoutId) {
        // Each call adds the inflated layout to the container alongside any earlier content, then
        // fades the dialog in.
        final ViewGroup contentContainer = findViewById(R.id.vzb_dialog_content_container);
        View.inflate(getContext(), layoutId, contentContainer);
        refresh();
    }

    @Override
    public void refresh() {
        fadeIn();
    }

    /**
     * The listener is told only after the 300ms fade-out ends, so the view is fully transparent
     * when onDismiss runs.
     */
    public final void dismiss() {
        fadeOut(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ContentListener contentListener = getListener();
                if (contentListener != null) {
                    contentListener.onDismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    public final void fadeIn() {
        ViewPropertyAnimator animator = animate()
                .setDuration(300)
                .alpha(1f);

        animator.start();
    }

    /**
     * Runs the 300ms fade to alpha 0; the listener is attached only when one is given.
     */
    public final void fadeOut(@Nullable final Animator.AnimatorListener listener) {
        ViewPropertyAnimator animator = animate()
                .setDuration(300)
                .alpha(0f);

        if (listener != null) {
            animator.setListener(listener);
        }
        animator.start();
    }

    /**
     * Clips the content view to a rectangle with 25px corners; below Lollipop the outline APIs do
     * not exist, so the content keeps square corners.
     */
    public final void enableRoundedOutline() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            View content = findViewById(R.id.vzb_dialog_content);

            ViewOutlineProvider provider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The rectangle is computed from the view's current size, so the rounding
                    // follows size changes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 25);
                }
            };

            content.setOutlineProvider(provider);
            content.setClipToOutline(true);
        }
    }
}
