/*
 * Chooses which device-picker fragment to build from the video session and the layout config. With
 * no requested video it builds the cast-button picker, as an overlay or as a card; with one, it
 * builds the smart-play picker, as an interstitial card or an overlay. The request argument is not
 * read.
 */
package app.devicepicker;

import app.ui.base.ResultListener;
import app.layouts.LayoutFactory;
import session.VideoSessionManager;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

public class DeviceSelectionFragmentFactory extends LayoutFactory {

    public DeviceSelectionFragmentFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public ResultListener createLayout(String request) {
        ResultListener fragment;
        // Determine if smart play
        if (VideoSessionManager.getInstance().getRequestedVideo() == null) {
            if (configProxy.getDeviceCardLayout() == LayoutsConfig.CardLayout.OVERLAY) {
                Logger.i("DeviceSelectionCard", "CastButtonDeviceSelectionCardOverlayFragment");
                fragment = new DevicePickerOverlayFragment();
            } else {
                Logger.i("DeviceSelectionCard", "CastButtonDeviceSelectionCardFragment");
                fragment = new DevicePickerCastButtonFragment();
            }
        } else {

            // In this branch only INTERSTITIAL gives the full card and every other value gives the
            // overlay, while in the branch above only OVERLAY gives the overlay.
            if (configProxy.getSwitchCardLayout() == LayoutsConfig.CardLayout.INTERSTITIAL) {
                Logger.i("DeviceSelectionCard", "SmartPlayDeviceSelectionCardFragment");
                fragment = new SmartPlayDeviceSelectionFragment();
            } else {
                Logger.i("DeviceSelectionCard", "SmartPlayDeviceSelectionCardOverlayFragment");
                fragment = new SmartPlayDeviceSelectionOverlayFragment();
            }
        }
        return fragment;
    }
}
