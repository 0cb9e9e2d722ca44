/*
 * Pads the layout equally on the left, right and bottom with a dimension resource. The top padding
 * is the theme's action bar height, so content sits below the bar, and it falls back to the same
 * dimension when that height cannot be found.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.percent.PercentRelativeLayout;

public class ScreenContainerLayout extends PercentRelativeLayout {

	public ScreenContainerLayout(Context context, AttributeSet attrs) {
		super(context,attrs);

		float margin = getResources().getDimension(R.dimen.vzb_screen_container_padding);
		int topMargin = resolveActionBarSize(context);
		// resolveActionBarSize returns 0 both when the theme lacks the attribute and when the
		// attribute resolves to zero pixels, so either case takes the default.
		if (topMargin == 0) {
			// Could not resolve action bar size for current theme, go with default margin
			topMargin = (int) margin;
		}

		setPadding((int) margin, topMargin, (int) margin, (int) margin);
	}

	public final int resolveActionBarSize(Context context) {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			// complexToDimensionPixelSize turns the packed dimension into whole pixels for this
			// display, so a 56dp bar on a density of 2 gives 112.
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}

		return actionBarHeight;
	}

}
