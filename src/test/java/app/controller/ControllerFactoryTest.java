/*
 * Robolectric tests of ControllerFactory and DeviceTypeMapper, run against a config loaded before
 * each test. CONFIG lists three screen device types: ROKU with a modelName filter, LG_WEBOS with
 * appType full, and SONY_ANDROID_TV. The tests check which devices get a controller, that
 * suppressing the help card lets any device through to a SimulatedChannel, and how config entries
 * map to controller types. Help card suppression is shared state on the BelsarioContext singleton,
 * so reset undoes it after every test.
 */
package app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.appcontrol.RokuConnector;
import app.appcontrol.SimulatedChannel;
import app.device.DeviceInstance;
import app.device.DeviceType;
import app.extension.DeviceClientExtension;
import device.SyncDeviceController;
import device2.SsdpService;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.URLMode;

/** The config's allowed types and filters decide which devices get a controller, and of which kind. */
@RunWith(RobolectricTestRunner.class)
public class ControllerFactoryTest {

    /**
     * Single quotes are accepted by org.json's parser. The ROKU matcher '3810.*' lets model 3810X
     * through and rejects 4200X.
     */
    private static final String CONFIG = "{'data':{'items':{'screenDevices':{"
            + "'ROKU':{'appStoreId':'12345','dialName':'Example','filters':[{'property':'modelName','matcher':'3810.*'}]},"
            + "'LG_WEBOS':{'appStoreId':'tv.example','appType':'full'},"
            + "'SONY_ANDROID_TV':{'appStoreId':'B3L5A7R1'}}}}}";

    @Before
    public void loadConfig() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        // initWithoutFetch sets the manager up without a network fetch; onFetched then feeds it
        // CONFIG as if it had been fetched.
        config.initWithoutFetch(RuntimeEnvironment.getApplication(), "example", false, true, URLMode.PRODUCTION);
        config.onFetched(new JSONObject(CONFIG), null, null);
    }

    @After
    public void reset() {
        BelsarioContext.getInstance().unsuppressHelpCard();
    }

    private static DeviceInstance roku(String model) {
        DeviceInstance device = new DeviceInstance();
        device.deviceType = DeviceType.ROKU;
        device.modelName = model;
        // Each fake device offers an ECP and a DIAL service on the loopback address, stored under
        // the service type, with a USN made unique per model and type.
        for (String st : new String[]{"roku:ecp", "urn:dial-multiscreen-org:service:dial:1"}) {
            SsdpService service = new SsdpService(st, "127.0.0.1", "test", "uuid:" + model + st, "http://127.0.0.1:8060/");
            service.controlURL = "http://127.0.0.1:8060/";
            device.services.put(service.serviceType, service);
        }
        return device;
    }

    @Test
    public void allowedTypesThatPassTheirFiltersGetAController() {
        SyncDeviceController controller = ControllerFactory.createController(roku("3810X"));
        assertNotNull(controller);
        while (controller instanceof DeviceClientExtension) {   // the extensions wrap the device's controller
            controller = ((DeviceClientExtension) controller).delegate;
        }
        assertTrue(controller instanceof RokuConnector);
        // device.DeviceType is the controller's enum, a different type from app.device.DeviceType,
        // which the instance uses.
        assertEquals(device.DeviceType.ROKU, controller.deviceType);

        // Same type as the passing case, but 4200X fails the '3810.*' filter.
        assertNull("filtered out by modelName", ControllerFactory.createController(roku("4200X")));
        DeviceInstance fireTv = roku("3810X");
        // The model passes the filter, but FIRETV has no entry in CONFIG, so the type alone
        // rejects it.
        fireTv.deviceType = DeviceType.FIRETV;
        assertNull("not an allowed type", ControllerFactory.createController(fireTv));
    }

    @Test
    public void withTheHelpCardSuppressedEveryDeviceGetsASimulatedController() {
        BelsarioContext.getInstance().suppressHelpCard();
        DeviceInstance fireTv = roku("4200X");
        fireTv.deviceType = DeviceType.FIRETV;
        // With the help card suppressed, even a type missing from CONFIG with a model that would
        // fail the ROKU filter counts as allowed.
        assertTrue(fireTv.isAllowedByConfig2());
        assertTrue(ControllerFactory.createController(fireTv) instanceof SimulatedChannel);
    }

    @Test
    public void deviceTypeMapperPicksTheControllerType() throws Exception {
        DeviceInstance tv = new DeviceInstance();
        tv.deviceType = DeviceType.LG_WEBOS;
        // appType full in the LG_WEBOS entry selects the full-app controller type; with no entry
        // (null) the result stays plain LG_WEBOS.
        assertEquals(device.DeviceType.LG_WEBOS__FULL_APP, DeviceTypeMapper.resolveDeviceType(tv, DeviceType.LG_WEBOS.getScreenDeviceConfig()));
        assertEquals(device.DeviceType.LG_WEBOS, DeviceTypeMapper.resolveDeviceType(tv, null));
        tv.deviceType = DeviceType.SONY_ANDROID_TV;
        assertEquals(device.DeviceType.CHROMECAST, DeviceTypeMapper.resolveDeviceType(tv, DeviceType.SONY_ANDROID_TV.getScreenDeviceConfig()));
        tv.deviceType = DeviceType.APPLETV;
        assertEquals(device.DeviceType.APPLETV, DeviceTypeMapper.lookupDeviceType(tv));
        // A null device gives UNKNOWN rather than an exception.
        assertEquals(device.DeviceType.UNKNOWN, DeviceTypeMapper.resolveDeviceType(null, null));
        // fromString ignores case, and an unlisted name gives UNKNOWN instead of throwing.
        assertEquals(DeviceType.SONY_ANDROID_TV, DeviceType.fromString("sony_android_tv"));
        assertEquals(DeviceType.UNKNOWN, DeviceType.fromString("TOASTER"));
    }
}
