package com.amazon.whisperplay.thrift;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TMemoryInputTransport;

/**
 * Fills a struct from bytes written by {@link StructSerializer} with the same protocol. Not for use
 * by two threads at once.
 */
public class StructDeserializer {
    private final TMemoryInputTransport transport = new TMemoryInputTransport();
    private final TProtocol protocol;

    public StructDeserializer(TProtocolFactory factory) {
        protocol = factory.getProtocol(transport);
    }

    public void deserialize(SerializableStruct struct, byte[] bytes) throws TException {
        transport.reset(bytes);
        try {
            struct.read(protocol);
        } finally {
            // Both are cleared in finally, so a failed read leaves no buffer or protocol state
            // behind for the next call.
            transport.clear();
            protocol.reset();
        }
    }
}
