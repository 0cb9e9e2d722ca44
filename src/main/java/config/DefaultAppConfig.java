/*
 * Immutable AppConfig whose constructor checks the ID and the origin before storing all five
 * values in public final fields, which the getters return.
 */
package config;

import app.ConfigSnapshot;

/**
 * Models an application configuration.
 */
public class DefaultAppConfig implements AppConfig {

    public final ConfigSnapshot target;

    public final String configId;

    public final int origin;

    public final String label;

    public final boolean enabled;

    public DefaultAppConfig(
            ConfigSnapshot target,
            String configId,
            int origin,
            String label,
            boolean enabled) {
        // A null ID is rejected with NullPointerException; target and label may still be null.
        if (configId == null) {
            throw new NullPointerException("The Application Configuration ID may not be null");
        }
        // Origin must be 1, 2 or 3. For example, an origin of 0 or 4 throws
        // IllegalArgumentException before any field is set.
        if (origin != ORIGIN_TYPE_1 && origin != ORIGIN_TYPE_2 && origin != ORIGIN_TYPE_3) {
            throw new IllegalArgumentException("Invalid configuration origin.");
        }

        this.target = target;
        this.configId = configId;
        this.origin = origin;
        this.label = label;
        this.enabled = enabled;
    }

    public ConfigSnapshot getTarget() {
        return target;
    }

    public String getConfigId() {
        return configId;
    }

    public String getLabel() {
        return label;
    }

    public int getOrigin() {
        return origin;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
