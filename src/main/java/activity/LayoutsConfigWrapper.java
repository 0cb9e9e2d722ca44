package activity;

import app.device.DeviceType;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

/**
 * A wrapper around {@link LayoutsConfig} present in {@link LayoutsHolder} which
 * merges Cloud config settings with App's
 * local config
 */
public class LayoutsConfigWrapper {

    public static final String TAG = "LayoutsConfigWrapper";

    public static LayoutsConfigWrapper instance;
    public static final Object lock = new Object();

    /**
     * Double-checked creation under lock; the outer check skips locking once the instance exists.
     */
    public static LayoutsConfigWrapper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LayoutsConfigWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * @return {@code true} if First Time User Help card should be shown
     */
    public boolean shouldShowFirstTimeUserHelp() {
        // Cloud UI config takes precedence only when it explicitly carries the setting; otherwise
        // the local layouts config decides. The same rule applies to every getter below.
        if (getUiConfig() != null && getUiConfig().hasShouldShowFirstTimeUserHelp()) {
            return getUiConfig().shouldShowFirstTimeUserHelpCard();
        }

        // Local fallback; getLayoutsConfig is set by the LayoutsHolder static initializer, so it
        // is not null here.
        return LayoutsHolder.getLayoutsConfig().getShouldShowFirstTimeUserHelpCard();
    }

    public boolean shouldShowTroubleshootingCards() {
        if (getUiConfig() != null && getUiConfig().hasShouldShowTroubleshootingCards()) {
            return getUiConfig().shouldShowTroubleshootingCards();
        }

        return LayoutsHolder.getLayoutsConfig().getShouldShowTroubleshootingCards();
    }

    /**
     * @return {@code true} if device chooser card should be shown on a deep link
     */
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        if (getUiConfig() != null && getUiConfig().hasShouldShowDeviceSelectionCardOnDeepLink()) {
            return getUiConfig().shouldShowDeviceSelectionCardOnDeepLink();
        }

        return LayoutsHolder.getLayoutsConfig().getShouldShowDeviceSelectionCardOnDeepLink();
    }

    /**
     * @return {@code true} if device chooser card should be shown on a smart notification
     */
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        if (getUiConfig() != null && getUiConfig().hasShouldShowDeviceSelectionCardOnSmartNotification()) {
            return getUiConfig().shouldShowDeviceSelectionCardOnSmartNotification();
        }

        return LayoutsHolder.getLayoutsConfig().getShouldShowDeviceSelectionCardOnSmartNotification();
    }

    /**
     * @return {@code true} if the switch video card should be shown
     */
    public boolean shouldShowSwitchVideoCard() {
        if (getUiConfig() != null && getUiConfig().hasShouldShowSwitchVideoCard()) {
            return getUiConfig().shouldShowSwitchVideoCard();
        }

        return LayoutsHolder.getLayoutsConfig().getShouldShowSwitchVideoCard();
    }

    /**
     *
     * @return {@code true} if video on TV disconnects then play on phone mode
     * should be initiated
     */
    public boolean shouldPlayOnPhoneOnDisconnect() {
        if (getUiConfig() != null && getUiConfig().hasShouldPlayOnPhoneOnDisconnect()) {
            return getUiConfig().shouldPlayOnPhoneOnDisconnect();
        }

        return LayoutsHolder.getLayoutsConfig().getShouldPlayOnPhoneOnDisconnect();
    }

    /**
     * @return the smart play card frequency
     */
    public int getSmartPlayCardFrequency() {
        // The frequency is returned unchanged from whichever source supplies it; no range check is
        // applied.
        if (getUiConfig() != null && getUiConfig().hasSmartPlayCardFrequency()) {
            return getUiConfig().getSmartPlayCardFrequency();
        }

        return LayoutsHolder.getLayoutsConfig().getSmartPlayCardFrequency();
    }

    /**
     * @return {@code true} if smart play should persist across sessions
     */
    public boolean shouldPersistSmartPlayAcrossSessions() {
        if (getUiConfig() != null && getUiConfig().hasShouldPersistSmartPlayAcrossSessions()) {
            return getUiConfig().shouldPersistSmartPlayAcrossSessions();
        }

        return LayoutsHolder.getLayoutsConfig().getShouldPersistSmartPlayAcrossSessions();
    }

    /**
     * @return {@code true} if smart play should be repeated until the user selects a device
     */
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        if (getUiConfig() != null && getUiConfig().hasShouldRepeatSmartPlayUntilUserSelectsDevice()) {
            return getUiConfig().shouldRepeatSmartPlayUntilUserSelectsDevice();
        }

        return LayoutsHolder.getLayoutsConfig().getShouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    /**
     * @return {@code true} if smart play should invoke play on the local device
     */
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        if (getUiConfig() != null && getUiConfig().hasShouldSmartPlayInvokePlayOnLocalDevice()) {
            return getUiConfig().shouldSmartPlayInvokePlayOnLocalDevice();
        }

        return LayoutsHolder.getLayoutsConfig().getShouldSmartPlayInvokePlayOnLocalDevice();
    }

    /**
     * @return {@code true} if sync should reconnect
     */
    public boolean shouldSyncReconnect() {
        if (getUiConfig() != null && getUiConfig().hasShouldSyncReconnect()) {
            return getUiConfig().shouldSyncReconnect();
        }

        return LayoutsHolder.getLayoutsConfig().getShouldSyncReconnect();
    }

    /**
     * Get sync method
     * @return the Chromecast sync type from the screen device config, else from the local config
     */
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // Chromecast sync type comes from the screen device config when it names a sync method.
        ScreenDeviceConfig screenDeviceConfig = DeviceType.CHROMECAST.getScreenDeviceConfig();
        if (screenDeviceConfig != null && screenDeviceConfig.hasSyncMethod()) {
            try {
                // An unrecognised sync method string throws here; it is logged and the local
                // config value is used instead.
                return LayoutsConfig.ChromecastSyncType.ofType(screenDeviceConfig.getSyncMethod());
            } catch (IllegalArgumentException ex) {
                Logger.e(TAG, "getChromecastSyncType(): " + ex);
            }
        }
        return LayoutsHolder.getLayoutsConfig().getChromecastSyncType();
    }

    /**
     * Returns null when the cloud config store throws, which makes every getter above fall back to
     * local config.
     */
    public final UIConfig getUiConfig() {
        UIConfig uiConfig = null;
        try {
            uiConfig = ConfigManager.getInstance().getUIConfig();
        } catch (ConfigDBException e) {
            Logger.w(TAG, "UI cloud config not available");
        }

        return uiConfig;
    }
}
