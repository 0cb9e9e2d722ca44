/*
 * Draws a television illustration from image layers inflated from a layout: the set, a poster, a
 * television icon, an animated Belsario icon and an app store overlay. The show methods for each
 * state switch the Belsario icon between its preset styles, and they swap the poster between a
 * blurred and a plain copy of the cached posterBitmap, which setPosterImageWithCallback fills. The
 * icon methods hide the other icons when they show their own. Every constructor runs initViews,
 * and it must finish before any other method, because each view field is null until then.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import app.imaging.BitmapBlur;
import app.imaging.ViewHelper;

import tv.belsario.R;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * A styleable television view. Allows customization of the
 * television illustration through XML attributes.
 */
public class StyleableBelsarioTelevisionView extends TelevisionPlayerView {

    public static final String TAG = "StyleableBelsarioTelevisionView";

    public BelsarioImageView  televisionImage;
    public BelsarioImageView  televisionIcon;
    public BelsarioAnimatedIconView belsarioIcon;
    public BelsarioImageView  posterImage;
    public ViewGroup appStoreOverlayContainer;
    public BelsarioImageView appStoreOverlay;
    public BelsarioImageView appStoreIcon;

    /**
     * This is the unblurred copy of the last poster loaded through setPosterImageWithCallback; the
     * other poster setters leave it unchanged, so showPosterBitmap and restorePosterBitmap keep
     * using this bitmap.
     */
    public Bitmap posterBitmap;

    public StyleableBelsarioTelevisionView(Context context) {
        super(context);
        initViews(context, null /* attributeSet */);
    }

    public StyleableBelsarioTelevisionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context, attributeSet);
    }

    public StyleableBelsarioTelevisionView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initViews(context, attributeSet);
    }

    @Override
    public void resetViews() {
        // Nothing to do
    }

    @Override
    public void setTelevisionPosterImage(String url) {
        posterImage.setImageUrl(url);
    }

    @Override
    public void setPosterImageWithCallback(final String url, final ICommandCallback<Boolean> callback) {
        posterImage.loadImage(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                posterBitmap = bitmap;
                // uiState comes from the superclass; while connecting, the poster is shown already
                // blurred, matching what showConnecting displays.
                if (uiState == UiState.CONNECTING_TO_DEVICE) {
                    showPosterBitmap();
                }
                else {
                    restorePosterBitmap();
                }
                // The callback gets true only after the poster is on screen; on failure,
                // posterBitmap and the poster keep their previous contents.
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void setTelevisionPosterImage(Drawable image) {
        posterImage.setImageDrawable(image);
    }

    @Override
    public void setTelevisionIcon(Drawable image) {
        // Showing a television icon always hides the app store overlay and the Belsario icon, so
        // only one of them is visible at a time.
        hideAppStoreOverlay();
        belsarioIcon.setVisibility(View.GONE);
        televisionIcon.setImageDrawable(image);
        televisionIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPanelBackground(Drawable image, @ColorRes int colorResId) {
        @ColorInt int color = ViewHelper.resolveThemeColor(getContext(), colorResId);
        // mutate gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        image.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(image);
    }

    @Override
    public void setPanelBackgroundAlpha(Drawable image, @ColorRes int colorResId, float alphaPercent) {
        // alphaPercent is a fraction from 0 to 1 scaled to 0–255 and truncated, so 0.5 gives 127.
        image.setAlpha((int) (alphaPercent * 255));
        setPanelBackground(image, colorResId);
    }

    @Override
    public void showConnecting() {
        // Same sequence as showPoweringOn except for the style chosen.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    @Override
    public void showConnected() {
        // Only the style changes here; the animation is neither started nor stopped, and
        // foreground visibility stays as the previous call left it.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
    }

    @Override
    public void showDefault() {
        // Stopping before the style swap matters: stopAnimation acts on the current foreground
        // drawable, so it stops the running animation before setStyle replaces that drawable.
        belsarioIcon.stopAnimation();
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        restorePosterBitmap();
    }

    @Override
    public void showPoweringOn() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.POWER_ON);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    /**
     * Hides both the Belsario icon and the television icon so the app store icon is the only icon on
     * screen.
     */
    public void showAppStoreIcon(Drawable appIconDrawable) {
        belsarioIcon.setVisibility(GONE);
        televisionIcon.setVisibility(GONE);

        appStoreOverlayContainer.setVisibility(VISIBLE);
        appStoreIcon.setDrawableWithTint(appIconDrawable, false);
    }

    public void hideAppStoreOverlay() {
        // Only the container is hidden; the Belsario and television icons are not shown again
        // here.
        appStoreOverlayContainer.setVisibility(GONE);
    }

    // Initialize view
    public final void initViews(Context context, AttributeSet attributeSet) {
        // Inflating with this view as root attaches the layout's children directly, and each
        // lookup relies on its id being present in that layout.
        final View rootView = View.inflate(getContext(), R.layout.vzb_view_belsario_television_styleable, this);
        televisionImage = rootView.findViewById(R.id.vzb_televisionView_television);
        televisionIcon = rootView.findViewById(R.id.vzb_televisionView_televisionIcon);
        belsarioIcon = rootView.findViewById(R.id.vzb_televisionView_belsarioIcon);
        posterImage = rootView.findViewById(R.id.vzb_televisionView_televisionPoster);
        appStoreOverlayContainer = rootView.findViewById(R.id.vzb_televisionView_appStoreOverlayContainer);
        appStoreOverlay = rootView.findViewById(R.id.vzb_televisionView_appStoreOverlay);
        appStoreIcon = rootView.findViewById(R.id.vzb_televisionView_appStoreIcon);

        // The one-argument constructor passes null, so no XML styling is read.
        if (attributeSet != null)
            applyStyleAttributes(context, attributeSet);
    }

    // Apply styleable attributes
    public final void applyStyleAttributes(Context context, AttributeSet attributeSet) {
        // No default style attribute or resource is passed, so a defStyle given to the constructor
        // does not feed these values.
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.VZBTelevisionView);

        // If color and alpha attributes values exist, apply every time
        // If not, don't apply so we don't override other defaults/styling

        if (attrs.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            int defaultTint = -1;
            int televisionTint = attrs.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, defaultTint);
            televisionImage.setTint(televisionTint);
        }

        if (attrs.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float defaultAlpha = -1;
            float televisionAlpha = attrs.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, defaultAlpha);
            // This alpha applies to the whole television image view, from 0 for transparent to 1
            // for opaque.
            televisionImage.setAlpha(televisionAlpha);
        }

        if (attrs.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor)) {
            int defaultTint = -1;
            int screenTint = attrs.getColor(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor, defaultTint);
            appStoreOverlay.setTint(screenTint);
        }

        if (attrs.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha)) {
            float defaultAlpha = -1;
            float screenAlpha = attrs.getFloat(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha, defaultAlpha);
            appStoreOverlay.setAlpha(screenAlpha);
        }

        // The Belsario icon color is read but not applied
        if (attrs.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            int defaultTint = -1;
            attrs.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, defaultTint);
        }

        if (attrs.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            // The Belsario icon alpha is not applied
        }

        attrs.recycle();
    }

    // Show blurred poster bitmap
    public final void showPosterBitmap() {
        if (posterBitmap != null) {
            // Blurs the cached original on every call and shows the result, so the cache stays
            // unblurred for restorePosterBitmap; with no cached bitmap, the poster keeps what it
            // already shows.
            Bitmap blurredBitmap = BitmapBlur.blurBitmap(getContext(), posterBitmap);
            posterImage.setImageBitmap(blurredBitmap);
        }
    }

    // Restore poster bitmap
    public final void restorePosterBitmap() {
        // Clearing first means that, with no cached bitmap, the poster ends up empty instead of
        // keeping a blurred image.
        posterImage.setImageDrawable(null);
        if (posterBitmap != null) {
            posterImage.setImageBitmap(posterBitmap);
        }
    }
}
