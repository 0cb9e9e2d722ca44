package tv.belsario.ui.presentations.views.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The RelativeLayout that the SDK's screen containers extend.
 */
public class PercentRelativeLayout extends RelativeLayout {

    /**
     * Only the (Context, AttributeSet) constructor is defined, the one layout inflation calls.
     */
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
