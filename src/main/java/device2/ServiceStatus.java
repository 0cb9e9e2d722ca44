package device2;

/**
 * ServiceStatus describes the possible status values of a device service.
 */
public enum ServiceStatus {

    /**
     * Labels are all three characters wide, which is why ON has a trailing space; this lets the
     * status fill the %-3s columns evenly.
     */
    ON("ON "),
    OFF("OFF"),
    INVALID("INV"),
    VERIFYING("???");

    /**
     * The (short) label for this ServiceStatus value.
     */
    public final String label;

    /**
     * @param label the label for this enum value
     */
    ServiceStatus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
