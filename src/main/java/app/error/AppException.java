/*
 * Unchecked base exception carrying a message and optional cause; the other error classes here
 * extend it.
 */
package app.error;

public class AppException extends RuntimeException {

    public static final long serialVersionUID = -360986353760294587L;

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

}
