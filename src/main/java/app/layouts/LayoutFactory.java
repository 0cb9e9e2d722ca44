package app.layouts;

import app.config.ConfigProxy;
import app.ui.base.ResultListener;
import tv.belsario.api.LayoutsConfig;

/**
 * Builds the fragment of one card, chosen from the layouts config and the UI config.
 */
public abstract class LayoutFactory {

    /**
     * Read by subclasses to pick their layout variant.
     */
    public final LayoutsConfig layoutsConfig;

    /** Set by UILayoutsFactory.createLayout before any card is built. */
    public ConfigProxy configProxy;

    /**
     * configProxy stays null until the factory is registered through UILayoutsFactory.add.
     */
    public LayoutFactory(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    /**
     * @param cardName class name of the card contract asked for
     * @return the card's fragment, or null when the configured layout has none
     */
    public abstract ResultListener createLayout(String cardName);
}
