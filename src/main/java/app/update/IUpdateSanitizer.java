/*
 * Contract for one update clean-up step; TAG is the log tag shared by implementers.
 */
package app.update;

public interface IUpdateSanitizer {
    String TAG = "IUpdateSanitizer";

    void sanitize();
}
