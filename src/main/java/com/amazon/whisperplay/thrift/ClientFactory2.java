package com.amazon.whisperplay.thrift;

import org.apache.thrift.protocol.TProtocol;

/**
 * Makes the clients of one thrift service.
 */
public interface ClientFactory2<T extends ServiceClient> {
    /**
     * prot serves both as the input and the output protocol.
     */
    T getClient(TProtocol prot);

    T getClient(TProtocol iprot, TProtocol oprot);
}
