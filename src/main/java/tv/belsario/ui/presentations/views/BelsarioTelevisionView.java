/*
 * Shows a television illustration and binds each child of its inflated layout to a public field,
 * with XML attributes tinting the television, its background and the app store overlay. A poster
 * loaded through setPosterImageWithCallback is kept in posterBitmap. The connecting and
 * powering-on states show that poster blurred, and the default state shows it plain.
 * showAppStoreOverlay and setTelevisionIcon share the icon area: each hides what the other shows,
 * so whichever was called last decides what is visible.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;

import app.imaging.BitmapBlur;
import app.imaging.ViewHelper;

import tv.belsario.R;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Television illustration that can also overlay an app store prompt; otherwise it follows the same
 * poster and icon rules as BelsarioTVBundle.
 */
public class BelsarioTelevisionView extends TelevisionPlayerView {

    public static final String TAG = "BelsarioTelevisionView";

    public BelsarioImageView television, televisionIcon;
    public BelsarioAnimatedIconView belsarioIcon;
    public BelsarioImageView televisionPoster, televisionBackground;
    public ViewGroup appStoreOverlayContainer;
    public BelsarioImageView appStoreOverlay, appStoreIcon;

    /**
     * Last poster delivered by a successful load, or null before one arrives; showPosterBitmap
     * blurs it and resetPosterImage shows it as is.
     */
    public Bitmap posterBitmap;

    public BelsarioTelevisionView(Context context) {
        super(context);
        initViews(context, null);
    }

    public BelsarioTelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public BelsarioTelevisionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * The four-argument View constructor exists only from API 21, which the annotation records for
     * this overload.
     */
    @TargetApi(21)
    public BelsarioTelevisionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }


    @Override
    public void setTelevisionPosterImage(String posterImageUrl) {
        televisionPoster.setImageUrl(posterImageUrl);
    }

    @Override
    public void setPosterImageWithCallback(String posterImageUrl, final ICommandCallback<Boolean> callback) {
        // On failure, posterBitmap keeps whatever an earlier load stored, and the error is
        // forwarded unchanged.
        televisionPoster.loadImage(posterImageUrl, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                posterBitmap = bitmap;
                // The inherited uiState at the moment the download completes chooses between the
                // blurred and the plain poster.
                if (uiState == TelevisionPlayerView.UiState.CONNECTING_TO_DEVICE) {
                    showPosterBitmap();
                } else {
                    resetPosterImage();
                }
                // The callback fires only after the poster has been placed on the view.
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }


    @Override
    public void setTelevisionPosterImage(Drawable posterDrawable) {
        televisionPoster.setImageDrawable(posterDrawable);
    }



    @Override
    public void setTelevisionIcon(Drawable iconImageDrawable) {
        // The overlay is hidden first, so a static icon or panel background always replaces an app
        // store prompt that is showing.
        hideAppStoreOverlay();
        belsarioIcon.setVisibility(GONE);
        televisionIcon.setImageDrawable(iconImageDrawable);
        televisionIcon.setVisibility(VISIBLE);
    }


    @Override
    public void setPanelBackground(Drawable background, @ColorRes int backgroundColor) {
        // The color id is resolved through the theme here, unlike BelsarioTVBundle, which reads it
        // directly.
        int color = ViewHelper.resolveThemeColor(getContext(), backgroundColor);
        // mutate() keeps the color filter from reaching other drawables that share this resource's
        // state. SRC_ATOP colors only the drawable's opaque pixels.
        background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(background);
    }

    @Override
    public void setPanelBackgroundAlpha(Drawable background, @ColorRes int backgroundColor, float backgroundAlpha) {
        // The 0..1 alpha is scaled to 0..255 and truncated, so 0.5 becomes 127. Tinting and
        // display then happen in setPanelBackground.
        background.setAlpha((int) (backgroundAlpha * 255.0F));
        setPanelBackground(background, backgroundColor);
    }



    @Override
    public void resetViews() {
        // No-op
    }




    @Override
    public void showConnecting() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        belsarioIcon.startAnimation();
        // Without a loaded poster this leaves the poster view unchanged.
        showPosterBitmap();
    }

    @Override
    public void showConnected() {
        // Only the style changes; the running animation and the blurred poster stay as
        // showConnecting or showPoweringOn left them.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
    }

    @Override
    public void showDefault() {
        // The animation stops before the style resets, and the poster goes back to the unblurred
        // bitmap.
        belsarioIcon.stopAnimation();
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        resetPosterImage();
    }

    @Override
    public void showPoweringOn() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.POWER_ON);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }



    /**
     * Both icons are hidden so that the overlay has the area to itself; it is setTelevisionIcon,
     * not hideAppStoreOverlay, that makes an icon visible again.
     */
    public void showAppStoreOverlay(Drawable appStoreIconDrawable) {
        belsarioIcon.setVisibility(GONE);
        televisionIcon.setVisibility(GONE);

        appStoreOverlayContainer.setVisibility(VISIBLE);
        // The false flag is passed to setDrawableWithTint together with the given icon drawable.
        appStoreIcon.setDrawableWithTint(appStoreIconDrawable, false);
    }

    public void hideAppStoreOverlay() {
        // Only the container is hidden; neither icon is made visible again here.
        appStoreOverlayContainer.setVisibility(GONE);
    }

    public final void initViews(Context context, AttributeSet attrs) {
        // The children are attached to this view, and the lookups below search that tree.
        View rootView = inflate(getContext(), R.layout.vzb_view_belsario_television, this);

        television = rootView.findViewById(R.id.vzb_televisionView_television);
        televisionIcon = rootView.findViewById(R.id.vzb_televisionView_televisionIcon);
        belsarioIcon = rootView.findViewById(R.id.vzb_televisionView_belsarioIcon);
        televisionBackground = rootView.findViewById(R.id.vzb_televisionView_televisionBackground);
        televisionPoster = rootView.findViewById(R.id.vzb_televisionView_televisionPoster);
        appStoreOverlayContainer = rootView.findViewById(R.id.vzb_televisionView_appStoreOverlayContainer);
        appStoreOverlay = rootView.findViewById(R.id.vzb_televisionView_appStoreOverlay);
        appStoreIcon = rootView.findViewById(R.id.vzb_televisionView_appStoreIcon);

        // Views created in code pass null attributes, so they keep the tints and alpha from the
        // layout.
        if (attrs != null) {
            applyAttributes(context, attrs);
        }
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);

        // Each value is applied only after hasValue confirms it, so the WHITE and -1 defaults are
        // never reached, and an absent attribute leaves the layout value in place.
        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            int televisionColor = typedArray.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, Color.WHITE);
            television.setTint(televisionColor);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float televisionAlpha = typedArray.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1.0F);
            television.setAlpha(televisionAlpha);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor)) {
            int televisionBackgroundColor = typedArray.getColor(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor, Color.WHITE);
            televisionBackground.setTint(televisionBackgroundColor);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor)) {
            int appStoreOverlayColor = typedArray.getColor(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor, Color.WHITE);
            appStoreOverlay.setTint(appStoreOverlayColor);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha)) {
            float appStoreOverlayAlpha = typedArray.getFloat(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha, -1.0F);
            appStoreOverlay.setAlpha(appStoreOverlayAlpha);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            // Read but not applied to the animated icon.
            typedArray.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, Color.WHITE);
        }
        typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha);

        // Recycling returns the TypedArray to the system; it must not be read after this call.
        typedArray.recycle();
    }

    public final void showPosterBitmap() {
        if (posterBitmap != null) {
            // Blur and show the poster bitmap if we have it.
            Bitmap blurredPosterBitmap = BitmapBlur.blurBitmap(getContext(), posterBitmap);
            televisionPoster.setImageBitmap(blurredPosterBitmap);
        }
    }

    public final void resetPosterImage() {
        // Clearing first means that, when no bitmap has loaded, any image set earlier from a URL
        // or drawable is removed too.
        televisionPoster.setImageDrawable(null);
        if (posterBitmap != null) {
            televisionPoster.setImageBitmap(posterBitmap);
        }
    }
}
