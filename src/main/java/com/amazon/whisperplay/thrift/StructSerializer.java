package com.amazon.whisperplay.thrift;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayOutputStream;

/**
 * Writes a struct to bytes with the given protocol. Not for use by two threads at once.
 */
public class StructSerializer {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final TProtocol protocol;

    public StructSerializer(TProtocolFactory factory) {
        protocol = factory.getProtocol(new TIOStreamTransport(bytes));
    }

    public byte[] serialize(SerializableStruct struct) throws TException {
        // The stream is reset on each call so the output holds only this struct; toByteArray
        // returns a new array, so later calls do not alter earlier results.
        bytes.reset();
        struct.write(protocol);
        return bytes.toByteArray();
    }
}
