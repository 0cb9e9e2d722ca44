/*
 * Volume slider with minus and plus buttons that both mirrors and drives the volume of a
 * SyncDeviceController. The bar is shown, handles volume keys and gets volume updates only when a
 * controller reporting isExtraFeature is set. Bar progress runs from 0 to 100 and is divided by
 * 100 before it reaches the controller. The seek listener, both click listeners and the key
 * handler all end in setVolumeProgress, while onVolumeChanged only moves the bar. The muted and
 * savedVolume fields are shared between them to support mute and restore.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import device.SyncDeviceController;
import device.VideoStatusListener;

import tv.belsario.R;
import tv.belsario.api.RemoteActivity;

public class AudioControlSeekBar extends FrameLayout implements VideoStatusListener {

    /**
     * Number of progress points that each key press or plus click adds or removes.
     */
    public static final int VOLUME_STEP = 5;
    public BelsarioSeekBar seekBar;
    public BelsarioImageView minButton;
    public BelsarioImageView maxButton;

    public SyncDeviceController deviceController;
    /**
     * Last visibility a caller asked for, kept so setDeviceController can apply it again once a
     * controller arrives.
     */
    public int visibility = View.GONE;

    /**
     * Progress captured by the minus button before it mutes; the plus button restores it while
     * muted.
     */
    public int savedVolume;
    public boolean muted;

    //<editor-fold desc="View Constructors">
    public AudioControlSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public AudioControlSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_audioControlSeekBarStyle);
    }

    public AudioControlSeekBar(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }
    //</editor-fold>

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for key events only with a hosting RemoteActivity; in any other context no
        // registration is made.
        if (getContext() instanceof RemoteActivity) {
            ((RemoteActivity )getContext()).registerKeyEventListener(this);
        }
        if (deviceController != null && deviceController.isExtraFeature()) {
            deviceController.addVolumeListener(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() instanceof RemoteActivity) {
            ((RemoteActivity) getContext()).unregisterKeyEventLister(this);
        }
        if (deviceController != null) {
            deviceController.removeVolumeListener(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Without an extra-feature controller the event is reported as unhandled and is not passed
        // on to child views.
        if (deviceController == null || !deviceController.isExtraFeature()) {
            return false;
        }
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only ACTION_DOWN is consumed. Key-up events for either volume key drop through both
        // cases and reach super.dispatchKeyEvent. Each press steps from the controller's current
        // volume, not from the bar's position.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    setVolumeProgress(stepVolumeUp(getDeviceControllerVolume()));
                    return true;
                }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    setVolumeProgress(stepVolumeDown(getDeviceControllerVolume()));
                    return true;
                }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setDeviceController(SyncDeviceController deviceController) {
        this.deviceController = deviceController;
        if (deviceController != null && deviceController.isExtraFeature()) {
            this.deviceController.addVolumeListener(this);
            int deviceControllerVolume = getDeviceControllerVolume();
            // Brings the bar in line with the device before the stored visibility is applied.
            seekBar.setProgress(deviceControllerVolume);
        }
        setVisibility(visibility);
    }

    private int getDeviceControllerVolume() {
        // Turns device volume into bar progress, rounding up: 0.423 gives 42.3, which becomes 43.
        // With no controller the result is 0.
        return deviceController != null ? (int) Math.ceil(deviceController.getVolume() * 100) : 0;
    }

    @Override
    public void setVisibility(int visibility) {
        // The bar shows only when VISIBLE is asked for and an extra-feature controller is set;
        // otherwise it is GONE, but the requested value is still stored.
        if (visibility == View.VISIBLE &&
                deviceController != null &&
                deviceController.isExtraFeature()) {
            super.setVisibility(View.VISIBLE);
        } else {
            super.setVisibility(View.GONE);
        }
        this.visibility = visibility;
    }

    public final void initViews(Context context, AttributeSet attrs, int defStyleAttr, int styleResId) {
        // The inflated layout supplies the min button, the seek bar and the max button that are
        // found below by id.
        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_audio_controller_slider, this);
        minButton = findViewById(R.id.audioControlSlider_min_button);
        minButton.setOnClickListener(minClickListener);
        seekBar = (BelsarioSeekBar) findViewById(R.id.audioControlSlider_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setMax(100);
        maxButton = findViewById(R.id.audiocontrolslider_max_button);
        maxButton.setOnClickListener(maxClickListener);
        // Starts hidden and records GONE until both a controller and a VISIBLE request arrive.
        setVisibility(GONE);
        applyStyleAttributes(context, attrs, defStyleAttr, styleResId);
    }

    public final void applyStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray ta = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.VZBAudioControlSeekBar, defStyleAttr, defStyleRes);
        final int N = ta.getIndexCount();
        for (int i = 0; i < N; i++) {
            final int index = ta.getIndex(i);
            // Tints go onto drawables the layout has already set; a button with no drawable gets
            // no tint.
            if (R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor == index) {
                if (minButton.getDrawable() != null) {
                    int color = ta
                            .getColor(R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor, -1);
                    DrawableCompat.setTint(DrawableCompat.wrap(minButton.getDrawable()), color);
                }
            } else if (R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor == index) {
                if (maxButton.getDrawable() != null) {
                    int color = ta
                            .getColor(R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor, -1);
                    DrawableCompat.setTint(DrawableCompat.wrap(maxButton.getDrawable()), color);
                }
            }
        }
        ta.recycle();
    }

    @Override
    public void onVolumeChanged(float volume, boolean isMute) {
        // The volume argument is not used; unmuted updates re-read the controller, so rounding
        // matches getDeviceControllerVolume.
        if (isMute) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress(getDeviceControllerVolume());
        }
    }

    public final int stepVolumeUp(int volume) {
        // Capped at 100: 97 steps up to 100.
        return Math.min(volume + VOLUME_STEP, 100);
    }

    public final int stepVolumeDown(int volume) {
        // Floored at 0: 3 steps down to 0.
        return Math.max(volume - VOLUME_STEP, 0);
    }

    /**
     * Moves the bar first, then pushes the value to the device. This setProgress does not count as
     * a user change, so the seek listener does not call back into this method.
     */
    public final void setVolumeProgress(int progress) {
        seekBar.setProgress(progress);
        applyVolume(progress);
    }

    public final void applyVolume(int volume) {
        if (deviceController == null) {
            return;
        }
        muted = volume == 0;
        if (deviceController != null) {
            // Progress 35 becomes 0.35; progress 0 sends 0 and marks the bar muted.
            deviceController.setVolume(muted ? 0f : Float.valueOf(volume) / 100);
        }
    }

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // muted follows every change, including those made by onVolumeChanged. Only user drags
            // go to the device, so device updates are not sent back to it.
            muted = progress == 0;
            if (fromUser) {
                setVolumeProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public OnClickListener minClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pressing again while muted does nothing, so savedVolume keeps the level from before
            // muting.
            if (!muted) {
                savedVolume = getDeviceControllerVolume();
                setVolumeProgress(0);
            }
        }
    };

    public OnClickListener maxClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // While muted this restores the level last saved by the minus button, or 0 if none was
            // saved. When not muted it steps up by VOLUME_STEP.
            if (muted) {
                setVolumeProgress(savedVolume);
            } else {
                setVolumeProgress(stepVolumeUp(getDeviceControllerVolume()));
            }

        }
    };
}
