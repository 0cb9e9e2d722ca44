/*
 * ServiceException subtype for session errors, built from a message with an optional cause.
 */
package sessionapi;

import app.error.ServiceException;

public class SessionException extends ServiceException {

    public SessionException(String message) {
        super(message);
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }

}
