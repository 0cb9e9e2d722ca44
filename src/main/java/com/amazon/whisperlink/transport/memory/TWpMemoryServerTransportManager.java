package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.annotation.Concurrency;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.transport.TTransportException;

/**
 * Manager to handle incoming connection to a TWpMemoryServerTransport queue.
 */
@Concurrency.ThreadSafe
public class TWpMemoryServerTransportManager {

    /**
     * Maps service name to its listening transport; one per name, and a later listen for the same
     * name replaces the earlier entry.
     */
    @Concurrency.GuardedBy("this")
    private final Map<String, TWpMemoryServerTransport> listeningServices = new HashMap<String, TWpMemoryServerTransport>();

    /**
     * Add a listening service that's active.
     */
    public synchronized void addListeningServerTransport(TWpMemoryServerTransport serverTransport) {
        // Null transports and null service names are ignored silently, since a null key cannot be
        // looked up later.
        if (serverTransport == null || serverTransport.getService() == null) {
            return;
        }
        listeningServices.put(serverTransport.getService(), serverTransport);
    }

    /**
     * Remove a listening service.
     */
    public synchronized void removeListeningServerTransport(TWpMemoryServerTransport serverTransport) {
        if (serverTransport == null || serverTransport.getService() == null) {
            return;
        }
        // Removes by name only, so closing an older transport also removes a newer one registered
        // under the same name.
        listeningServices.remove(serverTransport.getService());
    }

    /**
     * Offer to accept an incoming connection to a TWpMemoryServerTransport.
     * @throws TTransportException If service name is not matching or end service is not in listening mode.
     */
    public synchronized void addIncomingConnection(String service, TWpMemoryTransport peerTransport) throws TTransportException {
        if (service == null || peerTransport == null) {
            throw new TTransportException(TTransportException.UNKNOWN, "Invalid input when adding incoming connection");
        }

        String incomingService = peerTransport.getService();
        // The peer must be built for the same service it is routed to, so a transport never lands
        // in another service's queue.
        if (!service.equals(incomingService)) {
            throw new TTransportException(TTransportException.UNKNOWN, "Service ID's don't match when adding incoming connection");
        }

        if (listeningServices.containsKey(service)) {
            listeningServices.get(service).addIncomingConnection(peerTransport);
        } else {
            throw new TTransportException(TTransportException.NOT_OPEN, "Server socket is not running");
        }
    }

}
