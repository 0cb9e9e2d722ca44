package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionList;

import com.amazon.whisperplay.thrift.StructDeserializer;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;
import com.amazon.whisperplay.thrift.StructSerializer;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.thrift.protocol.TBinaryProtocol;

/**
 * A utility class for serializing and deserializing class objects.
 */
public class SerializeUtil {

    /**
     * SERIALIZER and DESERIALIZER are single shared instances, so each one is used by only one
     * thread at a time. Separate locks let one serialization and one deserialization run at the
     * same time.
     */
    private static final Lock serializeLock = new ReentrantLock();
    private static final Lock deserializeLock = new ReentrantLock();
    private static final StructSerializer SERIALIZER = new StructSerializer(new TBinaryProtocol.Factory());
    private static final StructDeserializer DESERIALIZER = new StructDeserializer(new TBinaryProtocol.Factory());
    /**
     * Serializes the given services as a DescriptionList.
     *
     * @param services the services to serialize.
     * @return a byte array.
     * @throws TException if serialization fails.
     */
    public static byte[] serializeServices(List<Description> services) throws TException {
        serializeLock.lock();
        try {
            // The wrapper is built inside the lock. Only the SERIALIZER call itself needs
            // protecting.
            DescriptionList descList = new DescriptionList(services);

            return SERIALIZER.serialize(descList);
        } finally {
            serializeLock.unlock();
        }

    }

    /**
     * Deserializes a DescriptionList and returns its services.
     *
     * @param obj the serialized bytes.
     * @return a list of Description objects.
     * @throws TException if deserialization fails.
     */
    public static List<Description> deserializeServices(byte[] obj) throws TException {
        // The target list is local, so it is created before locking. Only the shared DESERIALIZER
        // call is guarded.
        DescriptionList destList = new DescriptionList();
        deserializeLock.lock();
        try{
            DESERIALIZER.deserialize(destList, obj);
        } finally {
            deserializeLock.unlock();
        }
        // This is read after unlocking, which is fine because destList is not visible to other
        // threads.
        return destList.getServices();
    }

    /**
     * Serializes the given struct.
     *
     * @param request the struct to serialize.
     * @return a byte array.
     * @throws TException if serialization fails.
     */
    public static byte[] serialize(SerializableStruct request) throws TException {
        serializeLock.lock();
        try {
            // Returns the serialized bytes of request. Any TException propagates after the
            // lock has been released.
            return SERIALIZER.serialize(request);
        }
        finally {
            serializeLock.unlock();
        }
    }

    /**
     * Deserializes the given bytes into the struct.
     *
     * @param request the struct to fill.
     * @param stream the serialized bytes.
     * @throws TException if deserialization fails.
     */
    public static void deserialize(SerializableStruct request, byte[] stream) throws TException {
        deserializeLock.lock();
        try {
            // Fills request in place. If this throws, request may be partly filled.
            DESERIALIZER.deserialize(request, stream);
        } finally {
            deserializeLock.unlock();
        }
    }
}
