/*
 * Simulates discovery by queuing a fixed set of fake TestService devices to CommandQueue when
 * start2 runs. A lazily created singleton holds an allow-list of test ids. allowDevices fills it,
 * and addDeviceIfAllowed queues a device only when the list is empty or holds that device's
 * describeUrl, so the list must be filled before start2 to have any effect. start2 passes a test
 * id in the describeUrl slot of every call. Several devices are queued twice, with the same id or
 * under a second service type, to exercise repeated and later discovery.
 */
package discovery.test;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.appcontrol.AppStatusConfig;
import app.device.DeviceType;
import app.discovery2.CommandQueue;

import device2.BaseService;
import device2.ServiceType;
import device2.TestService;

public class TestDiscovery extends ServiceController {

    public static final String PREFIX = "c";

    public static TestDiscovery instance;

    /**
     * Test ids that start2 passes as describeUrl; passing them to allowDevices selects which fake
     * devices get queued.
     */
    public static final String DEVICE_1_TEST = "test_device_1_test";
    public static final String DEVICE_1_APP_STATUS_DELAY_TEST = "test_device_1_test_with_appstatusdelay";
    public static final String DEVICE_1_PAIRING_INSTALL_DELAY_TEST = "test_device1_test_appinstall_pairing_confirmappinstalldelay";
    public static final String DEVICE_2_TEST = "test_device_2_test";
    public static final String DEVICE_3_TEST = "test_device_3_test";
    public static final String XBOX_ONE_NO_APP_TEST = "test_xbox_one_no_app";

    public static final String FIRE_TV_NO_APP_TEST = "test_fire_tv_no_app";
    public static final String ROKU_NO_APP_TEST = "test_roku_no_app";
    public static final String LG_WEBOS_TEST = "test_lg_webos";

    /**
     * Source-retention marker on the allowDevices parameter; it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TestMarker {}

    public TestDiscovery(Protocol protocol) {
        super(protocol);
    }

    /**
     * Builds the instance on first call, with Protocol.TEST, and returns that same object
     * afterwards.
     */
    public static TestDiscovery getInstance() {
        if (null == instance) {
            instance = new TestDiscovery(Protocol.TEST);
        }
        return instance;
    }

    /**
     * Empty means every device is queued. allowDevices only appends, duplicates included, and
     * nothing here clears the list, so ids from earlier calls stay in effect.
     */
    public final List<String> allowedDeviceIds = new ArrayList<>();

    /**
     * Called with no arguments, this leaves the list unchanged, so the filter stays off if it was
     * empty.
     */
    public void allowDevices(@TestMarker String... devices) {
        allowedDeviceIds.addAll(Arrays.asList(devices));
    }

    /**
     * Queues a device whatever the allow-list holds, turning its status on or off from isMode
     * before sendUpdate so the queued object already carries that status.
     */
    public void addDeviceAndSetMode(DeviceType deviceType, ServiceType serviceType, String deviceName, String deviceId, String ipAddress, String describeUrl, AppStatusConfig appStatusConfig, boolean isMode) {
        BaseService testService = new TestService(deviceType, serviceType, deviceName, deviceId, ipAddress, describeUrl, appStatusConfig);
        if ( isMode ) {
            testService.setStatusOn();
        } else {
            testService.setStatusOff();
        }
        CommandQueue.sendUpdate(testService);
    }


    @Override
    public void start2() {
        // Most entries fall back to these two defaults; later blocks switch to real device and
        // service types.
        final DeviceType defaultDeviceType = DeviceType.TEST_DEVICE;
        final ServiceType defaultServiceType = ServiceType.TEST;

        DeviceType deviceType;
        ServiceType serviceType;
        String testId;
        // A second DeviceType, from the device package; it is only read for supportsAppStore,
        // which sets each entry's connected flag.
        device.DeviceType udmlDeviceType;

        String deviceName = "Device 1";
        deviceType = defaultDeviceType;
        serviceType = defaultServiceType;
        String deviceId = "test_device_1";
        String ipAddress = "test_ip_1";
        testId = DEVICE_1_TEST;
        udmlDeviceType = device.DeviceType.TEST_DEVICE;
        boolean connected = udmlDeviceType.supportsAppStore; // Initialized based on device type
        // Left unassigned here; every block that reads it sets it first, and Device 1 does not set
        // app presence at all.
        boolean appPresent;
        // Queued twice in a row with identical arguments, giving a duplicate of the same device.
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setConnected(connected)
                        .build());

        // re-add the same device again
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setConnected(udmlDeviceType.supportsAppStore)
                        .build());

        // Shares the IP and name of Device 1 but uses its own id and test id, and its config adds
        // a 1000 ms sync interval.
        String deviceIdWithDelay = "test_device_1_with_appStatusDelay";
        String ipAddressWithDelay = "test_ip_1";
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceIdWithDelay, ipAddressWithDelay, DEVICE_1_APP_STATUS_DELAY_TEST,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setConnected(udmlDeviceType.supportsAppStore)
                        .setSyncIntervalMs(1000L)
                        .build());

        // Here the test id is a literal equal to deviceId, not one of the class constants.
        deviceType = DeviceType.TEST_DEVICE_WITH_CHROMECAST;
        serviceType = defaultServiceType;
        deviceName = "Test Chromecast Device";
        deviceId = "test_device_with_chromecast_with_googlecast_client";
        ipAddress = "test_ip_for_chromecast";
        testId = "test_device_with_chromecast_with_googlecast_client";
        udmlDeviceType = device.DeviceType.CHROMECAST;
        connected = udmlDeviceType.supportsAppStore;
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setConnected(connected)
                        .build());

        // Built with the app absent, auto-retry off and a 1500 ms connect delay.
        deviceType = DeviceType.TEST_DEVICE_PAIRING;
        serviceType = defaultServiceType;
        deviceName = "TEST DEVICE PAIRING";
        deviceId = "test_device1_appinstall_pairing_confirmappinstalldelay";
        ipAddress = "test_device1_pairing_ip";
        testId = DEVICE_1_PAIRING_INSTALL_DELAY_TEST;
        udmlDeviceType = device.DeviceType.TEST_DEVICE_PAIRING;
        connected = udmlDeviceType.supportsAppStore;
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setAppPresent(false)
                        .setAutoRetry(false)
                        .setConnected(connected)
                        .setConnectDelayMs(1500L)
                        .build());


        // Device 2 and Device 3 differ only in id, IP, test id and app presence, which is true
        // here and false for Device 3.
        deviceName = "Device 2";
        deviceType = defaultDeviceType;
        serviceType = defaultServiceType;
        deviceId = "test_device_2";
        ipAddress = "test_ip_2";
        testId = DEVICE_2_TEST;
        udmlDeviceType = device.DeviceType.TEST_DEVICE;
        connected = udmlDeviceType.supportsAppStore; // Initialized based on device type
        appPresent = true;
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setAppPresent(appPresent)
                        .setConnected(connected)
                        .build());

        deviceName = "Device 3";
        deviceType = defaultDeviceType;
        serviceType = defaultServiceType;
        deviceId = "test_device_3";
        ipAddress = "test_ip_3";
        testId = DEVICE_3_TEST;
        udmlDeviceType = device.DeviceType.TEST_DEVICE;
        appPresent = false;
        connected = udmlDeviceType.supportsAppStore; // Initialized based on device type
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setAppPresent(appPresent)
                        .setConnected(connected)
                        .build());

        // Device 4 and Device 5 use no-app-install types; Device 5 also turns auto-retry off.
        deviceName = "Device 4";
        deviceType = DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL;
        serviceType = defaultServiceType;
        deviceId = "test_device_4";
        ipAddress = "test_ip_4";
        testId = "test_device_4_test";
        udmlDeviceType = device.DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL;
        connected = udmlDeviceType.supportsAppStore;
        appPresent = false;
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setAppPresent(appPresent)
                        .setConnected(connected)
                        .build());

        deviceName = "Device 5";
        deviceType = DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL;
        serviceType = defaultServiceType;
        deviceId = "test_device_5";
        ipAddress = "test_ip_5";
        testId = "test_device_5_test";
        udmlDeviceType = device.DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL;
        connected = udmlDeviceType.supportsAppStore;
        appPresent = false;
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setAutoRetry(false)
                        .setAppPresent(appPresent)
                        .setConnected(connected)
                        .build());

        // This Xbox is queued twice, as MEDIA_RENDERER and then as DIAL, with the same device id,
        // IP and test id.
        deviceName = "XBOX ONE w/o app";
        deviceType = DeviceType.XBOX_ONE;
        serviceType = ServiceType.MEDIA_RENDERER;
        deviceId = "test_xbox_one_no_app_dial";
        ipAddress = "test_xbox_one_no_app_ip";
        testId = XBOX_ONE_NO_APP_TEST;
        udmlDeviceType = device.DeviceType.XBOX_ONE;
        connected = udmlDeviceType.supportsAppStore;
        appPresent = false;
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setAppPresent(appPresent)
                        .setConnected(connected)
                        .build());

        // The same Xbox One again, this time over DIAL
        deviceType = DeviceType.XBOX_ONE;
        // deviceName is not reset, so it still reads "XBOX ONE w/o app" from the block above.
        serviceType = ServiceType.DIAL;
        deviceId = "test_xbox_one_no_app_dial";
        ipAddress = "test_xbox_one_no_app_ip";
        testId = XBOX_ONE_NO_APP_TEST;
        udmlDeviceType = device.DeviceType.XBOX_ONE;
        appPresent = false;
        connected = udmlDeviceType.supportsAppStore;
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setAppPresent(appPresent)
                        .setConnected(connected)
                        .build());

        // Fire TV w/o app
        deviceName = "Fire TV w/o app";
        // Fire TV is queued only once, as a DIAL service.
        deviceType = DeviceType.FIRETV;
        serviceType = ServiceType.DIAL;
        deviceId = "test_fire_tv_no_app_dial";
        ipAddress = "test_fire_tv_no_app_ip";
        testId = FIRE_TV_NO_APP_TEST;
        udmlDeviceType = device.DeviceType.FIRETV;
        appPresent = false;
        connected = udmlDeviceType.supportsAppStore;
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setAppPresent(appPresent)
                        .setConnected(connected)
                        .build());


        // udmlDeviceType and connected are left over from the Fire TV block but are not read here.
        deviceName = "Roku w/o app";
        deviceType = DeviceType.ROKU;
        serviceType = ServiceType.ECP;
        deviceId = "test_roku_no_app_ecp";
        ipAddress = "test_roku_no_app_ip";
        testId = ROKU_NO_APP_TEST;
        // The only call that passes a null AppStatusConfig.
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId, null);

        // Next, let us simulate a DIAL desc. discovered later..
        deviceName = "Roku w/o app";
        // Same IP and test id as the ECP entry but a new device id, so allowing ROKU_NO_APP_TEST
        // lets both Roku entries through.
        deviceType = DeviceType.ROKU;
        serviceType = ServiceType.DIAL;
        deviceId = "test_roku_no_app_dial";
        ipAddress = "test_roku_no_app_ip";
        testId = ROKU_NO_APP_TEST;
        udmlDeviceType = device.DeviceType.ROKU;
        appPresent = false;
        connected = udmlDeviceType.supportsAppStore;
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setAppPresent(appPresent)
                        .setConnected(connected)
                        .build());

        // Its test id is a literal with no matching constant.
        deviceName = "Samsung Tizen w/o app";
        deviceType = DeviceType.SAMSUNGTV_TIZEN;
        serviceType = ServiceType.SAMSUNG_MSF;
        deviceId = "test_samsung_tizen_no_app_msf";
        ipAddress = "test_samsung_tizen_no_app_ip";
        testId = "test_samsung_tizen_no_app";
        udmlDeviceType = device.DeviceType.SAMSUNGTV_TIZEN;
        appPresent = false;
        connected = udmlDeviceType.supportsAppStore;
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setAppPresent(appPresent)
                        .setConnected(connected)
                        .build());

        // App presence is not set for this entry; only auto-retry and connected are configured.
        deviceName = "LG WebOS";
        deviceType = DeviceType.LG_WEBOS;
        serviceType = ServiceType.LG_WEBOS;
        deviceId = "test_lg_webos";
        ipAddress = "test_lg_webos_ip";
        testId = LG_WEBOS_TEST;
        udmlDeviceType = device.DeviceType.LG_WEBOS;
        connected = udmlDeviceType.supportsAppStore;
        addDeviceIfAllowed(deviceType, serviceType, deviceName, deviceId, ipAddress, testId,
                new AppStatusConfig.AppStatusConfigBuilder()
                        .setAutoRetry(false)
                        .setConnected(connected)
                        .build());
    }

    /**
     * Neither stop nor restart removes devices that were already queued.
     */
    @Override
    public void stop() {

    }

    @Override
    public void restart() {

    }

    /**
     * Filters on describeUrl, not deviceId. For example, after allowDevices(ROKU_NO_APP_TEST) only
     * the Roku ECP and Roku DIAL entries reach sendUpdate and every other call in start2 is
     * skipped, while an empty list lets all of them through.
     */
    public final void addDeviceIfAllowed(DeviceType deviceType, ServiceType serviceType, String deviceName, String deviceId, String ipAddress, String describeUrl, AppStatusConfig appStatusConfig) {
        if (allowedDeviceIds.isEmpty() || allowedDeviceIds.contains(describeUrl)) {
            TestService testService = new TestService(deviceType, serviceType, deviceName, deviceId, ipAddress, describeUrl, appStatusConfig);
            CommandQueue.sendUpdate(testService);
        }
    }
}
