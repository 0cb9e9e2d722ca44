/*
 * Indeterminate spinner that always shows the app's loading drawable and, when it is inflated with
 * attributes, tints that drawable with the tint color attribute.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import tv.belsario.R;

public class BelsarioLoadingSpinner extends ProgressBar {

    /**
     * Stored so that applyAttributes, which each constructor calls, can read it. It stays null for
     * the context-only constructor, which then skips tinting.
     */
    public AttributeSet attrs;

    public BelsarioLoadingSpinner(Context context)
    {
        super(context);
        applyAttributes();
    }

    public BelsarioLoadingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        applyAttributes();
    }

    public BelsarioLoadingSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
        applyAttributes();
    }

    public void applyAttributes()
    {
        setIndeterminateDrawable(getResources().getDrawable(R.drawable.vzb_loading_spinner));
        setIndeterminate(true);

        if(attrs != null)
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VZBTintView);
            int drawableTint = a.getColor(R.styleable.VZBTintView_vzb_tintColor, 0);
            a.recycle();

            // A missing attribute yields 0, a fully transparent color. Under SRC_ATOP that leaves
            // the drawable's pixels unchanged.
            applyTint(drawableTint);
        }
    }

    public void applyTint(int color)
    {
        getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
