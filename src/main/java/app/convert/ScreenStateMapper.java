/*
 * Collapses a device connection state into a numeric screen code: 3 for any in-progress screen
 * step, 4 once connected, otherwise 2.
 */
package app.convert;

import app.devicecache.DeviceStateManager.ConnectionState;

public class ScreenStateMapper {

    public static int toScreenCode(ConnectionState state) {
        switch (state) {
            case SCREEN_SELECTED:
            case SCREEN_CONNECTION_STARTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_POWER_ON_STARTED: {
                return 3;
            }

            case SCREEN_CONNECTED: {
                return 4;
            }

            // Any state not listed above falls through to 2.
            default: {
                return 2;
            }
        }
    }
}
