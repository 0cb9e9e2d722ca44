package activity;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.workflow.UiWorkflowManager;
import app.layouts.UILayoutsFactory;
import app.config.ConfigProxy;
import ui.cards.UiStackManager;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigManager;

/**
 * Holds a singleton {@link LayoutsConfig} decorator for an entire application session.
 */
public final class LayoutsHolder {

    public static LayoutsConfig layoutsConfig;
    public static UiWorkflowManager primaryManager;
    public static UILayoutsFactory cardManager;

    // Holds internal UI settings for the SDK's stack
    public static final UiStackManager settings = new UiStackManager();

    /**
     * Instantiate with a default!
     */
    static {
        // Runs on first use of the class so getLayoutsConfig and the managers are never null
        // before an explicit configure call.
        configure(LayoutsConfig.getDefaultLayoutForBelsarioFutura());
    }

    /**
     * Grab the {@link LayoutsConfig} used to construct this app UI.
     *
     * @return {@link LayoutsConfig} config for managers
     */
    @NonNull
    public static LayoutsConfig getLayoutsConfig() {
        return layoutsConfig;
    }

    /**
     * Grab the {@link UiWorkflowManager}.
     *
     * @return {@link UiWorkflowManager}
     */
    @NonNull
    public static UiWorkflowManager getPrimaryManager() {
        return primaryManager;
    }

    /**
     * Grab the {@link UILayoutsFactory}.
     *
     * @return {@link UILayoutsFactory}
     */
    @NonNull
    public static UILayoutsFactory getCardManager() {
        return cardManager;
    }

    /**
     * Get access to {@link UiStackManager} which customizes internal activity
     * stack
     *
     * @return {@link UiStackManager}
     */
    @NonNull
    public static UiStackManager getSettings() {
        return settings;
    }

    /**
     * Sets the {@link LayoutsConfig} and rebuilds the managers created from it.
     *
     * @param config {@link LayoutsConfig} used to build the remote control
     */
    public static void configure(@NonNull LayoutsConfig config) {
        // Order matters: the config is stored before the managers are built, and the card factory
        // reads the stored field.
        layoutsConfig = config;
        // The shared ConfigProxy was built from the previous config; it reads the new one from now on.
        if (ConfigProxy.instance != null) {
            ConfigProxy.instance.rebuildDelegate(ConfigManager.getInstance(), config, BelsarioContext.getInstance().getContext());
        }
        primaryManager = new UiWorkflowManager(config);
        cardManager = new UILayoutsFactory(layoutsConfig);
        // Layout is built immediately, so each configure call rebuilds the cards from the new
        // config.
        cardManager.createLayout(ConfigProxy.getInstance());
    }

    @VisibleForTesting
    public static void setPrimaryManager(UiWorkflowManager uiWorkflowManager) {
        // Replaces only the workflow manager; the next configure call overwrites it again.
        primaryManager = uiWorkflowManager;
    }

}
