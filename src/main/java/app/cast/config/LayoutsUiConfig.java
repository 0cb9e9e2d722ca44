/*
 * Answers the smart play, card and sync settings straight from a LayoutsConfig, so the delegate is
 * never consulted for these getters; everything not overridden here goes to the superclass around
 * the delegate. Unlike CloudUiConfig there is no presence check or fallback: whatever the
 * LayoutsConfig returns is used as is.
 */
package app.cast.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

public final class LayoutsUiConfig extends DelegatingCastConfig {

    @NonNull
    public final LayoutsConfig layoutsConfig;

    public LayoutsUiConfig(@Nullable UiConfigProvider delegate, @NonNull LayoutsConfig layoutsConfig) {
        // The delegate may be null and only serves getters this class does not override.
        super(delegate);
        this.layoutsConfig = layoutsConfig;
    }

    @Override
    public int getSmartPlayCardFrequency() {
        return layoutsConfig.getSmartPlayCardFrequency();
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        return layoutsConfig.getShouldPersistSmartPlayAcrossSessions();
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return layoutsConfig.getShouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return layoutsConfig.getShouldSmartPlayInvokePlayOnLocalDevice();
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return layoutsConfig.getShouldShowDeviceSelectionCardOnDeepLink();
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return layoutsConfig.getShouldPlayOnPhoneOnDisconnect();
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        return layoutsConfig.getShouldShowSwitchVideoCard();
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return layoutsConfig.getShouldShowDeviceSelectionCardOnSmartNotification();
    }

    @Override
    public boolean shouldShowFirstTimeUserHelpCard() {
        return layoutsConfig.getShouldShowFirstTimeUserHelpCard();
    }

    @Override
    public boolean shouldSyncReconnect() {
        return layoutsConfig.getShouldSyncReconnect();
    }

    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // The one enum-valued setting in this class, taken from the LayoutsConfig with no fallback
        // to the delegate.
        return layoutsConfig.getChromecastSyncType();
    }
}
