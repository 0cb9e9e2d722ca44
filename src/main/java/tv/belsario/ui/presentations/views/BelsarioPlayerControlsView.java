/*
 * Shows play/pause and four configurable action slots that follow incoming video status and pass
 * user actions to a listener. Construction inflates the layout, reads styled attributes, then
 * fills the slots from an id array that resolveButtonsResId chooses from the current device's
 * connection. buttonsById maps each action id to the slot showing it, and every later enable,
 * check or describe call goes through that map. updateStatus stores the newest status, rebuilds
 * the slots if the chosen array changed, then sets the enabled state, the play/pause icon and the
 * closed caption state. The rewind and forward listeners read that stored status to work out seek
 * targets.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import app.ui.VideoStatusListener;

import device.BaseDeviceController;

import app.devicecache.DeviceStateManagerHolder;

import app.device.DeviceInstance;
import app.device.DeviceType;
import app.sync.base.BaseSyncClient;

import session.VideoSessionManager;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Player controls for a video: a play/pause button plus four configurable button slots.
 * The slots are filled left to right from an array resource of button ids (rewind, fast forward,
 * stop, closed captions or empty); a second array is used when the selected device supports
 * closed captions. Slots given the empty id are hidden.
 */
public class BelsarioPlayerControlsView extends FrameLayout implements VideoStatusListener {

    public static final String TAG = "PlayerControlsView";

    /**
     * Receives the user's actions; onSeek gets a target already clamped by the rewind or forward
     * listener, and onClosedCaptionsToggled gets the state after the toggle.
     */
    public interface OnVideoControlButtonClickListener {
        void onSeek(long position);

        void onPlay();

        void onPause();

        void onStop();

        void onClosedCaptionsToggled(boolean active);
    }

    /**
     * Steps added to or taken from the stored status's video position by the forward and rewind
     * listeners.
     */
    public static final long FORWARD_SKIP_MS = 30000;
    public static final long REWIND_SKIP_MS = 30000;

    public BelsarioImageButton playPauseButton;

    public BelsarioImageButton button1;
    public BelsarioImageButton button2;
    public BelsarioImageButton button3;
    public BelsarioImageButton button4;

    /**
     * Maps an action id to the slot now showing it; it is rebuilt on each slot setup and holds no
     * entry for empty slots, so every lookup must allow a missing key.
     */
    @NonNull
    public HashMap<Integer, BelsarioImageButton> buttonsById = new HashMap<>();

    public OnVideoControlButtonClickListener controlListener;

    /**
     * Array resource read from the attributes, or -1 when unset; resolveButtonsResId then falls
     * back to the default array.
     */
    public int buttonsResId;

    public int ccButtonsResId;

    /**
     * Starts as an empty message so the seek listeners never read null before the first update;
     * volatile makes a write from one thread visible to the listeners on another.
     */
    public volatile VideoStatusMessage currentStatus = new VideoStatusMessage();

    @Nullable
    public Drawable playDrawable;
    @Nullable
    public Drawable pauseDrawable;
    @Nullable
    public Drawable stopDrawable;
    @Nullable
    public Drawable rewindDrawable;
    @Nullable
    public Drawable fastForwardDrawable;
    @Nullable
    public Drawable closedCaptionsDrawable;

    public boolean disablePlayPauseForLive;
    public boolean closedCaptionsActive;

    /**
     * Array last used to fill the slots; it starts at 0, which no Android resource id takes, so
     * the first refresh always builds the slots.
     */
    public int currentButtonsResId;

    public BelsarioPlayerControlsView(Context context) {
        this(context, null);
    }

    public BelsarioPlayerControlsView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_playerControlsViewStyle);
    }

    public BelsarioPlayerControlsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle, 0);
    }

    public void setOnVideoControlButtonClickListener(OnVideoControlButtonClickListener listener) {
        this.controlListener = listener;
    }

    /**
     * The button shows the action it will perform: while playing it shows pause and is wired to
     * pauseClickListener, otherwise play with playClickListener.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            playPauseButton.setImageDrawable(pauseDrawable != null ? pauseDrawable : ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_pause));
            playPauseButton.setOnClickListener(pauseClickListener);
            ((ImageButton) playPauseButton).setContentDescription(getResources().getString(R.string.vzb_accessibility_pause));
        } else {
            playPauseButton.setImageDrawable(playDrawable != null ? playDrawable : ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_play));
            playPauseButton.setOnClickListener(playClickListener);
            ((ImageButton) playPauseButton).setContentDescription(getResources().getString(R.string.vzb_accessibility_play));
        }
    }

    /**
     * Does nothing when the current array has no closed captions slot.
     */
    public void setClosedCaptionsAvailable(boolean available) {
        BelsarioImageButton button = buttonsById.get(R.id.vzb_player_control_button_closed_captions);
        if (button != null) {
            button.setEnabledAnimated(available, 0);
        }
    }

    /**
     * Records the state even when no closed captions button is shown, so the click listener
     * toggles from the last known value.
     */
    public void setClosedCaptions(boolean enabled) {
        closedCaptionsActive = enabled;
        BelsarioImageButton button = buttonsById.get(R.id.vzb_player_control_button_closed_captions);
        if (button != null) {
            button.setChecked(enabled);
            if (enabled) {
                ((ImageButton) button).setContentDescription(getResources().getString(R.string.vzb_accessibility_disable_closed_captions));
            } else {
                ((ImageButton) button).setContentDescription(getResources().getString(R.string.vzb_accessibility_enable_closed_captions));
            }
        }
    }

    @Override
    public void updateStatus(VideoStatusMessage newStatus) {
        if (newStatus == null) return;

        currentStatus = newStatus;
        // Slots are refreshed first because the device connection may have changed the array, and
        // the enable calls below look buttons up in buttonsById.
        refreshButtons();

        // Paused states show the play icon; any status not matched by either branch, such as
        // playing, falls to the else branch and shows pause.
        if ("PAUSED_BY_USER".equals(newStatus.getVideoStatus()) ||
                "PAUSED_BY_UNKNOWN".equals(newStatus.getVideoStatus())) {
            setControlsEnabled(true);
            setPlaying(false);
        } else if ("PAUSED_BY_AD".equals(newStatus.getVideoStatus()) ||
                "LOADING".equals(newStatus.getVideoStatus())) {
            // Ads and loading disable the controls and return early, so closed caption state and
            // live handling stay as they were until the next status.
            setControlsEnabled(false);
            setClosedCaptionsAvailable(false);
            return;
        }
        else {
            setControlsEnabled(true);
            setPlaying(true);
        }

        // For example, tracks available but no current text track leaves the closed captions
        // button enabled and unchecked.
        setClosedCaptionsAvailable(newStatus.getClosedCaptions().areTracksAvailable());

        boolean displayCCIsEnabled = newStatus.getClosedCaptions().getCurrentTextTrack() != null;
        setClosedCaptions(displayCCIsEnabled);

        // Runs after the enable calls above so the live rules win: seek buttons and play/pause are
        // disabled, then play/pause comes back unless disablePlayPauseForLive is set.
        if ((VideoSessionManager.getInstance().getCurrentVideo() != null && VideoSessionManager.getInstance().getCurrentVideo().isLive()) ||
                currentStatus.isLive()) {
            updateLiveControls();
        }
    }

    /**
     * Slots must be found before readAttributes, whose refreshButtons fills them; setPlaying runs
     * last so a pause drawable from the attributes is used.
     */
    public final void initViews(Context context, AttributeSet attrs, int defStyle, int styleResId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vzb_view_player_controls, this);

        button1 = findViewById(R.id.playerControls_button1);
        button2 = findViewById(R.id.playerControls_button2);
        playPauseButton = findViewById(R.id.vzb_player_control_button_play_pause);
        button3 = findViewById(R.id.playerControls_button3);
        button4 = findViewById(R.id.playerControls_button4);

        readAttributes(context, attrs, defStyle, styleResId);

        setPlaying(true);
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyle, int styleResId) {
        // The index loop visits only attributes given in the set or style, so unset ones keep
        // their defaults: -1 for the arrays, null drawables and false.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBPlayerControlsView, defStyle, styleResId);

        int value;

        buttonsResId = -1;
        ccButtonsResId = -1;
        for (int i = 0, n = a.getIndexCount(); i < n; i++) {
            final int attr = a.getIndex(i);

            if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtons == attr) {
                value = -1;
                value = a.getResourceId(attr, value);
                buttonsResId = value;
            } else if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtonsCCSupported == attr) {
                value = -1;
                value = a.getResourceId(attr, value);
                ccButtonsResId = value;
            } else if (R.styleable.VZBPlayerControlsView_vzb_playButtonDrawable == attr) {
                playDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_pauseButtonDrawable == attr) {
                pauseDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_stopButtonDrawable == attr) {
                stopDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_rewindButtonDrawable == attr) {
                rewindDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_fastForwardButtonDrawable == attr) {
                fastForwardDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_closedCaptionsButtonDrawable == attr) {
                closedCaptionsDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_disablePlayPauseButtonForLive == attr) {
                disablePlayPauseForLive = a.getBoolean(attr, false);
            }
        }

        a.recycle();

        // The slots must exist before the calls below, which all act on buttonsById; controls
        // start disabled and closed captions unavailable until a status arrives.
        refreshButtons();

        setClosedCaptionsAvailable(false);
        setControlsEnabled(false);

        setAccessibilityDescriptions();
    }

    public final void refreshButtons() {
        int resourceResId = resolveButtonsResId(null);
        if (resourceResId != currentButtonsResId) {
            currentButtonsResId = resourceResId;
            setupButtonsFromResourceArray(currentButtonsResId);
        }
    }

    /**
     * Only the forward, rewind and stop slots get a fixed description here; play/pause and closed
     * captions set theirs as their state changes.
     */
    public final void setAccessibilityDescriptions() {
        for (Integer buttonId : buttonsById.keySet()) {
            View button = buttonsById.get(buttonId);
            if (R.id.vzb_player_control_button_forward_30_seconds == buttonId) {
                button.setContentDescription(getResources().getString(R.string.vzb_accessibility_forward_30_seconds));
            } else if (R.id.vzb_player_control_button_rewind_30_seconds == buttonId) {
                button.setContentDescription(getResources().getString(R.string.vzb_accessibility_rewind_30_seconds));
            } else if (R.id.vzb_player_control_button_stop == buttonId) {
                button.setContentDescription(getResources().getString(R.string.vzb_accessibility_stop));
            }
        }
    }

    /**
     * The closed captions array is chosen only when the current device has a type and a controller
     * whose channel is CONNECTED and whose video track status is non-null; an unset choice of -1
     * falls back to the default array.
     */
    public final int resolveButtonsResId(@Nullable VideoStatusMessage videoStatus) {
        final DeviceInstance selectedDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        DeviceType selectedDeviceType = selectedDevice != null ? selectedDevice.getDeviceType() : null;
        BaseDeviceController deviceController = selectedDevice != null ? selectedDevice.connectionInfo : null;

        boolean isConnectedDeviceCCEnabled = selectedDeviceType != null && deviceController != null
            && deviceController.channel != null
            && deviceController.channel.getConnectionState() == BaseSyncClient.ConnectionState.CONNECTED
            && deviceController.getVideoTrackStatus() != null;

        int res = isConnectedDeviceCCEnabled ? ccButtonsResId : buttonsResId;

        if (res == -1) {
            res = R.array.belsario_player_control_buttons_default;
        }

        return res;
    }

    /**
     * Maps array entry i to slot i for the first four entries, so entries past the fourth are
     * ignored; the map is cleared first so actions from the previous array are no longer found.
     */
    private void setupButtonsFromResourceArray(int resource) {
        if (resource == -1) {
            resource = R.array.belsario_player_control_buttons_default;
        }
        int[] buttonIds = loadButtonIds(resource);

        BelsarioImageButton[] buttonResources;

        final int buttonCount = 4;
        buttonResources = new BelsarioImageButton[buttonCount];
        buttonResources[0] = button1;
        buttonResources[1] = button2;
        buttonResources[2] = button3;
        buttonResources[3] = button4;

        buttonsById.clear();

        int i;
        int buttonId;
        BelsarioImageButton button;
        for (i = 0; i < buttonCount; i++) {
            if (i < buttonIds.length) {
                buttonId = buttonIds[i];
                button = buttonResources[i];

                // Empty slots are hidden, lose their icon and click listener, and get no map
                // entry.
                if (R.id.vzb_player_control_button_empty == buttonId) {
                    button.setVisibility(View.GONE);
                    button.setImageDrawable(null);
                    button.setOnClickListener(null);
                } else if (R.id.vzb_player_control_button_forward_30_seconds == buttonId) {
                    buttonsById.put(R.id.vzb_player_control_button_forward_30_seconds, button);
                    button.setImageDrawable(fastForwardDrawable != null ? fastForwardDrawable : ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_ffwd));
                    button.setOnClickListener(forwardClickListener);
                    button.setVisibility(View.VISIBLE);
                } else if (R.id.vzb_player_control_button_rewind_30_seconds == buttonId) {
                    buttonsById.put(R.id.vzb_player_control_button_rewind_30_seconds, button);
                    button.setId(R.id.vzb_player_control_button_rewind_30_seconds);
                    button.setImageDrawable(rewindDrawable != null ? rewindDrawable : ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_rewind));
                    button.setOnClickListener(rewindClickListener);
                    button.setVisibility(View.VISIBLE);
                } else if (R.id.vzb_player_control_button_stop == buttonId) {
                    buttonsById.put(R.id.vzb_player_control_button_stop, button);
                    button.setId(R.id.vzb_player_control_button_stop);
                    button.setImageDrawable(stopDrawable != null ? stopDrawable : ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_stop));
                    button.setOnClickListener(stopClickListener);
                    button.setVisibility(View.VISIBLE);
                } else if (R.id.vzb_player_control_button_closed_captions == buttonId) {
                    buttonsById.put(R.id.vzb_player_control_button_closed_captions, button);
                    button.setId(R.id.vzb_player_control_button_closed_captions);
                    button.setImageDrawable(closedCaptionsDrawable != null ? closedCaptionsDrawable : ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_closed_captions));
                    button.setOnClickListener(closedCaptionsClickListener);
                    button.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns the action ids of an array resource, in order, for setupButtonsFromResourceArray.
     */
    public final int[] loadButtonIds(int res) {
        int[] buttonResources;

        // The layout preview gets a fixed set of ids and so never touches BelsarioContext.
        if (isInEditMode()) {
            buttonResources = new int[]{
                R.id.vzb_player_control_button_empty,
                R.id.vzb_player_control_button_rewind_30_seconds,
                R.id.vzb_player_control_button_stop,
                R.id.vzb_player_control_button_empty
            };
        } else {
            TypedArray buttons;

            // Read params from application resource first, if they are available
            // This allows us to let app pick the playercontroller buttons
            try {
                buttons = BelsarioContext.getInstance().getContext().getResources().obtainTypedArray(res);
            } catch (Exception e) {
                Logger.w(TAG, "Button array not specified in application's resources, defaulting to Belsario SDK's resources");
                // Any exception from the app's resources falls back to the view's own context.
                buttons = getContext().getResources().obtainTypedArray(res);
            }

            buttonResources = new int[buttons.length()];

            // Entries that hold no resource reference read as the empty id, which hides that slot.
            for (int i = 0; i < buttons.length(); i++) {
                buttonResources[i] = buttons.getResourceId(i,
                        R.id.vzb_player_control_button_empty);
            }
            buttons.recycle();
        }

        return buttonResources;
    }

    /**
     * Only rewind, forward and play/pause change here; stop and closed captions keep their own
     * state.
     */
    public final void setControlsEnabled(boolean enabled) {
        if (buttonsById.containsKey(R.id.vzb_player_control_button_rewind_30_seconds)) {
            buttonsById.get(R.id.vzb_player_control_button_rewind_30_seconds).setEnabledAnimated(enabled, 0);
        }
        if (buttonsById.containsKey(R.id.vzb_player_control_button_forward_30_seconds)) {
            buttonsById.get(R.id.vzb_player_control_button_forward_30_seconds).setEnabledAnimated(enabled, 0);
        }
        playPauseButton.setEnabledAnimated(enabled, 0);
    }

    public final void updateLiveControls() {
        setControlsEnabled(false);
        // Runs after setControlsEnabled(false), so only play/pause can come back enabled for live
        // content.
        playPauseButton.setEnabledAnimated(!disablePlayPauseForLive, 0);
    }

    public OnClickListener rewindClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (controlListener != null) {
                // Clamps at zero: position 20000 minus 30000 seeks to 0.
                long newPosition = Math.max(0, currentStatus.getVideoPosition() - REWIND_SKIP_MS);
                controlListener.onSeek(newPosition);
            }
        }
    };

    public OnClickListener forwardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (controlListener != null) {
                // Clamps at the duration: position 100000 plus 30000 against a duration of 120000
                // seeks to 120000.
                long newPosition = Math.min(currentStatus.getVideoPosition() + FORWARD_SKIP_MS, currentStatus.getVideoDuration());
                controlListener.onSeek(newPosition);
            }
        }
    };

    public OnClickListener pauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (controlListener != null) {
                controlListener.onPause();
            }
            // Flips the icon at once instead of waiting for a status; the next updateStatus sets
            // it again from the reported state.
            setPlaying(false);
        }
    };

    public OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (controlListener != null) {
                controlListener.onPlay();
            }
            setPlaying(true);
        }
    };

    public OnClickListener stopClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (controlListener != null) {
                // Only forwards the action; the view's state changes with the next status.
                controlListener.onStop();
            }
        }
    };

    public OnClickListener closedCaptionsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // setClosedCaptions runs first and flips closedCaptionsActive, so the listener
            // receives the new state.
            setClosedCaptions(!closedCaptionsActive);
            if (controlListener != null) {
                controlListener.onClosedCaptionsToggled(closedCaptionsActive);
            }
        }
    };
}
