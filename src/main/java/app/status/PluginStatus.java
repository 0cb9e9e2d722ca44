/*
 * Declares five status constants. Their declaration order fixes the ordinal values.
 */
package app.status;

public enum PluginStatus
{
    RUNNING,
    STOPPED,
    INSTALLABLE,
    NOT_AVAILABLE,
    INVALID
}
