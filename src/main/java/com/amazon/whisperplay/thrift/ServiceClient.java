package com.amazon.whisperplay.thrift;

import org.apache.thrift.protocol.TProtocol;

/**
 * The client side of a thrift service, over its input and output protocols.
 */
public interface ServiceClient {
    /**
     * This may be the same object as the output protocol.
     */
    TProtocol getInputProtocol();

    TProtocol getOutputProtocol();
}
