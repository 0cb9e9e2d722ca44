/*
 * Builds a player view that shows a presentation image with a dimming overlay, a video status
 * overlay, centered playback controls and optional video and audio seek bars, and places them with
 * its own measure and layout passes on top of the constraints it also sets. Construction inflates
 * the image and overlay, creates the status overlay, reads styled attributes, creates the three
 * controls, hides those not in the widget list, and then shows the default image. loadImageUrl
 * later replaces that image through BitmapLoadCallback and AspectRatioRunnable, which update
 * drawableWidth and drawableHeight. onMeasure turns those sizes into an image box that keeps the
 * aspect ratio in the space left beside the seek bars, and onLayout stacks the bars and image
 * vertically centered.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;

import androidx.annotation.ArrayRes;
import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Objects;

import app.device.DeviceInstance;
import app.imaging.ViewHelper;
import app.ui.VideoStatusListener;
import app.ui.VideoStatusOverlay2;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Customizable layout to display a player in the presentation
 */
public class BodyPlayerLayout extends ConstraintLayout implements VideoStatusListener {

    /**
     * Shared log tag; BitmapLoadCallback and AspectRatioRunnable also log under it.
     */
    public static final String TAG = "BodyPlayerLayout";

    /**
     * Views
     **/
    public BelsarioImageView imageView;
    /**
     * Sized and placed exactly over the image by onMeasure and onLayout, so its background color
     * acts as a dimmer and it hosts the video status overlay.
     */
    public ConstraintLayout overlayContainer;
    public VideoStatusOverlay2 videoStatusView;
    public BelsarioPlayerControlsView playbackControlsView;
    public BelsarioVideoControlSeekBar videoSeekBar;
    public AudioControlSeekBar audioSeekBar;

    /**
     * Image Variables
     **/
    public int drawableWidth;
    /**
     * Together with drawableWidth, this is the intrinsic size of the image currently shown, set by
     * applyDefaultImage or AspectRatioRunnable; onMeasure uses width over height and falls back to
     * a square ratio while either is 0.
     */
    public int drawableHeight;

    /**
     * Drawable for the placeholder image, or -1 when the attribute is absent, in which case
     * applyDefaultImage does nothing.
     */
    public @DrawableRes
    int defaultImageResId;
    /**
     * Tint and alpha for the default image; -1 means leave unchanged, and alpha is a 0 to 1
     * fraction scaled to 0 to 255 when applied.
     */
    public int defaultImageTint;
    public float defaultImageAlpha;
    /**
     * Largest width-to-height ratio a downloaded bitmap may have and still replace the default
     * image; it is 1.0 when no attribute sets it.
     */
    public float maxAllowedAspectRatio;
    public int overlayDimmerColor;
    /**
     * Chooses whether onLayout puts the audio seek bar above the image or below the video seek
     * bar.
     */
    public boolean showAudioControlsAboveImage;

    public BodyPlayerLayout(Context context) {
        this(context, null);
    }

    public BodyPlayerLayout(Context context, AttributeSet attrs) {
        // Passes the layout's theme style attribute to the three-argument constructor, so themed
        // defaults apply where XML gives none.
        this(context, attrs, R.attr.vzb_bodyPlayerLayoutStyle);
    }

    public BodyPlayerLayout(Context context, AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A defStyleRes of 0 means only the theme attribute supplies default styling.
        initViews(context, attrs, defStyleAttr, 0);
    }

    /**
     * Sets a custom list of widgets for the Player.
     *
     * @param widgetArrayId array resource id for the widgets to display in the body player.
     */
    private void setWidgets(@ArrayRes int widgetArrayId) {
        // Fetch widgets
        TypedArray widgetTypedArray;
        // Looks the array up through the application context held by BelsarioContext first; if
        // that throws, it retries with this view's own context.
        try {
            BelsarioContext appContext = BelsarioContext.getInstance();
            widgetTypedArray = appContext.getContext().getResources().obtainTypedArray(widgetArrayId);
        } catch (Exception e) {
            Logger.w(TAG, "Widget array not specified in application's resources, defaulting to Belsario SDK's resources");
            widgetTypedArray = getContext().getResources().obtainTypedArray(widgetArrayId);
        }

        // Read widget ids
        int[] widgetList = new int[widgetTypedArray.length()];
        // A slot that is not a resource reference reads as android.R.id.empty and matches no
        // widget below.
        for (int i = 0; i < widgetList.length; ++i)
            widgetList[i] = widgetTypedArray.getResourceId(i, android.R.id.empty);
        widgetTypedArray.recycle();

        // All three controls are created whatever the list holds, because onMeasure and onLayout
        // read them without null checks; the list only decides visibility.
        addPlaybackControls(R.id.vzb_player_control_playback_buttons);
        addAudioSeekBar(R.id.vzb_player_control_audio_seek_bar);
        addVideoSeekBar(R.id.vzb_player_control_video_seek_bar);

        // Default hidden
        playbackControlsView.setVisibility(GONE);
        audioSeekBar.setVisibility(GONE);
        videoSeekBar.setVisibility(GONE);

        // Set visibility based on widget list
        for (int widget : widgetList) {
            // Ids other than the three control ids are ignored, and repeating an id has no further
            // effect.
            if (R.id.vzb_player_control_playback_buttons == widget) {
                playbackControlsView.setVisibility(VISIBLE);
            } else if (R.id.vzb_player_control_audio_seek_bar == widget) {
                audioSeekBar.setVisibility(VISIBLE);
            } else if (R.id.vzb_player_control_video_seek_bar == widget) {
                videoSeekBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Loads an image onto the screen in place of the default image
     *
     * @param url the url of the image to download and display
     */
    public void loadImageUrl(String url) {
        Logger.d(TAG, "loadImageURL with url = " + url);
        // A null or empty URL, or an image view that was not found, leaves the current image in
        // place and starts no load.
        if (imageView == null || TextUtils.isEmpty(url))
            return;

        BitmapLoadCallback bitmapLoadCallback = new BitmapLoadCallback(this, url);
        // The callback holds this layout and the URL; the image is swapped later on the layout's
        // message queue, not during this call.
        ViewHelper.loadBitmap(url, bitmapLoadCallback);
    }

    /**
     * Registers a callback to be invoked when a view is clicked.
     *
     * @param listener The callback that will run
     */
    public void setOnVideoControlButtonClickListener(BelsarioPlayerControlsView.OnVideoControlButtonClickListener listener) {
        // Does nothing when the controls view hasn't been created, so the listener is not kept for
        // later.
        if (playbackControlsView != null) {
            playbackControlsView.setOnVideoControlButtonClickListener(listener);
        }
    }

    /**
     * Register a callback to be invoked when a change happens to the OnVideoPositionChange value.
     *
     * @param listener The callback that will run
     */
    public void setOnVideoPositionChangeListener(BelsarioVideoControlSeekBar.OnVideoPositionChangeListener listener) {
        if (videoSeekBar != null) {
            videoSeekBar.setOnVideoPositionChangeListener(listener);
        }
    }

    /**
     * Sets connection details to a particular device
     *
     * @param device The device
     */
    public void setDevice(DeviceInstance device) {
        // Only the audio bar takes the device's connection info; a null device or absent bar is
        // skipped.
        if (device != null && audioSeekBar != null) {
            audioSeekBar.setDeviceController(device.connectionInfo);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This lets ConstraintLayout measure its children first; the calls below then re-measure
        // the seek bars, image, overlay and controls with sizes computed here, replacing those
        // results before layout reads them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int actualWidth = getMeasuredWidth();
        int actualHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        // Padding is removed so every child size below is bounded by the content area.
        int usableWidth = actualWidth - paddingLeft - paddingRight;
        int usableHeight = actualHeight - paddingTop - paddingBottom;

        Logger.v(TAG, ("onMeasure()\n") +
                "measuredWidth = " + actualWidth + "\n" +
                "measuredHeight = " + actualHeight + "\n" +
                "paddingLeft = " + paddingLeft + "\n" +
                "paddingTop = " + paddingTop + "\n" +
                "paddingRight = " + paddingRight + "\n" +
                "paddingBottom = " + paddingBottom + "\n" +
                "usableWidth = " + usableWidth + "\n" +
                "usableHeight = " + usableHeight);

        // measure the seek bars first so that the image & controls are
        // adjusted to the height left over

        if (videoSeekBar.getVisibility() == VISIBLE) {
            // Bars are re-measured only while visible; the heights read after these blocks are
            // whatever each bar holds from its latest measure.
            int videoSeekbarWidthMeasureSpec = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST);
            int videoSeekbarHeightMeasureSpec = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);
            videoSeekBar.measure(videoSeekbarWidthMeasureSpec, videoSeekbarHeightMeasureSpec);
        }

        if (audioSeekBar.getVisibility() == VISIBLE) {
            // The audio bar is forced to the full usable width, whereas the video bar may be
            // narrower and is centered in onLayout.
            int audioSeekbarWidthMeasureSpec = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.EXACTLY);
            int audioSeekbarHeightMeasureSpec = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);
            audioSeekBar.measure(audioSeekbarWidthMeasureSpec, audioSeekbarHeightMeasureSpec);
        }

        int videoControlSeekBarHeight = videoSeekBar.getMeasuredHeight();
        int audioControlSeekBarHeight = audioSeekBar.getMeasuredHeight();
        // Width over height of the current image, or 1.0 when either dimension is 0, for example
        // before any image size has been recorded.
        float imageAspectRatio = (drawableHeight == 0 || drawableWidth == 0) ? 1.0f : (1.0f * drawableWidth) / drawableHeight;

        // image fills the available space after adjusting for the audio and video seekbar heights
        int heightAvailableForImage = usableHeight - videoControlSeekBarHeight - audioControlSeekBarHeight;
        // The image box is fitted first by height, then by width. Example: usable 1000x800 with
        // two 50 px bars leaves 700 high; a 1920x1080 image (ratio about 1.78) wants 1244 wide, is
        // capped to 1000, and its height becomes 1000 / 1.78 = 562, below 700, so the box is
        // 1000x562.
        int maxImageWidth = (int) (heightAvailableForImage * imageAspectRatio);
        int widthAvailableForImage = Math.min(maxImageWidth, usableWidth);
        int croppedImageHeight = (int) (widthAvailableForImage / imageAspectRatio);
        heightAvailableForImage = Math.min(croppedImageHeight, heightAvailableForImage);

        // image is hard-coded to exact size that we've adjusted
        int contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthAvailableForImage, MeasureSpec.EXACTLY);
        int contentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightAvailableForImage, MeasureSpec.EXACTLY);
        // The overlay gets identical specs so the dimmer and status overlay cover exactly the
        // image area.
        imageView.measure(contentWidthMeasureSpec, contentHeightMeasureSpec);
        overlayContainer.measure(contentWidthMeasureSpec, contentHeightMeasureSpec);

        // playbackControlsView is wrap_content
        int controlsWidthMeasureSpec = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST);
        int controlsHeightMeasureSpec = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);
        // The controls wrap their content within the whole usable area; onLayout centers them over
        // the image.
        playbackControlsView.measure(controlsWidthMeasureSpec, controlsHeightMeasureSpec);

        // Keeps the size the parent pass produced; only the children's sizes change here.
        setMeasuredDimension(actualWidth, actualHeight);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout places children by their constraints; the layout calls below then
        // overwrite those positions for the seek bars, image, overlay and controls.
        super.onLayout(changed, left, top, right, bottom);

        int actualWidth = getMeasuredWidth();
        int actualHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int usableWidth = actualWidth - paddingLeft - paddingRight;
        int usableHeight = actualHeight - paddingTop - paddingBottom;

        int measuredAudioSeekbarHeight = audioSeekBar.getMeasuredHeight();
        int measuredVideoSeekbarHeight = videoSeekBar.getMeasuredHeight();
        int measuredImageHeight = imageView.getMeasuredHeight();
        // Height of the vertical stack: both seek bars plus the image, all taken from the measure
        // pass.
        int totalControlsHeight = measuredAudioSeekbarHeight + measuredVideoSeekbarHeight + measuredImageHeight;

        // The result is the layout height plus top padding minus bottom padding minus the stacked
        // content height; halving it below gives the image's top edge.
        int imageContentVerticalSpaceAvailable = actualHeight - (totalControlsHeight - paddingTop + paddingBottom);

        Logger.v(TAG, "onLayout() " +
                "measuredWidth = " + actualWidth  + "\n" +
                "measuredHeight = " + actualHeight  + "\n" +
                "paddingLeft = " + paddingLeft + "\n" +
                "paddingTop = " + paddingTop + "\n" +
                "paddingRight = " + paddingRight + "\n" +
                "paddingBottom = " + paddingBottom + "\n" +
                "usableWidth = " + usableWidth + "\n" +
                "usableHeight = " + usableHeight);

        // Continuing the onMeasure example with no padding: 800 - 662 = 138, so the stack starts
        // 69 px down and is centered vertically.
        int imageYOffset = imageContentVerticalSpaceAvailable / 2;
        //layout the audioControlSeekBar if it needs to be on the top part
        if (showAudioControlsAboveImage && audioSeekBar.getVisibility() == VISIBLE) {
            int audioControlsSeekBarWidth = audioSeekBar.getMeasuredWidth();
            int audioControlsSeekBarHeight = audioSeekBar.getMeasuredHeight();
            int audioControlsSeekBarLeft = paddingLeft;
            int audioControlsSeekBarRight = audioControlsSeekBarWidth + paddingLeft;
            // With the audio bar above, it takes the centered top slot and the image starts
            // directly beneath it; with a 50 px bar that is 69 to 119, and the image starts at
            // 119.
            int audioControlsSeekBarTop = imageYOffset;
            int audioControlsSeekBarBottom = audioControlsSeekBarTop + audioControlsSeekBarHeight;

            audioSeekBar.layout(audioControlsSeekBarLeft, audioControlsSeekBarTop, audioControlsSeekBarRight, audioControlsSeekBarBottom);
            Logger.v(TAG, "onLayout()\n" + "audioControlsSeekBarWidth = " + audioControlsSeekBarWidth + "\n" +
                    "audioControlsSeekBarHeight = " + audioControlsSeekBarHeight + "\n" +
                    "audioControlsSeekBarLeft = " + audioControlsSeekBarLeft + "\n" +
                    "audioControlsSeekBarTop = " + audioControlsSeekBarTop + "\n" +
                    "audioControlsSeekBarRight = " + audioControlsSeekBarRight + "\n" +
                    "audioControlsSeekBarBottom = " + audioControlsSeekBarBottom);
            imageYOffset = audioControlsSeekBarBottom;
        }

        // Unless the audio bar sits above, the image itself starts at the centered offset.
        int imageWidth = imageView.getMeasuredWidth();
        int imageHeight = imageView.getMeasuredHeight();
        if (!showAudioControlsAboveImage || audioSeekBar.getVisibility() != VISIBLE)
            imageYOffset = imageContentVerticalSpaceAvailable / 2;
        // The image is centered across the full measured width, while the playback controls and
        // video bar center inside the padded width, offset by paddingLeft.
        int imageLeft = (int) ((actualWidth - imageWidth) / 2);
        int imageRight = imageLeft + imageWidth;
        int imageBottom = imageYOffset + imageHeight;

        //layout the image
        imageView.layout(imageLeft, imageYOffset, imageRight, imageBottom);
        Logger.v(TAG, "onLayout()\n" + "imageWidth = " + imageWidth + "\n"
                + "imageHeight = " + imageHeight  + "\n"
                + "imageLeft = " + imageLeft  + "\n"
                + "imageTop = " + imageYOffset  + "\n"
                + "imageRight = " + imageRight  + "\n"
                + "imageBottom = " + imageBottom);

        //layout the dimmer
        overlayContainer.layout(imageLeft, imageYOffset, imageRight, imageBottom);

        //Layout the videoPlaybackControlsView in the middle
        int videoPlaybackControlsViewWidth = playbackControlsView.getMeasuredWidth();
        int videoPlaybackControlsViewHeight = playbackControlsView.getMeasuredHeight();
        // The controls are vertically centered on the image: an image top of 69, a height of 562
        // and controls 100 high give a top of 69 + 231 = 300.
        int videoPlaybackControlsViewTop = (int) (imageYOffset + ((imageHeight - videoPlaybackControlsViewHeight) / 2));
        int videoPlaybackControlsViewLeft = paddingLeft + ((usableWidth - videoPlaybackControlsViewWidth) / 2);
        int videoPlaybackControlsViewRight = videoPlaybackControlsViewLeft + videoPlaybackControlsViewWidth;
        int videoPlaybackControlsViewBottom = videoPlaybackControlsViewTop + videoPlaybackControlsViewHeight;
        playbackControlsView.layout(videoPlaybackControlsViewLeft, videoPlaybackControlsViewTop, videoPlaybackControlsViewRight, videoPlaybackControlsViewBottom);
        Logger.v(TAG, ("onLayout()\n") +
                "playbackControlsViewWidth = " + videoPlaybackControlsViewWidth + "\n" +
                "playbackControlsViewHeight = " + videoPlaybackControlsViewHeight + "\n" +
                "playbackControlsViewLeft = " + videoPlaybackControlsViewLeft + "\n" +
                "playbackControlsViewTop = " + videoPlaybackControlsViewTop + "\n" +
                "playbackControlsViewRight = " + videoPlaybackControlsViewRight + "\n" +
                "playbackControlsViewBottom = " + videoPlaybackControlsViewBottom);

        //layout the videoSeekBar
        int videoControlsSeekBarWidth = videoSeekBar.getMeasuredWidth();
        int videoControlsSeekBarHeight = videoSeekBar.getMeasuredHeight();
        int videoControlsSeekBarLeft = paddingLeft + ((usableWidth - videoControlsSeekBarWidth) / 2);
        int videoControlsSeekBarRight = videoControlsSeekBarLeft + videoControlsSeekBarWidth;
        // The video bar sits directly under the image, so in either audio position the image and
        // video bar stay together.
        int videoControlsSeekBarTop = imageBottom;
        int videoControlsSeekBarBottom = videoControlsSeekBarTop + videoControlsSeekBarHeight;

        videoSeekBar.layout(videoControlsSeekBarLeft, videoControlsSeekBarTop, videoControlsSeekBarRight, videoControlsSeekBarBottom);

        Logger.v(TAG, "onLayout()\n" + "videoControlsSeekBarWidth = " + videoControlsSeekBarWidth + "\n" +
                "videoControlsSeekBarHeight = " + videoControlsSeekBarHeight + "\n" +
                "videoControlsSeekBarLeft = " + videoControlsSeekBarLeft + "\n" +
                "videoControlsSeekBarTop = " + videoControlsSeekBarTop + "\n" +
                "videoControlsSeekBarRight = " + videoControlsSeekBarRight + "\n" +
                "videoControlsSeekBarBottom = " + videoControlsSeekBarBottom);

        //layout the audioControlSeekBar if it needs to be on the bottom part
        if (!showAudioControlsAboveImage && audioSeekBar.getVisibility() == VISIBLE) {
            int audioControlsSeekBarWidth = audioSeekBar.getMeasuredWidth();
            int audioControlsSeekBarHeight = audioSeekBar.getMeasuredHeight();
            int audioControlsSeekBarLeft = paddingLeft;
            int audioControlsSeekBarRight = audioControlsSeekBarWidth + paddingLeft;
            // Below mode stacks the audio bar under the video bar, giving the order image, video
            // bar, audio bar; with the example sizes that is 69-631, 631-681 and 681-731.
            int audioControlsSeekBarTop = videoControlsSeekBarBottom;
            int audioControlsSeekBarBottom = audioControlsSeekBarTop + audioControlsSeekBarHeight;

            audioSeekBar.layout(audioControlsSeekBarLeft, audioControlsSeekBarTop, audioControlsSeekBarRight, audioControlsSeekBarBottom);
            Logger.v(TAG, "onLayout()\n" + "audioControlsSeekBarWidth = " + audioControlsSeekBarWidth + "\n" +
                    "audioControlsSeekBarHeight = " + audioControlsSeekBarHeight + "\n" +
                    "audioControlsSeekBarLeft = " + audioControlsSeekBarLeft + "\n" +
                    "audioControlsSeekBarTop = " + audioControlsSeekBarTop + "\n" +
                    "audioControlsSeekBarRight = " + audioControlsSeekBarRight + "\n" +
                    "audioControlsSeekBarBottom = " + audioControlsSeekBarBottom);
        }
    }

    @Override
    public void updateStatus(VideoStatusMessage status) {
        // Forwards one status message to the status overlay, playback controls and video seek bar,
        // skipping any that are null; the audio bar receives none.
        if (videoStatusView != null) {
            videoStatusView.updateStatus(status);
        }

        if (playbackControlsView != null) {
            playbackControlsView.updateStatus(status);
        }

        if (videoSeekBar != null) {
            videoSeekBar.updateStatus(status);
        }
    }

    /**
     * Configure layouts, and view widgets
     *
     * @param context      context
     * @param attrs        attributes assigned to our view
     * @param defStyleAttr default style applied to our view
     * @param defStyleRes  default style resource applied to our view
     */
    public final void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflates the image and overlay children into this layout; they must exist before the
        // lookups below and before the video seek bar, whose constraints reference the overlay's
        // id.
        LayoutInflater.from(context).inflate(R.layout.vzb_layout_body_player, this);

        // This value is only logged below and does not change the padding.
        final int actionBarHeight = getActionBarHeight(context);
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        Logger.d(TAG, "paddingLeft = " + paddingLeft + " paddingTop = " + paddingTop + " paddingRight = " + paddingRight + " paddingBottom = " + paddingBottom +" actionBarHeight = " + actionBarHeight);
        //reapply the paddings
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        imageView = findViewById(R.id.body_player_image);
        overlayContainer = findViewById(R.id.body_player_overlay_container);

        // The status overlay is created in code and pinned to all four edges of the overlay
        // container, so it centers within the dimmed image area.
        videoStatusView = new VideoStatusOverlay2(context);
        videoStatusView.setId(R.id.vzb_body_player_layout_video_status);
        LayoutParams layoutParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        overlayContainer.addView(videoStatusView, layoutParams);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(overlayContainer);
        constraintSet.connect(videoStatusView.getId(), ConstraintSet.TOP, overlayContainer.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(videoStatusView.getId(), ConstraintSet.BOTTOM, overlayContainer.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(videoStatusView.getId(), ConstraintSet.START, overlayContainer.getId(), ConstraintSet.START, 0);
        constraintSet.connect(videoStatusView.getId(), ConstraintSet.END, overlayContainer.getId(), ConstraintSet.END, 0);
        constraintSet.applyTo(overlayContainer);

        // Attributes must be read before applyDefaultImage, which depends on the resource id, tint
        // and alpha they set; reading them also creates the controls through setWidgets.
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
        applyDefaultImage();
    }

    /**
     * Custom layout attribute processing.
     *
     * @param context      context
     * @param attrs        attributes assigned to our view
     * @param defStyleAttr default style applied to our view
     * @param defStyleRes  default style resource applied to our view
     */
    public final void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Logger.d(TAG, "applyAttributeSet");
        // Resolves each value from the XML attrs, then the style named by defStyleAttr, then
        // defStyleRes, through the theme.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBBodyPlayerLayout, defStyleAttr, defStyleRes);

        // The -1 defaults act as not-set markers that applyDefaultImage checks; the color defaults
        // share the same marker.
        defaultImageResId = ta.getResourceId(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawable, -1);
        defaultImageTint = ta.getColor(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableTint, -1);
        defaultImageAlpha = ta.getFloat(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableAlpha, -1);
        maxAllowedAspectRatio = ta.getFloat(R.styleable.VZBBodyPlayerLayout_vzb_imageMaxAllowedAspectRatio, 1.0f);
        overlayDimmerColor = ta.getColor(R.styleable.VZBBodyPlayerLayout_vzb_imageOverlayDimmerColor, -1);
        showAudioControlsAboveImage = ta.getBoolean(R.styleable.VZBBodyPlayerLayout_vzb_showAudioControlsSeekbarAboveImage, false);
        // Falls back to the library's default widget array when none is given.
        setWidgets(ta.getResourceId(R.styleable.VZBBodyPlayerLayout_vzb_widgetList, R.array.belsario_v3_player_control_widgets_default));

        ta.recycle();
    }

    /**
     * Returns the height of the action bar
     *
     * @param context current context
     * @return size in pixels of the action bar
     */
    public final int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Resolves the theme's action bar size; when the theme does not define it, the method
        // returns 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            // Converts the dimension to pixels for this display; for example, 56dp at density 2.0
            // gives 112.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    /**
     * Sets the default image specified by the application
     */
    public final void applyDefaultImage() {
        // Default Image
        if(defaultImageResId != -1) {
            // requireNonNull below turns a resource that cannot be loaded into a
            // NullPointerException during construction.
            Drawable drawable = ContextCompat.getDrawable(getContext(), defaultImageResId);
            // Wrapping and then mutating gives this view its own drawable state, so the tint and
            // alpha don't alter other uses of the same resource.
            drawable = DrawableCompat.wrap(Objects.requireNonNull(drawable)).mutate();

            if (defaultImageTint != -1) {
                DrawableCompat.setTint(drawable, defaultImageTint);
            }

            if (defaultImageAlpha != -1) {
                // Scales the alpha fraction to 0-255, truncating, so 0.5 gives 127.
                drawable.setAlpha((int) (255 * defaultImageAlpha));
            }

            imageView.setImageDrawable(drawable);

            // Recording the default image's size lets onMeasure keep its proportions until a
            // downloaded bitmap replaces it.
            drawableWidth = drawable.getIntrinsicWidth();
            drawableHeight = drawable.getIntrinsicHeight();
            Logger.d(TAG, "default image loaded - drawableIntrinsicWidth = " + drawableWidth
                    + ", drawableIntrinsicHeight = " + drawableHeight);

            // Tags the view with the string resolved for the resource id, parallel to the URL tag
            // that AspectRatioRunnable sets for a downloaded bitmap.
            imageView.setTag(getResources().getString(defaultImageResId));
        }
    }

    /**
     * Adds Playback Controls to the presentation
     *
     * @param id the resource id of the view to add
     */
    public final void addPlaybackControls(@IdRes int id) {
        // Each add method builds its view, adds it with match-parent width and wrap-content
        // height, then clones the current constraints, connects the new view and applies the set
        // back; onMeasure and onLayout later decide its real size and position.
        playbackControlsView = new BelsarioPlayerControlsView(getContext());
        playbackControlsView.setId(id);
        LayoutParams playbackControlsViewLayoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(playbackControlsView, playbackControlsViewLayoutParams);
        ConstraintSet playbackControlsViewConstraintSet = new ConstraintSet();
        playbackControlsViewConstraintSet.clone(this);
        // Pinned to all four parent edges, which centers it during the constraint pass.
        playbackControlsViewConstraintSet.connect(playbackControlsView.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, 0);
        playbackControlsViewConstraintSet.connect(playbackControlsView.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, 0);
        playbackControlsViewConstraintSet.connect(playbackControlsView.getId(), ConstraintSet.START, getId(), ConstraintSet.START, 0);
        playbackControlsViewConstraintSet.connect(playbackControlsView.getId(), ConstraintSet.END, getId(), ConstraintSet.END, 0);
        playbackControlsViewConstraintSet.applyTo(this);
    }

    /**
     * Adds video control seek bar to the presentation
     *
     * @param id the resource id of the view to add
     */
    public final void addVideoSeekBar(@IdRes int id) {
        // Uses its own style attribute so the seek bar's appearance follows the theme.
        videoSeekBar = new BelsarioVideoControlSeekBar(getContext(), null, R.attr.vzb_videoControlSeekBarStyleV3);
        videoSeekBar.setId(id);
        LayoutParams videoControlSeekBarLayoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(videoSeekBar, videoControlSeekBarLayoutParams);
        ConstraintSet videoControlSeekBarConstraintSet = new ConstraintSet();
        videoControlSeekBarConstraintSet.clone(this);
        // Anchored to the overlay container's bottom, so overlayContainer must already be set when
        // this runs.
        videoControlSeekBarConstraintSet.connect(videoSeekBar.getId(), ConstraintSet.BOTTOM, overlayContainer.getId(), ConstraintSet.BOTTOM, 0);
        videoControlSeekBarConstraintSet.connect(videoSeekBar.getId(), ConstraintSet.START, getId(), ConstraintSet.START, 0);
        videoControlSeekBarConstraintSet.connect(videoSeekBar.getId(), ConstraintSet.END, getId(), ConstraintSet.END, 0);
        videoControlSeekBarConstraintSet.applyTo(this);
    }

    /**
     * Adds audio seek bar to the presentation
     *
     * @param id the resource id of the view to add
     */
    public final void addAudioSeekBar(@IdRes int id) {
        audioSeekBar = new AudioControlSeekBar(getContext(), null, R.attr.vzb_seekBarAudioStyleV3);
        audioSeekBar.setId(id);
        LayoutParams audioControlSeekBarLayoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(audioSeekBar, audioControlSeekBarLayoutParams);
        ConstraintSet audioControlSeekBarConstraintSet = new ConstraintSet();
        audioControlSeekBarConstraintSet.clone(this);
        // Anchored to the parent's bottom and both sides for the constraint pass, before onLayout
        // repositions it.
        audioControlSeekBarConstraintSet.connect(audioSeekBar.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, 0);
        audioControlSeekBarConstraintSet.connect(audioSeekBar.getId(), ConstraintSet.START, getId(), ConstraintSet.START, 0);
        audioControlSeekBarConstraintSet.connect(audioSeekBar.getId(), ConstraintSet.END, getId(), ConstraintSet.END, 0);
        audioControlSeekBarConstraintSet.applyTo(this);
    }
}
