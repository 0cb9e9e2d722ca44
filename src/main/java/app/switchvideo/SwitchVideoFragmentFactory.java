/*
 * Builds the switch-video card view: the styleable fragment when the layouts config sets the
 * switch-video card type to STYLEABLE, and the plain fragment otherwise.
 */
package app.switchvideo;

import app.layouts.LayoutFactory;
import app.ui.base.ResultListener;
import tv.belsario.api.LayoutsConfig;

public class SwitchVideoFragmentFactory extends LayoutFactory {

    public SwitchVideoFragmentFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public ResultListener createLayout(String forDevice) {
        LayoutsConfig.CardType cardType = layoutsConfig.getSwitchVideoCardType();
        // The comparison is called on the constant, so a null card type gives the plain fragment.
        if (LayoutsConfig.CardType.STYLEABLE.equals(cardType)) {
            return new StyleableSwitchVideoFragment();
        } else {
            return new SwitchVideoFragment();
        }
    }
}
