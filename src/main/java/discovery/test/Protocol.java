/*
 * Lists the protocol tags a ServiceController is created with; allProtocols returns all seven.
 */
package discovery.test;

public enum Protocol {
    SSDP,
    GCAST,
    MDNS,
    MSF,
    WPLAY,
    TEST,
    ANY;

    public static Protocol[] allProtocols() {
        return new Protocol[]{SSDP, GCAST, MDNS, MSF, WPLAY, TEST, ANY};
    }
}
