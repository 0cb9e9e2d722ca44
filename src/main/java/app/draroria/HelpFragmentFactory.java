package app.draroria;

import tv.belsario.api.LayoutsConfig;

import app.layouts.LayoutFactory;
import app.ui.base.ResultListener;

public class HelpFragmentFactory extends LayoutFactory {

    public HelpFragmentFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public ResultListener createLayout(String cardName) {
        LayoutsConfig.CardType draroRiaCardType = layoutsConfig.getDraroRiaCardType();

        if (LayoutsConfig.CardType.STYLEABLE.equals(draroRiaCardType)) {
            return new StyleableDraroRiaFragment();
        }

        return new DraroRiaFragment();
    }
}
