package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.imaging.FontLoader;

import tv.belsario.R;
import ui.background.BackgroundStateDrawables;

/**
 * Common button class.
 * Configurable using app-defined style attributes
 * If no custom style is given, the button background is tinted by the tint color
 */
public class BelsarioButton extends AppCompatButton {

    public boolean hasCustomStyle = false;

    public BelsarioButton(Context context) {
        this(context, null);
    }

    public BelsarioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_buttonStyle);
    }

    public BelsarioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs, defStyle, 0);
    }

    public void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The layout editor preview skips styling, which may need font loading and theme
        // resources.
        if (isInEditMode()) {
            return;
        }

        final Resources.Theme theme = context.getTheme();

        // Load typeface
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.VZBTypefacedView, defStyleAttr, defStyleRes);
        // Only indexes actually present in the style are visited, so an unset typeface is never
        // loaded.
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            final int index = typedArray.getIndex(i);
            if (R.styleable.VZBTypefacedView_vzb_typeface == index) {
                String typefacePath = typedArray.getString(index);
                Typeface typeface = FontLoader.loadTypeface(context, typefacePath);
                // A font that fails to load keeps the button's current typeface.
                if (typeface != null) {
                    setTypeface(typeface);
                }
            }
        }
        typedArray.recycle();

        // Check for custom styling. Only use if one of the button attributes were defined
        TypedArray buttonStyledAttributes = theme.obtainStyledAttributes(attrs, R.styleable.VZBButton, defStyleAttr, defStyleRes);
        // Any VZBButton attribute at all counts as a custom style and turns off the tint fallback
        // below.
        hasCustomStyle = buttonStyledAttributes.getIndexCount() > 0;
        buttonStyledAttributes.recycle();

        // Set background drawable states if a custom style is defined
        if (hasCustomStyle) {
            // Check the style attributes to set background drawable states
            BackgroundStateDrawables.applyBackground(this, attrs, defStyleAttr, defStyleRes);
        }
        else {
            // Tint the background by tint color if background exists
            TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.VZBTintView, defStyleAttr, defStyleRes);
            int tintColor = typedAttrs.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, 0);
            typedAttrs.recycle();
            // A tint of 0 means no tint was given and the background stays as it is; mutate()
            // keeps the filter off other buttons sharing the drawable.
            if (getBackground() != null && tintColor != 0) {
                getBackground().mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
