package tv.belsario.config.api;

/** ACTIVE once the config for the app id has been fetched; INACTIVE otherwise. */
public enum SDKMode {
    /**
     * Also the value that a successful fetch reports to every fetch callback.
     */
    ACTIVE,
    INACTIVE
}
