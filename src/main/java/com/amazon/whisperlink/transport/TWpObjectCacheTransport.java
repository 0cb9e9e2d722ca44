/*
 * Keeps processor objects in a process-wide Hashtable keyed by service name. Each transport
 * instance carries only a service name, and callers use that name to fetch the processor directly.
 * Read and write always throw, and open and close do nothing.
 */
package com.amazon.whisperlink.transport;

import java.util.Hashtable;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Object cached Transport. Processor objects are kept in a static cache keyed
 * by service; this transport itself never reads or writes any data.
 */
public class TWpObjectCacheTransport extends TTransport {
    /**
     * A Hashtable rejects null keys and values, so calling setProcImpl with either one null throws
     * NullPointerException. Putting the same service again replaces the earlier processor.
     */
    private static final Hashtable<String, Object> procImplCache = new Hashtable<String, Object>();

    public static void setProcImpl(String service, Object procImpl) {
        procImplCache.put(service, procImpl);
    }

    public static void removeProcImpl(String service) {
        procImplCache.remove(service);
    }

    /**
     * Returns null when the service has no entry, for example after removeProcImpl.
     */
    public static Object getProcessor(String service) {
        return procImplCache.get(service);
    }

    private String service;

    public TWpObjectCacheTransport(String service) {
        this.service = service;
    }

    public String getService() {
        return service;
    }

    @Override
    public boolean isOpen() {
        // Always reports open, since there is no connection to set up.
        return true;
    }

    @Override
    public void open() throws TTransportException {
    }

    @Override
    public void close() {
        // noop
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException("Should not be read!!");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException("Should not be written to!!");

    }

}
