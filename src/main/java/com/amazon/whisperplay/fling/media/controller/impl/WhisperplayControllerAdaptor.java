/*
 * Connects the app to the platform's player discovery and keeps all discovery state in static
 * fields, so a process holds one configuration at a time. initialize stores the service id and
 * discovery listener, clears mListenerMap and binds to WhisperLinkPlatform. On connect, a worker
 * thread builds and starts a callback server hosting RegistrarListener and ProxyStatusCallback,
 * registers with the registrar, starts a search and reports known devices. Only then does it set
 * mWhisperPlayAvailable, which getHandler waits for. Registrar events arrive through deviceAdded
 * and deviceRemoved, and player status through statusChange. teardown deregisters, stops the
 * server and unbinds.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.media.controller.DiscoveryController.IDiscoveryListener;

import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements WhisperPlay adapter for Controller.
 */
public class WhisperplayControllerAdaptor {
    private static final String TAG = "WPControllerAdapter";

    /**
     * Sid of the player service to discover. It is read by RegistrarListener, by IdFilter and by
     * getConnection.
     */
    private static String mServiceId;

    private static final int MAX_SERVER_THREADS = 12;

    /**
     * Server hosting both callback processors. It is null until onConnected builds it and again
     * after shutdownAdapter.
     */
    private static WPServer mCallbackHandler;

    /**
     * Keyed by device UUID. Nothing in this class adds entries: it only clears, reads and removes
     * them, so entries come in through the map returned by getListenerMap.
     */
    private static Map<String, PlayerDeviceImpl> mListenerMap = new HashMap<String, PlayerDeviceImpl>();

    private static IDiscoveryListener mDiscoveryListener;

    private static String mClientPackageName;
    private static DescriptionFilter IdFilter;

    static private Object mRegistrarCallbackLock = new Object();
    static private Object mWhisperPlayAvailableLock = new Object();
    /**
     * Guarded by mWhisperPlayAvailableLock for waiting. It is volatile because teardown clears it
     * outside the lock.
     */
    private static volatile boolean mWhisperPlayAvailable = false;

    private static final WhisperLinkPlatformListener mListener = new WhisperLinkPlatformListener() {

        @Override
        public void onConnected() {
            // The setup makes blocking registrar calls, so it runs on a worker thread rather than
            // on the platform's callback thread.
            ThreadUtils.runInWorker(new Runnable() {

                @Override
                public void run() {
                    try {
                        Log.i(TAG, "WhisperLinkPlatform connected");
                        // The server runs up to MAX_SERVER_THREADS (12) threads, serving registrar
                        // and player-status callbacks.
                        mCallbackHandler = WhisperLinkUtil.createDefaultServer(
                                new WPProcessor[] { new RegistrarListener(mServiceId),
                                        new ProxyStatusCallback() }, MAX_SERVER_THREADS);

                        Log.i(TAG, "WhisperLinkPlatform connected - start callback handler");
                        mCallbackHandler.start();

                        Log.i(TAG, "WhisperLinkPlatform connected - init registrarListener");
                        // Runs after start() because it looks up the RegistrarListener processor's
                        // callback on the running server and hands it to the registrar.
                        initRegistrarListener();

                        // Set last, so threads blocked in getHandler resume only after the server
                        // is running and registration is done. An exception in any earlier step
                        // skips this block and leaves the flag false.
                        synchronized (mWhisperPlayAvailableLock) {
                            Log.i(TAG, "WhisperLinkPlatform connected - synchronized enter");
                            mWhisperPlayAvailable = true;
                            mWhisperPlayAvailableLock.notifyAll();
                            Log.i(TAG, "WhisperLinkPlatform connected - synchronized exit");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception: ", ex);
                    }
                }
            });
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onConnectFailed(int error) {
            // A local copy keeps the null check and the call on the same object even if teardown
            // clears the field in between.
            IDiscoveryListener listener = mDiscoveryListener;
            if (listener != null) {
                try {
                    listener.discoveryFailure();
                } catch (Exception ex) {
                    Log.e(TAG, "Exception in client discovery failure callback", ex);
                }
            }
        }

        @Override
        public void onDisconnectFailed(int error) {
        }

    };

    /**
     * Initialize the adaptor.
     *
     * @param ctx Context object of the calling application
     */
    public static final void initialize(Context ctx, IDiscoveryListener discoveryListener) {
        initialize(ctx, "amzn.thin.pl", discoveryListener);
    }

    /**
     * Initialize the adaptor.
     * 
     * @param ctx Context object of the calling application
     * @param serviceId The id of the player service to discover
     */
    public static final void initialize(Context ctx, String serviceId,
            IDiscoveryListener discoveryListener) {

        // hold the listener so that we can use it in the callback
        mDiscoveryListener = discoveryListener;
        // Both fields are assigned before bind, because onConnected reads mServiceId and the
        // discovery callbacks read mDiscoveryListener.
        mServiceId = serviceId;
        mClientPackageName = ctx.getPackageName();
        /* Create a filter to only return devices supporting fling */
        IdFilter = new SimpleFilter.ServiceIdFilter(mServiceId);
        // make sure we clear the listener
        mListenerMap.clear();

        // now that things are initialized attempt to bind with the
        // whisperlink platform.
        WhisperLinkPlatform.bind(ctx, mListener);
    }

    /**
     * Tear down the adaptor.
     */
    public static final void teardown() {
        // Cleared first, so registrar callbacks arriving during shutdown find no listener and are
        // ignored.
        mDiscoveryListener = null;
        shutdownAdapter();
        WhisperLinkPlatform.unbind(mListener);
        // After this, getHandler blocks until a later initialize connects again.
        mWhisperPlayAvailable = false;
    }

    public static final void deviceAdded(Device device) {
        IDiscoveryListener listener = mDiscoveryListener;
        if (listener != null) {
            try {
                // Reuses the tracked object for this UUID if there is one. Otherwise a new wrapper
                // is passed to the listener without being stored in the map.
                PlayerDeviceImpl playerDevice = mListenerMap.get(device.getUuid());

                if (playerDevice == null) {
                    playerDevice = new PlayerDeviceImpl(device);
                }

                listener.playerDiscovered(playerDevice);
            } catch (Exception ex) {
                Log.e(TAG, "Exception in client discovery callback", ex);
            }
        }
    }

    public static final void deviceRemoved(Device device) {
        IDiscoveryListener listener = mDiscoveryListener;
        if (listener != null) {
            try {
                // Removing the entry also stops statusChange from routing later updates for this
                // UUID.
                PlayerDeviceImpl playerDevice = mListenerMap.remove(device.getUuid());

                if (playerDevice == null) {
                    playerDevice = new PlayerDeviceImpl(device);
                }

                listener.playerLost(playerDevice);
            } catch (Exception ex) {
                Log.e(TAG, "Exception in client discovery (removed) callback", ex);
            }
        }
    }

    public static final void statusChange(String uuid, SimplePlayerStatus state, long position) {
        // Updates for UUIDs not in the map are dropped.
        PlayerDeviceImpl pdev = mListenerMap.get(uuid);
        if (pdev != null) {
            pdev.statusChange(state, position);
        }
    }

    public static final Map<String, PlayerDeviceImpl> getListenerMap() {
        return mListenerMap;
    }

    public static final DeviceCallback registerHandlerForDevice(Device device) {
        DeviceCallback registeredCallback = null;
        // Returns null for a device that is already tracked, so only an untracked device gets a
        // callback handle.
        if (mListenerMap.containsKey(device.getUuid())) {
            Log.i(TAG, "registerHandlerForDevice - already registered");
        } else {
            Log.i(TAG, "registerHandlerForDevice - getting from processor");
            registeredCallback = getHandler();
        }

        return registeredCallback;
    }

    public static final DeviceCallback getHandler() {
        synchronized (mWhisperPlayAvailableLock) {
            // The loop re-checks the flag after every wake-up. An interrupt is logged and waiting
            // resumes, so this blocks until onConnected completes.
            while (!mWhisperPlayAvailable) {
                try {
                    Log.d(TAG, "getHandler - wait for WhisperPlayAvailable");
                    mWhisperPlayAvailableLock.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException msg=" + e);
                }
            }
        }
        WPServer callbackHandler = mCallbackHandler;
        DeviceCallback registeredCallback = null;
        if (callbackHandler != null) {
            WPCallback proCallback = null;
            proCallback = (WPCallback) callbackHandler
                    .findProcessor(ProxyStatusCallback.class);

            registeredCallback = proCallback.getRegisteredCallback();
            // The handle's device description is stamped with this phone's Build manufacturer and
            // model on every call, and missing ExtendedInfo is created first.
            if (registeredCallback.device.getExInfo() == null) {
                registeredCallback.device.setExInfo(new ExtendedInfo());
            }
            registeredCallback.device.getExInfo().setManufacturer(Build.MANUFACTURER);
            registeredCallback.device.getExInfo().setModel(Build.MODEL);
            registeredCallback.device.getExInfo().setManufacturerIsSet(true);
            registeredCallback.device.getExInfo().setModelIsSet(true);

            Dictionary capabilities = new Dictionary();
            Map<String, String> entries = new HashMap<String, String>();

            // an existing capabilities dictionary is reused even when it has no entries yet
            if (registeredCallback.device.getExInfo().getCapabilities() != null &&
                    (capabilities = registeredCallback.device.getExInfo().getCapabilities()).getEntries() != null) {
                // When the existing dictionary already has entries, that map is edited in place
                // and other capabilities are kept.
                entries = capabilities.getEntries();
            }
            // Overwrites any earlier value for this key, so repeated calls leave a single entry.
            entries.put("FlingSDKVersion", "1.3.2");

            // The set flags are marked along with the values, so the Thrift-serialised device
            // carries the edited extended info and capabilities.
            capabilities.setEntries(entries);
            registeredCallback.device.getExInfo().setCapabilities(capabilities);
            capabilities.setEntriesIsSet(true);
            registeredCallback.device.getExInfo().setCapabilitiesIsSet(true);

        } else {
            Log.e(TAG, "getHandler - mCallbackHandler was null");
        }
        return registeredCallback;
    }

    public static String getClientPackageName() {
        return mClientPackageName;
    }

    public static final void unregisterHandlerForDevice(Device device) {
        Log.i(TAG, "unregisterHandlerForDevice - Removing device from the map");
        // Once removed, the device gets no further status updates, and registerHandlerForDevice
        // will hand it a handle again.
        mListenerMap.remove(device.getUuid());
    }

    public static final Connection<SimplePlayer.Iface, SimplePlayer.Client> getConnection(
            Device device) {
        Connection<SimplePlayer.Iface, SimplePlayer.Client> connection;
        // Finds the description of the mServiceId service on this device. The Connection is only
        // built here, and connecting and closing are left to the caller.
        SimpleFilter.ServiceIdDeviceFilter deviceFilter = new SimpleFilter.ServiceIdDeviceFilter(mServiceId,
                device);
        Description description = WhisperLinkUtil.quickDescriptionLookup(deviceFilter);
        connection = new Connection<SimplePlayer.Iface, SimplePlayer.Client>(device, description,
                new SimplePlayer.Client.Factory());
        return connection;
    }

    private static final void initRegistrarListener() {
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrarService = connection.connect();
            if (null != mCallbackHandler) {
                // This lock serialises registration with deregistration in
                // removeRegistrarListener.
                synchronized (mRegistrarCallbackLock) {
                    WPCallback proCallback = (WPCallback) mCallbackHandler
                            .findProcessor(RegistrarListener.class);
                    DeviceCallback listener = proCallback.getRegisteredCallback();
                    registrarService.addRegistrarListener(listener);

                    // Start scanning for devices
                    Log.i(TAG, "initRegistrarListener - searchAll");
                    // The "tcomm" explorer is taken out of the search list. A null list becomes an
                    // empty one, so searchAll always gets a list.
                    List<String> explorers = registrarService.getAvailableExplorers();

                    // exclude searching the explorer for tcomm transports
                    if(explorers != null) {
                        explorers.remove("tcomm");
                    } else {
                        explorers = new ArrayList<String>();
                    }

                    // Devices found by this search arrive later through
                    // RegistrarListener.serviceAdded.
                    registrarService.searchAll(null, explorers,false);

                    // Devices the registrar already knows are reported at once. Each callback has
                    // its own try, so one failing callback doesn't stop the rest.
                    List<Device> devices = getKnownDevicesExceptTCOMMOnlyTransports(registrarService, IdFilter);
                    if (devices != null) {
                        for (Device device : devices) {
                            try {
                                mDiscoveryListener.playerDiscovered(new PlayerDeviceImpl(device));
                            } catch (Exception ex) {
                                Log.e(TAG, "Exception in client discovery callback", ex);
                            }
                        }
                    }
                    Log.i(TAG, "Number of initial devices supporting:"
                            + (devices == null ? 0 : devices.size()));
                }
            } else {
                Log.e(TAG, "initRegistrar - CallbackHandler was null");
            }
        } catch (TException te) {
            Log.e(TAG, "TException connecting to registrar", te);
        } finally {
            // The registrar connection is closed on every path, including when a TException
            // is thrown.
            if (connection != null)
                connection.close();
        }
    }

    private static void removeRegistrarListener() {
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            Log.i(TAG, "removeRegistrarListener - Enter");
            // get the registrar services
            connection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrarService = connection.connect();
            if (mCallbackHandler != null) {
                synchronized (mRegistrarCallbackLock) {
                    // Looks up the same RegistrarListener callback that initRegistrarListener
                    // registered.
                    WPCallback proCallback = (WPCallback) mCallbackHandler
                            .findProcessor(RegistrarListener.class);
                    DeviceCallback RegisteredCallback = proCallback.getRegisteredCallback();
                    registrarService.deregisterCallback(RegisteredCallback);
                    Log.i(TAG, "removeRegistrarListener - Exit");
                }

            }
        } catch (Exception e) {
            // Every exception is logged and swallowed, so teardown continues to stop the server
            // and unbind.
            Log.e(TAG, "Exception msg= ", e);
        } finally {
            try {
                if (connection != null)
                    connection.close();
            } catch (Exception e) {
                Log.e(TAG, "Exception msg= ", e);
            }
        }
    }

    private static void cleanupCallbackHandler() {
        // Deregisters from the registrar while the server is still running, then stops it.
        removeRegistrarListener();
        mCallbackHandler.stop();
    }

    private static void shutdownAdapter() {
        Log.i(TAG, "shutdownAdapter - Init");
        if (mCallbackHandler != null) {
            Log.i(TAG, "shutdownAdapter - Enter");
            cleanupCallbackHandler();
            mCallbackHandler.stop();
            mCallbackHandler = null;
            Log.i(TAG, "shutdownAdapter - Exit");
        }

    }

    // A device whose only route is "cloud", or which has no routes, counts as TCOMM-only.
    private static boolean isDeviceHasOnlyTCOMMRouteOrNone(Device device) {

        boolean result = false;
        Map<String, ?> routes = null;

        // Worked cases: routes {cloud} gives true, {cloud, inet} gives false, {inet} gives false,
        // an empty map gives true, and unset routes give true.
        if (device.isSetRoutes()) {
            routes = device.getRoutes();
            Log.d(TAG, "device=" + device.getUuid() + " routes=" + routes.keySet().toString());

            if (routes.size() > 0) {
                if (routes.containsKey("cloud") == true) {
                    if (routes.size() == 1) {
                        result = true;
                    }
                }
            } else {
                result = true;
            }
        } else {
            result = true;
        }

        return result;

    }

    private static List<Device> getKnownDevicesExceptTCOMMOnlyTransports(Registrar.Iface registrarService, DescriptionFilter filter)
            throws TException {

        // The registrar applies the service-id filter. The loop then keeps only devices with at
        // least one route that is not "cloud", for example keeping a device with {cloud, inet} and
        // dropping one with only {cloud}.
        List<Device> devices = registrarService.getKnownDevices(filter);

        List<Device> foundDevices = new ArrayList<Device>();
        for (Device device : devices) {
            if (!isDeviceHasOnlyTCOMMRouteOrNone(device)) {
                foundDevices.add(device);
            }

        }

        return foundDevices;
    }

}
