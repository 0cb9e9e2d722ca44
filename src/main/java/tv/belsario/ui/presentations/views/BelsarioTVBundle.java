/*
 * Draws a television-and-phone illustration whose poster, icons and tints follow the player's
 * connection state. Construction inflates the layout, binds each child to a public field and, when
 * XML attributes are present, tints them through applyAttributes. setPosterImageWithCallback keeps
 * the downloaded bitmap in posterBitmap. showConnecting and showPoweringOn then show it blurred
 * through showPosterBitmap, and showDefault shows it plain through resetPosterImage. The icon
 * setters swap the animated belsarioIcon for the static televisionIcon, while the state methods
 * drive the animated icon's style and animation.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import app.imaging.BitmapBlur;
import app.imaging.ViewHelper;

import tv.belsario.R;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class BelsarioTVBundle extends TelevisionPlayerView {

    public static final String TAG = "BelsarioTVBundle";

    /**
     * The view fields are assigned in initViews during construction, so they are set before any
     * other method of this class can run.
     */
    public BelsarioImageView television, televisionIcon, televisionPoster, televisionBackground;

    public BelsarioAnimatedIconView belsarioIcon;

    public BelsarioImageView phone, phoneIcon, phoneBackground;

    public BelsarioImageView supportedDevices;

    public BelsarioImageView chain;

    /**
     * Last poster delivered by a successful load; it stays null until the first success and is the
     * plain image that both showPosterBitmap and resetPosterImage start from.
     */
    public Bitmap posterBitmap;


    public BelsarioTVBundle(Context context) {
        super(context);
        // A code-created view has no attribute set, so initViews skips applyAttributes and the
        // children keep their layout values.
        initViews(context, null);
    }

    public BelsarioTVBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public BelsarioTVBundle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }


    /**
     * The id goes to ViewHelper.resolveThemeDrawable with this view's context, and the resulting
     * drawable is shown through the Drawable overload.
     */
    public void setPhoneIcon(int phoneIconId) {
        setPhoneIcon(ViewHelper.resolveThemeDrawable(getContext(), phoneIconId));
    }

    public void setPhoneIcon(Drawable phoneIconDrawable) {
        phoneIcon.setImageDrawable(phoneIconDrawable);
    }

    public void tintPhoneIcon(Drawable phoneIconDrawable, @ColorRes int colorRes) {
        int iconColor = ContextCompat.getColor(getContext(), colorRes);
        // mutate() gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource. SRC_ATOP paints the color only where the icon
        // already has pixels, which keeps its shape.
        phoneIconDrawable.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        setPhoneIcon(phoneIconDrawable);
    }

    @Override
    public void setTelevisionPosterImage(String posterImageUrl) {
        televisionPoster.setImageUrl(posterImageUrl);
    }

    @Override
    public void setPosterImageWithCallback(String posterImageUrl, final ICommandCallback<Boolean> callback) {
        // Only the success path changes posterBitmap; on failure the previous bitmap, if any,
        // stays in place and the error is passed on unchanged.
        televisionPoster.loadImage(posterImageUrl, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                posterBitmap = bitmap;
                // The state at the moment the download finishes decides the look: while connecting
                // the poster appears blurred, and in any other state it appears plain. A later
                // state change re-renders it through the show methods.
                if (uiState == TelevisionPlayerView.UiState.CONNECTING_TO_DEVICE) {
                    showPosterBitmap();
                } else {
                    resetPosterImage();
                }
                // The caller is told of success only after the poster has been placed on the view.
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
        // The animated icon is hidden so that the static icon takes its place; resetViews hides
        // the static icon again but does not bring the animated one back.
        belsarioIcon.setVisibility(GONE);
        televisionIcon.setImageDrawable(iconImageDrawable);
        televisionIcon.setVisibility(VISIBLE);
    }


    @Override
    public void setPanelBackground(Drawable background, @ColorRes int backgroundColor) {
        int color = ContextCompat.getColor(getContext(), backgroundColor);
        background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The tinted background is displayed through setTelevisionIcon, so it replaces the
        // animated icon in the same way an icon drawable does.
        setTelevisionIcon(background);
    }

    @Override
    public void setPanelBackgroundAlpha(Drawable background, @ColorRes int backgroundColor, float backgroundAlpha) {
        // Alpha is scaled from 0..1 to 0..255 and truncated: 1.0 gives 255 and 0.5 gives 127. The
        // color filter and display then follow in setPanelBackground.
        background.setAlpha((int) (backgroundAlpha * 255.0F));
        setPanelBackground(background, backgroundColor);
    }




    @Override
    public void resetViews() {
        televisionIcon.setVisibility(GONE);
    }



    /**
     * The animated and static icons are hidden together, so only the supported-devices image
     * remains in the icon area.
     */
    public void showSupportedDevices() {
        belsarioIcon.setVisibility(GONE);
        televisionIcon.setVisibility(GONE);
        supportedDevices.setVisibility(VISIBLE);
    }

    @Override
    public void showConnecting() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        belsarioIcon.startAnimation();
        // If no poster has loaded yet, this does nothing and the poster view is left as it is.
        showPosterBitmap();
    }

    @Override
    public void showConnected() {
        // Only the icon style changes here; the animation and the poster are left as the previous
        // state set them.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
    }

    @Override
    public void showDefault() {
        belsarioIcon.stopAnimation();
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        // Stopping the animation before resetting the style leaves the icon still in its default
        // look, and the poster returns to the unblurred bitmap.
        resetPosterImage();
    }

    @Override
    public void showPoweringOn() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.POWER_ON);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    public final void initViews(Context context, AttributeSet attrs) {
        // Because this view is passed as the parent, the inflated children are attached to it, and
        // the lookups below search that tree.
        View rootView = inflate(context, R.layout.vzb_view_tv_bundle, this);

        television = rootView.findViewById(R.id.vzb_televisionBundle_television);
        televisionIcon = rootView.findViewById(R.id.vzb_televisionBundle_televisionIcon);
        televisionPoster = rootView.findViewById(R.id.vzb_televisionBundle_televisionPoster);
        televisionBackground = rootView.findViewById(R.id.vzb_televisionBundle_televisionBackground);
        belsarioIcon = rootView.findViewById(R.id.vzb_televisionBundle_belsarioIcon);

        phone = rootView.findViewById(R.id.vzb_televisionBundle_phone);
        phoneIcon = rootView.findViewById(R.id.vzb_televisionBundle_phoneIcon);
        phoneBackground = rootView.findViewById(R.id.vzb_televisionBundle_phoneBackground);
        supportedDevices = rootView.findViewById(R.id.vzb_televisionBundle_supportedDevices);
        chain = rootView.findViewById(R.id.vzb_televisionBundle_chain);

        // Each attribute below is applied only when hasValue reports it, so the WHITE and -1
        // defaults are never used, and any attribute that is absent leaves the layout's own value
        // untouched.
        if (attrs != null) {
            applyAttributes(context, attrs);
        }
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);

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
        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            // Read but not applied to the animated icon.
            typedArray.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, Color.WHITE);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            // Read but not applied to the animated icon.
            typedArray.getFloat(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha, -1.0F);
        }
        // The first TypedArray is recycled before the second styleable is obtained, so only one is
        // held at a time.
        typedArray.recycle();

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionBundle);
        if (typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneColor)) {
            int phoneColor = typedArray.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneColor, Color.WHITE);
            phone.setTint(phoneColor);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneAlpha)) {
            float phoneAlpha = typedArray.getFloat(R.styleable.VZBTelevisionBundle_vzb_phoneAlpha, -1.0F);
            phone.setAlpha(phoneAlpha);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneBackgroundColor)) {
            int phoneBackgroundColor = typedArray.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneBackgroundColor, Color.WHITE);
            phoneBackground.setTint(phoneBackgroundColor);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIcon)) {
            Drawable phoneIconDrawable = typedArray.getDrawable(R.styleable.VZBTelevisionBundle_vzb_phoneIcon);
            phoneIcon.setImageDrawable(phoneIconDrawable);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor)) {
            int phoneIconColor = typedArray.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor, Color.WHITE);
            phoneIcon.setTint(phoneIconColor);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor)) {
            int supportedDevicesColor = typedArray.getColor(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor, Color.WHITE);
            supportedDevices.setTint(supportedDevicesColor);
        }
        if (typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor)) {
            int leaderChainColor = typedArray.getColor(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor, Color.WHITE);
            chain.setTint(leaderChainColor);
        }
        typedArray.recycle();
    }

    public final void showPosterBitmap() {
        // The blurred result goes only to the view, and posterBitmap itself is not reassigned, so
        // resetPosterImage can still show the plain version.
        if (posterBitmap != null) {
            // Blur and show the poster bitmap if we have it.
            Bitmap blurredPosterBitmap = BitmapBlur.blurBitmap(getContext(), posterBitmap);
            televisionPoster.setImageBitmap(blurredPosterBitmap);
        }
    }

    public final void resetPosterImage() {
        // Clearing first means that, with no loaded bitmap, the poster ends up empty rather than
        // keeping an image set earlier from a URL or drawable.
        televisionPoster.setImageDrawable(null);
        if (posterBitmap != null) {
            televisionPoster.setImageBitmap(posterBitmap);
        }
    }
}
