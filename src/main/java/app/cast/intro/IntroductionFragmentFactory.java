/*
 * Creates the introduction overlay fragment only when the configured home card layout is OVERLAY,
 * and returns null otherwise; the layout id argument does not affect the outcome.
 */
package app.cast.intro;

import app.layouts.LayoutFactory;
import app.ui.base.ResultListener;
import tv.belsario.api.LayoutsConfig;

public class IntroductionFragmentFactory extends LayoutFactory{

    public IntroductionFragmentFactory(LayoutsConfig aConfig) {
        super(aConfig);
    }

    @Override
    public ResultListener createLayout(String aLayoutId) {
        ResultListener fragment = null;

        LayoutsConfig.CardLayout cardLayout = configProxy.getHomeCardLayout();

        if(LayoutsConfig.CardLayout.OVERLAY == cardLayout) {
            fragment = new IntroductionFragment();
        }

        return fragment;
    }
}
