/*
 * Transports on an internal channel are named by service id and carry a read/write timeout in
 * milliseconds. TTransportManager picks the secure variants when a service requires internal
 * encryption, and wraps the plain or secure result unless it is an object cache transport.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A channel between services on this device, addressed by service id.
 */
public interface TInternalCommunicationChannelFactory extends TCommunicationChannelFactory {
    TTransport getTransport(String serviceName, int readWriteTimeoutMillis) throws TTransportException;

    TTransport getSecureTransport(String serviceName, int readWriteTimeoutMillis) throws TTransportException;

    TServerTransport getServerTransport(String serviceName, int readWriteTimeoutMillis) throws TTransportException;

    TServerTransport getSecureServerTransport(String serviceName, int readWriteTimeoutMillis) throws TTransportException;
}
