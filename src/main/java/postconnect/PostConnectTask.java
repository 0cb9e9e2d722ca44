package postconnect;

import activity.LayoutsHolder;
import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import media.VideoItem;
import session.VideoSessionManager;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;

/**
 * Decides where a video plays: on the connected screen, on the phone, or (null) wherever the user
 * picks in the device selection card; execute() acts on it after the connection changed.
 */
public class PostConnectTask {

    /**
     * The defaults apply until setOptions replaces them; getTargetDevice reads whatever is set
     * when it is called.
     */
    public SmartPlayOptions options = new SmartPlayOptions();

    public void setOptions(SmartPlayOptions options) {
        this.options = options;
    }

    /**
     * The connected screen if there is one. Otherwise the phone when the request hides the card or
     * no screen is there to pick, and null when the card is to be shown.
     */
    public DeviceInstance getTargetDevice() {
        DeviceInstance screen = DeviceStateManagerHolder.getInstance().getScreenDevice();
        if (screen != null) {
            return screen;
        }
        // ForceShow beats everything but a connected screen, even when no screen has been
        // discovered.
        if (options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
            return null;
        }
        // With no discovered screens the card would have nothing to offer, so the phone is chosen
        // instead.
        if (options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide
                || DeviceCache.getInstance().getSortedDeviceCount() == 0) {
            return DeviceInstance.getLocalDevice();
        }
        return null;
    }

    /**
     * Once a lost screen has fallen back to the phone, the requested video goes on there if the
     * config asks to play on the phone after a disconnect.
     */
    public void execute() {
        VideoItem video = VideoSessionManager.getInstance().getRequestedVideo();
        // Acts only when the phone is the connected device, a requested video with an app video
        // exists, and the config asks for it.
        if (!DeviceStateManagerHolder.getInstance().isPhoneConnected() || video == null || video.getAppVideo() == null
                || !ConfigProxy.getInstance().shouldPlayOnPhoneOnDisconnect()) {
            return;
        }
        // The requested position is passed along, so playback on the phone resumes where it was
        // asked to start.
        BelsarioContext.getInstance().invokePlayOnPhoneWithStatus(LayoutsHolder.getSettings().getPresentedActivity(),
                video.getAppVideo(), VideoSessionManager.getInstance().getRequestedPosition(), true, new BelsarioStatus(6));
    }
}
