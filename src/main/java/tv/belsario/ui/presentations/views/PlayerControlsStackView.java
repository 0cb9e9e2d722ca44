package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import app.ui.VideoStatusListener;

import app.device.DeviceInstance;
import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;
import ui.background.StyleResolver;

/**
 * Widget that contains several player-specific views
 */
public class PlayerControlsStackView extends LinearLayout implements VideoStatusListener {

	public static final String TAG = "PlayerControlsStackView";

	//================================================================================
	// Properties
	//================================================================================


	public DeviceInfoView deviceInfoView;
	public BelsarioPlayerControlsView playbackButtons;
	public BelsarioVideoControlSeekBar videoSeekBar;
	public AudioControlSeekBar audioSeekBar;

	//================================================================================
	// Constructors
	//================================================================================


	public PlayerControlsStackView(Context context) {
		this(context, null);
	}

	public PlayerControlsStackView(Context context, AttributeSet attrs) {
		// Routes the XML constructor through the theme attribute so a theme can style the whole
		// stack.
		this(context, attrs, R.attr.vzb_playerControlsStackViewStyle);
	}

	public PlayerControlsStackView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Widgets are built here, during construction, so the public widget fields are already set
		// (or null) when the constructor returns.
		initLayout(context, attrs, defStyleAttr, 0);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public PlayerControlsStackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initLayout(context, attrs, defStyleAttr, defStyleRes);
	}

	//================================================================================
	// Public Methods
	//================================================================================

	/**
	 * Sets the click listener for the {@link DeviceInfoView}
	 * @param listener the callback listener
	 */
	public void setOnDeviceInfoClickListener(View.OnClickListener listener) {
		// Every setter null-checks its widget because the configured widget order may leave any of
		// them out.
		if(deviceInfoView != null) {
			deviceInfoView.setOnClickListener(listener);
		}
	}

	/**
	 * Sets the {@link BelsarioPlayerControlsView.OnVideoControlButtonClickListener} handler for
	 * this {@link PlayerControlsStackView}'s {@link BelsarioPlayerControlsView}
	 * @param listener the callback listener
	 */
	public void setOnVideoControlButtonClickListener(BelsarioPlayerControlsView.OnVideoControlButtonClickListener listener) {
		if(playbackButtons != null) {
			playbackButtons.setOnVideoControlButtonClickListener(listener);
		}
	}

	/**
	 * Sets the {@link BelsarioVideoControlSeekBar.OnVideoPositionChangeListener} handler for
	 * this {@link PlayerControlsStackView}'s {@link BelsarioVideoControlSeekBar}
	 * @param listener the callback listener
	 */
	public void setOnVideoPositionChangeListener(BelsarioVideoControlSeekBar.OnVideoPositionChangeListener listener) {
		if(videoSeekBar != null) {
			videoSeekBar.setOnVideoPositionChangeListener(listener);
		}
	}

	/**
	 * Sets the device on the {@link DeviceInfoView} and passes its connection info
	 * to the {@link AudioControlSeekBar}, which is then shown.
	 * @param device a Device instance connected to the Belsario SDK.
	 */
	public void setDevice(DeviceInstance device) {
        // A null device is ignored, so the audio bar stays at whatever visibility it already had.
        if(device != null) {
			if(deviceInfoView != null) {
				deviceInfoView.setDevice(device);
			}
			if(audioSeekBar != null) {
				audioSeekBar.setDeviceController(device.connectionInfo);
				// The audio bar is made visible only once a device controller has been given to
				// it.
				audioSeekBar.setVisibility(View.VISIBLE);
			}
		}
	}

	//================================================================================
	// Overridden Methods
	//================================================================================


	@Override
	public void updateStatus(VideoStatusMessage statusMsg) {
		// A null status is dropped before it reaches any child widget.
		if (statusMsg == null) {
			return;
		}

		if (playbackButtons != null) {
			// Only the playback buttons and the video seek bar follow playback status; the device
			// view and the audio bar do not.
			playbackButtons.updateStatus(statusMsg);
		}
		if (videoSeekBar != null) {
			videoSeekBar.updateStatus(statusMsg);
		}
	}

	//================================================================================
	// Layout Methods
	//================================================================================

	/**
	 * Initializes the attributes of this {@link PlayerControlsStackView} that we need
	 * @param context the context we're running on
	 * @param attrs optional param of resource ID's for the XML resource
	 * @param defStyleAttr optional param of resource ID's for the XML resource
	 * @param defStyleRes optional param of resource ID's for the XML resource
	 */
	public final void initLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

		// set the orientation and gravity
		this.setOrientation(LinearLayout.VERTICAL);
		// Vertical stacking with centred gravity; the weighted children below share the height
		// that remains.
		this.setGravity(Gravity.CENTER);

		applyAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	public final void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		// load attributes
		Resources.Theme theme = context.getTheme();
		// defStyleAttr lets a theme supply the style through vzb_playerControlsStackViewStyle when
		// the layout XML gives none.
		TypedArray attributes = theme.obtainStyledAttributes(attrs, R.styleable.VZBPlayerControlsStackView, defStyleAttr, defStyleRes);

		final int indexCount = attributes.getIndexCount();
		// getIndexCount only reports attributes that actually have a value, so this loop visits
		// the explicitly set ones.
		for(int i = 0; i < indexCount; i++) {
			int attr = attributes.getIndex(i);
			if(R.styleable.VZBPlayerControlsStackView_vzb_widgetOrder == attr) {
				// Only runs when the style or XML sets vzb_widgetOrder; if that attribute is
				// absent, no widgets are added at all and every widget field stays null.
				int widgetOrderResId = attributes.getResourceId(attr, R.array.belsario_player_control_widgets_default);
				addWidgets(widgetOrderResId, attrs, defStyleAttr);
			}
		}

		// we are done with attributes, return the array
		attributes.recycle();

		isInEditMode();

	}


	/**
	 * Provides all widgets to this {@link PlayerControlsStackView} instance.
	 * @param widgetOrderResId the resource ID for an array in {@link tv.belsario.R.array} that specifies the order of each {@link View} for this {@link PlayerControlsStackView}.
	 * @param attrs optional parameter for widget style attributes, passed down to the device info view.
	 * @param defStyleAttr optional parameter for widget style resource, passed down to the device info view.
	 */
	public final void addWidgets(int widgetOrderResId, AttributeSet attrs, int defStyleAttr) {

		// in edit mode, the default widget order is used
		int[] widgetIds = {
				R.id.vzb_player_control_device_details,
				R.id.vzb_player_control_playback_buttons,
				R.id.vzb_player_control_video_seek_bar,
				R.id.vzb_player_control_audio_seek_bar,
		};

		// outside edit mode, read the widget order from the array resource
		if(! isInEditMode()) {
			// get the array
			TypedArray widgetIdsTypedArray;
			try {
				// The array is looked up in the application's resources first, so a host app can
				// override the widget order by defining an array with the same resource ID; if
				// that lookup throws, the SDK's own resources are used instead.
				widgetIdsTypedArray = BelsarioContext.getInstance().getContext().getResources().obtainTypedArray(widgetOrderResId);
			} catch (Exception exception) {
				Logger.w(TAG, "Widget array not specified in application's resources, defaulting to Belsario SDK's resources");
				widgetIdsTypedArray = getContext().getResources().obtainTypedArray(widgetOrderResId);
			}
			widgetIds = new int[widgetIdsTypedArray.length()];

			// convert the TypedArray into an int[]
			for (int i = 0; i < widgetIds.length; i++) {
				// Entries that are not resource references come back as android.R.id.empty, which
				// matches no branch in the loop below and so adds nothing.
				widgetIds[i] = widgetIdsTypedArray.getResourceId(i, android.R.id.empty);
			}
			widgetIdsTypedArray.recycle();
		}

		// iterating through the to-be-added views via ids,
		// check their views and add them to the view
		for (int id : widgetIds) {

			if(R.id.vzb_player_control_device_details == id) {
				addDeviceInfoView(id, attrs, defStyleAttr);
			}

			else if(R.id.vzb_player_control_playback_buttons == id) {
				addPlaybackButtons(id);
			}

			else if(R.id.vzb_player_control_video_seek_bar == id) {
				addVideoSeekBar(id);
			}

			else if(R.id.vzb_player_control_audio_seek_bar == id) {
				addAudioSeekBar(id);
			}

			else if(R.id.vzb_player_control_empty == id) {
				addSpacer();
			}
		}
	}

	/**
	 * Creates and configures a {@link DeviceInfoView}
	 * @param id the resource id to set internally
	 * @param attrs optional parameters for a style
	 * @param defStyleAttr optional parameters for a style
	 */
	public final void addDeviceInfoView(@IdRes int id, AttributeSet attrs, int defStyleAttr) {
		// resolve the style for the device info view
		@StyleRes int deviceDetailsResId = StyleResolver.resolveResourceId(
				R.styleable.VZBPlayerControlsStackView_vzb_deviceInfoViewStyle,
				getContext(),
				attrs,
				R.styleable.VZBPlayerControlsStackView,
				defStyleAttr);


		// The device view is built in a ContextThemeWrapper so the resolved style becomes its
		// theme, which is why it gets a null AttributeSet and a zero default style.
		Context context = new ContextThemeWrapper(getContext(), deviceDetailsResId);
		deviceInfoView = new DeviceInfoView(context, null, 0);
		deviceInfoView.setId(id);
		// Zero height with weight 1 makes this view share leftover height equally with the other
		// weighted widgets; width wraps its content.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f);
		this.addView(deviceInfoView, params);
	}

	/**
	 * Creates and configures a {@link BelsarioPlayerControlsView}
	 * @param id the resource id to set internally
	 */
	public final void addPlaybackButtons(@IdRes int id) {
		playbackButtons = new BelsarioPlayerControlsView(getContext());
		playbackButtons.setId(id);
		// The playback buttons keep their natural height and are not weighted, so they never
		// stretch.
		ViewGroup.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(playbackButtons, params);
	}

	/**
	 * Creates and configures a {@link BelsarioVideoControlSeekBar}
	 * @param id the resource id to set internally
	 */
	public final void addVideoSeekBar(@IdRes int id) {
		videoSeekBar = new BelsarioVideoControlSeekBar(getContext());
		videoSeekBar.setId(id);
		// Weight 1 with zero height: for example, three weighted widgets share the leftover height
		// in equal thirds.
		ViewGroup.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		this.addView(videoSeekBar, params);
	}

	/**
	 * Creates and configures a {@link AudioControlSeekBar}
	 * @param id the resource id to set internally
	 */
	public final void addAudioSeekBar(@IdRes int id) {
		audioSeekBar = new AudioControlSeekBar(getContext());
		audioSeekBar.setId(id);
		ViewGroup.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		this.addView(audioSeekBar, params);
	}

	/**
	 * Creates and configures a spacer {@link View}.
	 * This may be placed anywhere a normal Belsario widget is able to be placed
	 */
	public final void addSpacer() {
		View spacer = new View(getContext());
		// An empty weighted view that takes a share of height like any other widget, pushing its
		// neighbours apart.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		this.addView(spacer, params);
	}
}
