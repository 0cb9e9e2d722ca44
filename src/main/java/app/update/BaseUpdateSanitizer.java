/*
 * Base for sanitizers, with a no-op sanitize and a log helper that right-aligns the context in a
 * 30-character column.
 */
package app.update;

import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

public abstract class BaseUpdateSanitizer implements IUpdateSanitizer {
    @Override
    public void sanitize() {

    }

    public void log(String context, String message) {
        Logger.i(TAG, String.format("%30s: %s", StringUtils.subString(context, 30), message));
    }
}
