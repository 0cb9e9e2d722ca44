/*
 * Renders a cast button whose look, visibility and clickability follow a casting state derived
 * from three sources: whether the SDK context is active, how many devices the device cache holds,
 * and the selected device's connection phase. While attached to a window it listens for local
 * broadcasts about each source and also refreshes on window visibility changes; every refresh runs
 * refreshCastingState, then setCastingState, then updateAppearance, then refreshIcon. Taps open
 * the device selection card for the hosting activity, and click(Object, long) first fetches video
 * metadata and requests the video before opening it. Visibility is set only through
 * super.setVisibility, because the public override ignores outside requests.
 */
package tv.belsario.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.discovery2.DeviceCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import media.VideoItem;

import org.jetbrains.annotations.NotNull;

import app.imaging.ViewHelper;

import tv.belsario.R;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

import activity.LayoutsHolder;

import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.config.ConfigProxy;
import session.VideoSessionManager;

/**
 * Cast button that reflects the current casting state.
 */
public class RemoteButton extends FrameLayout
{
    public static final String TAG = RemoteButton.class.getSimpleName();

    /**
     * Receives the asynchronous metadata result for click(Object, long); both references are weak
     * so a pending fetch does not keep the activity or video alive, and if either has been
     * collected the result is dropped.
     */
    public static class MetadataCallback implements ICommandCallback<VideoMetadata>
    {
        @NonNull public WeakReference<Activity> activityRef;
        @NonNull public WeakReference<VideoItem> metadataRef;
        /**
         * Playback start position handed unchanged to setRequestedVideo on success; it is not used
         * on failure.
         */
        public long startPosition;

        public MetadataCallback(Activity activity, VideoItem video, long position)
        {
            this.activityRef = new WeakReference<>(activity);
            this.metadataRef = new WeakReference<>(video);
            this.startPosition = position;
        }

        @Override
        public void onSuccess(VideoMetadata metadata)
        {
            Activity activity = this.activityRef.get();
            VideoItem video = this.metadataRef.get();
            if (activity == null || video == null)
            {
                return;
            }

            // Metadata is attached before setRequestedVideo so the session sees the fetched details;
            // the selection card opens after the request.
            video.setMetadata(metadata);
            VideoSessionManager.getInstance().setRequestedVideo(video, this.startPosition);
            LayoutsHolder.getPrimaryManager().createEntryPointManager().onCastIcon(activity);
        }

        @Override
        public void onFailure(BelsarioError error)
        {
            // On failure the video is never requested, but the selection card still opens, so a
            // failed lookup only loses the metadata.
            Activity activity = this.activityRef.get();
            VideoItem video = this.metadataRef.get();
            if (activity == null || video == null)
            {
                return;
            }

            // Continue on as normal by opening our Cast Icon entry point.
            Logger.d(TAG, String.format("Got error while trying to fetch metadata for %s. Failing over to regular Cast Icon entry point", video));
            LayoutsHolder.getPrimaryManager().createEntryPointManager().onCastIcon(activity);
        }
    }

    /**
     * Starts as DEACTIVATED to match the GONE visibility set in the constructor, so a first
     * refresh that also yields DEACTIVATED needs no appearance update.
     */
    public CastingState castingState = CastingState.DEACTIVATED;
    
    public TextView label;
    /**
     * Filled by registerSignalReceiver and emptied by unregisterReceivers, so it holds only the
     * receivers of the current attachment.
     */
    public ArrayList<BroadcastReceiver> receivers;
    
    /**
     * Icon edge in pixels; refreshIcon sets the icon's bounds to iconSize by iconSize.
     */
    public int iconSize;
    /**
     * Measured width and height requested in onMeasure: the icon plus 12dp of padding on each
     * side.
     */
    public int totalSize;

    /**
     * One of the three icons below, chosen by updateAppearance and tinted and placed by
     * refreshIcon; null until the first appearance update.
     */
    public Drawable currentIcon;
    public int tintColor;
    /**
     * The three state icons are resolved once from styled attributes, with built-in drawables as
     * fallbacks, and are swapped by reference, never rebuilt.
     */
    public final Drawable disconnectedIcon;
    public final AnimationDrawable connectingIcon;
    public final Drawable connectedIcon;

    /**
     * Both flags feed shouldShowCard, which decides visibility when no devices are available; both
     * start true and resetSdkState sets both to false.
     */
    public boolean showWithoutSdk;
    public boolean useSdkState;

    public RemoteButton(@NonNull Context context)
    {
        this(context, null);
    }

    public RemoteButton(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        // Supplies the theme attribute as the default style, so a theme can restyle every button
        // without per-view attributes.
        this(context, attrs, R.attr.vzb_remoteButtonStyle);
    }

    public RemoteButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setContentDescription(getResources().getString(R.string.vzb_cast_icon));
        showWithoutSdk = true;
        useSdkState = true;

        // Receivers registered while attached to a window
        receivers = new ArrayList<>();

        // The icon is drawn as the label's left compound drawable; the centred label with zero
        // drawable padding keeps the icon centred in the frame.
        label = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        label.setLayoutParams(layoutParams);
        label.setCompoundDrawablePadding(0);
        addView(label);

        setForeground(ContextCompat.getDrawable(getContext(),
                R.drawable.vzb_cast_icon_background));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBRemoteButton,
                defStyleAttr, 0);
        // Falls back to the theme's cast icon color when the view attribute is absent.
        tintColor = a.getColor(R.styleable.VZBRemoteButton_vzb_remoteButtonTint,
                ViewHelper.resolveThemeColor(context, R.attr.vzb_castIconColor));

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float density = metrics.density;
        // Default icon size is 24dp; with density 2.0 that is 48px.
        float defaultIconSize = 24 * density;

        iconSize = (int)a.getDimension(R.styleable.VZBRemoteButton_vzb_remoteButtonIconSize,
                defaultIconSize);
        disconnectedIcon = ContextCompat.getDrawable(getContext(),
                a.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconNotConnected,
                                R.drawable.vzb_ic_media_route_off_mono_dark));

        // Connecting animation loops through frames 0, 1, 2, 1 at 500 ms each, a 2-second
        // back-and-forth cycle; frame 1 appears twice so the sequence swings back instead of
        // jumping from 2 to 0.
        connectingIcon = new AnimationDrawable();
        connectingIcon.setOneShot(false);
        connectingIcon.addFrame(ContextCompat.getDrawable(getContext(),
                a.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting0,
                                R.drawable.vzb_ic_media_route_on_0_mono_dark)), 500);
        connectingIcon.addFrame(ContextCompat.getDrawable(getContext(),
                a.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting1,
                                R.drawable.vzb_ic_media_route_on_1_mono_dark)), 500);
        connectingIcon.addFrame(ContextCompat.getDrawable(getContext(),
                a.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting2,
                                R.drawable.vzb_ic_media_route_on_2_mono_dark)), 500);
        connectingIcon.addFrame(ContextCompat.getDrawable(getContext(),
                a.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting1,
                                R.drawable.vzb_ic_media_route_on_1_mono_dark)), 500);
        connectedIcon = ContextCompat.getDrawable(getContext(),
                a.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnected,
                                R.drawable.vzb_ic_media_route_on_mono_dark));

        a.recycle();

        int padding = (int)(12 * density);
        // With a 48px icon at density 2.0: padding is 24px, so totalSize is 48 + 24 * 2 = 96px.
        totalSize = iconSize + padding * 2;

        // Calls super because this class's setVisibility does nothing; the button stays hidden
        // until a refresh chooses a visible state.
        super.setVisibility(GONE);

        // In a layout editor preview no receivers or SDK state are available, so the button is
        // forced visible with the disconnected icon.
        if (this.isInEditMode())
        {
            super.setVisibility(View.VISIBLE);
            setCastingState(CastingState.DISCONNECTED);
        }
    }

    /**
     * Shows the device selection card for the hosting activity, if there is one.
     *
     * @return always true
     */
    public final boolean showSelectCard()
    {
        logVerbose("showSelectCard invoked");

        // The card needs an activity; when the view's context chain holds none, the tap is logged
        // and nothing opens.
        Activity activity = getActivity();

        if (activity != null)
        {
            LayoutsHolder.getPrimaryManager().createEntryPointManager().onCastIcon(activity);
        }

        return true;
    }

    @Nullable
    private Activity getActivity()
    {
        Context context;
        // Walks the wrapper chain through getBaseContext until it finds an Activity; a context
        // that is not a ContextWrapper ends the walk and yields null.
        for (context = getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext())
        {
            if (context instanceof Activity)
            {
                return (Activity) context;
            }
        }
        return null;
    }

    /**
     * Applies tint and size to the current icon, shows it, and starts the animation only when the
     * current icon is the connecting animation.
     */
    public final void refreshIcon() {
        // mutate() gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        if (currentIcon != null) {
            // Refresh the icon.
            currentIcon.mutate()
                    .setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds must
            // be set first or the icon would not show at the intended size.
            currentIcon.setBounds(0, 0, iconSize, iconSize);
            
            label.setCompoundDrawables(currentIcon, null, null, null);

            // Start or restart the animation.
            connectingIcon.stop();

            // The lock is on the class object, so it is shared by every RemoteButton instance in
            // the process.
            synchronized (RemoteButton.class) {
                if (currentIcon instanceof AnimationDrawable) {
                    AnimationDrawable currentDrawable = (AnimationDrawable) currentIcon;
                    try {
                        // Stopping the connecting animation just above means this start begins a
                        // fresh run, and the animation does not keep running after another icon
                        // replaces it.
                        currentDrawable.start();
                    } catch (Exception e) {
                        logWarning("Drawable animation exception " + e);
                    }
                }
            }
        }
    }

    /**
     * Registers one receiver per source of casting state; each reacts by recomputing the whole
     * state rather than reading the intent, and each registration also fires once at once, so
     * attaching triggers three refreshes.
     */
    public final void registerReceivers()
    {
        logVerbose("Registering for external signals");
        // Register for belsario sdk state changes
        registerSignalReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                logInfo("External signal - SDK mode changed with isSDKActive = " +
                        BelsarioContext.getInstance().isActive());
                refreshCastingState();
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));

        // Register for selected device state changes
        registerSignalReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                logInfo("External signal - Selected device state changed = " +
                        DeviceStateManagerHolder.getInstance().getState());
                refreshCastingState();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        // Register for device cache changes
        registerSignalReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                logInfo("External signal - Device cache changed with deviceCount = " +
                        DeviceCache.getInstance().getSortedDeviceCount());
                refreshCastingState();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    public final void registerSignalReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        receivers.add(receiver);
        // LocalBroadcastManager delivers only broadcasts sent inside this process, on the main
        // thread.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);

        // Deliver an initial signal so the current state is picked up right away.
        receiver.onReceive(getContext(), new Intent());
    }

    /**
     * Must mirror registerReceivers; it is called from onDetachedFromWindow so receivers never
     * outlive the window attachment.
     */
    public final void unregisterReceivers()
    {
        logVerbose("Unregistering from external signals");
        for (BroadcastReceiver receiver : receivers)
        {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }

        // Clearing keeps the next attachment from unregistering these receivers again and from
        // growing the list.
        receivers.clear();
    }

    /**
     * Set casting state by querying belsario state
     */
    public final void refreshCastingState()
    {
        // Decision order: inactive SDK gives DEACTIVATED; active with zero cached devices gives
        // UNAVAILABLE; otherwise the selected device's phase decides.
        BelsarioContext belsarioContext = BelsarioContext.getInstance();
        if (belsarioContext.isActive()) {
            refreshForDevices();
        }
        else {
            setCastingState(CastingState.DEACTIVATED);
        }
    }

    public final void refreshForDevices() {
        int availableDeviceCount = DeviceCache.getInstance().getSortedDeviceCount();

        // Only an exact count of zero counts as no devices; for example a count of 3 goes on to
        // the selected device state.
        if (availableDeviceCount == 0) {
            setCastingState(CastingState.UNAVAILABLE);
        }
        else
        {
            updateFromSelectedDevice();
        }
    }

    public final void updateFromSelectedDevice() {
        DeviceStateManager dsm = DeviceStateManagerHolder.getInstance();
        // All five startup phases, from selection through connection, show the connecting
        // animation; only SCREEN_CONNECTED shows the connected icon.
        switch (dsm.getState()) {
            case SCREEN_SELECTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_CONNECTION_STARTED:
                setCastingState(CastingState.CONNECTING);
                break;
            case SCREEN_CONNECTED:
                setCastingState(CastingState.CONNECTED);
                break;
            // Any other device state, including any not listed here, falls back to DISCONNECTED, a
            // visible, clickable button.
            default:
                setCastingState(CastingState.DISCONNECTED);
                break;
        }
    }

    /**
     * Sets the current casting state.
     *
     * @param state The current {@link CastingState} state.
     */
    private void setCastingState(CastingState state) {
        // Repeating the current state does nothing, so updateAppearance runs only on real changes;
        // callers that must repaint without a state change, such as the tint setters, call
        // updateAppearance directly.
        if (state != castingState) {
            logDebug("Changing state from [" + castingState + "] to [" + state + "]");
            castingState = state;
            updateAppearance();
        }
    }

    /**
     * Updates button appearance for the current casting state
     */
    public final void updateAppearance() {
        // Each branch sets the accessibility description, visibility, clickability and icon for
        // one state; refreshIcon then applies them.
        switch (castingState)
        {
            case DEACTIVATED:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_deactivated));

                super.setVisibility(GONE);
                setClickable(false);
                currentIcon = disconnectedIcon;
                break;
            case UNAVAILABLE:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_unavailable));

                // Visibility for UNAVAILABLE is not fixed here but depends on shouldShowCard; the
                // icon is the disconnected one in both outcomes.
                updateForNoDevices();
                currentIcon = disconnectedIcon;
                break;
            case DISCONNECTED:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_disconnected));

                super.setVisibility(VISIBLE);
                setClickable(true);
                setAlpha(1);
                currentIcon = disconnectedIcon;
                break;
            case CONNECTING:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_connecting));

                super.setVisibility(VISIBLE);
                setClickable(true);
                setAlpha(1);
                currentIcon = connectingIcon;
                break;
            case CONNECTED:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_connected));

                super.setVisibility(VISIBLE);
                setClickable(true);
                setAlpha(1);
                currentIcon = connectedIcon;
                break;
        }

        refreshIcon();
    }

    /** Sets the button visibility when no devices are available. */
    public final void updateForNoDevices() {
        // Shows and enables the button when shouldShowCard is true; otherwise hides and disables
        // it.
        boolean showCastButton = shouldShowCard();
        logVerbose("No available devices - shouldShowOnNoAvailableDevices = " + showCastButton);

        if (showCastButton)
        {
            super.setVisibility(VISIBLE);
            setClickable(true);
        }
        else
        {
            super.setVisibility(GONE);
            setClickable(false);
        }
    }

    public final boolean shouldShowCard()
    {
        // With useSdkState set, the answer comes from the configuration's silent mode flag;
        // otherwise showWithoutSdk decides. With the defaults the configuration decides, and after
        // resetSdkState the answer is false.
        return useSdkState ? ConfigProxy.getInstance().isSilentMode() : showWithoutSdk;
    }

    /*
       Overrides
       */

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures the label child; the button's own size is then replaced by
        // totalSize, clamped by each measure spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                resolveSizeAndState(totalSize, widthMeasureSpec, 0),
                resolveSizeAndState(totalSize, heightMeasureSpec, 0));
    }

    /**
     * Entry point from code to enable a click on this button.
     */
    public void click() {
        logVerbose("In click");

        // Plays the click sound itself because a click from code does not go through the touch
        // path that plays it.
        playSoundEffect(SoundEffectConstants.CLICK);

        showSelectCard();
    }

    /**
     * Entry point from code to enable a click on this button. Fetches the metadata for the video,
     * requests it with the supplied start position and opens the selection card.
     */
    public void click(Object appVideo, long startPosition) {
        logVerbose("In click with video");

        // Wraps the app's video object in a new VideoItem; metadata is fetched asynchronously and
        // the callback requests the video and opens the card.
        final VideoItem video = new VideoItem();
        video.setAppVideo(appVideo);
        // getActivity may be null here; the callback then holds a null reference and drops its
        // result.
        video.fetchMetadata(new MetadataCallback(getActivity(), video, startPosition));
    }

    @Override
    public boolean performClick() {
        logVerbose("In performClick");

        // super.performClick returns true when an attached click listener handled the tap; only
        // without one does the default card open, and the value returned is still super's.
        boolean result = super.performClick();
        if (!result) {
            click();
        }
        return result;
    }

    @Override
    public boolean performLongClick() {
        logVerbose("In performLongClick");

        // A handled long-click listener takes priority; otherwise a toast showing the content
        // description acts as a tooltip.
        if (super.performLongClick()) {
            return true;
        }
        CharSequence contentDescription = getContentDescription();
        // With no description there is nothing to show, so the long press is reported unhandled.
        if (TextUtils.isEmpty(contentDescription)) {
            logVerbose("No cheat sheet");
            return false;
        }

        final int[] screenPos = new int[2];
        Rect displayFrame = new Rect();
        getLocationOnScreen(screenPos);
        getWindowVisibleDisplayFrame(displayFrame);

        final Context context = getContext();
        final int width = getWidth();
        final int height = getHeight();
        // midy is the button's vertical centre in screen coordinates, compared with the height of
        // the window's visible frame to choose where the toast goes.
        final int midy = screenPos[1] + height / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        Toast cheatSheet = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);
        // Top placement uses an x offset from the end edge: on a 1080px screen a 96px button at x
        // 900 gives 1080 - 900 - 48 = 132, putting the toast's end edge at the button's centre,
        // and a y offset of one button height.
        if (midy < displayFrame.height()) {
            // Show along the top; follow action buttons
            cheatSheet.setGravity(
                    Gravity.TOP | Gravity.END, screenWidth - screenPos[0] - width / 2, height);
        } else {
            // Show along the bottom center
            cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
        }
        cheatSheet.show();
        // Haptic feedback is given only when the tooltip is shown.
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }

    /**
     * Sets the icon color of the button from a color resource.
     */
    public void setDrawableTintColor(int iconColorResource)
    {
        // Takes a color resource ID, not a color value; updateAppearance runs so the new tint
        // shows even if the state did not change.
        tintColor = getResources().getColor(iconColorResource);
        updateAppearance();
    }

    /**
     * Sets the icon color of the button from a color string.
     */
    public void setDrawableTintColor(@NonNull String hexColor)
    {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on an unknown string, before the tint changes.
        tintColor = Color.parseColor(hexColor);
        updateAppearance();
    }

    /**
     * Registers for external signals while attached to a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        logVerbose("Window attached");
        // Registering here also gives the first state refresh, since each registration signals its
        // receiver once.
        registerReceivers();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        logVerbose("Window detached");
        // Pairs with onAttachedToWindow so broadcasts stop reaching a detached view.
        unregisterReceivers();
    }

    /**
     * Refreshes the casting state whenever the hosting window's visibility changes.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        logVerbose("External signal - Window visibility changed = " + visibility +
                " with isSDKActive = " + BelsarioContext.getInstance().isActive() +
                " and deviceCount = " + DeviceCache.getInstance().getSortedDeviceCount());
        // Runs on every visibility change, so the button catches up on state that changed while
        // its window was not visible.
        refreshCastingState();
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility is driven by the casting state only; outside requests are ignored.
    }

    /**
     * Returns the display state of this button.
     *
     * @return the current {@link CastingState} casting state of the button.
     */
    public CastingState getCastingState() {
        return castingState;
    }

    /**
     * Reset the mode of operation wrt the SDK.
     */
    public void resetSdkState() {
        // Only changes flags read by shouldShowCard; the button's look changes at the next casting
        // state refresh.
        showWithoutSdk = false;
        useSdkState = false;
    }
    
    @Override
    @NotNull
    public String toString() {
        // Reports only the casting state, for log output.
        return String.format("Casting state: %s", castingState);
    }

    // Logging

    public final void logVerbose(String message)
    {
        Logger.v(TAG, formatMessage(message));
    }

    public final void logInfo(String message)
    {
        Logger.i(TAG, formatMessage(message));
    }

    public final void logWarning(String message)
    {
        Logger.w(TAG, formatMessage(message));
    }

    public final void logDebug(String message)
    {
        Logger.d(TAG, formatMessage(message));
    }

    public final String formatMessage(String message)
    {
        // Prefixes each log message with the parent view's simple class name, or an empty name
        // while the view has no parent, to tell apart several buttons on screen.
        return  "[context: " +
                (getParent() != null ? getParent().getClass().getSimpleName() : "") +
                "] " +
                message;
    }
}
