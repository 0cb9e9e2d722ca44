package com.amazon.whisperlink.thrift.impl;

import com.amazon.whisperplay.ServiceEndpoint;

import java.io.IOException;

/**
 * Turns service endpoints into the text that thrift calls carry, and back.
 */
public interface EndpointSerializer {
    String serialize(ServiceEndpoint endpoint) throws IOException;

    /**
     * Inverse of serialize. Throws IOException for text it cannot read.
     */
    ServiceEndpoint deserialize(String text) throws IOException;
}
