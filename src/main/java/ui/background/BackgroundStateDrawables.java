/*
 * Builds a three-state background from a view's styled attributes and installs it as a ListView
 * selector or as a view background. createStateDrawable reads fill colors from one styleable and
 * border and shape values from another into a Builder. Builder.build then makes one
 * GradientDrawable per state, each sharing the same stroke, corner radius and shape. Attributes
 * that are not set keep the Builder's zero defaults.
 */
package ui.background;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import tv.belsario.R;

public class BackgroundStateDrawables {

    public static void applySelector(ListView listView, AttributeSet attribute, int defStyleAttribute, int defStyleRes) {
        StateListDrawable drawable = createStateDrawable(listView, attribute, defStyleAttribute, defStyleRes);
        listView.setSelector(drawable);
    }

    public static StateListDrawable applyBackground(View view, AttributeSet attribute, int defStyleAttribute, int defStyleRes) {
        StateListDrawable drawable = createStateDrawable(view, attribute, defStyleAttribute, defStyleRes);
        ViewCompat.setBackground(view, drawable);
        return drawable;
    }

    public static StateListDrawable createStateDrawable(View view, AttributeSet attribute, int defStyleAttribute, int defStyleRes) {
        Builder builder = new Builder();

        // Attributes resolve against the theme of the view's context, and defStyleAttribute and
        // defStyleRes act as fallbacks when the AttributeSet leaves a value unset.
        Resources.Theme theme = view.getContext().getTheme();
        //check background state style attributes
        TypedArray attributes = theme.obtainStyledAttributes(attribute,
                R.styleable.VZBBackgroundStateStyle, defStyleAttribute, defStyleRes);
        int indexCount = attributes.getIndexCount();

        // getIndexCount and getIndex cover only the attributes that hold a value, so an unset
        // color is never written and stays 0 in the Builder.
        for (int i = 0; i < indexCount; i++) {
            int attr = attributes.getIndex(i);

            if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundEnabled == attr) {
                builder.setEnabledColor(attributes.getColor(attr, 0));
            } else if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundDisabled == attr) {
                builder.setDisabledColor(attributes.getColor(attr, 0));
            } else if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundSelected == attr) {
                builder.setSelectedColor(attributes.getColor(attr, 0));
            }
        }
        // Each TypedArray is recycled once it has been read, before the variable is reused for the
        // second styleable.
        attributes.recycle();

        attributes = theme.obtainStyledAttributes(attribute,
                R.styleable.VZBButton, defStyleAttribute, defStyleRes);
        indexCount = attributes.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = attributes.getIndex(i);
            if (R.styleable.VZBButton_vzb_cornerRadius == attr) {
                builder.setCornerRadius(attributes.getDimension(attr, 0));
            } else if (R.styleable.VZBButton_vzb_strokeSize == attr) {
                builder.setStrokeSize(attributes.getDimension(attr, 0));
            } else if (R.styleable.VZBButton_vzb_strokeColor == attr) {
                builder.setStrokeColor(attributes.getColor(attr, 0));
            } else if (R.styleable.VZBButton_vzb_strokeShape == attr) {
                // The raw integer goes to GradientDrawable.setShape, so the default of 0 gives a
                // rectangle.
                builder.setStrokeShape(attributes.getInt(attr, 0));
            }
        }
        attributes.recycle();

        return builder.build();
    }

    public static class Builder {

        /**
         * A color of 0 is fully transparent, so a state without a configured color draws no fill.
         */
        public int disabledColor = 0;
        public int enabledColor = 0;
        public int selectedColor = 0;

        public float cornerRadius = 0;
        public float strokeSize = 0;
        public int strokeColor = 0;
        public int strokeShape = 0;

        public Builder setEnabledColor(int color) {
            this.enabledColor = color;
            return this;
        }

        public Builder setDisabledColor(int color) {
            this.disabledColor = color;
            return this;
        }

        public Builder setSelectedColor(int color) {
            this.selectedColor = color;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setStrokeSize(float strokeSize) {
            this.strokeSize = strokeSize;
            return this;
        }

        public Builder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setStrokeShape(int strokeShape) {
            this.strokeShape = strokeShape;
            return this;
        }

        public StateListDrawable build() {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first entry whose states match, so this
            // enabled-and-pressed entry must come before the plain enabled one. selectedColor is
            // therefore the pressed color, not the color for the selected state.
            GradientDrawable drawable = createShape(selectedColor, strokeColor, strokeSize, cornerRadius, strokeShape);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, drawable);

            drawable = createShape(enabledColor, strokeColor, strokeSize, cornerRadius, strokeShape);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawable);
            drawable = createShape(disabledColor, strokeColor, strokeSize, cornerRadius, strokeShape);
            // An empty state array matches every state, so this entry is used whenever the view is
            // disabled.
            stateListDrawable.addState(new int[]{}, drawable);
            return stateListDrawable;
        }

        public final GradientDrawable createShape(int shapeColor, int strokeColor, float strokeSize, float cornerRadius, int strokeShape) {
            // Both gradient stops use the same color, which gives a solid fill.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{shapeColor, shapeColor});
            int strokeSizeInPixels = (int) strokeSize;
            // The cast truncates, and any width below 1 is raised to 1 pixel: a strokeSize of 0.6
            // becomes 0 and then 1. Every state therefore gets at least a one-pixel border, which
            // is invisible only when strokeColor is 0.
            if (strokeSizeInPixels <= 0) {
                strokeSizeInPixels = 1;
            }
            gradientDrawable.setStroke(strokeSizeInPixels, strokeColor);
            gradientDrawable.setCornerRadius(cornerRadius);
            gradientDrawable.setShape(strokeShape);
            return gradientDrawable;
        }
    }
}
