/*
 * Text view that sets a named font, given in the vzb_typeface attribute and loaded through
 * FontLoader, on top of the usual AppCompat text styling.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.imaging.FontLoader;

import tv.belsario.R;

public class BelsarioTextView extends AppCompatTextView {

    public BelsarioTextView(Context context) {
        this(context, null);
    }

    public BelsarioTextView(Context context, AttributeSet attrs) {
        // Passing vzb_textViewStyle as the default style attribute lets a theme supply the
        // typeface even when the layout XML does not set it.
        this(context, attrs, R.attr.vzb_textViewStyle);
    }

    public BelsarioTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor the constructor returns before any font loading.
        if (isInEditMode()) {
            return;
        }

        TypedArray attributes = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.VZBTypefacedView, defStyleAttr, 0);
        // getIndexCount covers only the attributes that are actually set, so the loop visits
        // vzb_typeface at most once and skips it when it is absent.
        final int N = attributes.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = attributes.getIndex(i);
            if (R.styleable.VZBTypefacedView_vzb_typeface == attr) {
                String fontName = attributes.getString(attr);
                setTypeface(fontName);
            }
        }
        attributes.recycle();
    }

    public void setTypeface(String name) {
        Typeface typeface = FontLoader.loadTypeface(getContext(), name);
        // If no typeface can be loaded, the current typeface is kept.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
