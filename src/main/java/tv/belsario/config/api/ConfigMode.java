package tv.belsario.config.api;

/** Where the config fetch stands: not started, in progress, fetched (service), or failed (no config). */
public enum ConfigMode {
    /**
     * Only CONFIG_SERVICE_MODE makes getSdkMode answer ACTIVE.
     */
    NO_CONFIG_MODE,
    CONFIG_FETCH_NOT_STARTED_MODE,
    CONFIG_FETCH_IN_PROGRESS_MODE,
    CONFIG_SERVICE_MODE
}
