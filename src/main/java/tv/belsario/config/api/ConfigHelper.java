package tv.belsario.config.api;

/** Config questions asked from several places; Java callers reach them through {@link #Companion}. */
public final class ConfigHelper {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        /** True if the screen config under this key targets a receiver that hosts applets. */
        public boolean isTargetAppReceiverWithApplets(String key) {
            // A config that has not been fetched counts as false, the same as an unconfigured key.
            try {
                ScreenDeviceConfig config = ConfigManager.getInstance().getScreenDeviceConfig(key);
                // VGA is also treated as a receiver that hosts applets.
                return config != null && (config.mTargetAppType == TargetAppType.RECEIVER_WITH_APPLETS
                        || config.mTargetAppType == TargetAppType.VGA);
            } catch (ConfigDBException e) {
                return false;
            }
        }
    }
}
