/*
 * Stacks two tinted image layers, a foreground and a background, inside a FrameLayout inflated
 * from a layout, and swaps their drawables between three preset styles. Colors and alpha come from
 * XML attributes at construction and are kept in fields, so setStyle can reapply them to each
 * newly loaded drawable: the accent color goes to the foreground, and the icon color and alpha go
 * to the background. startAnimation and stopAnimation act only when the foreground drawable is an
 * AnimationDrawable, and they also show or hide the foreground layer.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import tv.belsario.R;

/**
 * Composite view to allow coloring separate parts of the Belsario icon.
 */
public class BelsarioAnimatedIconView extends FrameLayout {

    /**
     * Each constant pairs a foreground and a background drawable resource, and setStyle loads both
     * of them.
     */
    public enum IconStyle {
        DEFAULT(R.drawable.vzb_belsario_icon_connecting, R.drawable.vzb_ic_belsario_animated_logo_background),
        POWER_ON(R.drawable.vzb_belsario_icon_powering_on, R.drawable.vzb_ic_belsario_animated_power),
        CONNECTED(R.drawable.vzb_ic_belsario_animated_logo_fill, R.drawable.vzb_ic_belsario_animated_logo_background);

        IconStyle(int foregroundDrawable, int backgroundDrawable) {
            this.foregroundDrawable = foregroundDrawable;
            this.backgroundDrawable = backgroundDrawable;
        }

        public int foregroundDrawable;
        public int backgroundDrawable;

        public static IconStyle[] allStyles() {
            return new IconStyle[]{DEFAULT, POWER_ON, CONNECTED};
        }
    }

    public BelsarioImageView foregroundImage;
    public BelsarioImageView backgroundImage;

    public int iconColor = Color.WHITE;
    public int iconAccentColor = Color.WHITE;
    public float iconAlpha = 1;

    /**
     * Starts as DEFAULT even though no drawable is loaded through setStyle at construction, so a
     * first setStyle(DEFAULT) returns early and the drawables from the inflated layout remain.
     */
    public IconStyle style = IconStyle.DEFAULT;

    public BelsarioAnimatedIconView(Context context) {
        this(context, null);
    }

    public BelsarioAnimatedIconView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_animatedBelsarioIconStyle);
    }

    public BelsarioAnimatedIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public void setStyle(IconStyle style) {
        if (this.style == style) return;

        // Tint and alpha are reapplied after every drawable swap so the stored colors carry over
        // to the new drawables; foreground visibility is not touched here, so a layer hidden by
        // stopAnimation stays hidden.
        this.foregroundImage.setImageDrawable(ContextCompat.getDrawable(getContext(), style.foregroundDrawable));
        this.foregroundImage.setTint(iconAccentColor);

        this.backgroundImage.setImageDrawable(ContextCompat.getDrawable(getContext(), style.backgroundDrawable));
        this.backgroundImage.setTint(iconColor);
        this.backgroundImage.setAlpha(iconAlpha);
        this.style = style;
    }

    public void startAnimation() {
        Drawable drawable = foregroundImage.getDrawable();
        // Static drawables have no animation, so this method and stopAnimation leave the view
        // untouched for them.
        if (drawable == null || !(drawable instanceof AnimationDrawable)) {
            return;
        }
        foregroundImage.setVisibility(View.VISIBLE);
        AnimationDrawable animation = (AnimationDrawable) drawable;
        if (!animation.isRunning()) {
            animation.start();
        }
    }

    public void stopAnimation() {
        Drawable drawable = foregroundImage.getDrawable();
        if (drawable == null || !(drawable instanceof AnimationDrawable)) {
            return;
        }
        foregroundImage.setVisibility(View.GONE);
        ((AnimationDrawable) drawable).stop();
    }

    public final void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflates with this view as root, so the layout's children attach directly; both layers
        // must be found before readAttributes tints them.
        final View rootView = View.inflate(getContext(), R.layout.vzb_view_belsario_icon, this);
        foregroundImage = rootView.findViewById(R.id.foreground);
        backgroundImage = rootView.findViewById(R.id.background);

        readAttributes(context, attrs, defStyleAttr);
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The one-argument constructor passes null, which leaves the white, fully opaque defaults.
        if (attrs == null) return;

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.VZBBelsarioAnimatedIconView,
                defStyleAttr,
                0
        );

        // hasValue gates every read, so an attribute set neither in XML nor in the default style
        // keeps the field's current value instead of taking the -1 fallback.
        if (typedArray.hasValue(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColor)) {
            iconColor = typedArray.getColor(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColor, -1);
            backgroundImage.setTint(iconColor);
        }

        if (typedArray.hasValue(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconAlpha)) {
            iconAlpha = typedArray.getFloat(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconAlpha, -1);
            backgroundImage.setAlpha(iconAlpha);
        }

        if (typedArray.hasValue(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColorAccent)) {
            iconAccentColor = typedArray.getColor(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColorAccent, -1);
            foregroundImage.setTint(iconAccentColor);
        }

        typedArray.recycle();
    }
}
