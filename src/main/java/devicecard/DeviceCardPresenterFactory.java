/*
 * Layout factory that ignores the requested layout ID and returns a new DeviceCardFragment on
 * every call.
 */
package devicecard;

import tv.belsario.api.LayoutsConfig;

import app.layouts.LayoutFactory;
import app.ui.base.ResultListener;

public class DeviceCardPresenterFactory extends LayoutFactory {
    public DeviceCardPresenterFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public ResultListener createLayout(String layoutID) {
        return new DeviceCardFragment();
    }
}
