/*
 * Entry point that builds the sanitizer for the fixed version string and runs it.
 */
package app.update;

public class UpdateSanitizers {

    public static class SanitizerFactory {
        public static IUpdateSanitizer forVersion(String version) {
            // Only a default branch exists, so every version gets the default sanitizer wrapped in
            // the once-per-version check.
            switch (version) {
                default: {
                    return new UpdateCheckDecorator(new DefaultUpdateSanitizer());
                }
            }
        }
    }

    public static void runSanitizer() {
        String version = "6.5.6-rc8";
        SanitizerFactory.forVersion(version).sanitize();
    }
}
