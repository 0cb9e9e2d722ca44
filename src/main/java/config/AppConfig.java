/*
 * Read-only view of an application configuration: its target snapshot, ID, label, enabled flag and
 * one of three origin codes.
 */
package config;

import app.ConfigSnapshot;

/**
 * Describes an application configuration.
 */
public interface AppConfig {

    int ORIGIN_TYPE_1 = 1;
    int ORIGIN_TYPE_2 = 2;
    int ORIGIN_TYPE_3 = 3;

    ConfigSnapshot getTarget();

    String getConfigId();

    String getLabel();

    int getOrigin();

    boolean isEnabled();
}
