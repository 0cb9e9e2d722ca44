/*
 * AppException subtype forwarding an error message and optional cause to AppException.
 */
package app.error;

public class SocketException2 extends AppException {

    public SocketException2(String error) {
        super(error);
    }

    public SocketException2(String error, Throwable cause) {
        super(error, cause);
    }

}
