/*
 * Turns a byte array holding one Thrift-encoded struct into an object of a given class, reading it
 * through a protocol from the factory chosen at construction, binary unless another is passed.
 */
package com.amazon.whisperlink.thrift;

import org.apache.thrift.TException;

import java.io.ByteArrayInputStream;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TIOStreamTransport;

public class Deserializer<T> {
    private final TProtocolFactory mProtocolFactory;

    public Deserializer() {
        this(new TBinaryProtocol.Factory());
    }

    public Deserializer(TProtocolFactory protocolFactory) {
        mProtocolFactory = protocolFactory;
    }

    public T deserialize(Class<T> tClass, byte[] bytes) throws TException {
        // Type 12 is a Thrift struct, so the whole buffer is read as one struct, with a new stream
        // and protocol built on each call.
        return (T) MarshalHelper.readElement(mProtocolFactory.getProtocol(new TIOStreamTransport(new ByteArrayInputStream(bytes))), (byte) 12,
                tClass);
    }
}
