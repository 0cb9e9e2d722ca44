/*
 * Supplies the manual install card as a layout: every createLayout call returns a new fragment,
 * whatever layout id it receives.
 */
package manualinstall;

import app.layouts.LayoutFactory;
import app.ui.base.ResultListener;
import tv.belsario.api.LayoutsConfig;

public class ManualAppInstallFactory extends LayoutFactory {

    public ManualAppInstallFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public ResultListener createLayout(String layoutId) {
        return new ManualAppInstallCardFragment();
    }
}
