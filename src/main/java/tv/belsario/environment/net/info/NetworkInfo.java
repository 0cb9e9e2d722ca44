/*
 * Immutable snapshot of the network state; NetworkManager swaps in a whole new object on each
 * change, so a holder of one always sees a matching set of values.
 */
package tv.belsario.environment.net.info;

/** A snapshot of the phone's network: on a LAN or not, its Wi-Fi names, and a per-connection id. */
public class NetworkInfo {

    public final boolean connectedToLocalNetwork;
    public final String ssid;
    public final String bssid;
    /**
     * A fresh UUID per connection or access point change and null while disconnected; ssid and
     * bssid are null then too.
     */
    public final String sessionId;

    public NetworkInfo(boolean connectedToLocalNetwork, String ssid, String bssid, String sessionId) {
        this.connectedToLocalNetwork = connectedToLocalNetwork;
        this.ssid = ssid;
        this.bssid = bssid;
        this.sessionId = sessionId;
    }

    public boolean isConnectedToLocalNetwork() {
        return connectedToLocalNetwork;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "NetworkInfo{connected=" + connectedToLocalNetwork + ", ssid=" + ssid + ", bssid=" + bssid
                + ", session=" + sessionId + "}";
    }
}
