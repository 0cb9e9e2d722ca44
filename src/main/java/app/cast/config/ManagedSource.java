package app.cast.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.config.api.ConfigManager;

/**
 * The layer for UI values managed through the fetched config beyond CloudUiConfig's UIConfig
 * flags. The config carries none of them yet, so every getter falls through to the delegate.
 */
public final class ManagedSource extends DelegatingCastConfig {

    @NonNull
    public final ConfigManager configManager;

    /**
     * No getter is overridden here, so every value is the delegate's; configManager is held for
     * managed values.
     */
    public ManagedSource(@Nullable UiConfigProvider delegate, @NonNull ConfigManager configManager) {
        super(delegate);
        this.configManager = configManager;
    }
}
