/*
 * Spaces out a LinearLayoutCompat's children with blank views. The constructor reads the spacing
 * from the view's attributes, defaulting to 0. Each view then added through the two-argument
 * addView gets a spacer of that size first, unless the layout has no children yet.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;

public class SpacedLinearLayout extends LinearLayoutCompat {

    public float childSpacing;


    public SpacedLinearLayout(Context context) {
        this(context, null);
    }

    public SpacedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_spacedLinearLayoutStyle);
    }

    public SpacedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBSpacedLinearLayout, defStyleAttr, 0);
        // getDimension returns pixels as a float; the value is truncated when the spacer is sized,
        // so 7.6 becomes 7 pixels.
        childSpacing = typedArray.getDimension(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing, 0.0f);
        typedArray.recycle();
    }

    /**
     * Overridden to add a view with size {@link SpacedLinearLayout#childSpacing} in between each view added.
     * @param child the View to be added
     * @param params the LayoutParams to assign to the child
     *
     * @see LinearLayoutCompat#addView(View, ViewGroup.LayoutParams)
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Spacers count as children, so after the first view every later one gets a spacer: adding
        // A, B and C gives A, spacer, B, spacer, C.
        if(getChildCount() > 0) {
            View spacer = new View(getContext());

            int verticalSpacing = (int) childSpacing;
            int horizontalSpacing = (int) childSpacing;

            // The spacing applies only along the orientation axis: height in a vertical layout,
            // width in a horizontal one. The other side wraps content.
            int height = (getOrientation() == LinearLayoutCompat.VERTICAL ? verticalSpacing : LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
            int width = (getOrientation() == LinearLayoutCompat.VERTICAL ? LinearLayoutCompat.LayoutParams.WRAP_CONTENT : horizontalSpacing);

            super.addView(spacer, width, height);
        }
        super.addView(child, params);
    }
}
