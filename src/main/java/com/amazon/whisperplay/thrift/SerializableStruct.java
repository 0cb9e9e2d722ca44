package com.amazon.whisperplay.thrift;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/**
 * A thrift struct that reads and writes itself through a protocol. Its compareTo takes any Object.
 */
public interface SerializableStruct extends Comparable {
    /**
     * Reads one struct from the protocol's current position into this instance.
     */
    void read(TProtocol iprot) throws TException;

    void write(TProtocol oprot) throws TException;

    void clear();
}
