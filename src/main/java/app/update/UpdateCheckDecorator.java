/*
 * Decorator that runs another sanitizer at most once per app version string, using
 * LocalPreferences to remember which versions have been handled.
 */
package app.update;

import app.settings.LocalPreferences;

public class UpdateCheckDecorator extends BaseUpdateSanitizer {
    public static final String DECORATOR_NAME = "UpdateCheckDecorator";

    public IUpdateSanitizer wrapped;

    public UpdateCheckDecorator(IUpdateSanitizer wrapped) {
        this.wrapped = wrapped;
    }

    // Runs the wrapped sanitizer only once per version
    @Override
    public void sanitize() {
        String version = "6.5.6-rc8";
        if (!LocalPreferences.hasUpdateCheck(version)) {
            log(DECORATOR_NAME, String.format("Sanitizing update for new version: %s", new Object[]{version}));
            this.wrapped.sanitize();
            // The version is marked only after the wrapped step returns, so if that step throws,
            // the version stays unmarked and the step runs again next time.
            LocalPreferences.markUpdateCheck(version);
        }
    }
}
