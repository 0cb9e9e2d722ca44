package tv.belsario.utils;

/** Network helper handed to the sender-test client; the client needs only the type. */
public class NetworkUtils {
}
