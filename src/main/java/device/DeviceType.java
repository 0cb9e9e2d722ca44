/*
 * Table of the kinds of target device the app handles. Each entry fixes whether the device is
 * networked, whether it needs pairing and at what level, which app operations it supports, which
 * controller and listener classes serve it, and its connection timeout in milliseconds.
 * BaseDeviceController reads these flags through its deviceType field to answer capability
 * queries. Placeholder kinds such as ANDROID, UNKNOWN and WAN_DEVICE carry no capabilities and use
 * Class.class in place of real controller and listener classes.
 */
package device;

import app.appcontrol.DialController;
import app.appcontrol.DialLauncher;
import app.appcontrol.DialUdapConnection;
import app.appcontrol.FireTvAppLauncher;
import app.appcontrol.GoogleCastConnection;
import app.appcontrol.LgWebOsInstallConnector;
import app.appcontrol.LgWebOsLaunchConnector;
import app.appcontrol.RokuConnector;
import app.appcontrol.SamsungMsfLauncher;
import app.appcontrol.SimulatedChannel;
import app.appcontrol.SonyScalarLauncher;
import app.appcontrol.ViziocastController;
import app.appcontrol.XboxOneSafeController;
import app.launch2.LaunchSyncConnectionExtension;
import app.launch2.SyncLaunchExtension;

// 这里使用枚举来表示各种电视类型，及其支持的操作
public enum DeviceType {

    // 安卓设备
    ANDROID(false, false, 0, false, false, false, false, false, Class.class, Class.class, 90000),

    // 未知的类型
    UNKNOWN(true, false, 0, false, false, false, false, false, Class.class, Class.class, 90000),

    // 错误的设备类型
    BAD_DEVICE(true, false, 0, false, false, false, false, false, Class.class, Class.class, 90000),


    // 测试设备
    TEST_DEVICE(true, false, 3, true, true, true, false, false, SimulatedChannel.class, null, 90000),

    // 不安装应用的测试设备
    TEST_DEVICE_WITH_NO_APP_INSTALL(true, false, 3, true, false, false, false, false, SimulatedChannel.class, null, 90000),

    // 需要配对、不安装应用的测试设备
    TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL(true, true, 3, true, true, false, false, false, SimulatedChannel.class, null, 90000),

    // 需要配对的测试设备
    TEST_DEVICE_PAIRING(true, true, 3, true, true, true, false, false, SimulatedChannel.class, SyncLaunchExtension.class, 90000),


    // 广域网设备
    WAN_DEVICE(true, false, 0, false, false, false, false, false, Class.class, Class.class, 90000),

    // WIFI 连接的设备
    WIFI_DEVICE(true, false, 0, false, false, false, false, false, Class.class, Class.class, 90000),

    // Apple TV
    APPLETV(true, false, 0, true, false, false, true, false, Class.class, Class.class, 90000),

    // Roku TV
    ROKU(true, false, 0, true, true, true, true, false, RokuConnector.class, SyncLaunchExtension.class, 90000),

    // 亚马逊 Fire TV 电视盒
    FIRETV(true, false, 0, true, true, false, true, false, FireTvAppLauncher.class, SyncLaunchExtension.class, 90000),


    // Google Chromecast
    CHROMECAST(true, false, 0, false, false, false, true, true, GoogleCastConnection.class, LaunchSyncConnectionExtension.class, 90000),

    // LG NetCast 电视
    LG_NETCAST(true, true, 6, true, true, true, true, false, DialUdapConnection.class, SyncLaunchExtension.class, 90000),

    // LG WebOS 电视
    LG_WEBOS(true, true, 3, false, false, false, true, false, LgWebOsLaunchConnector.class, SyncLaunchExtension.class, 90000),

    // LG WebOS 电视，完整应用
    LG_WEBOS__FULL_APP(true, true, 3, true, true, false, true, false, LgWebOsInstallConnector.class, SyncLaunchExtension.class, 90000),

    // Vizio PelmeNix
    VIZIO_PELMENIX(true, true, 4, false, false, false, true, false, ViziocastController.class, SyncLaunchExtension.class, 90000),

    // Vizio
    VIZIO(true, false, 0, false, false, false, true, false, DialController.class, SyncLaunchExtension.class, 90000),

    // 索尼电视
    SONYTV_2014(true, true, 4, false, false, false, true, false, SonyScalarLauncher.class, SyncLaunchExtension.class, 120000),

    // Sony 蓝光播放器
    SONY_BDP(true, false, 0, false, false, false, true, false, DialLauncher.class, SyncLaunchExtension.class, 120000),

    // Samsung Smart TV
    SAMSUNGTV_SMART(true, false, 0, true, true, false, true, false, SamsungMsfLauncher.class, SyncLaunchExtension.class, 90000),

    // Samsung Tizen TV
    SAMSUNGTV_TIZEN(true, false, 0, true, true, false, true, false, SamsungMsfLauncher.class, SyncLaunchExtension.class, 90000),

    // Microsoft Xbox One
    XBOX_ONE(true, false, 0, true, false, false, true, false, XboxOneSafeController.class, SyncLaunchExtension.class, 90000),

    /**
     * Ends the constant list; allTypes must be extended by hand whenever an entry is added here.
     */
    ;


    /**
     * False only for ANDROID; every other entry is marked as a network device.
     */
    public final boolean isNetworkDevice;
    /**
     * True for the three LG entries, SONYTV_2014, VIZIO_PELMENIX and two pairing test entries;
     * BaseDeviceController.isPairingSupported returns it.
     */
    public final boolean requiresPairing;
    /**
     * 0 on every entry that does not require pairing.
     */
    public final int pairingLevel;
    /**
     * Together with the next two flags, this answers isAppInstallable, isLaunchSupported and
     * isAppStoreLaunchable in BaseDeviceController.
     */
    public final boolean supportsAppInstall;
    public final boolean supportsAppLaunch;
    public final boolean supportsAppStore;
    public final boolean supportsVolume;
    /**
     * Backs isExtraFeature; it is set only on CHROMECAST.
     */
    public final boolean supportsKeys;
    /**
     * Not final, unlike the flags; isChromecast and isChromecastDevice compare it with
     * GoogleCastConnection.class.
     */
    public Class controllerClass;
    /**
     * Null for three test entries, so code reading it must allow for null; TEST_DEVICE_PAIRING is
     * the only test entry with a listener class.
     */
    public Class listenerClass;
    /**
     * Stored from connectionTimeoutMs: 120000 ms for SONYTV_2014 and SONY_BDP, and 90000 ms for
     * every other entry.
     */
    public int timeoutMs;

    /**
     * Positional arguments match the field order. For example, ROKU's (true, false, 0, true, true,
     * true, true, false, ...) makes it a network device without pairing that supports install,
     * launch, store and volume but not keys.
     */
    DeviceType(boolean isNetworkDevice, boolean requiresPairing,
               int pairingLevel, boolean supportsAppInstall,
               boolean supportsAppLaunch, boolean supportsAppStore,
               boolean supportsVolume, boolean supportsKeys,
               Class controllerClass, Class listenerClass,
               int connectionTimeoutMs) {
        this.isNetworkDevice = isNetworkDevice;
        this.requiresPairing = requiresPairing;
        this.pairingLevel = pairingLevel;
        this.supportsAppInstall = supportsAppInstall;
        this.supportsAppLaunch = supportsAppLaunch;
        this.supportsAppStore = supportsAppStore;
        this.supportsVolume = supportsVolume;
        this.supportsKeys = supportsKeys;
        this.controllerClass = controllerClass;
        this.listenerClass = listenerClass;
        this.timeoutMs = connectionTimeoutMs;
    }

    /**
     * Returns a fresh array on each call, listing all 23 entries in declaration order, so a caller
     * may modify it without affecting other callers.
     */
    public static DeviceType[] allTypes() {
        return new DeviceType[]{
                ANDROID,

                UNKNOWN, BAD_DEVICE,
                TEST_DEVICE, TEST_DEVICE_WITH_NO_APP_INSTALL, TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL, TEST_DEVICE_PAIRING,
                WAN_DEVICE, WIFI_DEVICE,

                APPLETV, ROKU, FIRETV, CHROMECAST,

                LG_NETCAST, LG_WEBOS, LG_WEBOS__FULL_APP,
                VIZIO_PELMENIX, VIZIO,
                SONYTV_2014, SONY_BDP,
                SAMSUNGTV_SMART, SAMSUNGTV_TIZEN,

                XBOX_ONE,
        };
    }

    public boolean isChromecast() {
        // There is no null check here; every declared entry passes a non-null controller class, so
        // this throws only if the field is later set to null.
        return controllerClass.equals(GoogleCastConnection.class);
    }

}
