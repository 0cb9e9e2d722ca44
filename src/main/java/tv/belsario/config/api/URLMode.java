package tv.belsario.config.api;

/** Picks the config backend. */
public enum URLMode {
    PRODUCTION,
    STAGING
}
