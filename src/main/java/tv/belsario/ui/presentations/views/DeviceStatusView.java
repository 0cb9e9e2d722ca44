/*
 * Shows the state of a connection to a remote screen: a status line, device info, a progress
 * indicator, an audio slider and a button whose label switches between two strings. setState maps
 * each ConnectionState to texts from ConfigProxy and either shows the indicator chosen by
 * progressStyle or, once connected, hides both indicators. Style attributes read during initViews
 * decide whether the audio slider may ever show and which indicator is used. setDevice fills the
 * device info and binds the slider to the device's connection.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.config.ConfigProxy;
import app.devicecache.DeviceStateManager;
import app.device.DeviceInstance;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;

/**
 * Connection status between the local device, and the remote screen.
 * Contains: Spinner, Connection status message, [Optional] Audio control, Disconnect button
 * <p>
 * Styleable attributes are inherited from
 *
 * @attr R.styleable.VZBDeviceStatusView
 */
public class DeviceStatusView extends FrameLayout {

    /**
     * Values for progressStyle, read from the vzb_statusProgressStyle attribute: 0 uses the
     * animated icon, 1 the indeterminate spinner.
     */
    public static final int MODE_ANIMATED_ICON = 0;
    public static final int MODE_PROGRESS_SPINNER = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProgressStyle {
    }

    public BelsarioTextView connectionStatus;
    public DeviceInfoView deviceInfo;
    public BelsarioAnimatedIconView animatedIcon;
    public BelsarioProgressSpinner progressSpinner;

    public AudioControlSeekBar audioControlSeekBar;
    public BelsarioButton disconnectButton;
    /**
     * Set from vzb_showAudioControlSeekBar; when false the slider stays hidden whatever
     * setAudioControlVisible is given. The initializer runs before initViews, so the attribute can
     * override it.
     */
    public boolean showAudioControlSeekBar = true;

    /**
     * Any value other than MODE_ANIMATED_ICON selects the progress spinner in updateProgressView.
     */
    public int progressStyle = MODE_ANIMATED_ICON;

    public boolean playingVideo;

    public DeviceStatusView(Context context) {
        this(context, null);
    }

    public DeviceStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceStatusViewStyle);
    }

    public DeviceStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr, 0);

    }

    /**
     * A null device leaves the view unchanged; otherwise the slider is bound to the device's
     * connectionInfo and shown, subject to showAudioControlSeekBar.
     */
    public void setDevice(DeviceInstance deviceInstance) {
        if (deviceInstance != null) {
            deviceInfo.setDevice(deviceInstance);
            audioControlSeekBar.setDeviceController(deviceInstance.connectionInfo);
            setAudioControlVisible(true);
        }
    }

    /**
     * Visible only when both the style flag and the argument are true; for example, with the
     * attribute false, setAudioControlVisible(true) still gives GONE.
     */
    public void setAudioControlVisible(boolean isVisible) {
        audioControlSeekBar.setVisibility(showAudioControlSeekBar && isVisible ? VISIBLE : GONE);
    }

    /**
     * Only true changes the display, by switching to SCREEN_CONNECTED; false just records the flag
     * and leaves the current texts.
     */
    public void setIsPlayingVideo(boolean isPlayingVideo) {
        playingVideo = isPlayingVideo;
        // Update the state so that the UI updates
        if (playingVideo) {
            setState(DeviceStateManager.ConnectionState.SCREEN_CONNECTED);
        }
    }

    /**
     * Starts from the link and positive texts, then overrides them per state. Each in-progress
     * state calls updateProgressView, SCREEN_CONNECTED is the only state that switches the button
     * to the negative text and hides the indicators, and DISCONNECTED and PHONE_CONNECTED change
     * only the status text.
     */
    public void setState(DeviceStateManager.ConnectionState state) {
        String statusStr = ConfigProxy.getInstance().getLinkText();
        String disconnectstr = ConfigProxy.getInstance().getPositiveText();

        switch (state) {

            case SCREEN_SELECTED:
                statusStr = ConfigProxy.getInstance().getLocaleText();
                updateProgressView();
                break;
            case SCREEN_POWER_ON_STARTED:
                statusStr = ConfigProxy.getInstance().getIconText();
                updateProgressView();
                break;
            case SCREEN_PAIRING_STARTED:
                statusStr = ConfigProxy.getInstance().getDetailText();
                updateProgressView();
                break;
            case SCREEN_INSTALL_STARTED:
                statusStr = ConfigProxy.getInstance().getRemoteName();
                updateProgressView();
                break;
            case SCREEN_APP_LAUNCH_STARTED:
                statusStr = ConfigProxy.getInstance().getSwitchText();
                updateProgressView();
                break;
            case SCREEN_CONNECTION_STARTED:
                statusStr = ConfigProxy.getInstance().getLinkText();
                updateProgressView();
                break;
            case SCREEN_CONNECTED:
                statusStr = ConfigProxy.getInstance().getBodyText();
                disconnectstr = ConfigProxy.getInstance().getNegativeText();
                hideSpinners();
                break;
            // No indicator update here, so an indicator shown by an earlier state keeps its
            // visibility.
            case DISCONNECTED:
                statusStr = ConfigProxy.getInstance().getCardTitle();
                break;
            case PHONE_CONNECTED:
                statusStr = ConfigProxy.getInstance().getCardTitle();
                break;
            // Text for all other cases
            default:
                statusStr = ConfigProxy.getInstance().getLinkText();
                disconnectstr = ConfigProxy.getInstance().getPositiveText();
                updateProgressView();
        }

        // Both texts are written after the switch, so every state sets the status line and the
        // button label together.
        connectionStatus.setText(statusStr);
        disconnectButton.setText(disconnectstr);
    }

    public void showDisconnectButton(boolean show) {
        disconnectButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnDisconnectionButtonClickListener(OnClickListener listener) {
        disconnectButton.setOnClickListener(listener);
    }

    /**
     * Inflates with this as root, so the children become direct content of this FrameLayout before
     * the lookups below.
     */
    public final void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.vzb_view_device_status, this);

        connectionStatus = (BelsarioTextView) findViewById(R.id.devicestatus_connection_status);
        deviceInfo = (DeviceInfoView) findViewById(R.id.devicestatus_device_info);
        animatedIcon = (BelsarioAnimatedIconView) findViewById(R.id.devicestatus_spinner);
        progressSpinner = findViewById(R.id.devicestatus_progress_spinner);
        audioControlSeekBar = (AudioControlSeekBar) findViewById(R.id.devicestatus_audio_control_slider);
        disconnectButton = (BelsarioButton) findViewById(R.id.devicestatus_disconnect_button);

        // Placeholder label until setState replaces it with a configured string.
        disconnectButton.setText("Disconnect");

        // The attributes only set fields here; the slider and the indicators honour them at later
        // setDevice, setAudioControlVisible and setState calls.
        readStyleAttributes(context, attrs, defStyleAttr, defStyleRes);

        if (isInEditMode()) {
            connectionStatus.setText("Connected To");
            disconnectButton.setText("Disconnect");
            return;
        }

    }

    public final void readStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBDeviceStatusView, defStyleAttr, defStyleRes);

        // getIndexCount covers only attributes that have a value, so a field keeps its initializer
        // when its attribute is absent.
        final int count = attributes.getIndexCount();
        for (int i = 0; i < count; i++) {
            int key = attributes.getIndex(i);

            if (R.styleable.VZBDeviceStatusView_vzb_statusLabelStyle == key) {
                // Label style is read but not applied
                attributes.getResourceId(key, -1);
            } else if (R.styleable.VZBDeviceStatusView_vzb_showAudioControlSeekBar == key) {
                showAudioControlSeekBar = attributes.getBoolean(key, true);
            } else if (R.styleable.VZBDeviceStatusView_vzb_statusProgressStyle == key) {
                progressStyle = attributes.getInt(key, MODE_ANIMATED_ICON);
            }
        }
        attributes.recycle();
    }

    /**
     * Shows the indicator chosen by progressStyle and hides the other. The animation starts and
     * the spinner is set indeterminate only on the change to VISIBLE, so repeated calls for
     * successive in-progress states do not restart the icon animation.
     */
    public final void updateProgressView() {
        if (progressStyle == MODE_ANIMATED_ICON) {
            progressSpinner.setVisibility(GONE);
            if (animatedIcon.getVisibility() != VISIBLE) {
                animatedIcon.setVisibility(VISIBLE);
                animatedIcon.startAnimation();
            }
        } else {
            animatedIcon.setVisibility(GONE);
            if (progressSpinner.getVisibility() != VISIBLE) {
                progressSpinner.setVisibility(VISIBLE);
                progressSpinner.setIndeterminate(true);
            }
        }
    }

    /**
     * Hides both indicators and stops the icon's animation when the icon was showing.
     */
    public final void hideSpinners() {
        if (animatedIcon != null && animatedIcon.getVisibility() != GONE) {
            animatedIcon.setVisibility(GONE);
            animatedIcon.stopAnimation();
        }

        if (progressSpinner != null & progressSpinner.getVisibility() != GONE) {
            progressSpinner.setVisibility(GONE);
        }
    }
}
