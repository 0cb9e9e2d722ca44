/*
 * Supplies the presenter for an interstitial layout, choosing between two implementations by a
 * configuration value.
 */
package app.install2;

import app.config.ConfigProxy;
import app.layouts.LayoutFactory;
import app.ui.base.ResultListener;
import tv.belsario.api.LayoutsConfig;

public class InterstitialPresenterFactory extends LayoutFactory {

    public static final String LAYOUT_V1 = "interstitial_v1";
    public static final String LAYOUT_V2 = "interstitial_v2";

    public InterstitialPresenterFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public ResultListener createLayout(String layoutId) {
        // The choice rests on the timeout text from ConfigProxy. When it equals "interstitial_v2",
        // an AppInstallFragment2 is returned; any other value, including null, gives a
        // ServiceXmlResponse.
        String timeoutText = ConfigProxy.getInstance().getTimeoutText();
        if (LAYOUT_V2.equals(timeoutText)) {
            return new AppInstallFragment2();
        } else {
            return new ServiceXmlResponse();
        }
    }
}
