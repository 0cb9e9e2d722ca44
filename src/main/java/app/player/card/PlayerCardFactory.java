package app.player.card;

import app.layouts.LayoutFactory;
import app.ui.base.ResultListener;
import tv.belsario.api.LayoutsConfig;

/**
 * Builds the extended player card. The resultId is ignored, and each call returns a new fragment.
 */
public class PlayerCardFactory extends LayoutFactory {

    public PlayerCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    /**
     * The name is ignored; this factory is registered only under PlayerCardView.
     */
    @Override
    public ResultListener createLayout(String resultId) {
        return new PlayerCardFragment();
    }
}
