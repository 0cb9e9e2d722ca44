package tv.belsario.api;

/**
 * Options of one smartPlay request.
 */
public class SmartPlayOptions {
    /**
     * True when the request comes from a smart notification.
     */
    public boolean isFromSmartNotification = false;
    /**
     * ForceShow always shows the device selection card instead of selecting a device
     * automatically.
     */
    public SmartPlayCardVisibility smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityShowHideBasedOnConfiguration;
}
