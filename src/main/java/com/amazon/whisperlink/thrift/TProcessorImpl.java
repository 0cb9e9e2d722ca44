/*
 * Serves one thrift call per process invocation. It reads the message header, finds the interface
 * method annotated with TFunctionMetadata by name, reads the arguments with MarshalHelper using
 * the annotation's field ids and the method's parameter types, and invokes the method reflectively
 * on the implementation. It then writes either a reply struct carrying the result or a declared
 * exception, or an exception message carrying a TApplicationException, always echoing the
 * request's name and sequence id. Oneway methods get no reply at all.
 */
package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The server side of the synthetic clients that ClientFactory makes: serves the calls of a
 * service interface whose methods carry TFunctionMetadata, with an object implementing it.
 * Arguments, results and declared exceptions are marshaled by MarshalHelper.
 */
public class TProcessorImpl<T> implements TProcessor {
    private static final String TAG = "TProcessorImpl";
    private final Class<T> mIface;
    private final T mImpl;
    private final EndpointSerializer mEndpointSerializer;

    public TProcessorImpl(Class<T> iface, T impl, EndpointSerializer endpointSerializer) {
        mIface = iface;
        mImpl = impl;
        mEndpointSerializer = endpointSerializer;
    }

    @Override
    public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
        TMessage msg = iprot.readMessageBegin();
        // Only the name and the annotation are checked, so among overloads the first annotated one
        // returned by getMethods is used.
        Method method = findMethod(msg.name);
        if (method == null) {
            // The arguments are skipped as one struct so the input stays aligned with the next
            // message even though nothing is read from it.
            TProtocolUtil.skip(iprot, TType.STRUCT);
            iprot.readMessageEnd();
            // Code 1 is thrift's UNKNOWN_METHOD; true is returned so the server keeps processing
            // further messages.
            writeFault(oprot, msg, new TApplicationException(1, "Invalid method name: '" + msg.name + "'"));
            return true;
        }
        TFunctionMetadata metadata = method.getAnnotation(TFunctionMetadata.class);
        Object[] args = MarshalHelper.readFields(iprot, metadata.ids(), method.getGenericParameterTypes(), mEndpointSerializer);
        iprot.readMessageEnd();

        Object result = null;
        Throwable thrown = null;
        try {
            // InvocationTargetException is unwrapped so the service's own exception is matched
            // against the declared ones; reflection failures such as IllegalArgumentException are
            // kept as thrown.
            result = method.invoke(mImpl, args);
        } catch (InvocationTargetException e) {
            thrown = e.getCause();
        } catch (Exception e) {
            thrown = e;
        }
        // A oneway call writes nothing, so an exception from it is neither sent nor logged.
        if (metadata.oneway()) {
            return true;
        }
        Class<?>[] exceptionTypes = method.getExceptionTypes();
        short[] exceptionIds = metadata.exceptionIds();
        int declared = -1;
        // exceptionTypes and exceptionIds are paired by position, so the annotation's ids must
        // follow the throws clause order; extra entries in either array are ignored. Example:
        // throws A, B with ids {1, 2} and a B thrown gives declared 1, written as field 2.
        for (int i = 0; thrown != null && declared < 0 && i < exceptionIds.length && i < exceptionTypes.length; i++) {
            if (exceptionTypes[i].isInstance(thrown)) {
                declared = i;
            }
        }
        if (thrown != null && declared < 0) {
            Log.error(TAG, "Service failed in " + msg.name, thrown);
            // Code 6 is thrift's INTERNAL_ERROR; undeclared failures are logged here because the
            // client only receives the text.
            writeFault(oprot, msg, new TApplicationException(6, msg.name + " failed: " + thrown));
            return true;
        }
        // message type 2 is a reply; field 0 carries the result, a declared exception its own id
        oprot.writeMessageBegin(new TMessage(msg.name, (byte) 2, msg.seqid));
        oprot.writeStructBegin(new TStruct(msg.name + "_result"));
        if (thrown != null) {
            MarshalHelper.writeField(oprot, exceptionIds[declared], exceptionTypes[declared], thrown, msg.name, true,
                    mEndpointSerializer);
        } else if (result != null) {
            // A null result, which includes void methods, writes no field, so the client reads an
            // empty result struct.
            MarshalHelper.writeField(oprot, (short) 0, method.getGenericReturnType(), result, msg.name, true,
                    mEndpointSerializer);
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        // Flushing sends the buffered reply; without it the client could wait for a response that
        // stays in the buffer.
        oprot.getTransport().flush();
        return true;
    }

    private Method findMethod(String name) {
        for (Method method : mIface.getMethods()) {
            if (method.getName().equals(name) && method.getAnnotation(TFunctionMetadata.class) != null) {
                return method;
            }
        }
        return null;
    }

    /**
     * Message type 3 is thrift's EXCEPTION; the TApplicationException is the whole body.
     */
    private static void writeFault(TProtocol oprot, TMessage msg, TApplicationException x) throws TException {
        oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
    }
}
