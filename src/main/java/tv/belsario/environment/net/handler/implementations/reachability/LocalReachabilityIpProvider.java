package tv.belsario.environment.net.handler.implementations.reachability;

/** Gives the address of a device known on the LAN, or null. */
public interface LocalReachabilityIpProvider {

    /**
     * A null or unreadable address makes the subnet check find no match.
     */
    String getInternalIp();
}
