/*
 * Provides Thrift client and server transports over Bluetooth RFCOMM for the communication-channel
 * framework. Client transports take the hardware address from a Route, look up the remote device
 * through the adapter held by the shared BluetoothConnectionManager, and pick the insecure or
 * secure service UUID. Server transports are SimpleBtServerSocket instances, which listen on a
 * service record and return a TBtReceiverSocket for each accepted connection. The manager object
 * also serves as the lock around adapter access, start and stop. start and stop, also driven by
 * onNetworkEvent, set a static readiness flag, so every factory instance reports the same
 * isChannelReady value.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.util.UUID;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TBluetoothSocketFactory implements TExternalCommunicationChannelFactory {
    public static final String COMM_CHANNEL_ID = "bt";
    private static final String TAG = "TBluetoothSocketFactory";
    private static final UUID CONNECTION_PROXY_INSECURE_UUID = UUID.fromString("8ce255c0-211a-12e0-ac64-0800200c9a66");
    private static final UUID CONNECTION_PROXY_SECURE_UUID = UUID.fromString("fa86d04e-afac-2dde-8a39-0800200c9a66");
    private static final String INSECURE_SERVICE_NAME = "Amazon WhisperPlay";
    private static final int PRIORITY = 3;
    private static final String SECURE_SERVICE_NAME = "Amazon WhisperPlay (Secure)";
    private static final boolean USE_PORTS_DIRECTLY = false;
    /**
     * Static, so it is shared across all factory instances. It becomes true only in start when the
     * adapter exists, is enabled and has an address, and stop clears it.
     */
    private static boolean channelReady = false;
    private BluetoothConnectionManager btManager;
    private TransportFeatures features;

    /**
     * The secure and insecure server transports differ only in the service name and UUID they
     * pass. Both listen through listenUsingInsecureRfcommWithServiceRecord.
     */
    public static class SimpleBtServerSocket extends TServerTransport {
        private static String TAG = "SimpleBtServerSocket";
        private final BluetoothConnectionManager btManager;
        private final String name;
        private BluetoothServerSocket serverSocket;
        private final UUID uuid;

        /**
         * The listening socket is opened here rather than in listen(), which does nothing. An
         * IOException from the adapter is rethrown as a TTransportException.
         */
        public SimpleBtServerSocket(BluetoothConnectionManager manager, String serviceName, UUID serviceId, int unsecurePort) throws TTransportException {
            this.btManager = manager;
            manager.getBluetoothAdapter();
            try {
                if (this.serverSocket == null) {
                    // Locking on the manager keeps this adapter call from running at the same time
                    // as start, stop or getLocalConnInfo, which hold the same lock.
                    synchronized (this.btManager) {
                        this.serverSocket = manager.getBluetoothAdapter().listenUsingInsecureRfcommWithServiceRecord(serviceName, serviceId);
                    }
                }
                this.name = serviceName;
                this.uuid = serviceId;
            } catch (IOException e) {
                throw new TTransportException("Failed to create BT service discovery socket", e);
            }
        }

        @Override
        public void listen() throws TTransportException {
        }

        @Override
        public void close() {
            // The field is set to null before closing, so an accept failing at the same time sees
            // null and reports the socket as not open.
            BluetoothServerSocket th = this.serverSocket;
            if (th != null) {
                this.serverSocket = null;
                try {
                    th.close();
                } catch (IOException e) {
                    Log.warning(TAG, "Failed to close Bluetooth server socket", e);
                }
            }
        }

        @Override
        public TTransport acceptImpl() throws TTransportException {
            // Accepts on a local copy of the socket, so a concurrent close() cannot null it
            // mid-call. It wraps the connection in a TBtReceiverSocket, then replaces the listener
            // before returning.
            BluetoothServerSocket th = this.serverSocket;
            if (th != null) {
                try {
                    TBtReceiverSocket ret = new TBtReceiverSocket(th.accept());
                    // The server socket is closed after each accepted connection and opened again for the next one
                    this.serverSocket.close();
                    synchronized (this.btManager) {
                        this.serverSocket = this.btManager.getBluetoothAdapter().listenUsingInsecureRfcommWithServiceRecord(this.name, this.uuid);
                    }
                    return ret;
                } catch (NullPointerException ex) {
                    // A null field means close() ran while accept was blocked. The failure then
                    // gets Thrift's type 1 (NOT_OPEN), which separates a shutdown from other
                    // accept errors.
                    if (this.serverSocket == null) {
                        throw new TTransportException(1, ex);
                    }
                    throw new TTransportException(ex);
                } catch (IOException ex2) {
                    if (this.serverSocket == null) {
                        throw new TTransportException(1, ex2);
                    }
                    throw new TTransportException(ex2);
                }
            } else {
                throw new TTransportException(1, "No underlying server socket.");
            }
        }

        /**
         * Closing the server socket makes a blocked accept() fail, which releases the accepting
         * thread.
         */
        @Override
        public void interrupt() {
            close();
        }
    }

    /**
     * The manager is built from the application context rather than the given one. A
     * NotSupportedException from it is turned into an InstantiationException, so the factory
     * cannot exist without a manager.
     */
    public TBluetoothSocketFactory(Context context) throws InstantiationException {
        try {
            this.btManager = new BluetoothConnectionManager(context.getApplicationContext());
        } catch (NotSupportedException e) {
            Log.warning(TAG, "Failed to load BT Manager", e);
            throw new InstantiationException("Failed to load BT manager");
        }
    }

    /**
     * The cast holds because this doGetS overload always returns a TBtSocket. The RFCOMM socket is
     * created here but not connected.
     */
    public static TBtSocket getBtSocketTransport(BluetoothDevice device, UUID type, int port) throws TTransportException {
        return (TBtSocket) doGetS(device, type, port);
    }

    private static TTransport doGetS(BluetoothDevice device, UUID type, int port) throws TTransportException {
        try {
            BluetoothSocket socket = device.createInsecureRfcommSocketToServiceRecord(type);
            return new TBtSocket(socket);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    /**
     * A null route throws. A route with an empty hardware address returns null, so getTransport
     * and getSecureTransport can return null for such a route.
     */
    private static TTransport doGetS(BluetoothAdapter adapter, Route route, UUID uuid, int port) throws TTransportException {
        String hwaddr;
        if (route == null) {
            throw new TTransportException("Route not supported for this device");
        } else if (StringUtil.isEmpty(hwaddr = route.hardwareAddr)) {
            return null;
        } else {
            return doGetS(adapter.getRemoteDevice(hwaddr), uuid, port);
        }
    }

    @Override
    public TTransport getTransport(TransportOptions opts) throws TTransportException {
        if (opts == null) {
            throw new TTransportException("No transport options specified");
        } else if (opts.getConnInfo() != null) {
            if (opts.getConnectTimeout() != 0) {
                Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
            }
            return doGetS(this.btManager.getBluetoothAdapter(), opts.getConnInfo(), CONNECTION_PROXY_INSECURE_UUID, opts.getConnInfo().getUnsecurePort());
        } else {
            throw new TTransportException("No connection info specified");
        }
    }

    @Override
    public TTransport getSecureTransport(TransportOptions opts) throws TTransportException {
        if (opts == null) {
            throw new TTransportException("No transport options specified");
        } else if (opts.getConnInfo() != null) {
            if (opts.getConnectTimeout() != 0) {
                Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
            }
            return doGetS(this.btManager.getBluetoothAdapter(), opts.getConnInfo(), CONNECTION_PROXY_SECURE_UUID, opts.getConnInfo().getSecurePort());
        } else {
            throw new TTransportException("No connection info specified");
        }
    }

    @Override
    public void updateTransport(TTransport transport, TransportOptions opts) {
    }

    @Override
    public TServerTransport getSecureServerTransport() throws TTransportException {
        return new SimpleBtServerSocket(this.btManager, SECURE_SERVICE_NAME, CONNECTION_PROXY_SECURE_UUID, 0);
    }

    @Override
    public TServerTransport getServerTransport() throws TTransportException {
        return new SimpleBtServerSocket(this.btManager, INSECURE_SERVICE_NAME, CONNECTION_PROXY_INSECURE_UUID, 0);
    }

    @Override
    public Route getLocalConnInfo() throws TTransportException {
        synchronized (this.btManager) {
            BluetoothAdapter adapter = this.btManager.getBluetoothAdapter();
            if (adapter == null || !adapter.isEnabled() || adapter.getAddress() == null) {
                throw new TTransportException("Route not available via this interface");
            }
            Route ret = new Route();
            ret.setHardwareAddr(adapter.getAddress());
            return ret;
        }
    }

    @Override
    public String getServerTransportConnInfo(TServerTransport transport, boolean secure) throws TTransportException {
        throw new UnsupportedOperationException("Operation not yet implemented");
    }

    @Override
    public Route parseRoute(String addr) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }

    @Override
    public void start() {
        Log.debug(TAG, "starting bluetooth factory");
        synchronized (this.btManager) {
            this.btManager.start();
            BluetoothAdapter adapter = this.btManager.getBluetoothAdapter();
            if (adapter != null && adapter.isEnabled() && adapter.getAddress() != null) {
                channelReady = true;
            }
        }
    }

    @Override
    public void stop() {
        Log.debug(TAG, "stopping bluetooth factory");
        synchronized (this.btManager) {
            this.btManager.stop();
            channelReady = false;
        }
    }

    /**
     * The field is read under the manager's lock, so the caller waits for any start or stop in
     * progress.
     */
    public BluetoothConnectionManager getCommunicationManager() {
        BluetoothConnectionManager bluetoothConnectionManager;
        synchronized (this.btManager) {
            bluetoothConnectionManager = this.btManager;
        }
        return bluetoothConnectionManager;
    }

    @Override
    public String getLocalTransportConnInfo(TTransport transport) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot state) {
        if (state.isBluetoothConnected()) {
            start();
        } else {
            stop();
        }
    }

    @Override
    public boolean isChannelReady() {
        return channelReady;
    }

    @Override
    public boolean isAvailableOnSleep() {
        return false;
    }

    @Override
    public String getCommunicationChannelId() {
        return "bt";
    }

    @Override
    public String getConnectionMetadata(Route route) {
        return null;
    }

    @Override
    public Route getRouteFromConnectionMetadata(String metadata, TTransport localTransport) {
        return null;
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        if (this.features == null) {
            TransportFeatures f = new TransportFeatures();
            this.features = f;
            f.setPriority(3);
        }
        return this.features;
    }

    @Override
    public int compareTo(TCommunicationChannelFactory extFactory) {
        return getTransportFeatures().compareTo(extFactory.getTransportFeatures());
    }
}
