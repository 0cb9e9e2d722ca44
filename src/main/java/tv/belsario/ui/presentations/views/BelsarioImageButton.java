/*
 * ImageButton with separate tints for its checked and unchecked states, an alpha fade when enabled
 * changes, and a force-hide switch. The constructor reads the colors and force-hide from the
 * VZBButton styleable, installs a background from BackgroundStateDrawables, then applies the
 * unchecked tint. Each image setter re-runs setChecked so a new image gets the current state's
 * tint. A color of 0 means unset throughout, and a tint is applied only for a non-zero color.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.core.view.ViewCompat;

import ui.background.BackgroundStateDrawables;
import tv.belsario.R;

public class BelsarioImageButton extends ImageButton {
    public int srcColor = 0;
    public int checkedSrcColor = 0;
    public int checkedBackgroundColor = 0;

    public boolean checked;
    /**
     * While true, every setVisibility call ends as GONE.
     */
    public boolean forceHidden;
    public StateListDrawable backgroundDrawable;

    /**
     * Fade duration in milliseconds; setEnabledAnimated overrides it for a single call.
     */
    public int animDuration = 300;

    public BelsarioImageButton(Context context) {
        this(context, null);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs) {
        // Defaults to the vzb_buttonStyle theme attribute, so themed styles apply to buttons
        // inflated from XML.
        this(context, attrs, R.attr.vzb_buttonStyle);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBButton, defStyleAttr, 0);
        final int N = ta.getIndexCount();
        // Only attributes actually present are visited, so absent ones keep the field defaults of
        // 0.
        for (int i = 0; i < N; ++i) {
            int attr = ta.getIndex(i);
            if (R.styleable.VZBButton_vzb_srcColor == attr) {
                srcColor = ta.getColor(attr, srcColor);
            } else if (R.styleable.VZBButton_vzb_checkedSrcColor == attr) {
                checkedSrcColor = ta.getColor(attr, checkedSrcColor);
            } else if (R.styleable.VZBButton_vzb_checkedBackgroundColor == attr) {
                checkedBackgroundColor = ta.getColor(attr, checkedBackgroundColor);
            } else if (R.styleable.VZBButton_vzb_forceHide == attr) {
                setForceHide(ta.getBoolean(attr, false));
            }
        }
        ta.recycle();
        // Kept so applyTint can reinstall this drawable after a checked state has filtered the
        // background.
        backgroundDrawable = BackgroundStateDrawables.applyBackground(this, attrs, defStyleAttr, 0);

        // Runs after the colors are read, so a src drawable set from XML gets the unchecked tint.
        applyTint();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setChecked(checked);
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        setChecked(checked);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setChecked(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only supports Tint changing for src and background, not others like text
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            applyCheckedTint();
        } else {
            applyTint();
        }
    }

    public void setEnabledAnimated(boolean enabled, int duration){
        // The duration is taken when the animation starts inside setEnabled, so restoring 300
        // right after is enough. For example, setEnabledAnimated(false, 1000) fades to 0.45 over
        // one second, and later calls use 300 ms.
        animDuration = duration;
        setEnabled(enabled);
        animDuration = 300;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Animates only on a real change. The running fade is cancelled so two fades do not
        // compete.
        if (isEnabled() != enabled) {
            animate().cancel();
            if (enabled) {
                animate().alpha(1.0f).setDuration(animDuration);
            } else {
                animate().alpha(0.45f).setDuration(animDuration);
            }
        }
        super.setEnabled(enabled);
    }

    public void setForceHide(boolean forceHidden) {
        this.forceHidden = forceHidden;
        if (forceHidden) {
            // Turning force-hide off does not restore visibility, so setVisibility has to be
            // called again.
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (forceHidden) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * Change the bg color and src color to match the configured states
     */
    public final void applyTint() {
        // mutate() keeps the filter off other users of the same drawable. If only checkedSrcColor
        // is set, the checked filter is cleared; with neither color set, the image is left alone.
        if(getDrawable() != null && srcColor != 0) {
            getDrawable().mutate().setColorFilter(srcColor, PorterDuff.Mode.SRC_ATOP);
        } else if (getDrawable() != null && checkedSrcColor != 0) {
            getDrawable().clearColorFilter();
        }
        // Clears any checked filter on the current background, then reinstalls the stored state
        // drawable.
        getBackground().clearColorFilter();
        ViewCompat.setBackground(this, backgroundDrawable);
    }

    public final void applyCheckedTint() {
        // With checkedSrcColor 0, any existing src filter stays, so a button with only srcColor
        // keeps that tint when checked.
        if(getDrawable() != null && checkedSrcColor != 0) {
            getDrawable().mutate().setColorFilter(checkedSrcColor, PorterDuff.Mode.SRC_ATOP);
        }
        if(checkedBackgroundColor != 0) {
            getBackground().mutate().setColorFilter(checkedBackgroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
