/*
 * Picks the help fragment from the layouts config. The STYLEABLE card type gives the styleable
 * variant, and any other value, including null, gives the plain fragment. cardName is not used.
 */
package app.firsttimehelp;

import tv.belsario.api.LayoutsConfig;

import app.layouts.LayoutFactory;
import app.ui.base.ResultListener;

public class HelpFragmentFactory extends LayoutFactory {

    public HelpFragmentFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public ResultListener createLayout(String cardName) {
        LayoutsConfig.CardType firstTimeHelpCardType = layoutsConfig.getDraroRiaCardType();

        if (LayoutsConfig.CardType.STYLEABLE.equals(firstTimeHelpCardType)) {
            return new StyleableFirstTimeHelpFragment();
        }

        return new FirstTimeHelpFragment();
    }
}
