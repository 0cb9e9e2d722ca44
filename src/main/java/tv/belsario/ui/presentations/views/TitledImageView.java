/*
 * Shows an image with a title and subtitle inside a container that is resized to the image's
 * aspect ratio. onMeasure derives the container width from the image's measured height and the
 * drawable's proportions; onLayout writes that size into the container's layout params and
 * requests one more container layout. The layoutPending flag limits this to one request per
 * change: the text, image and added-view methods clear it, and the next onLayout sets it again. A
 * default image, tint and alpha read from style attributes stay shown until loadImage succeeds.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import tv.belsario.R;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Helper view to show one image with a title and subtitle.
 * Implements automatic measurement to fit the image into the given content view.
 *
 * The overriden onMeasure() and onLayout() override the sizing logic for a FrameLayout.
 */
public class TitledImageView extends FrameLayout {

    public static final String TAG = "TitledImageView";

    public BelsarioTextView title;
    public BelsarioTextView subtitle;

    public BelsarioImageView image;
    public RelativeLayout container;

    // The measured bounds of the container for the image, title, and subtitle.
    public int containerHeight;
    /**
     * Both stay zero until onMeasure sees an image with a drawable and a positive height, and they
     * keep their last values on any later pass that does not.
     */
    public int containerWidth;

    // Fallback image details
    public int defaultImageDrawableId;
    /**
     * A value of -1 in any of these fields means the attribute was not set, and applyDefaultImage
     * skips that step.
     */
    public int defaultImageTint;
    public float defaultImageAlpha;

    /**
     * False means the container size must be pushed again on the next layout; onLayout sets it to
     * true when it does this.
     */
    public boolean layoutPending;


    public TitledImageView(Context context) {
        this(context, null);
    }

    public TitledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_titledImageViewStyle);
    }

    public TitledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Style attributes are always read against vzb_titledImageViewStyle, so a different
        // defStyle given to this constructor reaches only the FrameLayout superclass.
        initView(context, attrs, R.attr.vzb_titledImageViewStyle, 0);
    }

    /**
     * Set the image title
     * @param titleText
     */
    public void setTitle(String titleText) {
        if (title != null) {
            layoutPending = false;
            title.setText(titleText);
        }
    }

    /**
     * Set the subtitle. If the titles length is 0 or null, then don't show it.
     */
    public void setSubTitle(String subtitleText) {
        if (subtitle != null) {
            layoutPending = false;
            // Null or empty text collapses the subtitle to zero height instead of changing its
            // visibility, and any text it held before stays set.
            if (subtitleText != null && !subtitleText.isEmpty()) {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(subtitleText);
                subtitle.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            }
            else {
                subtitle.getLayoutParams().height = 0;
            }
        }
    }

    /**
     * Set the image url to the given image.
     * @param imageUrl
     *   Url to load the image from.
     */
    public void loadImage(final String imageUrl) {
        if (image != null) {
            // A null or empty url loads nothing, so the default image stays.
            if (!TextUtils.isEmpty(imageUrl)) {
                image.loadImage(imageUrl, new ICommandCallback<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap o) {
                        layoutPending = false;
                        // WRAP_CONTENT lets the image take the bitmap's height, which onMeasure
                        // then uses to size the container.
                        image.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                        image.setImageBitmap(o);
                        // The tag now holds the url, replacing the resource name that
                        // applyDefaultImage set.
                        image.setTag(imageUrl);
                    }

                    // Failures are ignored, which leaves the current image and tag in place.
                    @Override
                    public void onFailure(BelsarioError e) {
                    }
                });
            }
        }
    }

    /**
     * Add a view to be centered on top of the image
     * @param view
     */
    public void addOverlayView(View view) {
        int width = LayoutParams.WRAP_CONTENT;
        int height = LayoutParams.WRAP_CONTENT;
        // A width and height already on the view are kept; otherwise the view wraps its content.
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            width = layoutParams.width;
        }
        if (layoutParams != null) {
            height = layoutParams.height;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // Aligning all four edges to the image gives the overlay the image's bounds, whatever size
        // the view asks for.
        params.addRule(RelativeLayout.ALIGN_TOP, image.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, image.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, image.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
        addContainerView(view, params);
    }

    /**
     * Add a view to be centered bottom right.
     * @param view
     */
    public void addBottomRightView(View view) {
        // 56 dp converted to pixels for the current density, so at density 2.0 this is 112 px; it
        // is used only when the view has no layout params.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());;
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());;

        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            width = layoutParams.width;
        }
        if (layoutParams != null) {
            height = layoutParams.height;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addContainerView(view, params);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.v(TAG, String.format("onMeasure() ImageView %d x %d", image.getMeasuredHeight(), image.getMeasuredWidth()));

        // Set the width to proportionate the height
        if (image.getDrawable() != null && image.getMeasuredHeight() > 0) {
            // Fit the height, compute the width
            containerHeight = image.getMeasuredHeight();
            // Keeps the drawable's aspect ratio using integer division: a measured height of 300
            // and a 1600 x 900 drawable give 300 * 1600 / 900 = 533.
            containerWidth = (containerHeight * image.getDrawable().getIntrinsicWidth()) / image.getDrawable().getIntrinsicHeight();
            Logger.v(TAG, String.format("onMeasure() Image container width = %d", containerWidth));
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.v(TAG, String.format("onLayout() Measured container %d x %d", containerHeight, containerWidth));
        // The params are updated on every layout, but a new container layout is requested only
        // while layoutPending is false.
        container.getLayoutParams().height = containerHeight;
        container.getLayoutParams().width = containerWidth;
        if (!layoutPending) {
            // Setting the flag before the request stops the pass it triggers from requesting yet
            // another one, which would otherwise repeat without end.
            layoutPending = true;
            container.requestLayout();
        }
    }

    public final void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vzb_view_titled_image, this);

        title     = findViewById(R.id.titledimage_title);
        subtitle = findViewById(R.id.titledimage_subtitle);
        // The subtitle starts collapsed until setSubTitle gets non-empty text.
        subtitle.getLayoutParams().height = 0;
        image = findViewById(R.id.titledimage_image);
        container = findViewById(R.id.titledimage_container);

        // Attributes must be read before applyDefaultImage uses the fields they fill.
        readStyleAttributes(context, attrs, defStyleAttr, defStyleRes);

        applyDefaultImage();

        if (isInEditMode()) {
            showPreview();
        }
    }

    public final void readStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VZBTitledImageView,
                defStyleAttr, defStyleRes
        );

        defaultImageDrawableId = -1;
        defaultImageDrawableId = typedArray.getResourceId(R.styleable.VZBTitledImageView_vzb_defaultImageDrawable, -1);

        defaultImageTint = -1;
        defaultImageTint = typedArray.getColor(R.styleable.VZBTitledImageView_vzb_defaultImageDrawableTint, -1);

        defaultImageAlpha = -1;
        defaultImageAlpha = typedArray.getFloat(R.styleable.VZBTitledImageView_vzb_defaultImageDrawableAlpha, -1);

        typedArray.recycle();
    }

    public final void applyDefaultImage() {
        if (defaultImageDrawableId != -1) {
            // wrap and mutate give this drawable its own state, so the tint and alpha do not
            // change other drawables from the same resource.
            Drawable mutateImage = DrawableCompat.wrap(getResources().getDrawable(defaultImageDrawableId)).mutate();
            if (defaultImageTint != -1) {
                DrawableCompat.setTint(mutateImage, defaultImageTint);
            }
            if (defaultImageAlpha != -1) {
                // Alpha is a fraction scaled to 0–255 and truncated, so 0.4 gives 102.
                mutateImage.setAlpha((int) (defaultImageAlpha * 0xFF));
            }
            // Set at construction, so the default shows until a loaded bitmap replaces it.
            image.setImageDrawable(mutateImage);
            // The tag names the default image's resource.
            image.setTag(getResources().getString(defaultImageDrawableId));
        }
    }

    // For development, show the view with the separate components
    public final void showPreview() {
        // Placeholder text and colored backgrounds make each part's bounds visible in the layout
        // editor; setSubTitle is used so the subtitle gets a real height.
        title.setText("Star Wars");
        title.setBackgroundColor(Color.parseColor("#63C675"));

        setSubTitle("Rogue Squadron");
        subtitle.setBackgroundColor(Color.parseColor("#C64E52"));

        image.setBackgroundColor(Color.parseColor("#2379C6"));
    }

    public final void addContainerView(View view, RelativeLayout.LayoutParams params) {
        // Clearing layoutPending lets the next onLayout request a container layout that includes
        // the new view.
        layoutPending = false;
        container.addView(view, params);
    }
}
