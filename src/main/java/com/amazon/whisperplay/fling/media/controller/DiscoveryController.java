package com.amazon.whisperplay.fling.media.controller;

import com.amazon.whisperplay.fling.media.controller.impl.PlayerDeviceImpl;

/**
 * Discovery of the media players on the network.
 */
public interface DiscoveryController {
    interface IDiscoveryListener {
        void playerDiscovered(PlayerDeviceImpl player);

        void playerLost(PlayerDeviceImpl player);

        /**
         * The discovery could not start.
         */
        void discoveryFailure();
    }
}
