/*
 * Shows a television illustration built from an inflated layout of image views and an animated
 * icon. State callbacks switch which parts are visible and how the poster is drawn. The
 * constructors inflate the layout and bind the children, then apply tint and alpha values from XML
 * attributes when an AttributeSet is given. A poster loaded through setPosterImageWithCallback is
 * kept in posterBitmap. It is shown blurred in the connecting and powering-on states and sharp in
 * the default state.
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
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import app.imaging.BitmapBlur;
import app.imaging.ViewHelper;

import tv.belsario.R;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class StyleableBelsarioTVBundle extends TelevisionPlayerView {

	public static final String TAG = "StyleableBelsarioTVBundle";
	
	// TV Icon
	public BelsarioImageView televisionView;
	public BelsarioImageView televisionIconView;
	public BelsarioImageView posterView;
	public BelsarioAnimatedIconView belsarioIconView;
	
	// Phone Icon
	public BelsarioImageView phoneIconView;
	
	// Supported Devices
	public BelsarioImageView supportedDevicesView;
	
	// Leader Chain
	public BelsarioImageView leaderChainView;
	
	/**
	 * Holds the last successfully loaded poster as loaded. Both display methods start from this
	 * one bitmap. It stays null until a load succeeds, and while it is null neither of them sets
	 * an image.
	 */
	public Bitmap posterBitmap;

    public StyleableBelsarioTVBundle(Context context) {
        super(context);
        // Runs after the super constructor so the inflated children attach to this view; with null
        // attributes no style values are applied.
        initViews(context,null);
    }

    public StyleableBelsarioTVBundle(Context context, AttributeSet attrs) {
        super(context,attrs);
        initViews(context, attrs);
    }

    public StyleableBelsarioTVBundle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        initViews(context,attrs);
    }

    public void setPhoneIcon(Drawable phoneIcon) {
		((ImageView) phoneIconView).setImageDrawable(phoneIcon);
	}

	public void setPhoneIcon(int phoneIconResource) {
		Drawable iconDrawable = ViewHelper.resolveThemeDrawable(getContext(), phoneIconResource);
		setPhoneIcon(iconDrawable);
	}

	public void tintPhoneIcon(Drawable phoneIcon, @ColorRes int tintColor) {
		int parsedColor = ContextCompat.getColor(getContext(), tintColor);
		// mutate gives the drawable its own state, so the color filter does not tint other
		// drawables from the same resource. SRC_ATOP paints the color only over the icon's
		// non-transparent pixels.
		phoneIcon.mutate().setColorFilter(parsedColor, PorterDuff.Mode.SRC_ATOP);
		setPhoneIcon(phoneIcon);
	}

	@Override
	public void setTelevisionPosterImage(String imageUrl) {
		posterView.setImageUrl(imageUrl);
	}

	@Override
	public void setPosterImageWithCallback(String imageUrl, final ICommandCallback<Boolean> posterRefreshCallback) {
		posterView.loadImage(imageUrl, new ICommandCallback<Bitmap>() {
			@Override
			public void onSuccess(Bitmap image) {
				posterBitmap = image;

				// A poster that arrives late is drawn to match the current state: blurred only
				// while uiState is CONNECTING_TO_DEVICE, sharp otherwise.
				if(uiState == UiState.CONNECTING_TO_DEVICE) {
					showPosterBitmap();
				} else {
					refreshPosterBitmap();
				}

				// The caller hears of success only after the poster is drawn. A failure passes the
				// error through and leaves any earlier posterBitmap in place.
				posterRefreshCallback.onSuccess(true);
			}

			@Override
			public void onFailure(BelsarioError error) {
				posterRefreshCallback.onFailure(error);
			}
		});
	}

	@Override
	public void setTelevisionPosterImage(Drawable imageDrawable) {
		((ImageView) posterView).setImageDrawable(imageDrawable);
	}

	@Override
	public void setTelevisionIcon(Drawable panelIcon) {
		// A static icon replaces the animated icon; both are never left visible by this method.
		belsarioIconView.setVisibility(View.GONE);
		((ImageView) televisionIconView).setImageDrawable(panelIcon);
		televisionIconView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setPanelBackground(Drawable panelIcon, @ColorRes int tintColor) {
		int parsedColor = ContextCompat.getColor(getContext(), tintColor);
		panelIcon.mutate().setColorFilter(parsedColor, PorterDuff.Mode.SRC_ATOP);
		setTelevisionIcon(panelIcon);
	}

	@Override
	public void setPanelBackgroundAlpha(Drawable panelIcon, @ColorRes int tintColor, float alpha) {
		// Maps alpha from the 0 to 1 range onto 0 to 255, truncating, so 0.5 gives 127.
		int alphaInDecimal = (int)(alpha * 255);
		panelIcon.setAlpha(alphaInDecimal);

		setPanelBackground(panelIcon, tintColor);
	}

	@Override
	public void resetViews() {
		televisionIconView.setVisibility(View.GONE);
	}

	public void showSupportedDevices() {
		// Hides both icons before revealing the supported devices image; no method in this class
		// hides that image again.
		belsarioIconView.setVisibility(View.GONE);
		televisionIconView.setVisibility(View.GONE);
		supportedDevicesView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showConnecting() {
		belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
		belsarioIconView.startAnimation();

		showPosterBitmap();
	}

	@Override
	public void showConnected() {
		belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
	}

	@Override
	public void showDefault() {
		// Stops the animation and resets its style, then swaps the blurred poster for the sharp
		// one.
		belsarioIconView.stopAnimation();
		belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);

		refreshPosterBitmap();
	}

	@Override
	public void showPoweringOn() {
		belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.POWER_ON);
		belsarioIconView.startAnimation();

		showPosterBitmap();
	}

	//================================================================================
    // Helper Methods
    //================================================================================
	
	public final void initViews(Context context, AttributeSet attrs) {
		
		// Inflating with this view as root attaches the layout's children here, so the returned
		// view is this layout and the lookups below search its new children.
		View view = View.inflate(context, R.layout.vzb_view_tv_bundle_styleable, this);

		//TV Icon
		televisionView = (BelsarioImageView)view.findViewById(R.id.vzb_televisionBundle_television);
		televisionIconView = (BelsarioImageView)view.findViewById(R.id.vzb_televisionBundle_televisionIcon);
		posterView = (BelsarioImageView)view.findViewById(R.id.vzb_televisionBundle_televisionPoster);
		belsarioIconView = (BelsarioAnimatedIconView)view.findViewById(R.id.vzb_televisionBundle_belsarioIcon);
		
		//Phone Icon
		phoneIconView = (BelsarioImageView)view.findViewById(R.id.vzb_televisionBundle_phoneIcon);
		
		//Supported Devices
		supportedDevicesView = (BelsarioImageView)view.findViewById(R.id.vzb_televisionBundle_supportedDevices);

		//Leader Chain
		leaderChainView = (BelsarioImageView)view.findViewById(R.id.vzb_televisionBundle_chain);
		
		// Without an AttributeSet there are no XML values to read, so the children keep the looks
		// defined in the inflated layout.
		if (attrs != null) {
			applyStyleAttributes(context, attrs);
		}
		
	}
	
//	=============================================
//	Style Attributes
//	=============================================
	
	public final void applyStyleAttributes(Context context, AttributeSet attrs) {

		// Every read below is guarded by hasValue, so an attribute left out of the XML leaves the
		// matching child view unchanged.
		TypedArray tvBundleView = context.obtainStyledAttributes(attrs,R.styleable.VZBTelevisionView);
		//TV Icon
		
		if(tvBundleView.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)){
			int color = tvBundleView.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor,Color.WHITE);
			televisionView.setTint(color);
		}
		
		if(tvBundleView.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)){
			// The default of -1 is never returned, because the hasValue check above ensures the
			// attribute is present.
			float alpha = tvBundleView.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1);
			televisionView.setAlpha(alpha);
		}
		
//		Belsario Icon: values are read but not applied
		
		if (tvBundleView.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
			tvBundleView.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, Color.WHITE);
		}

		if (tvBundleView.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
			tvBundleView.getFloat(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha, -1);
		}

		tvBundleView.recycle();
		
		TypedArray tvBundle = context.obtainStyledAttributes(attrs,R.styleable.VZBTelevisionBundle);
//		Phone Icon
		
		if (tvBundle.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIcon)) {
			Drawable phoneIcon = tvBundle.getDrawable(R.styleable.VZBTelevisionBundle_vzb_phoneIcon);
			((ImageView) phoneIconView).setImageDrawable(phoneIcon);
		}
		
		if (tvBundle.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor)) {
			int color = tvBundle.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor, Color.WHITE);
			phoneIconView.setTint(color);
		}
		
		
//		Supported Devices
		
		if (tvBundle.hasValue(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor)) {
			int color = tvBundle.getColor(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor, Color.WHITE);
			supportedDevicesView.setTint(color);
		}
		
//		Leader Chain
		
		if(tvBundle.hasValue(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor)){
			int color = tvBundle.getColor(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor, Color.WHITE);
			leaderChainView.setTint(color);
		}

		tvBundle.recycle();

	}

	public final void showPosterBitmap() {
		if(posterBitmap != null){
			// The blur always starts from the stored original rather than from the image currently
			// shown in the poster view.
			Bitmap posterViewBitmap = BitmapBlur.blurBitmap(getContext(),posterBitmap);
			((ImageView) posterView).setImageBitmap(posterViewBitmap);
		}
	}

	public final void refreshPosterBitmap() {
		((ImageView) posterView).setImageDrawable(null);
		if(posterBitmap != null){
			((ImageView) posterView).setImageBitmap(posterBitmap);
		}
	}
}
