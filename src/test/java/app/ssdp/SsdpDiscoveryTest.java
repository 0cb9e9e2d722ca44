/*
 * Checks that parsing an SSDP search reply and then fetching the UPnP description at its LOCATION
 * gives a service with its type, address, manufacturer, control URL and device type, and that a
 * device instance takes its details from those services. Each test starts a loopback HTTP server
 * that builds a description for any path from the path's own dash-separated parts. The helper
 * discover() parses a made-up reply pointing at that server, starts the fetch, and pumps the
 * Robolectric main looper until the callback fires. The server and its base URL are per-test
 * state, created in @Before and stopped in @After.
 */
package app.ssdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import app.device.DeviceInstance;
import app.device.DeviceType;
import device2.ServiceType;
import device2.SsdpService;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.URLMode;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** An SSDP reply and the description XML at its LOCATION make a typed service and device. */
@RunWith(RobolectricTestRunner.class)
public class SsdpDiscoveryTest {

    /**
     * A fresh server for each test, stopped in stop().
     */
    private HttpServer server;
    private String base;

    @Before
    public void serveDescriptions() throws Exception {
        // no config: the device types come from the built-in patterns
        ConfigManager.getInstance().initWithoutFetch(RuntimeEnvironment.getApplication(), "none", false, true, URLMode.PRODUCTION);
        // Port 0 lets the system pick a free port; the real one is read back once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", ex -> {
            // The request path without its leading slash becomes the device name, e.g.
            // "/Roku-3810X-Roku_Streaming_Player" gives "Roku-3810X-Roku_Streaming_Player".
            String name = ex.getRequestURI().getPath().substring(1);
            // Needs at least three parts: that example splits into "Roku", "3810X" and "Roku
            // Streaming Player", and the friendly name becomes "Living room Roku".
            String[] d = name.replace('_', ' ').split("-");   // manufacturer-model-description, "_" for " "
            byte[] xml = ("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<deviceType>urn:schemas-upnp-org:device:tvdevice:1</deviceType><friendlyName>Living room " + d[0]
                    + "</friendlyName><manufacturer>" + d[0] + "</manufacturer><modelName>" + d[1] + "</modelName>"
                    + "<modelNumber>" + d[1] + "</modelNumber><modelDescription>" + d[2] + "</modelDescription>"
                    + "<UDN>uuid:" + name + "</UDN><serialNumber>SN-" + name + "</serialNumber></device></root>")
                    .getBytes(StandardCharsets.UTF_8);
            // The handler reads base only when a request arrives, after it has been set, so the
            // DIAL Application-URL points back to this same server.
            ex.getResponseHeaders().add("Application-URL", base + "apps/");
            // The body length is known in advance, so the response is sent with a fixed length
            // rather than chunked.
            ex.sendResponseHeaders(200, xml.length);
            ex.getResponseBody().write(xml);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Builds a reply with CRLF-ended headers and a blank line at the end; its USN is "uuid:" plus
     * the path name, then "::" and the ST.
     */
    private SsdpService discover(String st, String description) throws InterruptedException {
        SsdpService service = new SsdpSocket().parseResponse("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: " + st
                + "\r\nLOCATION: " + base + description + "\r\nUSN: uuid:" + description + "::" + st + "\r\nSERVER: test\r\n\r\n");
        // parseResponse returns null for anything other than a usable reply, as the last two
        // asserts of the first test show.
        assertNotNull(service);
        // Holds either the updated service or the error, so a failure ends the wait loop as well.
        AtomicReference<Object> result = new AtomicReference<>();
        new ServiceInfoFetcher().fetchServiceInfo(service.xmlURL, service, new ICommandCallback<SsdpService>() {
            @Override
            public void onSuccess(SsdpService s) {
                result.set(s);
            }

            @Override
            public void onFailure(BelsarioError error) {
                result.set(error);
            }
        });
        // Waits up to 10 seconds, idling the main looper on each pass so that callbacks posted to
        // the main thread run; the sleep leaves time for the HTTP fetch.
        for (long end = System.currentTimeMillis() + 10000; result.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The fetch must hand back the same object it was given; on failure the message shows the
        // error.
        assertTrue(String.valueOf(result.get()), result.get() == service);
        return service;
    }

    @Test
    public void repliesAndDescriptionsGiveServiceAndDeviceTypes() throws Exception {
        SsdpService ecp = discover("roku:ecp", "Roku-3810X-Roku_Streaming_Player");
        assertEquals(ServiceType.ECP, ecp.serviceType);
        assertEquals("127.0.0.1", ecp.ipAddress);
        assertEquals("Roku", ecp.manufacturer);
        // For ECP the control URL stays the description URL.
        assertEquals(ecp.xmlURL, ecp.controlURL);
        assertEquals(DeviceType.ROKU, ecp.getDeviceType());

        SsdpService dial = discover("urn:dial-multiscreen-org:service:dial:1", "Amazon-AFTMM-Fire_TV");
        assertEquals(ServiceType.DIAL, dial.serviceType);
        // For DIAL the control URL comes from the Application-URL response header.
        assertEquals(base + "apps/", dial.controlURL);
        assertEquals(DeviceType.FIRETV, dial.getDeviceType());

        assertEquals(DeviceType.CHROMECAST, discover("urn:dial-multiscreen-org:service:dial:1", "Google_Inc.-Eureka_Dongle-Cast").getDeviceType());
        assertEquals(DeviceType.LG_NETCAST, discover("urn:schemas-upnp-org:device:MediaRenderer:1", "LG_Electronics-42LN5700-LG_NetCast_TV").getDeviceType());
        // A manufacturer with no known pattern gives BAD_DEVICE.
        assertEquals(DeviceType.BAD_DEVICE, discover("urn:schemas-upnp-org:device:MediaRenderer:1", "Acme-R1-Speaker").getDeviceType());
        SsdpService sony = discover("urn:schemas-sony-com:service:ScalarWebAPI:1", "Sony_Corporation-KDL_50W800B-BRAVIA");
        assertEquals(DeviceType.SONYTV_2014, sony.getDeviceType());
        // The Sony control URL is built from the reply's IP address, not taken from the
        // description.
        assertEquals("http://127.0.0.1/sony", sony.controlURL);

        // A search request, not a 200 reply, gives null.
        assertNull(new SsdpSocket().parseResponse("M-SEARCH * HTTP/1.1\r\nST: roku:ecp\r\n"));
        // An unrecognised ST gives null.
        assertNull(new SsdpSocket().parseResponse("HTTP/1.1 200 OK\r\nST: urn:acme:service:none:1\r\nLOCATION: " + base + "x\r\n"));
    }

    @Test
    public void aRootDeviceKeepsItsDetailsOverThoseOfItsEmbeddedDevices() throws Exception {
        // The more specific "/hub" context takes this path instead of "/", which would need three
        // dash-separated parts.
        server.createContext("/hub", ex -> {
            byte[] xml = ("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<deviceType>urn:schemas-upnp-org:device:tvdevice:1</deviceType><friendlyName>Living room TV</friendlyName>"
                    + "<manufacturer>Acme</manufacturer><modelName>T1</modelName><UDN>uuid:hub-tv</UDN><deviceList><device>"
                    + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>Renderer</friendlyName>"
                    + "<UDN>uuid:hub-renderer</UDN></device></deviceList></device></root>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Application-URL", base + "apps/");
            ex.sendResponseHeaders(200, xml.length);
            ex.getResponseBody().write(xml);
            ex.close();
        });
        SsdpService tv = discover("urn:dial-multiscreen-org:service:dial:1", "hub");
        assertEquals("Living room TV", tv.friendlyName);
        // The embedded renderer's name and UDN must not replace those of the root device.
        assertEquals("uuid:hub-tv", tv.deviceId);
    }

    @Test
    public void aDeviceTakesItsTypeAndDetailsOnceItsRequiredServicesAreThere() throws Exception {
        DeviceInstance roku = new DeviceInstance();
        SsdpService ecp = discover("roku:ecp", "Roku-3810X-Roku_Streaming_Player");
        roku.services.put(ecp.serviceType, ecp);
        // The type is settled from the ECP service alone.
        roku.resolveDeviceType();
        assertEquals(DeviceType.ROKU, roku.getDeviceType());

        roku.copyServiceDetails();
        assertEquals("UNKNOWN", roku.friendlyName);   // ROKU needs its DIAL service too

        SsdpService dial = discover("urn:dial-multiscreen-org:service:dial:1", "Roku-3810X-Roku_Streaming_Player");
        assertEquals(DeviceType.ROKU, dial.getDeviceType());
        roku.services.put(dial.serviceType, dial);
        roku.copyServiceDetails();
        assertEquals("Living room Roku", roku.friendlyName);
        assertEquals("3810X", roku.modelName);
        // The device ID comes from the ECP service, not the later DIAL one.
        assertEquals(ecp.serviceUuid, roku.deviceId);
    }
}
