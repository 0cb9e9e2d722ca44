/*
 * Image view that shows a strip cut from a screenshot of the activity held by the LayoutsHolder
 * settings. The usesParentHierarchy flag is set from XML or through setUsesParentHierarchy.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import activity.LayoutsHolder;

import app.imaging.ViewHelper;

import tv.belsario.R;
import tv.belsario.utils.Logger;

public class BlurSourceView extends AppCompatImageView {

    public final static String TAG = "BlurSourceView";

    public boolean usesParentHierarchy;

    public BlurSourceView(Context context) {
        this(context, null);
    }

    public BlurSourceView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_blurSourceViewStyle);
    }

    public BlurSourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray ta = context
                .obtainStyledAttributes(attrs, R.styleable.VZBBlurSourceView, defStyleAttr, 0);
        usesParentHierarchy = ta.getBoolean(R.styleable.VZBBlurSourceView_vzb_usesParentActivityViewHierarchyAsSource, false);
        ta.recycle();
    }

    public void setUsesParentHierarchy(boolean useParentActivityViewHierarchyAsSource) {
        usesParentHierarchy = useParentActivityViewHierarchyAsSource;
    }

    public final void captureBlurSource() {
        Bitmap screenshot = ViewHelper
                .captureScreenshot(LayoutsHolder.getSettings().getActivity());
        if (screenshot != null) {
            Rect visibleRect = new Rect();
            this.getLocalVisibleRect(visibleRect);
            int height;
            // A view that is off screen or not yet laid out has an empty visible rect. It is then
            // measured unconstrained, and the larger of its measured and current height is used.
            if (visibleRect.height() > 0) {
                height = visibleRect.height();
            } else {
                measure(0, 0);
                height = Math.max(getMeasuredHeight(), getHeight());
            }
            // Keep only the bottom part of the screenshot that this view covers
            try {
                // Takes the bottom rows at full width: from a 1080x1920 screenshot with a height
                // of 300, rows 1620 to 1919. A height of 0, or one taller than the screenshot,
                // makes createBitmap throw; the error is logged and the image stays unchanged.
                setImageBitmap(
                        Bitmap.createBitmap(screenshot,
                                0, Math.max(0, screenshot.getHeight() - height),
                                screenshot.getWidth(), Math.max(0, height)));
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }


}
