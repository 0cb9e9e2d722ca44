/*
 * Builds the card layout for a scene by reading the smart-play card layout from the config held by
 * the base factory. It returns a new OverlayCardFragment only when that layout is OVERLAY, and
 * null otherwise; the scene state argument is not read.
 */
package app.overlay;

import app.layouts.LayoutFactory;
import app.ui.base.ResultListener;

import tv.belsario.api.LayoutsConfig;

public class OverlayCardFactory extends LayoutFactory {

  public OverlayCardFactory(LayoutsConfig config) {
    super(config);
  }

  // only the overlay card layout has a fragment; other layouts yield null
  @Override
  public ResultListener createLayout(String sceneState) {
    OverlayCardFragment installCardFragment = null;
    LayoutsConfig.CardLayout layout = configProxy.getSmartPlayCardLayout();
    if (LayoutsConfig.CardLayout.OVERLAY == layout) {
      installCardFragment = new OverlayCardFragment();
    }
    return installCardFragment;
  }

}
