/*
 * Resolves one attribute of a styleable to the resource id it refers to, using the context theme
 * with defStyleAttr as fallback and no default style resource.
 */
package ui.background;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;

public class StyleResolver {
    @StyleRes
    public static int resolveResourceId(@StyleableRes int attr, @NonNull Context context, @Nullable AttributeSet attributeSet,
                                        @StyleableRes int[] styleable, int defStyleAttr) {
        TypedArray attributes = context.getTheme()
                .obtainStyledAttributes(attributeSet, styleable, defStyleAttr, 0);
        // Yields 0 when the attribute is unset or holds no resource reference, so 0 stands for no
        // resource.
        int resourceId = attributes.hasValue(attr)
                ? attributes.getResourceId(attr, 0) : 0;
        attributes.recycle();

        return resourceId;
    }
}
