/*
 * AppException subtype that passes an error message, and optionally a cause, unchanged to
 * AppException.
 */
package app.error;

public class ConnectException extends AppException {

    public static final long serialVersionUID = 18652370184765725L;

    public ConnectException(String error) {
        super(error);
    }

    public ConnectException(String error, Throwable cause) {
        super(error, cause);
    }

}
