/*
 * Owns the UDP socket used for MSF discovery. open binds it and joins the group when the target is
 * multicast. sendDiscover sends the request to the target address, receive waits for one datagram
 * and parses it, and close leaves the group and closes the socket. The joined flag lets send and
 * receive open the socket on first use.
 */
package discovery;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

import device2.SamsungMsfDevice;

import tv.belsario.utils.Logger;

/**
 * Multicast socket for MSF discovery.
 * <p>
 * Sends {"type":"discover"} to the MSF multicast group and parses the "alive"
 * replies into {@link SamsungMsfDevice} instances.
 */
public class MsfSocket {

    public static final String TAG = "c";
    public static final String MULTICAST_GROUP = "224.0.0.7";
    public static final int MSF_PORT = 8001;
    public static final String TYPE_KEY = "type";
    public static final String SID_KEY = "sid";

    /**
     * Set true at the end of a successful open, whether or not a group was joined; send and
     * receive call open while it is false.
     */
    public boolean joined = false;
    public MulticastSocket socket;
    public InetSocketAddress socketAddress;
    public InetAddress groupAddress;

    public void open() throws IOException {
        try {
            // The system properties belsario.msfAddress and belsario.msfPort give the address sent
            // to; a unicast address is sent to from a free port without joining a group.
            groupAddress = InetAddress.getByName(System.getProperty("belsario.msfAddress", MULTICAST_GROUP));
            socketAddress = new InetSocketAddress(groupAddress, Integer.getInteger("belsario.msfPort", MSF_PORT));

            // A multicast target binds the group's port so traffic sent to that port arrives here.
            // A unicast target binds port 0, so the system picks any free port.
            socket = new MulticastSocket(groupAddress.isMulticastAddress() ? socketAddress.getPort() : 0);
            // The 500 ms timeout makes receive throw SocketTimeoutException, so the listen loop
            // can re-check its flag instead of blocking forever.
            socket.setSoTimeout(500);
            if (groupAddress.isMulticastAddress()) {
                socket.joinGroup(groupAddress);
            }
            joined = true;

        } catch (SocketException e) {
            Logger.w(TAG, "Could not create MSF client socket. " + e.toString());
            // Rethrown so the caller can drop the half-opened socket; start2 also releases the
            // multicast lock.
            throw e;
        }
    }

    public void sendDiscover() throws IOException {
        if (!joined) {
            open();
        }
        String searchString = "{\"type\":\"discover\"}";

        try {
            // The request is plain ASCII, so its char length equals its byte count.
            DatagramPacket packet = new DatagramPacket(
                    searchString.getBytes(),
                    searchString.length(),
                    socketAddress
            );

            socket.send(packet);
        } catch (IOException io) {
            Logger.w(TAG, "Could not send MSF discovery request " + io.toString());
            throw io;
        }
    }

    public SamsungMsfDevice receive() throws IOException {
        SamsungMsfDevice recvDiscovery;

        if (!joined) {
            open();
        }

        // Datagrams longer than 4096 bytes are cut to fit the buffer.
        byte[] buffer = new byte[4096];
        DatagramPacket mulPacket = new DatagramPacket(buffer, buffer.length);
        socket.receive(mulPacket);
        // Only the received length is decoded, using the platform default charset.
        String receivedMessage = new String(mulPacket.getData(), 0, mulPacket.getLength());
        recvDiscovery = parseAlive(receivedMessage);

        return recvDiscovery;
    }

    public void close() {
        if (socket == null) {
            return;
        }

        try {
            // For a unicast target no group was joined, so leaveGroup throws. That is logged, and
            // the socket is still closed.
            socket.leaveGroup(groupAddress);
        } catch (IOException e) {
            Logger.w(TAG, "IOException " + e.toString());
        }
        socket.close();
    }

    public final SamsungMsfDevice parseAlive(String aliveString) {
        SamsungMsfDevice msf = null;
        try {
            JSONObject jMsg = new JSONObject(aliveString);
            if (jMsg.has(TYPE_KEY)) {
                String type = jMsg.getString(TYPE_KEY);
                if (type.equalsIgnoreCase("discover"))
                //Ignore "discover" type
                {
                    msf = null;
                } else if (type.equalsIgnoreCase("alive"))
                //Handle "alive" type
                {
                    Logger.v(TAG, "Received alive message =" + jMsg.toString());
                    String nsalive_url = "";
                    if (jMsg.has("data")) {
                        JSONObject data = jMsg.getJSONObject("data");
                        if (data.has("v2")) {
                            JSONObject v2 = data.getJSONObject("v2");
                            if (v2.has("uri")) {
                                nsalive_url = v2.getString("uri");
                            }
                        }
                    }
                    String sid = jMsg.optString(SID_KEY);

                    if (sid == null || sid.isEmpty()) {
                        Logger.w(TAG, "SID is invalid, setting service ID to service url");
                        sid = nsalive_url;
                    }

                    // With an empty URL there is no host, so the address is null.
                    Uri uri = Uri.parse(nsalive_url);
                    String address = uri.getHost();

                    msf = new SamsungMsfDevice(sid, address, nsalive_url);
                } else {
                    msf = null;
                }
            }
        } catch (JSONException e) {
            Logger.w(TAG, "JSONException " + Log.getStackTraceString(e));
        }
        return msf;
    }

}
