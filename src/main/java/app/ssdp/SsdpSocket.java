package app.ssdp;

import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Scanner;

import device2.SsdpService;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Logger;

/**
 * A thin wrapper around UDP multicast socket for SSDP. It's limited to the simple use cases of ssdp.
 */

public class SsdpSocket {
    public static final String TAG = "c";

    public static final String LOG_TAG = "BelsarioSSDPSocket";
    public static final String MULTICAST_ADDRESS = "239.255.255.250";
    public static final int SSDP_PORT = 1900;

    public boolean opened = false;
    public DatagramSocket m_unicastSocket;
    public MulticastSocket m_multicastSocket;
    public InetAddress ssdp_group;

    /*
     * Use upnp:rootdevice if you're interested in a UPnP device
     * Use urn:schemas-upnp-org:service:AVTransport:1 if looking for device supporting AVTransport
     * Use urn:schemas-upnp-org:device:MediaRenderer:1 if looking for device supporting UPnP AV Render
     * Use ssdp:all if you want to listen to all SSDP messages
     * Use urn:dial-multiscreen-org:service:dial:1 for DIAL devices
     * Use urn:schemas-upnp-org:service:RenderingControl:1 for devices supporting RenderingControl
     * */
    public static final int MAX_RESULTS = 20;
    public static final String SEARCH_ALL = "ssdp:all";
    public static final String SEARCH_ROOT_DEVICE = "upnp:rootdevice";
    public static final String SEARCH_LG_WEBOS = "urn:lge-com:service:webos-second-screen:1";
    public static final String SEARCH_UDAP = "udap:rootservice";
    public static final String SEARCH_DIAL = "urn:dial-multiscreen-org:service:dial:1";
    public static final String SEARCH_ROKU = "roku:ecp";
    public static final String SEARCH_SONY_IRCC = "urn:schemas-sony-com:service:IRCC:1";
    public static final String SEARCH_SONY_SCALAR = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    public static final String SEARCH_AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String SEARCH_MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String SEARCH_CONNECTION_MANAGER = "urn:schemas-upnp-org:service:ConnectionManager:1";
    public static final String SEARCH_RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    public static final String SEARCH_WAN_DEVICE = "urn:schemas-upnp-org:device:WANDevice:1";
    public static final String SEARCH_WFA_DEVICE = "urn:schemas-wifialliance-org:device:WFADevice:1";
    public static final String SEARCH_MANAGEABLE_DEVICE = "urn:schemas-upnp-org:device:ManageableDevice:2";
    public static final String SEARCH_CONFIGURATION_MANAGEMENT = "urn:schemas-upnp-org:service:ConfigurationManagement:2";

    /**
     * Request and response lines are written as SSDP over UDP uses them; parseResponse compares
     * the NOTIFY line ignoring case and skips any message whose first line begins with "M-SEARCH".
     */
    public static final String NOTIFY_REQUEST_LINE = "NOTIFY * HTTP/1.1";
    public static final String SEARCH_REQUEST_LINE = "M-SEARCH * HTTP/1.1";
    public static final String RESPONSE_LINE = "HTTP/1.1 200 OK";

    public static final String CRLF = "\r\n";

    /*
     * Exported headers
     * */
    public static final String NTS_ALIVE = "ssdp:alive";
    public static final String NTS_BYEBYE = "ssdp:byebye";
    public static final String NTS_UPDATE = "ssdp:update";

    public static final String HEADER_ST = "ST";
    public static final String HEADER_NT = "NT";
    public static final String HEADER_NTS = "NTS";
    public static final String HEADER_LOCATION = "LOCATION";
    public static final String HEADER_SERVER = "SERVER";
    public static final String HEADER_USN = "USN";
    public static final String HEADER_APPLICATION_URL = "Application-URL";
    public static final String HEADER_CACHE_CONTROL = "CACHE-CONTROL";

    public static String buildSearchRequest(String searchTarget) {

        // The MX value of 3 lets responders wait up to three seconds before replying. The blank
        // line at the end closes the header block, so a request without it would be incomplete.
        return "M-SEARCH * HTTP/1.1" + CRLF +
                "HOST: 239.255.255.250:1900" + CRLF +
                "MAN: \"ssdp:discover\"" + CRLF +
                "MX: 3" + CRLF +
                "ST: " + searchTarget + CRLF +
                CRLF;
    }

    /**
     * Opens the ssdp socket. You should call this method before calling send() or receive()
     *
     * @throws IOException
     */
    public void open() throws IOException {
        // Both sockets are created here. A failure partway leaves opened false, so the next send
        // or receive calls open() again and builds new sockets; the earlier ones stay unclosed.
        try {
            // Create a socket for unicast (send) packets
            m_unicastSocket = new DatagramSocket();
            // allow reuse of this port for listening for notify and ok messages
            m_unicastSocket.setReuseAddress(true);

            // The group address is resolved once and reused for sending, joining and leaving, so
            // all three use the same group.
            ssdp_group = InetAddress.getByName(System.getProperty("belsario.ssdpAddress", MULTICAST_ADDRESS));

            // Create a socket for multicast packets
            m_multicastSocket = new MulticastSocket(Integer.getInteger("belsario.ssdpPort", SSDP_PORT));
            // allow reuse of this port for listening for notify and ok messages
            m_multicastSocket.setReuseAddress(true);
            // Join the well known group on the socket
            if (ssdp_group.isMulticastAddress()) m_multicastSocket.joinGroup(ssdp_group);
            // Enable broadcast
            m_multicastSocket.setBroadcast(true);
            // This is set only after every step has succeeded, so callers see the socket as usable
            // only when both sockets are ready.
            opened = true;
        } catch (SocketException e) {
            Logger.w(TAG, "Could not create SSDP client socket. " + e.toString());
            throw e;
        }
    }

    /**
     * Send M-SEARCH request for specified target
     *
     * @param searchTarget the target to search for
     * @throws IOException
     */
    public void sendSearch(String searchTarget) throws IOException {
        // Every public send and receive opens the sockets lazily, so the caller does not have to
        // call open() first.
        if (!opened) {
            open(); // Auto open the socket if closed.
        }
        try {
            String s = buildSearchRequest(searchTarget);
            Logger.v(TAG, "Sending search message =" + s);

            // The request is encoded with the platform default charset. The message built here is
            // plain ASCII, so the encoding does not change its bytes.
            byte[] bytes = s.getBytes();
            DatagramPacket dp = new DatagramPacket(bytes, bytes.length, ssdp_group, Integer.getInteger("belsario.ssdpPort", SSDP_PORT));
            // The search goes out through the unicast socket so that devices reply to that
            // socket's ephemeral port, where receiveUnicast listens.
            m_unicastSocket.send(dp);
        } catch (IOException e) {
            Logger.w(TAG, "Could not send SSDP request " + e.toString());
            throw e;
        }
    }


    /**
     * Listen for unicast response. Blocking call. Will return after an unicast response is received
     *
     * @return A new Device object or null
     * @throws IOException
     */
    public SsdpService receiveUnicast() throws IOException {
        if (!opened) {
            open(); // Auto open the socket if closed.
        }
        // Each datagram uses a fresh 4096-byte buffer. A longer datagram is cut to that size, and
        // only the bytes actually received, dp.getLength(), are decoded.
        byte[] buf = new byte[4096];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        Logger.v(LOG_TAG, "Waiting for unicast SSDP response");
        m_unicastSocket.receive(dp);
        Logger.v(LOG_TAG, "Received unicast SSDP response");
        return parseResponse(new String(dp.getData(), 0, dp.getLength()));
    }

    /**
     * Listen for multicast NOTIFY. Blocking call. Will return after an multicast NOTIFY is received
     *
     * @return A new Device object or null
     * @throws IOException
     */
    public SsdpService receiveMulticast() throws IOException {
        if (!opened) {
            open(); // Auto open the socket if closed.
        }
        byte[] buf = new byte[4096];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        Logger.v(LOG_TAG, "Waiting for multicast SSDP response");
        m_multicastSocket.receive(dp);
        Logger.v(LOG_TAG, "Received multicast SSDP response");
        return parseResponse(new String(dp.getData(), 0, dp.getLength()));
    }

    public void close() {
        // If the unicast socket was never created, the multicast socket was not created either,
        // because open() builds them in that order.
        if (null == m_unicastSocket) return;
        m_unicastSocket.close();
        if (null == m_multicastSocket) return;
        // Leaving the group can fail on a socket that is already broken. The error is only logged
        // so that close() still runs.
        try {
            m_multicastSocket.leaveGroup(ssdp_group);
        } catch (IOException e) {
            Logger.w(TAG, "IOException " + e.toString());
        }
        m_multicastSocket.close();
    }

    /**
     * This returns null for an empty message, an echoed M-SEARCH, or a search target that is not
     * accepted. Any header that is missing keeps the placeholder "NONE".
     */
    public final SsdpService parseResponse(String response) {

        // split response by lines
        Scanner s = new Scanner(response.trim());
        if (!s.hasNextLine()) {
            return null;
        }
        String firstLine = s.nextLine();
        // The multicast socket also receives other clients' M-SEARCH requests, and this socket's
        // own, which describe no device.
        if (firstLine.startsWith("M-SEARCH")) {
            Logger.v(TAG, "Received M-SEARCH message - ignoring.");
            return null;
        }
        if (firstLine.equalsIgnoreCase(NOTIFY_REQUEST_LINE)) {
            Logger.v(TAG, "Received multicast NOTIFY");
        }
        String location = "NONE";
        String usn = "NONE";
        String nts = "NONE";
        String st = "NONE";
        String server = "NONE";
        while (s.hasNextLine()) {
            String hdr = s.nextLine();

            // Lines without a colon, such as stray text, are skipped. Only the first colon splits
            // the line, so a value like a URL keeps its own colons.
            int index = hdr.indexOf(':');
            if (index < 0) {
                continue;
            }
            String key = hdr.substring(0, index);
            String value = hdr.substring(index + 1).trim();
            // ST from a search response and NT from a NOTIFY go into the same field, so both
            // message kinds are filtered the same way. If both appear, the later one wins.
            if (key.equalsIgnoreCase(HEADER_ST) || key.equalsIgnoreCase(HEADER_NT)) {
                st = value;
            } else if (key.equalsIgnoreCase(HEADER_LOCATION)) {
                location = value;
            } else if (key.equalsIgnoreCase(HEADER_NTS)) {
                nts = value;
            } else if (key.equalsIgnoreCase(HEADER_USN)) {
                usn = value;
            } else if (key.equalsIgnoreCase(HEADER_SERVER)) {
                server = value;
            }
        }
        // When LOCATION is missing, the placeholder "NONE" parses to a URI with no host, so ip
        // comes out null.
        String ip = Uri.parse(location).getHost();

        // Log the parsed message
        Logger.v(TAG, "==========SSDP multicast message========");
        Logger.v(TAG, "firstLine:" + firstLine);
        Logger.v(TAG, "location:" + location);
        Logger.v(TAG, "st:" + st);
        Logger.v(TAG, "nts:" + nts);
        Logger.v(TAG, "usn:" + usn);
        Logger.v(TAG, "server:" + server);
        Logger.v(TAG, "ip:" + ((ip == null) ? "null" : ip));
        Logger.v(TAG, "=======================================");

        if (!shouldAcceptTarget(st)) return null;

        return new SsdpService(st, ip, server, usn, location);
    }

    @VisibleForTesting
    public boolean shouldAcceptTarget(String st) {
        // Targets are compared exactly and with case, so a device that reports a listed target in
        // different casing is rejected.
        if (st.equals(SEARCH_DIAL) || st.equals(SEARCH_ROKU) || st.equals(SEARCH_LG_WEBOS) ||
                st.equals(SEARCH_MEDIA_RENDERER) || st.equals(SEARCH_SONY_SCALAR))
            return true;

        // WAN and WFA devices are accepted only when the remote feature flag allows it, checked on
        // every message.
        if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN") && st.equals(SEARCH_WAN_DEVICE))
            return true;

        if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWIFI") && st.equals(SEARCH_WFA_DEVICE))
            return true;

        return false;
    }

}
