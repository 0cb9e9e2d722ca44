package ui.finding;

import app.layouts.LayoutFactory;
import app.ui.base.ResultListener;

import tv.belsario.api.LayoutsConfig;

/**
 * Layout factory for the finding screen. It returns a FindingFragment only when the configured
 * notification card layout is OVERLAY, and null otherwise.
 */
public class FindingFactory extends LayoutFactory {
    public FindingFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public ResultListener createLayout(String layoutName) {
        // A fragment is only created for the overlay card layout
        ResultListener resultListener = null;
        // layoutName is not read; only the config decides, so callers must handle a null result.
        LayoutsConfig.CardLayout cardLayout = configProxy.getNotificationCardLayout();
        if (LayoutsConfig.CardLayout.OVERLAY == cardLayout) {
            resultListener = new FindingFragment();
        }
        return resultListener;
    }
}
