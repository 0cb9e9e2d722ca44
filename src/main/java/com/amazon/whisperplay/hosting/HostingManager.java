package com.amazon.whisperplay.hosting;

import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;

import java.util.Map;

/**
 * Hosts services on the local device: each serves the calls of its interface with an object.
 * A service started by id must be declared on the device; server options may set
 * "THREADPOOL_SIZE".
 */
public interface HostingManager {
    <T> ServiceEndpoint startService(String sid, Class<T> iface, T service) throws WPNotReadyException;

    <T> ServiceEndpoint startService(String sid, Class<T> iface, T service, ServiceListener listener)
            throws WPNotReadyException;

    <T> ServiceEndpoint startService(String sid, Class<T> iface, T service, Map<String, String> serverOptions)
            throws WPNotReadyException;

    <T> ServiceEndpoint startService(String sid, Class<T> iface, T service, ServiceListener listener,
            Map<String, String> serverOptions) throws WPNotReadyException;

    <T> ServiceEndpoint startService(ServiceDescription description, Class<T> iface, T service)
            throws WPNotReadyException;

    /**
     * A description without a service identifier starts a callback.
     */
    <T> ServiceEndpoint startService(ServiceDescription description, Class<T> iface, T service,
            ServiceListener listener) throws WPNotReadyException;

    /**
     * Takes the endpoint that startService returned.
     */
    void stopService(ServiceEndpoint endpoint);

    void stopService(String serviceId);

    /**
     * @return the client of the call being served on this thread, or null
     */
    ClientInfo getClientInfo();
}
