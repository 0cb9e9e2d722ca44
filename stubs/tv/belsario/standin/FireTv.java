/*
 * Stands in for a Fire TV on the LAN (no such device here), as the SDK's WhisperLink install path
 * reaches it: it announces itself with its install service "amzn.wp.install" over mDNS on
 * 127.0.0.1, in the record format of JmdnsExplorer, and serves that service on its "inet" port on
 * 127.0.0.1: each connection starts with the WhisperLink request headers, answered with
 * "HTTP/1.0 200", or 404 for another service, then carries binary thrift calls. installByProductId
 * marks the product installed and getInstalledPackageVersion tells the version of an installed
 * one ("" otherwise); leave() withdraws the announcement, so the device is lost.
 * java tv.belsario.standin.FireTv [name] runs one until it is killed.
 */
package tv.belsario.standin;

import com.amazon.whisperlink.core.android.explorers.JmdnsExplorer;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceType;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperplay.service.install.InstallService;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class FireTv implements InstallService.Iface, Closeable {
    public static final String INSTALL_SID = "amzn.wp.install";
    /** Version of every package this device installs. */
    public static final String VERSION = "1.0";
    private static final int IDLE_TIMEOUT_MS = 30000;

    public final String name;
    public final String uuid = UUID.randomUUID().toString();
    private final Set<String> installed = Collections.synchronizedSet(new HashSet<String>());
    private final ServerSocket server;
    private final JmDNS mdns;
    private ServiceInfo record;

    /** Serves on a free port of 127.0.0.1; call announce() to be found. */
    public FireTv(String name) throws IOException {
        this.name = name;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket(0, 50, loopback);
        mdns = JmDNS.create(loopback, uuid);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "FireTv-" + name);
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws Exception {
        FireTv tv = new FireTv(args.length > 0 ? args[0] : "Living room TV");
        tv.announce();
        System.out.println("Fire TV stand-in \"" + tv.name + "\" (" + tv.uuid + ") on 127.0.0.1:" + tv.getPort());
        Thread.sleep(Long.MAX_VALUE);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Announces the device and its install service over mDNS. */
    public synchronized void announce() throws IOException {
        Device device = new Device(name, uuid, DeviceType.STREAMING_STICK.getValue());
        Route route = new Route();
        route.setIpv4("127.0.0.1");
        route.setUnsecurePort(getPort());
        device.putToRoutes("inet", route);
        record = JmdnsExplorer.createServiceInfo(device,
                Collections.singletonList(new Description(INSTALL_SID, null, 0, 0, 0, (short) 1)));
        mdns.registerService(record);
    }

    /** Withdraws the announcement, as a device that leaves the network. */
    public synchronized void leave() {
        if (record != null) {
            mdns.unregisterService(record);
            record = null;
        }
    }

    public boolean isInstalled(String productId) {
        return installed.contains(productId);
    }

    @Override
    public void installByProductId(String productId) {
        installed.add(productId);
    }

    @Override
    public String getInstalledPackageVersion(String packageName) {
        return installed.contains(packageName) ? VERSION : "";
    }

    @Override
    public void close() throws IOException {
        leave();
        mdns.close();
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread connection = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "FireTv-" + name + "-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(IDLE_TIMEOUT_MS);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            boolean install = INSTALL_SID.equals(serviceId(readHeaders(in)));
            out.write((install ? "HTTP/1.0 200 OK\r\n\r\n" : "HTTP/1.0 404 Not Found\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            if (install) {
                TBinaryProtocol protocol = new TBinaryProtocol(new TIOStreamTransport(in, out));
                InstallService.Processor<FireTv> processor = new InstallService.Processor<FireTv>(this);
                while (processor.process(protocol, protocol)) {
                }
            }
        } catch (TTransportException e) {
            // the client closed the connection
        } catch (IOException | TException e) {
            System.err.println("FireTv " + name + ": " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The service a connection asks for, from its x-amzn-svc-uuid header. */
    private static String serviceId(String headers) {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("x-amzn-svc-uuid")) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** The request line and headers, up to the blank line that ends them. */
    private static String readHeaders(InputStream in) throws IOException {
        ByteArrayOutputStream headers = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4 && headers.size() < 8192) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("connection closed in the headers");
            }
            headers.write(b);
            matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return headers.toString("UTF-8");
    }
}
