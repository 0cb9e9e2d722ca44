package pairing.ui;

import app.layouts.LayoutFactory;
import app.ui.base.ResultListener;

import tv.belsario.api.LayoutsConfig;

public class PairingFragmentFactory extends LayoutFactory {

	public PairingFragmentFactory(LayoutsConfig config) {
		super(config);
	}

	@Override
	public ResultListener createLayout(String layoutName) {

		// Only the "variable" PIN entry style (the UI config's footer hint, "fixed" by default), in
		// any letter case, selects free text entry; any other or null value gives the card layout.
		if ("variable".equalsIgnoreCase(configProxy.getFooterHint())) {
			return new TextEntryPairingFragment();
		}
		return new PairingCardFragment();
	}
}
