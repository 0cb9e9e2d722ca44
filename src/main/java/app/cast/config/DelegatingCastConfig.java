/*
 * Forms the base of a chain of UI config providers: each accessor forwards to an optional delegate
 * and, when that delegate is null, returns a built-in fallback. Subclasses override only the
 * values they want to fix and inherit forwarding for the rest, so providers can be stacked, for
 * example OreoCompatCastConfig around DefaultCastConfig. Nothing is cached, so each call asks the
 * delegate again and results follow whatever it returns at that moment. Without a delegate, most
 * booleans become false and three become true, while numbers and layouts get fixed defaults and
 * most text becomes empty.
 */
package app.cast.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

/**
 * Declared abstract even though all its methods shown here have bodies, so it is used only through
 * a subclass such as DefaultCastConfig or OreoCompatCastConfig.
 */
public abstract class DelegatingCastConfig implements UiConfigProvider {

    /**
     * Set once in the constructor and never reassigned; null is the case every accessor checks
     * before forwarding. Being public, it lets callers reach the inner provider directly, past any
     * override a subclass makes.
     */
    @Nullable
    public final UiConfigProvider delegate;

    public DelegatingCastConfig(@Nullable UiConfigProvider delegate) {
        // The chain of delegates must end in null or in a provider that does not forward back to
        // this one, because each accessor calls through with no depth limit.
        this.delegate = delegate;
    }

    @Override
    public boolean isCastEnabled() {
        // Accessors written with && short-circuit: with no delegate the answer is false and the
        // delegate is never touched, and with one present its answer is returned unchanged.
        return delegate != null && delegate.isCastEnabled();
    }

    @Override
    public boolean isAutoConnect() {
        return delegate != null && delegate.isAutoConnect();
    }

    @Override
    public boolean isSilentMode() {
        return delegate != null && delegate.isSilentMode();
    }

    @Override
    public boolean isTrackingEnabled() {
        return delegate != null && delegate.isTrackingEnabled();
    }

    @Override
    public boolean isAnimationEnabled() {
        return delegate != null && delegate.isAnimationEnabled();
    }

    @Override
    public int getMaxRetryCount() {
        // Numeric accessors fall back to fixed values when there is no delegate: 2 here, 30 for
        // getTimeoutSeconds and getRetryDelay, 0 for getSmartPlayCardFrequency and 4 for
        // getMaxCardCount. A delegate's value, including zero or a negative number, is passed
        // through unchecked.
        return delegate != null ? delegate.getMaxRetryCount() : 2;
    }

    @Override
    public boolean isDebugEnabled() {
        return delegate != null && delegate.isDebugEnabled();
    }

    @Override
    public boolean isLoggingEnabled() {
        return delegate != null && delegate.isLoggingEnabled();
    }

    @Override
    public int getTimeoutSeconds() {
        return delegate != null ? delegate.getTimeoutSeconds() : 30;
    }

    @Override
    public boolean shouldAllowGuestMode() {
        return delegate != null && delegate.shouldAllowGuestMode();
    }

    @Override
    public int getRetryDelay() {
        return delegate != null ? delegate.getRetryDelay() : 30;
    }

    @Override
    public boolean isRemoteEnabled() {
        // Uses || instead of &&, so with no delegate this returns true rather than false;
        // isPersistent and isSecure follow the same pattern, and only these three booleans default
        // to true.
        return delegate == null || delegate.isRemoteEnabled();
    }

    @Override
    public boolean isPersistent() {
        return delegate == null || delegate.isPersistent();
    }

    @Override
    public boolean isSecure() {
        return delegate == null || delegate.isSecure();
    }

    @Override
    public boolean isVisible() {
        return delegate != null && delegate.isVisible();
    }

    @Override
    public int getSmartPlayCardFrequency() {
        return delegate != null ? delegate.getSmartPlayCardFrequency() : 0;
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        return delegate != null && delegate.shouldPersistSmartPlayAcrossSessions();
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return delegate != null && delegate.shouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return delegate != null && delegate.shouldSmartPlayInvokePlayOnLocalDevice();
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return delegate != null && delegate.shouldShowDeviceSelectionCardOnDeepLink();
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return delegate != null && delegate.shouldPlayOnPhoneOnDisconnect();
    }

    @Override
    public boolean isRepeatEnabled() {
        return delegate != null && delegate.isRepeatEnabled();
    }

    @Override
    public boolean isHapticEnabled() {
        return delegate != null && delegate.isHapticEnabled();
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        return delegate != null && delegate.shouldShowSwitchVideoCard();
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return delegate != null && delegate.shouldShowDeviceSelectionCardOnSmartNotification();
    }

    @Override
    public boolean shouldShowFirstTimeUserHelpCard() {
        return delegate != null && delegate.shouldShowFirstTimeUserHelpCard();
    }

    @Override
    public int getMaxCardCount() {
        // DefaultCastConfig does not override this, so a DefaultCastConfig built with no delegate
        // reports 4.
        return delegate != null ? delegate.getMaxCardCount() : 4;
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getSmartPlayCardLayout() {
        // Layout fallbacks are OVERLAY for the smart play, home and notification cards but
        // INTERSTITIAL for the device and switch cards.
        return delegate != null ? delegate.getSmartPlayCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getButtonText() {
        // The @NonNull promise holds only if the delegate also never returns null, because its
        // value is passed through unchecked; the fallback here and for most text accessors is an
        // empty string.
        return delegate != null ? delegate.getButtonText() : "";
    }

    @NonNull
    @Override
    public CharSequence getDescription() {
        // Declared as CharSequence, so a delegate may return any CharSequence implementation, not
        // only a String; getSubtitle below works the same way.
        return delegate != null ? delegate.getDescription() : "";
    }

    @NonNull
    @Override
    public String getFooterText() {
        return delegate != null ? delegate.getFooterText() : "";
    }

    @NonNull
    @Override
    public String getHintText() {
        return delegate != null ? delegate.getHintText() : "";
    }

    @NonNull
    @Override
    public String getTagline() {
        return delegate != null ? delegate.getTagline() : "";
    }

    @NonNull
    @Override
    public String getCaptionText() {
        return delegate != null ? delegate.getCaptionText() : "";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getHomeCardLayout() {
        return delegate != null ? delegate.getHomeCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getTitle() {
        return delegate != null ? delegate.getTitle() : "";
    }

    @NonNull
    @Override
    public CharSequence getSubtitle() {
        return delegate != null ? delegate.getSubtitle() : "";
    }

    @NonNull
    @Override
    public String getMessage() {
        return delegate != null ? delegate.getMessage() : "";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceCardLayout() {
        return delegate != null ? delegate.getDeviceCardLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @NonNull
    @Override
    public String getDeviceName() {
        return delegate != null ? delegate.getDeviceName() : "";
    }

    @NonNull
    @Override
    public String getPromptText() {
        return delegate != null ? delegate.getPromptText() : "";
    }

    @NonNull
    @Override
    public String getPlaceholderText() {
        return delegate != null ? delegate.getPlaceholderText() : "";
    }

    @NonNull
    @Override
    public String getDeepLinkText() {
        return delegate != null ? delegate.getDeepLinkText() : "";
    }

    @NonNull
    @Override
    public String getAccessibilityText() {
        return delegate != null ? delegate.getAccessibilityText() : "";
    }

    @NonNull
    @Override
    public String getSmartPlayTitle() {
        return delegate != null ? delegate.getSmartPlayTitle() : "";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getNotificationCardLayout() {
        return delegate != null ? delegate.getNotificationCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getAppNameText() {
        // Unlike most text accessors, this one has a non-empty fallback. DefaultCastConfig
        // overrides neither it nor the next four, getSmartPlayMessage through getSearchingText, so
        // that class returns these fallbacks when built without a delegate.
        return delegate != null ? delegate.getAppNameText() : "Tap to TV";
    }

    @NonNull
    @Override
    public String getSmartPlayMessage() {
        return delegate != null ? delegate.getSmartPlayMessage() : "Finding nearby TV devices";
    }

    @NonNull
    @Override
    public String getCastButtonText() {
        return delegate != null ? delegate.getCastButtonText() : "Play On Phone";
    }

    @NonNull
    @Override
    public String getRetryText() {
        return delegate != null ? delegate.getRetryText() : "Finding device";
    }

    @NonNull
    @Override
    public String getSearchingText() {
        return delegate != null ? delegate.getSearchingText() : "Finding castable devices";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getSwitchCardLayout() {
        return delegate != null ? delegate.getSwitchCardLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @NonNull
    @Override
    public String getCancelText() {
        return delegate != null ? delegate.getCancelText() : "";
    }

    @NonNull
    @Override
    public String getConfirmText() {
        return delegate != null ? delegate.getConfirmText() : "";
    }

    @NonNull
    @Override
    public String getSecondaryText() {
        // Non-empty fallback, identical to DefaultCastConfig's override, as is the fallback for
        // getHelpText below.
        return delegate != null ? delegate.getSecondaryText() : "Select a Device";
    }

    @NonNull
    @Override
    public String getHelpText() {
        return delegate != null ? delegate.getHelpText() : "Cast to TV or play on <remote_device_screen_type>";
    }

    @NonNull
    @Override
    public String getLocaleText() {
        return delegate != null ? delegate.getLocaleText() : "";
    }

    @NonNull
    @Override
    public String getIconText() {
        return delegate != null ? delegate.getIconText() : "";
    }

    @NonNull
    @Override
    public String getDetailText() {
        return delegate != null ? delegate.getDetailText() : "";
    }

    @NonNull
    @Override
    public String getRemoteName() {
        return delegate != null ? delegate.getRemoteName() : "";
    }

    @NonNull
    @Override
    public String getSwitchText() {
        return delegate != null ? delegate.getSwitchText() : "";
    }

    @NonNull
    @Override
    public String getLinkText() {
        return delegate != null ? delegate.getLinkText() : "";
    }

    @NonNull
    @Override
    public String getBodyText() {
        return delegate != null ? delegate.getBodyText() : "";
    }

    @NonNull
    @Override
    public String getCardTitle() {
        return delegate != null ? delegate.getCardTitle() : "";
    }

    @NonNull
    @Override
    public String getPositiveText() {
        return delegate != null ? delegate.getPositiveText() : "";
    }

    @NonNull
    @Override
    public String getNegativeText() {
        return delegate != null ? delegate.getNegativeText() : "";
    }

    @NonNull
    @Override
    public String getFooterHint() {
        // Non-empty fallbacks also apply here, to getTimeoutText and to getExtraText, so these
        // three never come back empty when there is no delegate.
        return delegate != null ? delegate.getFooterHint() : "fixed";
    }

    @NonNull
    @Override
    public String getTimeoutText() {
        return delegate != null ? delegate.getTimeoutText() : "interstitial_v1";
    }

    @NonNull
    @Override
    public String getErrorText() {
        return delegate != null ? delegate.getErrorText() : "";
    }

    @NonNull
    @Override
    public String getSuccessText() {
        return delegate != null ? delegate.getSuccessText() : "";
    }

    @NonNull
    @Override
    public String getUrlText() {
        return delegate != null ? delegate.getUrlText() : "";
    }

    @NonNull
    @Override
    public String getWarningText() {
        return delegate != null ? delegate.getWarningText() : "";
    }

    @NonNull
    @Override
    public String getInfoText() {
        return delegate != null ? delegate.getInfoText() : "";
    }

    @NonNull
    @Override
    public String getActionText() {
        return delegate != null ? delegate.getActionText() : "";
    }

    @Override
    public String getStatusText() {
        return delegate != null ? delegate.getStatusText() : "";
    }

    @Override
    public String getFallbackText() {
        return delegate != null ? delegate.getFallbackText() : "";
    }

    @Override
    public String getAltText() {
        return delegate != null ? delegate.getAltText() : "";
    }

    @Override
    public String getNoticeText() {
        return delegate != null ? delegate.getNoticeText() : "";
    }

    @NonNull
    @Override
    public String getLegacyText() {
        return delegate != null ? delegate.getLegacyText() : "";
    }

    @NonNull
    @Override
    public String getHeaderText() {
        return delegate != null ? delegate.getHeaderText() : "";
    }

    @NonNull
    @Override
    public String getMarkupText() {
        return delegate != null ? delegate.getMarkupText() : "";
    }

    @NonNull
    @Override
    public String getTooltipText() {
        return delegate != null ? delegate.getTooltipText() : "";
    }

    @NonNull
    @Override
    public String getLabelText() {
        return delegate != null ? delegate.getLabelText() : "";
    }

    @NonNull
    @Override
    public String getExtraText() {
        // SyncClientFactory.wrapClient compares the extra text read through ConfigProxy with its
        // full-portrait key; this fallback does not match that key, so if this value reaches the
        // check, no image selection is added.
        return delegate != null ? delegate.getExtraText() : "default_interstitial";
    }

    @Override
    public boolean isLegacyLayoutEnabled() {
        return delegate != null && delegate.isLegacyLayoutEnabled();
    }

    @Override
    public boolean shouldSyncReconnect() {
        return delegate != null && delegate.shouldSyncReconnect();
    }

    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // With no delegate the Chromecast sync type is HYBRID, which
        // SyncClientFactory.createChromecastClient maps to a SyncHybridClient inside the
        // wrapClient chain; a delegate that returns null sends that factory to its last branch
        // instead.
        return delegate != null ? delegate.getChromecastSyncType() : LayoutsConfig.ChromecastSyncType.HYBRID;
    }
}
