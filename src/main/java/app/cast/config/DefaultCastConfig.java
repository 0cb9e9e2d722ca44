/*
 * Supplies a fixed set of cast UI settings: the methods it overrides return constants and none of
 * them reads the delegate passed to the constructor. Only the accessors it leaves to
 * DelegatingCastConfig still forward to the delegate or, when the delegate is null, use that
 * class's fallbacks. Those accessors are getMaxCardCount, getAppNameText, getSmartPlayMessage,
 * getCastButtonText, getRetryText and getSearchingText. Text values carry angle-bracket tokens
 * such as <app_name> and <screen_device_type>, which are returned as written because nothing here
 * substitutes them.
 */
package app.cast.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

/**
 * Final, so the overrides here cannot be changed by subclassing; a wrapper such as
 * OreoCompatCastConfig can only take an instance of this class as its delegate.
 */
public final class DefaultCastConfig extends DelegatingCastConfig {

    public DefaultCastConfig() {
        // Passing null means the inherited, non-overridden accessors use DelegatingCastConfig's
        // fallbacks; for example getMaxCardCount then yields 4 and getAppNameText yields "Tap to
        // TV".
        this(null);
    }

    public DefaultCastConfig(@Nullable UiConfigProvider delegate) {
        // The delegate matters only for the inherited accessors; every override below ignores it,
        // so a delegate cannot change, for instance, isCastEnabled on this class.
        super(delegate);
    }

    @Override
    public boolean isCastEnabled() {
        return true;
    }

    @Override
    public boolean isAutoConnect() {
        return true;
    }

    @Override
    public boolean isSilentMode() {
        return true;
    }

    @Override
    public boolean isTrackingEnabled() {
        return true;
    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }

    @Override
    public int getMaxRetryCount() {
        return 2;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }

    @Override
    public int getTimeoutSeconds() {
        // Twice the 30 that DelegatingCastConfig returns for getTimeoutSeconds when it has no
        // delegate.
        return 60;
    }

    @Override
    public boolean shouldAllowGuestMode() {
        return true;
    }

    @Override
    public int getRetryDelay() {
        return 30;
    }

    @Override
    public boolean isRemoteEnabled() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean isSecure() {
        // With no delegate, the base class answers true for isSecure, isRemoteEnabled and
        // isPersistent, because it combines them with || rather than &&; here isSecure alone is
        // turned to false.
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getSmartPlayCardFrequency() {
        return 0;
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        return true;
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return false;
    }

    @Override
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return false;
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return true;
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return true;
    }

    @Override
    public boolean isRepeatEnabled() {
        return true;
    }

    @Override
    public boolean isHapticEnabled() {
        return true;
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        return false;
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return false;
    }

    @Override
    public boolean shouldShowFirstTimeUserHelpCard() {
        return false;
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getHomeCardLayout() {
        // If this instance is the delegate of an OreoCompatCastConfig, that wrapper still reports
        // INTERSTITIAL on API level 26 for this layout and the other four card layouts.
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getTitle() {
        return "Cast To TV";
    }

    @NonNull
    @Override
    public String getSubtitle() {
        // Returns String where the base class declares CharSequence for getSubtitle and
        // getDescription, which Java allows as a covariant override; callers typed on the base
        // still receive a CharSequence.
        return "Use <icon_cast> icon to cast videos from <app_name> app to nearby streaming devices and smart TVs.";
    }

    @NonNull
    @Override
    public String getMessage() {
        return "Cast Now";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getSmartPlayCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getButtonText() {
        return "Detected <screen_device_type>";
    }

    @NonNull
    @Override
    public String getDescription() {
        return "Do you want to automatically install the <app_name> app on '<screen_friendly_name>'?";
    }

    @NonNull
    @Override
    public String getFooterText() {
        return "Install App";
    }

    @NonNull
    @Override
    public String getHintText() {
        return "Quick <app_name> App Setup on <screen_device_type>";
    }

    @NonNull
    @Override
    public String getTagline() {
        return "Use the TV remote to install the <app_name> app by navigating to the App Store, searching for <app_name>, and selecting 'Install' or 'Download'.";
    }

    @NonNull
    @Override
    public String getCaptionText() {
        return "OK!";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceCardLayout() {
        return LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @NonNull
    @Override
    public String getDeviceName() {
        return "Connect To";
    }

    @NonNull
    @Override
    public String getPromptText() {
        // Same text as getDeviceName, but the two are separate constants, so editing one leaves
        // the other unchanged.
        return "Connect To";
    }

    @NonNull
    @Override
    public String getPlaceholderText() {
        return "No Devices Found";
    }

    @NonNull
    @Override
    public String getDeepLinkText() {
        return "";
    }

    @NonNull
    @Override
    public String getAccessibilityText() {
        return "Need Help?";
    }

    @NonNull
    @Override
    public String getSmartPlayTitle() {
        // Despite the name, this builds an image address: the base comes from a JVM system
        // property, or a fixed default when that property is absent, and a fixed image path is
        // appended. The property is read on every call, so a change shows up on the next call.
        return System.getProperty("belsario.staticUrl", "https://static.example") + "/remote/cards/cast-icon-card/casting_help.png";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getNotificationCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getSwitchCardLayout() {
        // Differs from DelegatingCastConfig's no-delegate fallback, which is INTERSTITIAL for the
        // switch card layout.
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getCancelText() {
        return "Select a Device";
    }

    @NonNull
    @Override
    public String getConfirmText() {
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    @NonNull
    @Override
    public String getSecondaryText() {
        // Same text as getCancelText and as DelegatingCastConfig's own fallback for
        // getSecondaryText, so with a null delegate this override yields the same result as the
        // inherited method.
        return "Select a Device";
    }

    @NonNull
    @Override
    public String getHelpText() {
        // Matches getConfirmText and the base class fallback for getHelpText; the three strings
        // are kept separately.
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    @NonNull
    @Override
    public String getLocaleText() {
        return "Selected";
    }

    @NonNull
    @Override
    public String getIconText() {
        return "Powering On";
    }

    @NonNull
    @Override
    public String getDetailText() {
        return "Pairing With";
    }

    @NonNull
    @Override
    public String getRemoteName() {
        return "Installing App On";
    }

    @NonNull
    @Override
    public String getSwitchText() {
        return "Launching App On";
    }

    @NonNull
    @Override
    public String getLinkText() {
        return "Connecting To";
    }

    @NonNull
    @Override
    public String getBodyText() {
        return "Connected To";
    }

    @NonNull
    @Override
    public String getCardTitle() {
        return "Not Connected";
    }

    @NonNull
    @Override
    public String getPositiveText() {
        return "Cancel";
    }

    @NonNull
    @Override
    public String getNegativeText() {
        return "Disconnect";
    }

    @NonNull
    @Override
    public String getFooterHint() {
        // This value, and those of getTimeoutText and getExtraText below, match
        // DelegatingCastConfig's fallbacks exactly.
        return "fixed";
    }

    @NonNull
    @Override
    public String getTimeoutText() {
        return "interstitial_v1";
    }

    @NonNull
    @Override
    public String getErrorText() {
        return "You can cast videos from this mobile app directly to your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getSuccessText() {
        return "Tap below to automatically install the <app_name> app on your <screen_device_type> to start casting";
    }

    @NonNull
    @Override
    public String getUrlText() {
        return "Yes, Install App";
    }

    @NonNull
    @Override
    public String getWarningText() {
        return "Launching the app install screen on your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getInfoText() {
        return "For your security, press 'Select' on your <screen_device_type> remote to confirm <app_name> app install";
    }

    @NonNull
    @Override
    public String getActionText() {
        return "Use the keypad below to confirm <app_name> app install on your <screen_device_type>";
    }

    @Override
    public String getStatusText() {
        return "Waiting for app install to complete on your <screen_device_type>";
    }

    @Override
    public String getFallbackText() {
        return "App install not started on <screen_device_type>?";
    }

    @Override
    public String getAltText() {
        return "Retry";
    }

    @Override
    public String getNoticeText() {
        return "<app_name> app successfully installed on your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getLegacyText() {
        return "Could not complete automatic app install.";
    }

    @NonNull
    @Override
    public String getHeaderText() {
        return "Please try again or install <app_name> manually with the <screen_device_type> remote.";
    }

    @NonNull
    @Override
    public String getMarkupText() {
        return "OK";
    }

    @NonNull
    @Override
    public String getTooltipText() {
        return "Install the <app_name> app from the app store on your <screen_device_type> to start casting.";
    }

    @NonNull
    @Override
    public String getLabelText() {
        return "Ok, Got It!";
    }

    @NonNull
    @Override
    public String getExtraText() {
        // Not equal to SyncClientFactory.FULL_PORTRAIT_INTERSTITIAL_KEY, so if wrapClient's
        // ConfigProxy lookup returns this value, no ImageSelectorExtension is added to the client
        // chain.
        return "default_interstitial";
    }

    @Override
    public boolean isLegacyLayoutEnabled() {
        return true;
    }

    @Override
    public boolean shouldSyncReconnect() {
        return true;
    }

    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // When ConfigProxy returns this value, SyncClientFactory.createChromecastClient takes its
        // SyncHybridClient branch and wraps that client with wrapClient.
        return LayoutsConfig.ChromecastSyncType.HYBRID;
    }
}
