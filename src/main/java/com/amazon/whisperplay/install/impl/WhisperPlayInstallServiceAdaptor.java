/*
 * Binds to the WhisperLink platform and, once it connects, starts a callback server hosting an
 * InstallServiceRegistrarListener, registers that callback with the registrar, starts a search and
 * reports devices the registrar already knows to the client listener. Later registrar events
 * return through deviceAdded and deviceRemoved, which wrap each Device in a new
 * RemoteInstallServiceImpl before calling the listener. initialize must run first, because it sets
 * the listener and the id filter that initRegistrarListener reads. teardown clears the listener,
 * deregisters the callback, stops the server and unbinds. All state is static and shared by every
 * caller.
 */
package com.amazon.whisperplay.install.impl;

import android.content.Context;
import android.util.Log;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.install.InstallDiscoveryController;
import com.amazon.whisperplay.install.RemoteInstallService;
import com.amazon.whisperplay.service.install.InstallService;

import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The WhisperPlay Install Service adaptor connects the service registrar
 * to the InstallServiceDiscoveryController. It helps insulate the main
 * service discovery controller from the implementation details.
 */
public class WhisperPlayInstallServiceAdaptor {
    private static final String TAG = WhisperPlayInstallServiceAdaptor.class.getName();

    /**
     * Set on a worker thread in onConnected; null before the platform connects and again after
     * shutdownAdapter.
     */
    private static WPServer mRegistrarCallbackHandlerService;
    /**
     * Serializes registering and deregistering the registrar callback.
     */
    private static Object mServiceRegistrarCallbackLock = new Object();
    private static DescriptionFilter IdFilterService;
    /**
     * deviceAdded, deviceRemoved and onConnectFailed do nothing while this is null.
     */
    private static InstallDiscoveryController.IInstallDiscoveryListener mServiceDiscoveryListener;

    private final static WhisperLinkPlatformListener mPlatformListenerService = new WhisperLinkPlatformListener() {
        @Override
        public void onConnected() {
            // The server start and the registrar calls run off the platform callback, so
            // onConnected returns without waiting for them.
            ThreadUtils.runInWorker(new Runnable() {
                public void run() {
                        try {
                            Log.i(TAG, "WhisperLinkPlatform connected");
                            // The single processor listens for "amzn.wp.install", the same id used
                            // by the filter in initialize and by getConnection.
                            mRegistrarCallbackHandlerService = WhisperLinkUtil
                                    .createDefaultServer(new WPProcessor[]{
                                                   new InstallServiceRegistrarListener("amzn.wp.install")});
                            Log.i(TAG, "WhisperLinkPlatform connected - start callback handler");
                            // The server is started before initRegistrarListener, which looks up
                            // this listener's registered callback on the server.
                            mRegistrarCallbackHandlerService.start();
                            Log.i(TAG, "WhisperLinkPlatform connected - init registrarListener");
                            initRegistrarListener();
                        } catch (Exception e) {
                            Log.e(TAG, "Exception: ", e);
                        }
                }
            });
        }
        @Override
        public void onDisconnected() { }
        @Override
        public void onConnectFailed(int errorCode) {
                // A failed platform connection is reported as a discovery failure, and any
                // exception the client's callback throws is logged rather than propagated to the
                // platform.
                if (mServiceDiscoveryListener != null) {
                    try {
                        mServiceDiscoveryListener.discoveryFailure();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception in client discovery failure callback", e);
                    }
                }
            }
        @Override
        public void onDisconnectFailed(int errorCode) { }
    };

    /**
     * The listener and filter are set before binding, because onConnected may run as soon as the
     * bind succeeds and reads both.
     */
    public final static void initialize(Context context, InstallDiscoveryController.IInstallDiscoveryListener client) {
        mServiceDiscoveryListener = client;
        IdFilterService = new SimpleFilter.ServiceIdFilter( "amzn.wp.install" );
        WhisperLinkPlatform.bind(context, mPlatformListenerService);
    }

    /**
     * The listener is cleared first, so events that arrive during shutdown are dropped by
     * deviceAdded and deviceRemoved.
     */
    public final static void teardown() {
        mServiceDiscoveryListener = null;
        shutdownAdapter();
        WhisperLinkPlatform.unbind(mPlatformListenerService);
    }


    public final static void deviceAdded(Device device) {
        if (mServiceDiscoveryListener != null) {
            try {
                // A new wrapper is made for each event; RemoteInstallServiceImpl compares by
                // device UUID, so the client can match a lost service to an earlier discovered
                // one.
                RemoteInstallService is = new RemoteInstallServiceImpl(device);
                mServiceDiscoveryListener.installServiceDiscovered(is);
            } catch(Exception e) {
                Log.e(TAG, "Exception in client discovery callback", e);
            }
        }
    }

    public final static void deviceRemoved(Device device) {
        if (mServiceDiscoveryListener != null) {
            try {
                RemoteInstallService is = new RemoteInstallServiceImpl(device);
                mServiceDiscoveryListener.installServiceLost(is);
            } catch(Exception e) {
                Log.e(TAG, "Exception in client discovery (removed) callback", e);
            }
        }
    }

    /**
     * Finds the description of "amzn.wp.install" on the given device and returns a Connection that
     * is not yet connected; the caller connects and closes it, as
     * RemoteInstallServiceImpl.callService does.
     */
    public final static Connection<InstallService.Iface, InstallService.Client> getConnection(Device device)
    {
        DescriptionFilter filter = new SimpleFilter.ServiceIdDeviceFilter( "amzn.wp.install", device );
        Description d = WhisperLinkUtil.quickDescriptionLookup( filter );

        InstallService.Client.Factory factory = new InstallService.Client.Factory();
        Connection<InstallService.Iface, InstallService.Client> con =
                new Connection<InstallService.Iface, InstallService.Client>(device, d, factory);

        return con;
    }

    private final static void initRegistrarListener() {
        Connection<Registrar.Iface, Registrar.Client> registrar = null;
        try {
            registrar = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface client = registrar.connect();
            // Registration is attempted only when onConnected actually created the callback
            // server.
            if (mRegistrarCallbackHandlerService != null) {

                // The callback is registered before the search starts, so services found by that
                // search are delivered to InstallServiceRegistrarListener.
                synchronized(mServiceRegistrarCallbackLock) {
                    // register for new devices / service changes
                    client.addRegistrarListener(((WPCallback) mRegistrarCallbackHandlerService
                                    .findProcessor(InstallServiceRegistrarListener.class))
                            .getRegisteredCallback());

                    // search on all available explorers except tcomm
                    Log.i(TAG, "initRegistrarListener - searchAll");
                    List<String> transports = client.getAvailableExplorers();
                    // "tcomm" is removed from the explorer list, and a null list becomes empty,
                    // before searchAll is called with it.
                    if (transports != null) transports.remove("tcomm");
                    else                    transports = new ArrayList<String>();
                    client.searchAll(null, transports, false);

                    // Devices the registrar already knows are reported directly here. They are
                    // filtered to the install service id, then any device with no routes or only a
                    // "cloud" route is dropped.
                    List<Device> gotcha =
                            getKnownDevicesExceptTCOMMOnlyTransports(client, IdFilterService);
                    if (gotcha != null) {
                        for (Device device : gotcha) {
                            try {
                                RemoteInstallService is = new RemoteInstallServiceImpl(device);
                                mServiceDiscoveryListener.installServiceDiscovered(is);
                            } catch(Exception e) {
                                Log.e(TAG, "Exception in client discovery callback", e);
                            }
                        }
                    }
                    Log.i(TAG, "Number of initial devices supporting:" +
                            (gotcha == null ? 0 : gotcha.size()));
                }
            } else {
                Log.e(TAG, "initRegistrar - CallbackHandler was null");
            }
        } catch (TException e) {
            Log.e(TAG, "TException connecting to registrar", e);
        } finally {
            // The registrar connection is closed on every path, including a TException.
            if (registrar != null) { registrar.close(); }
        }
    }

    private static void removeRegistrarListener() {
        Log.i(TAG, "removeRegistrarListener - Enter");
        try {
            Connection<Registrar.Iface, Registrar.Client> conn = WhisperLinkUtil.getRegistrarConnection();
            try {
                Registrar.Iface client = conn.connect();
                if (mRegistrarCallbackHandlerService != null) {
                    //remove the register of callback
                    synchronized(mServiceRegistrarCallbackLock) {
                        // The callback is removed under the same lock used for registration, so
                        // the two steps cannot interleave.
                        client.deregisterCallback(((WPCallback) mRegistrarCallbackHandlerService
                                .findProcessor(InstallServiceRegistrarListener.class))
                                .getRegisteredCallback());
                        Log.i(TAG, "removeRegistrarListener - Exit");
                    }
                }
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception msg= ",e);
        }
    }

    private static void cleanupCallbackHandler() {
        removeRegistrarListener();
        // The server is stopped only after deregistration, so the registrar no longer holds a
        // callback that points at the stopped server.
        mRegistrarCallbackHandlerService.stop();
    }

    private static void shutdownAdapter() {
        Log.i(TAG, "shutdownAdapter - Init");
        // When the platform never connected, or teardown has already run, the server field is null
        // and this does nothing.
        if( mRegistrarCallbackHandlerService != null ){
            Log.i(TAG, "shutdownAdapter - Enter");
            cleanupCallbackHandler();
            mRegistrarCallbackHandlerService = null;
            Log.i(TAG, "shutdownAdapter - Exit");
        }
    }

    private static List<Device> getKnownDevicesExceptTCOMMOnlyTransports(Registrar.Iface client,
                                                                         DescriptionFilter filter)
            throws TException
    {
        // Returns a new list of the devices that pass isDeviceHasOnlyTCOMMRouteOrNone; the
        // registrar's list is left unchanged.
        List<Device> devices = client.getKnownDevices(filter);
        List<Device> tempResult = new ArrayList<Device>();
        for(Device device : devices){
            if(!isDeviceHasOnlyTCOMMRouteOrNone(device)){
                tempResult.add(device);
            }
        }
        return tempResult;
    }

    private static boolean isDeviceHasOnlyTCOMMRouteOrNone(Device dev){
        // Example: routes {"cloud"} has size 1, so this returns true and the device is dropped.
        // {"cloud", one other} has size 2 and returns false. A single non-cloud key returns false.
        // Unset or empty routes return true.
        if(dev.isSetRoutes()) {
            Map<String, ?> routes = dev.getRoutes();
            //get route for device
            Log.d(TAG, "device=" + dev.getUuid() + " routes=" + routes.keySet().toString());
            if(routes.size() > 0){
                //check if the routes size is 1 and  it has cloud.
                if(routes.containsKey("cloud")){
                    //only cloud transport.
                    return (routes.size()==1);
                }
                return false;
            }
        }
        return true;

    }
}
