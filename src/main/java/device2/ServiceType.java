package device2;

/**
 * The protocol a discovered service speaks. A device holds at most one service of each type.
 */
public enum ServiceType {

    UNKNOWN,
    // Found by SSDP
    DIAL(true), ECP(true), SONY_IRCC(true), LG_WEBOS(true), SONY_SCALAR_WEB_API(true),
    UPNP_ROOT(true), AV_TRANSPORT(true), CONNECTION_MANAGER(true), MEDIA_RENDERER(true),
    RENDERING_CONTROL(true), WAN_DEVICE(true), WIFI_DEVICE(true),
    GOOGLECAST, SAMSUNG_MSF,
    // Found by mDNS, value is the DNS-SD service type
    VIZIOCAST("_viziocast._tcp"), AIRPLAY("_airplay._tcp"), TIVO("_tivo-remote._tcp"),
    // Not discovered: built by the LG NetCast controller and by test discovery
    UDAP, TEST;

    /** The mDNS service type, null for services not found by mDNS. */
    public final String value;
    /**
     * This is true only for the types declared with true; isRestorable depends on it.
     */
    public final boolean ssdp;

    /**
     * Used by UNKNOWN, GOOGLECAST, SAMSUNG_MSF, UDAP and TEST, which have no mDNS type and are not
     * SSDP.
     */
    ServiceType() {
        this(null, false);
    }

    ServiceType(boolean ssdp) {
        this(null, ssdp);
    }

    ServiceType(String value) {
        this(value, false);
    }

    ServiceType(String value, boolean ssdp) {
        this.value = value;
        this.ssdp = ssdp;
    }

    public boolean isSsdp() {
        return ssdp;
    }

    /** Whether a stored service of this type can be rebuilt when the cache is read back. */
    public boolean isRestorable() {
        // GOOGLECAST and SAMSUNG_MSF are the only restorable types outside SSDP; the mDNS types,
        // UNKNOWN, UDAP and TEST are not restorable.
        return ssdp || this == SAMSUNG_MSF || this == GOOGLECAST;
    }
}
