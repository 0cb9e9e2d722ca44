/*
 * An Exception that carries a short error code beside an optional message; both factories build
 * it, and getLocalizedMessage falls back to the code when there is no message.
 */
package tv.belsario.utils;

/**
 * An SDK error: a code such as GENERIC_ERROR, COMMAND_FAILED, EXCEEDED_TIMEOUT or
 * COMMAND_CANCELLED, and a message.
 */
public class BelsarioError extends Exception {

    private final String error;

    public BelsarioError(String error, String message) {
        super(message);
        this.error = error;
    }

    public static BelsarioError newError(String error, String message) {
        return new BelsarioError(error, message);
    }

    public static BelsarioError newError(String error) {
        return new BelsarioError(error, null);
    }

    public String getError() {
        return error;
    }

    @Override
    public String getLocalizedMessage() {
        // With no message, as from newError("EXCEEDED_TIMEOUT"), the localized message is the code
        // itself.
        return getMessage() != null ? getMessage() : error;
    }

    @Override
    public String toString() {
        // Gives, for example, "BelsarioError{COMMAND_FAILED: boom}", or
        // "BelsarioError{COMMAND_FAILED}" when the message is null.
        return "BelsarioError{" + error + (getMessage() != null ? ": " + getMessage() : "") + "}";
    }
}
