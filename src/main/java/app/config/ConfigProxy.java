/*
 * Exposes one UiConfigProvider that forwards every query to a chain of wrapped providers. The
 * constructor builds that chain once through buildDelegate, using the ConfigManager singleton, the
 * layouts config held by LayoutsHolder and the Belsario context, and stores it in the delegate
 * field. getInstance hands out a lazily created shared proxy, so the first call to it is what
 * triggers the build. rebuildDelegate swaps in a new chain built from the sources it is given.
 * Each forwarding method reads the delegate field on every call, so later calls through the same
 * proxy see the new chain.
 */
package app.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import activity.LayoutsHolder;

import app.cast.config.CloudUiConfig;
import app.cast.config.DefaultCastConfig;
import app.cast.config.LayoutsUiConfig;
import app.cast.config.ManagedSource;
import app.cast.config.OreoCompatCastConfig;
import app.cast.config.TextEnrichedUiConfig;
import app.cast.config.UiConfigProvider;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.LayoutsConfig.CardLayout;
import tv.belsario.api.LayoutsConfig.ChromecastSyncType;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;

/**
 * Final, and a UiConfigProvider itself, so callers can hold it wherever a provider is expected
 * while the concrete chain behind it stays replaceable. The proxy adds no logic of its own: every
 * value, its nullness and any defaulting come from the delegate chain.
 */
public final class ConfigProxy implements UiConfigProvider {

    /** The delegate provider. */
    @NonNull
    public UiConfigProvider delegate;

    /**
     * Creates the shared proxy on the first call and returns that same object afterwards. The
     * constructor builds the chain immediately, so the first call reads whatever ConfigManager,
     * LayoutsHolder and BelsarioContext hold at that moment and has to come after they are set up.
     */
    public static ConfigProxy getInstance() {
        // Null only before the first call, unless some caller has assigned the public instance
        // field directly; in that case the assigned object is returned as is.
        if (instance == null) {
            instance = new ConfigProxy();
        }
        return instance;
    }

    /**
     * Public and mutable, so other code can replace or clear the shared proxy. Setting it to null
     * makes the next getInstance call construct a fresh proxy with a newly built chain.
     */
    @Nullable
    public static ConfigProxy instance;

    /**
     * Needs ConfigManager, the layouts config and the Belsario context to be available already,
     * because the whole chain is built eagerly here.
     */
    public ConfigProxy() {
        // Builds the chain right away rather than on first use, so every forwarding method can
        // read delegate without a null check. The three sources are read once here and not again
        // unless rebuildDelegate runs.
        this.delegate = buildDelegate(
                ConfigManager.getInstance(),
                LayoutsHolder.getLayoutsConfig(),
                BelsarioContext.getInstance().getContext());
    }

    /**
     * Builds the provider chain.
     *
     * Chain: TextEnrich(Oreo(ManagedSource(CloudUi(LayoutsUi(Default)))))
     */
    @NonNull
    public final UiConfigProvider buildDelegate(
            @NonNull ConfigManager mgr,
            @NonNull LayoutsConfig layoutsConfig,
            @NonNull Context ctx) {
        // Constructs from the inside out. DefaultCastConfig is innermost and LayoutsUiConfig wraps
        // it with the layouts config. CloudUiConfig and ManagedSource each wrap the previous layer
        // with the same ConfigManager, and OreoCompatCastConfig takes only the inner layer.
        // TextEnrichedUiConfig, the outermost layer and the one every forwarded call reaches
        // first, gets the Context. Every call creates new objects, so two built chains never share
        // wrapper instances.
        return new TextEnrichedUiConfig(
                new OreoCompatCastConfig(
                        new ManagedSource(
                                new CloudUiConfig(
                                        new LayoutsUiConfig(
                                                new DefaultCastConfig(),
                                                layoutsConfig),
                                        mgr),
                                mgr)),
                ctx);
    }

    // =================================================================
    // Delegation (1:1 method forwarding)
    // =================================================================

    @Override public boolean isCastEnabled()         { return delegate.isCastEnabled(); }
    /**
     * Each forwarding method reads delegate at call time and returns its result unchanged. Nothing
     * is cached here, so a chain rebuilt by rebuildDelegate applies from the next call on.
     */
    @Override public boolean isAutoConnect()          { return delegate.isAutoConnect(); }
    @Override public boolean isSilentMode()           { return delegate.isSilentMode(); }
    @Override public boolean isTrackingEnabled()      { return delegate.isTrackingEnabled(); }
    @Override public boolean isAnimationEnabled()     { return delegate.isAnimationEnabled(); }
    @Override public int getMaxRetryCount()           { return delegate.getMaxRetryCount(); }
    @Override public boolean isDebugEnabled()         { return delegate.isDebugEnabled(); }
    @Override public boolean isLoggingEnabled()       { return delegate.isLoggingEnabled(); }
    @Override public int getTimeoutSeconds()          { return delegate.getTimeoutSeconds(); }
    @Override public boolean shouldAllowGuestMode()   { return delegate.shouldAllowGuestMode(); }
    @Override public int getRetryDelay()              { return delegate.getRetryDelay(); }
    @Override public boolean isRemoteEnabled()        { return delegate.isRemoteEnabled(); }
    @Override public boolean isPersistent()           { return delegate.isPersistent(); }
    @Override public boolean isSecure()               { return delegate.isSecure(); }
    @Override public boolean isVisible()              { return delegate.isVisible(); }
    @Override public int getSmartPlayCardFrequency()  { return delegate.getSmartPlayCardFrequency(); }
    @Override public boolean shouldPersistSmartPlayAcrossSessions()      { return delegate.shouldPersistSmartPlayAcrossSessions(); }
    @Override public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() { return delegate.shouldRepeatSmartPlayUntilUserSelectsDevice(); }
    @Override public boolean shouldSmartPlayInvokePlayOnLocalDevice()     { return delegate.shouldSmartPlayInvokePlayOnLocalDevice(); }
    @Override public boolean shouldShowDeviceSelectionCardOnDeepLink()     { return delegate.shouldShowDeviceSelectionCardOnDeepLink(); }
    @Override public boolean shouldPlayOnPhoneOnDisconnect()               { return delegate.shouldPlayOnPhoneOnDisconnect(); }
    @Override public boolean isRepeatEnabled()                 { return delegate.isRepeatEnabled(); }
    @Override public boolean isHapticEnabled()                 { return delegate.isHapticEnabled(); }
    @Override public boolean shouldShowSwitchVideoCard()       { return delegate.shouldShowSwitchVideoCard(); }
    @Override public boolean shouldShowDeviceSelectionCardOnSmartNotification() { return delegate.shouldShowDeviceSelectionCardOnSmartNotification(); }
    @Override public boolean shouldShowFirstTimeUserHelpCard() { return delegate.shouldShowFirstTimeUserHelpCard(); }
    @Override public int getMaxCardCount()                     { return delegate.getMaxCardCount(); }
    @NonNull @Override public CardLayout getNotificationCardLayout() { return delegate.getNotificationCardLayout(); }
    @NonNull @Override public String getAppNameText()          { return delegate.getAppNameText(); }
    @NonNull @Override public String getSmartPlayMessage()     { return delegate.getSmartPlayMessage(); }
    @NonNull @Override public String getCastButtonText()       { return delegate.getCastButtonText(); }
    @NonNull @Override public String getRetryText()            { return delegate.getRetryText(); }
    @NonNull @Override public String getSearchingText()       { return delegate.getSearchingText(); }
    @NonNull @Override public CardLayout getHomeCardLayout()   { return delegate.getHomeCardLayout(); }
    @NonNull @Override public String getTitle()                { return delegate.getTitle(); }
    /**
     * Subtitle and description come back as CharSequence rather than String, so a caller that
     * needs a String must convert with toString() instead of casting.
     */
    @NonNull @Override public CharSequence getSubtitle()       { return delegate.getSubtitle(); }
    @NonNull @Override public String getMessage()              { return delegate.getMessage(); }
    @NonNull @Override public CardLayout getSmartPlayCardLayout() { return delegate.getSmartPlayCardLayout(); }
    @NonNull @Override public String getButtonText()           { return delegate.getButtonText(); }
    @NonNull @Override public CharSequence getDescription()    { return delegate.getDescription(); }
    @NonNull @Override public String getFooterText()           { return delegate.getFooterText(); }
    @NonNull @Override public String getHintText()             { return delegate.getHintText(); }
    @NonNull @Override public String getTagline()              { return delegate.getTagline(); }
    @NonNull @Override public String getCaptionText()          { return delegate.getCaptionText(); }
    @NonNull @Override public CardLayout getDeviceCardLayout() { return delegate.getDeviceCardLayout(); }
    @NonNull @Override public String getDeviceName()           { return delegate.getDeviceName(); }
    @NonNull @Override public String getPromptText()           { return delegate.getPromptText(); }
    @NonNull @Override public String getPlaceholderText()      { return delegate.getPlaceholderText(); }
    @NonNull @Override public String getDeepLinkText()         { return delegate.getDeepLinkText(); }
    @NonNull @Override public String getAccessibilityText()    { return delegate.getAccessibilityText(); }
    @NonNull @Override public String getSmartPlayTitle()        { return delegate.getSmartPlayTitle(); }
    @NonNull @Override public CardLayout getSwitchCardLayout() { return delegate.getSwitchCardLayout(); }
    @NonNull @Override public String getCancelText()           { return delegate.getCancelText(); }
    @NonNull @Override public String getConfirmText()          { return delegate.getConfirmText(); }
    @NonNull @Override public String getSecondaryText()        { return delegate.getSecondaryText(); }
    @NonNull @Override public String getHelpText()             { return delegate.getHelpText(); }
    @NonNull @Override public String getLocaleText()           { return delegate.getLocaleText(); }
    @NonNull @Override public String getIconText()             { return delegate.getIconText(); }
    @NonNull @Override public String getDetailText()           { return delegate.getDetailText(); }
    @NonNull @Override public String getRemoteName()           { return delegate.getRemoteName(); }
    @NonNull @Override public String getSwitchText()           { return delegate.getSwitchText(); }
    @NonNull @Override public String getLinkText()             { return delegate.getLinkText(); }
    @NonNull @Override public String getBodyText()             { return delegate.getBodyText(); }
    @NonNull @Override public String getCardTitle()            { return delegate.getCardTitle(); }
    @NonNull @Override public String getPositiveText()         { return delegate.getPositiveText(); }
    @NonNull @Override public String getNegativeText()         { return delegate.getNegativeText(); }
    @NonNull @Override public String getFooterHint()           { return delegate.getFooterHint(); }
    @NonNull @Override public String getTimeoutText()          { return delegate.getTimeoutText(); }
    @NonNull @Override public String getErrorText()            { return delegate.getErrorText(); }
    @NonNull @Override public String getSuccessText()          { return delegate.getSuccessText(); }
    @NonNull @Override public String getUrlText()              { return delegate.getUrlText(); }
    @NonNull @Override public String getWarningText()          { return delegate.getWarningText(); }
    @NonNull @Override public String getInfoText()             { return delegate.getInfoText(); }
    @NonNull @Override public String getActionText()           { return delegate.getActionText(); }
    @Override public String getStatusText()                    { return delegate.getStatusText(); }
    @Override public String getFallbackText()                  { return delegate.getFallbackText(); }
    @Override public String getAltText()                       { return delegate.getAltText(); }
    @Override public String getNoticeText()                    { return delegate.getNoticeText(); }
    @NonNull @Override public String getLegacyText()           { return delegate.getLegacyText(); }
    @NonNull @Override public String getHeaderText()           { return delegate.getHeaderText(); }
    @NonNull @Override public String getMarkupText()           { return delegate.getMarkupText(); }
    @NonNull @Override public String getTooltipText()          { return delegate.getTooltipText(); }
    @NonNull @Override public String getLabelText()            { return delegate.getLabelText(); }
    @NonNull @Override public String getExtraText()            { return delegate.getExtraText(); }
    @Override public boolean isLegacyLayoutEnabled()           { return delegate.isLegacyLayoutEnabled(); }
    @Override public boolean shouldSyncReconnect()             { return delegate.shouldSyncReconnect(); }
    @NonNull @Override public ChromecastSyncType getChromecastSyncType() { return delegate.getChromecastSyncType(); }

    /**
     * Rebuilds the delegate chain with the given config sources.
     */
    @VisibleForTesting
    public void rebuildDelegate(
            @NonNull ConfigManager mgr,
            @NonNull LayoutsConfig layoutsConfig,
            @NonNull Context ctx) {
        // Replaces only this proxy's chain and leaves the static instance field alone. Called on
        // the object from getInstance, it changes what every holder of the shared proxy sees;
        // called on a separately constructed proxy, it affects no one else.
        this.delegate = buildDelegate(mgr, layoutsConfig, ctx);
    }
}
