/*
 * Stands in as a placeholder list row while devices are being discovered, reusing the device list
 * item layout with its loading bar shown. It cycles through four device-type icons under a fixed
 * "Finding TV devices" label. startScanning shows the view and schedules countdownTick on the
 * handler once per second. Each tick lowers secondsRemaining and advances the icon; at zero it
 * runs onTimeout instead of rescheduling. stopScanning cancels the pending tick and hides the
 * view, and the view does not hide itself when the countdown runs out.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.device.DeviceType;

import tv.belsario.R;
import tv.belsario.utils.Logger;

public class BelsarioDeviceListScanningView extends FrameLayout {

    /**
     * Resolves to the runtime class's simple name, so a subclass logs under its own name.
     */
    public final String logTag = getClass().getSimpleName();

    public TextView friendlyNameText;
    public ImageView iconView;
    public TextView deviceTypeText;
    public ProgressBar loadingBar;

    public int secondsRemaining;
    /**
     * Created with the no-argument constructor in initViews, so ticks run on the looper of the
     * thread that built the view.
     */
    public Handler handler;
    /**
     * Index of the next entry of deviceTypes to show; it wraps modulo the array length.
     */
    public int iconIndex = 0;

    /**
     * Run once when the countdown reaches zero. It may be null, in which case the countdown simply
     * ends.
     */
    public Runnable onTimeout;
    public void setTimeoutOnFinishedRunnable(Runnable runnable) { this.onTimeout = runnable; }

    /**
     * The order sets the rotation: ROKU shows at construction, then FIRETV, CHROMECAST and
     * SAMSUNGTV_SMART, then back to ROKU.
     */
    public DeviceType[] deviceTypes = new DeviceType[]{DeviceType.ROKU, DeviceType.FIRETV, DeviceType.CHROMECAST, DeviceType.SAMSUNGTV_SMART};

    public BelsarioDeviceListScanningView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public BelsarioDeviceListScanningView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BelsarioDeviceListScanningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioDeviceListScanningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public final void initViews(Context context){
        // Inflate and initialize layout
        View contentView = View.inflate(context, R.layout.vzb_layout_device_list_item, this);

        iconView = contentView.findViewById(R.id.vzb_deviceListItem_iconView);
        friendlyNameText = contentView.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
        deviceTypeText = contentView.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
        loadingBar = contentView.findViewById(R.id.device_loadingBar);
        loadingBar.setVisibility(VISIBLE);

        this.findViewById(R.id.divider).setVisibility(View.INVISIBLE);

        handler = new Handler();

        // Shows ROKU straight away and leaves iconIndex at 1.
        showDeviceType(false);
    }

    public void startScanning(long durationSeconds) {
        BelsarioDeviceListScanningView.this.setVisibility(VISIBLE);
        // The long is narrowed to int. iconIndex is not reset, so the rotation continues from
        // where it stopped.
        this.secondsRemaining = (int)durationSeconds;
        handler.postDelayed(countdownTick, 1000);
    }

    public void stopScanning() {
        // Each tick reposts itself, so removing the pending one ends the chain, and onTimeout does
        // not run.
        handler.removeCallbacks(countdownTick);
        BelsarioDeviceListScanningView.this.setVisibility(GONE);
    }

    public Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            if(BelsarioDeviceListScanningView.this.getContext() != null){
                secondsRemaining--;
                Logger.d(logTag, "Scanning devices countdown=" + secondsRemaining);

                // Example with startScanning(3): ticks at 1 s and 2 s leave 2 and 1 remaining and
                // change the icon, and the tick at 3 s reaches 0 and runs onTimeout. A duration of
                // 0 or less runs onTimeout at the first tick, 1 s after start.
                if (secondsRemaining > 0) {
                    showDeviceType(false);
                    handler.postDelayed(countdownTick, 1000);
                } else {
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }
    };

    public final void showDeviceType(boolean animate) {
        // Reads the current entry, then advances the index for the next call.
        DeviceType iconDeviceType = deviceTypes[iconIndex];
        iconIndex = (iconIndex + 1) % deviceTypes.length;

        Drawable icon;
        switch (iconDeviceType) {
            case FIRETV:
                icon = ContextCompat.getDrawable(BelsarioDeviceListScanningView.this.getContext(), R.drawable.vzb_ic_firetv_active);
                break;
            case CHROMECAST:
                icon = ContextCompat.getDrawable(BelsarioDeviceListScanningView.this.getContext(), R.drawable.vzb_ic_googlecast_active);
                break;
            case SAMSUNGTV_SMART:
                icon = ContextCompat.getDrawable(BelsarioDeviceListScanningView.this.getContext(), R.drawable.vzb_ic_samsung_active);
                break;
            case ROKU:
            // Any type not listed also gets the Roku icon.
            default:
                icon = ContextCompat.getDrawable(BelsarioDeviceListScanningView.this.getContext(), R.drawable.vzb_ic_roku_active);
                break;
        }
        iconView.setImageDrawable(icon);

        friendlyNameText.setText("Finding TV devices near you");
        // The device type text is upper-cased with the default locale.
        deviceTypeText.setText(iconDeviceType.getDisplayName().toUpperCase());

        // Both calls within this class pass false, so the animated branch runs only when another
        // caller passes true.
        if (animate) {
            // Animate change
            Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.vzb_slide_in_top_down);
            animIn.setDuration(500);
            Animation slideAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
            slideAnim.setDuration(500);

            iconView.startAnimation(animIn);
            deviceTypeText.startAnimation(slideAnim);
        }
    }
}
