/*
 * Sanitizer that logs a message and then clears the service cache stored through LocalPreferences.
 */
package app.update;

import app.settings.LocalPreferences;

public class DefaultUpdateSanitizer extends BaseUpdateSanitizer {
    public static final String SANITIZER_NAME = "DefaultUpdateSanitizer";

    @Override
    public void sanitize() {
        log(SANITIZER_NAME, "Wiping DeviceCache...");
        LocalPreferences.clearServiceCache();
    }
}
