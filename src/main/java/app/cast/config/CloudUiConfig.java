/*
 * Supplies UI flags that the cloud-delivered UI config can override on top of a fallback. Each
 * overridden getter first takes the superclass value, which is built around the optional delegate.
 * It then asks uiConfigManager for a fresh UIConfig and replaces the value only when that config
 * exists and reports the field as set. No UIConfig is cached, so every call goes to the manager,
 * and while the store throws ConfigDBException the fallback value is returned.
 */
package app.cast.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

public final class CloudUiConfig extends DelegatingCastConfig {

    /**
     * Log tag for the warning written when the UI config cannot be read.
     */
    public static final String TAG = "LegacyCloudUiConfigSource";

    @NonNull
    public final ConfigManager uiConfigManager;

    /**
     * The delegate may be null; it is handed to the superclass, whose getters provide the fallback
     * values used below.
     */
    public CloudUiConfig(@Nullable UiConfigProvider delegate, @NonNull ConfigManager uiConfigManager) {
        super(delegate);
        this.uiConfigManager = uiConfigManager;
    }

    @Nullable
    public final UIConfig getUiConfig() {
        try {
            return uiConfigManager.getUIConfig();
        } catch (ConfigDBException e) {
            Logger.w(TAG, "UI Config not ready");
            return null;
        }
    }

    @Override
    public boolean shouldShowFirstTimeUserHelpCard() {
        // Fallback first: if super returns true and the UIConfig has the field set to false, the
        // result is false; if the field is unset, true is kept.
        boolean result = super.shouldShowFirstTimeUserHelpCard();
        UIConfig uiConfig;
        // The has check separates an unset field from one explicitly set to false, so an absent
        // cloud value never hides the fallback.
        if ((uiConfig = getUiConfig()) != null && uiConfig.hasShouldShowFirstTimeUserHelp()) {
            result = uiConfig.shouldShowFirstTimeUserHelpCard();
        }
        return result;
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        boolean result = super.shouldShowDeviceSelectionCardOnDeepLink();
        UIConfig uiConfig;
        if ((uiConfig = getUiConfig()) != null && uiConfig.hasShouldShowDeviceSelectionCardOnDeepLink()) {
            result = uiConfig.shouldShowDeviceSelectionCardOnDeepLink();
        }
        return result;
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        boolean result = super.shouldShowDeviceSelectionCardOnSmartNotification();
        UIConfig uiConfig;
        if ((uiConfig = getUiConfig()) != null && uiConfig.hasShouldShowDeviceSelectionCardOnSmartNotification()) {
            result = uiConfig.shouldShowDeviceSelectionCardOnSmartNotification();
        }
        return result;
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        boolean result = super.shouldShowSwitchVideoCard();
        UIConfig uiConfig;
        if ((uiConfig = getUiConfig()) != null && uiConfig.hasShouldShowSwitchVideoCard()) {
            result = uiConfig.shouldShowSwitchVideoCard();
        }
        return result;
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        boolean result = super.shouldPlayOnPhoneOnDisconnect();
        UIConfig uiConfig;
        if ((uiConfig = getUiConfig()) != null && uiConfig.hasShouldPlayOnPhoneOnDisconnect()) {
            result = uiConfig.shouldPlayOnPhoneOnDisconnect();
        }
        return result;
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // Same rule for the int: with a fallback of 5 and a cloud value of 2 the result is 2; with
        // the field unset it stays 5, while a cloud value of 0 is a real override.
        int result = super.getSmartPlayCardFrequency();
        UIConfig uiConfig;
        if ((uiConfig = getUiConfig()) != null && uiConfig.hasSmartPlayCardFrequency()) {
            result = uiConfig.getSmartPlayCardFrequency();
        }
        return result;
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        boolean result = super.shouldPersistSmartPlayAcrossSessions();
        UIConfig uiConfig;
        if ((uiConfig = getUiConfig()) != null && uiConfig.hasShouldPersistSmartPlayAcrossSessions()) {
            result = uiConfig.shouldPersistSmartPlayAcrossSessions();
        }
        return result;
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        boolean result = super.shouldRepeatSmartPlayUntilUserSelectsDevice();
        UIConfig uiConfig;
        if ((uiConfig = getUiConfig()) != null && uiConfig.hasShouldRepeatSmartPlayUntilUserSelectsDevice()) {
            result = uiConfig.shouldRepeatSmartPlayUntilUserSelectsDevice();
        }
        return result;
    }

    @Override
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        boolean result = super.shouldSmartPlayInvokePlayOnLocalDevice();
        UIConfig uiConfig;
        if ((uiConfig = getUiConfig()) != null && uiConfig.hasShouldSmartPlayInvokePlayOnLocalDevice()) {
            result = uiConfig.shouldSmartPlayInvokePlayOnLocalDevice();
        }
        return result;
    }

    @Override
    public boolean shouldSyncReconnect() {
        boolean result = super.shouldSyncReconnect();
        UIConfig uiConfig;
        if ((uiConfig = getUiConfig()) != null && uiConfig.hasShouldSyncReconnect()) {
            result = uiConfig.shouldSyncReconnect();
        }
        return result;
    }
}
