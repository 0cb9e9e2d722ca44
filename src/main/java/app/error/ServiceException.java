/*
 * AppException subtype whose two constructors forward a message, with or without a cause, to
 * AppException.
 */
package app.error;

public class ServiceException extends AppException {

    public static final long serialVersionUID = 18652370184765725L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
