/*
 * Stands in for the SSDP side of the TVs and players on the LAN (none here): a UDP responder on
 * 127.0.0.1 that answers each M-SEARCH, at the searcher's address and port, with one reply per
 * announced device service whose search target it asks for (all of them for ssdp:all), as
 * SsdpSocket reads it: "HTTP/1.1 200 OK" with ST, LOCATION (the description XML, served by the
 * device's own stand-in), USN and SERVER. A device that is off is left out. pointSdkHere() sets
 * belsario.ssdpAddress and belsario.ssdpPort, so the SDK's scanner searches here.
 * description(...) writes a UPnP device description as DeviceDescriptionParser reads it.
 * java tv.belsario.standin.tv.SsdpResponder PORT DIALNAME STOREID KIND... (KIND: roku, sony,
 * netcast, vizio, bdp, xbox, firetv) runs one with those devices, each offering the app DIALNAME
 * (store id STOREID) to install, until it is killed; sony takes port 80 and netcast 8080 and
 * 56789, the ports the SDK builds for them.
 */
package tv.belsario.standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SsdpResponder implements Closeable {
    public static final String DIAL = "urn:dial-multiscreen-org:service:dial:1";
    public static final String ROKU_ECP = "roku:ecp";
    public static final String WEBOS = "urn:lge-com:service:webos-second-screen:1";
    public static final String SONY_SCALAR = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    private static final class Service {
        final String st, udn, location;
        final BooleanSupplier on;

        Service(String st, String udn, String location, BooleanSupplier on) {
            this.st = st;
            this.udn = udn;
            this.location = location;
            this.on = on;
        }
    }

    private final List<Service> services = new CopyOnWriteArrayList<>();
    private final DatagramSocket socket;

    /** Listens on 127.0.0.1:port (0: any free port). */
    public SsdpResponder(int port) throws IOException {
        socket = new DatagramSocket(null);
        // the SDK's multicast socket binds the same port on every address
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread thread = new Thread(this::serve, "SsdpResponder");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void pointSdkHere() {
        System.setProperty("belsario.ssdpAddress", "127.0.0.1");
        System.setProperty("belsario.ssdpPort", String.valueOf(getPort()));
    }

    /** Answers searches for st with this location while on says the device is on. */
    public void announce(String st, String udn, String location, BooleanSupplier on) {
        services.add(new Service(st, udn, location, on));
    }

    @Override
    public void close() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(message);
                if (!message.startsWith("M-SEARCH") || !st.find()) {
                    continue;
                }
                for (Service s : services) {
                    if ((s.st.equals(st.group(1)) || "ssdp:all".equals(st.group(1))) && s.on.getAsBoolean()) {
                        byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + s.location
                                + "\r\nSERVER: Linux/4.4 UPnP/1.0 StandIn/1.0\r\nST: " + s.st + "\r\nUSN: " + s.udn + "::" + s.st
                                + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** A device description; extra holds more elements of the device (e.g. X_DIALEX_DeviceType). */
    public static String description(String deviceType, String friendlyName, String manufacturer, String modelName,
                                     String modelDescription, String udn, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + deviceType
                + "</deviceType><friendlyName>" + friendlyName + "</friendlyName><manufacturer>" + manufacturer
                + "</manufacturer><modelName>" + modelName + "</modelName><modelNumber>" + modelName
                + "</modelNumber><modelDescription>" + modelDescription + "</modelDescription><UDN>" + udn
                + "</UDN><serialNumber>" + udn.substring(udn.length() - 12) + "</serialNumber>" + extra + "</device></root>";
    }

    /** The UDN of a device, the same for the same kind and name. */
    static String udn(Object kind, String friendlyName) {
        return "uuid:" + UUID.nameUUIDFromBytes((kind + "/" + friendlyName).getBytes(StandardCharsets.UTF_8));
    }

    static HttpServer http(int port) throws IOException {
        return HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    }

    static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The text of the first element named tag in xml, null if there is none. */
    static String element(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static void reply(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        SsdpResponder ssdp = new SsdpResponder(Integer.parseInt(args[0]));
        for (int i = 3; i < args.length; i++) {
            String name = "Stand-in " + args[i];
            switch (args[i]) {
                case "roku":
                    Roku roku = new Roku(name, 0);
                    roku.dial.app(args[1], args[2], false);
                    roku.announceTo(ssdp);
                    break;
                case "sony":
                    SonyTv sony = new SonyTv(name, 80, 0);
                    sony.apps.add(args[2]);
                    sony.announceTo(ssdp);
                    System.out.println("  -Dbelsario.wolAddress=127.0.0.1 -Dbelsario.wolPort=" + sony.getWolPort());
                    break;
                case "netcast":
                    LgNetcast lg = new LgNetcast(name, 8080, 56789);
                    lg.dial.app(args[1], args[2], false);
                    lg.announceTo(ssdp);
                    break;
                default:
                    DialTv tv = new DialTv(DialTv.Kind.valueOf(args[i].equals("bdp") ? "SONY_BDP"
                            : args[i].equals("xbox") ? "XBOX_ONE" : args[i].toUpperCase()), name, 0);
                    tv.app(args[1], args[2], false);
                    tv.announceTo(ssdp);
            }
            System.out.println(name + " announced");
        }
        System.out.println("SSDP stand-in on 127.0.0.1:" + ssdp.getPort()
                + ": -Dbelsario.ssdpAddress=127.0.0.1 -Dbelsario.ssdpPort=" + ssdp.getPort());
        Thread.sleep(Long.MAX_VALUE);
    }
}
