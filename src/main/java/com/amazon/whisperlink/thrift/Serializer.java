package com.amazon.whisperlink.thrift;

import org.apache.thrift.TException;

import java.io.ByteArrayOutputStream;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Generic utility for serializing objects into a byte array.
 * 
 * @param <T>
 *            class to serialize.
 */
public class Serializer<T> {
    private TProtocol mProtocol;
    private final TIOStreamTransport mTransport;
    private final ByteArrayOutputStream mBaos;

    /**
     * Uses a fixed protocol factory when none is given.
     */
    public Serializer() {
        this(new org.apache.thrift.protocol.TBinaryProtocol.Factory());
    }

    public Serializer(TProtocolFactory protocolFactory) {
        mBaos = new ByteArrayOutputStream();
        mTransport = new TIOStreamTransport(mBaos);
        mProtocol = protocolFactory.getProtocol(mTransport);
    }

    /**
     * writes an object to a byte[]. Note: not thread-safe
     */
    public byte[] serialize(T base) throws TException {
        // The runtime class carries no generic arguments, so a List, Map or Set passed directly
        // here cannot be written.
        mBaos.reset();
        MarshalHelper.writeElement(mProtocol, base.getClass(), base);
        return mBaos.toByteArray();
    }
}
