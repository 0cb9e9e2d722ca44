package app.entrypoint;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.device.DeviceInstance;
import session.state.SessionState;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;

/**
 * The triggers a flow starts from; the root node of each flow takes them.
 */
public interface EntryPointManager {
    void onSmartHelp(@NonNull SmartHelpOptions options, Activity activity);

    void onCastIcon(Activity activity);

    void onSmartPlay(Activity activity, BelsarioRequest request, SmartPlayOptions playOptions);

    void onDeepLink(String url, Activity activity);

    /**
     * Unlike the other triggers, this one takes no activity.
     */
    void onSelectDevice(DeviceInstance selected);

    void onPostAuth(Activity activity);

    /** True from the trigger until the flow has finished or failed. */
    boolean isInProgress();

    /**
     * Never null in EntryPointHandler, which returns its final tracker.
     */
    @NonNull
    SessionState getSessionState();
}
