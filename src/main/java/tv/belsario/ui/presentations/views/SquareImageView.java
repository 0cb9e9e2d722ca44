/*
 * Keeps an image view square. After the parent class measures, it sets both measured dimensions to
 * the smaller side. At layout time it writes the smaller of its current width and height into its
 * layout params. Debug logs record the sizes before and after each step.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import tv.belsario.utils.Logger;

public class SquareImageView extends BelsarioImageView {
	
	//================================================================================
    // Constructors: squareImageView
    //================================================================================

	public SquareImageView(Context context) {
		super(context);
	}
	public SquareImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	public SquareImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
	
	//================================================================================
    // Public Methods
    //================================================================================

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
        // Use the smaller measured side for both dimensions
        int height = Math.min(getMeasuredWidth(), getMeasuredHeight());
        int width = height;
        
		Logger.d("SquareImageView", "[Before] onMeasure measured size W-H "  + getMeasuredWidth() + " " + getMeasuredHeight());
        setMeasuredDimension(width, height);   
		Logger.d("SquareImageView", "[After] onMeasure measured size W-H "  + getMeasuredWidth() + " " + getMeasuredHeight());
		Logger.d("SquareImageView", "[After] onMeasure size W-H "  + getWidth() + " " + getHeight());
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		Logger.d("SquareImageView", "[Before] onLayout measured size W-H "  + getMeasuredWidth() + " " + getMeasuredHeight());
		Logger.d("SquareImageView", "[Before] onLayout size W-H "  + getWidth() + " " + getHeight());
		// getWidth and getHeight give the bounds already assigned in this layout pass. The params
		// written below therefore only affect later measure passes, not the current layout.
		int height = Math.min(getWidth(), getHeight());
        int width = height;

        getLayoutParams().height = height;
        getLayoutParams().width = width;
        
		Logger.d("SquareImageView", "[After] onLayout measured size W-H "  + getMeasuredWidth() + " " + getMeasuredHeight());
		Logger.d("SquareImageView", "[After] onLayout size W-H "  + getWidth() + " " + getHeight());
        super.onLayout(changed, l, t, r, b);
		
	}

}
