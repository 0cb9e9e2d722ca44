/*
 * Declares the full set of values the cast UI reads: numeric limits, on/off switches, card
 * layouts, display texts and the sync type. The wrappers in this package take an implementation as
 * their delegate and override a subset, so a getter's answer depends on which wrapper handles it.
 * Nearly every text getter is NonNull; the status and notice texts are the exceptions.
 */
package app.cast.config;

import androidx.annotation.NonNull;

import tv.belsario.api.LayoutsConfig;

// UI configuration values: card layouts, texts and smart play behaviour.
public interface UiConfigProvider {

    int getTimeoutSeconds();

    boolean isHapticEnabled();

    boolean isAutoConnect();

    boolean isSecure();

    boolean isRepeatEnabled();

    boolean isRemoteEnabled();

    int getMaxRetryCount();

    boolean isCastEnabled();

    int getMaxCardCount();

    boolean isVisible();

    boolean isSilentMode();

    boolean isDebugEnabled();

    boolean isTrackingEnabled();

    /**
     * Overridden by CloudUiConfig, which keeps the fallback unless the cloud sets it, and by
     * LayoutsUiConfig, which always takes it from its LayoutsConfig.
     */
    int getSmartPlayCardFrequency();

    boolean shouldPersistSmartPlayAcrossSessions();

    boolean shouldRepeatSmartPlayUntilUserSelectsDevice();

    boolean shouldSmartPlayInvokePlayOnLocalDevice();

    boolean shouldShowDeviceSelectionCardOnDeepLink();

    boolean shouldPlayOnPhoneOnDisconnect();

    boolean isPersistent();

    boolean isLoggingEnabled();

    boolean shouldShowSwitchVideoCard();

    boolean shouldShowDeviceSelectionCardOnSmartNotification();

    boolean shouldShowFirstTimeUserHelpCard();

    @NonNull
    LayoutsConfig.CardLayout getHomeCardLayout();

    @NonNull
    String getTitle();

    /**
     * Subtitle and description are CharSequence, so implementations may return styled text;
     * TextEnrichedUiConfig keeps spans only for the subtitle.
     */
    @NonNull
    CharSequence getSubtitle();

    @NonNull
    String getMessage();

    @NonNull
    LayoutsConfig.CardLayout getSmartPlayCardLayout();

    @NonNull
    String getButtonText();

    @NonNull
    CharSequence getDescription();

    @NonNull
    String getFooterText();

    @NonNull
    String getHintText();

    @NonNull
    String getTagline();

    @NonNull
    String getCaptionText();

    @NonNull
    LayoutsConfig.CardLayout getDeviceCardLayout();

    @NonNull
    String getDeviceName();

    @NonNull
    String getPromptText();

    @NonNull
    String getSmartPlayTitle();

    @NonNull
    String getSmartPlayMessage();

    @NonNull
    String getPositiveText();

    @NonNull
    String getNegativeText();

    @NonNull
    LayoutsConfig.CardLayout getSwitchCardLayout();

    @NonNull
    String getCardTitle();

    @NonNull
    String getBodyText();

    @NonNull
    String getDetailText();

    @NonNull
    String getLinkText();

    @NonNull
    String getRetryText();

    @NonNull
    LayoutsConfig.CardLayout getNotificationCardLayout();

    @NonNull
    String getCancelText();

    @NonNull
    String getConfirmText();

    @NonNull
    String getSecondaryText();

    @NonNull
    String getHelpText();

    @NonNull
    String getRemoteName();

    @NonNull
    String getAppNameText();

    @NonNull
    String getSwitchText();

    @NonNull
    String getDeepLinkText();

    @NonNull
    String getFallbackText();

    @NonNull
    String getAccessibilityText();

    @NonNull
    String getIconText();

    @NonNull
    String getAltText();

    @NonNull
    String getExtraText();

    @NonNull
    String getMarkupText();

    @NonNull
    String getLocaleText();

    @NonNull
    String getCastButtonText();

    @NonNull
    String getErrorText();

    @NonNull
    String getSuccessText();

    @NonNull
    String getUrlText();

    @NonNull
    String getWarningText();

    @NonNull
    String getInfoText();

    @NonNull
    String getActionText();

    /**
     * Not marked NonNull, so implementations may return null; callers should handle it unless the
     * value went through TextEnrichedUiConfig, which turns null into an empty string.
     */
    String getStatusText();

    String getNoticeText();

    @NonNull
    String getFooterHint();

    @NonNull
    String getHeaderText();

    @NonNull
    String getTimeoutText();

    @NonNull
    String getTooltipText();

    @NonNull
    String getLabelText();

    boolean isAnimationEnabled();

    boolean shouldAllowGuestMode();

    int getRetryDelay();

    @NonNull
    String getPlaceholderText();

    @NonNull
    String getSearchingText();

    @NonNull
    String getLegacyText();

    boolean isLegacyLayoutEnabled();

    /**
     * Overridden by CloudUiConfig and LayoutsUiConfig together with the smart play and card flags.
     */
    boolean shouldSyncReconnect();

    /**
     * LayoutsUiConfig answers this from its LayoutsConfig; CloudUiConfig does not override it.
     */
    @NonNull
    LayoutsConfig.ChromecastSyncType getChromecastSyncType();
}
