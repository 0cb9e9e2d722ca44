package tv.belsario.config.api;

/** What runs on the screen: the app itself, or a receiver that hosts applets (VGA being one). */
public enum TargetAppType {
    APP,
    RECEIVER_WITH_APPLETS,
    /**
     * VGA is its own constant, so a check for RECEIVER_WITH_APPLETS alone does not match it.
     */
    VGA
}
