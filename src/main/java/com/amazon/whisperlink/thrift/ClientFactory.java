package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.util.Log;
import org.apache.thrift.TApplicationException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

import com.amazon.whisperplay.thrift.ClientFactory2;
import com.amazon.whisperplay.thrift.ServiceClient;

import java.io.Closeable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Helpers for creating synthetic service Clients through dynamic proxies.
 */
public final class ClientFactory {
    private static final String TAG = "ClientFactory";

    /**
     * A creation method on the service class.
     *
     * @param iface service interface class
     * @param <T>   client class type param
     * @return Factory
     */
    public static <T> ClientFactory2<? extends ServiceClient> createClientFactory(final Class<T> iface) {
        // The returned factory is a dynamic proxy; every call on it, whatever the method, is
        // routed to a FactoryInvocationHandler bound to iface.
        return (ClientFactory2) Proxy.newProxyInstance(ClientFactory.class.getClassLoader(), new Class[]{ClientFactory2.class},
                new FactoryInvocationHandler(iface));
    }

    /**
     * A creation method on the service class.
     *
     * @param iface service interface class
     * @param <T>   client class type param
     * @return ImplClient the synthetic client for the service interface T
     */
    private static <T> T createClient(final Class<T> iface) {
        // The proxy implements Client, ServiceClient, Connectable and iface together, so one
        // handler serves protocol setup, connection handling and the service calls.
        return (T) Proxy.newProxyInstance(ClientFactory.class.getClassLoader(),
                new Class[]{Client.class, ServiceClient.class, Connectable.class, iface}, new ClientInvocationHandler<T>());
    }

    /**
     * Invocation handler for Client dynamic proxy.
     *
     * @param <T> client class type param
     */
    @SuppressWarnings("unchecked")
    public static class ClientInvocationHandler<T> extends ObjectInvocationHandler {
        private Class<T> mClientIface;
        private int mSeqid;
        private TProtocol mIprot;
        private TProtocol mOprot;
        private ConnectionV2<T> mConnection;

        private ClientInvocationHandler() {
        }

        /**
         * Expects args as (interface class, input protocol, output protocol); if either protocol
         * is not a TProtocol, nothing is stored and the client stays unconfigured.
         */
        private void setClientProtocol(Object args[]) {
            Object iprot, oprot;
            if (!((iprot = args[1]) instanceof TProtocol && (oprot = args[2]) instanceof TProtocol)) {
                return;
            }

            // set these private fields
            mClientIface = (Class<T>) args[0];
            mIprot = (TProtocol) iprot;
            mOprot = (TProtocol) oprot;

            Log.debug(TAG, "setClientProtocol called on synthetic Client");
        }

        /** The connection's serializer for endpoints, or null for a proxy with no connection set. */
        private EndpointSerializer endpointSerializer() {
            return mConnection == null ? null : mConnection.getEndpointSerializer();
        }

        /** The fallback close; a proxy with no connection set has nothing to close. */
        private void closeConnection() {
            if (mConnection != null) {
                mConnection.close();
            }
        }

        private void writeInvokationData(Method method, TFunctionMetadata tFunctionMetadata, Object[] args) throws Throwable {
            String name = method.getName();

            Type argTypes[] = method.getGenericParameterTypes();
            short ids[] = tFunctionMetadata.ids();
            EndpointSerializer es = endpointSerializer();
            // message type 1 is a call
            mOprot.writeMessageBegin(new TMessage(name, (byte) 1, ++mSeqid));
            mOprot.writeStructBegin(new TStruct(name + "_args"));
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    // build the argument
                    MarshalHelper.writeField(mOprot, ids[i], argTypes[i], args[i], name, true, es);
                }
            }
            mOprot.writeFieldStop();
            mOprot.writeStructEnd();
            mOprot.writeMessageEnd();
            // Flushing sends the request before any read, which is needed for the reply to arrive.
            mOprot.getTransport().flush();
        }

        private Object readResult(Type retType, Class<?> excTypes[], short excids[]) throws Throwable {
            TMessage tmsg;
            // message type 3 is an exception
            if ((tmsg = mIprot.readMessageBegin()).type == 3) {
                // error
                TApplicationException ex = TApplicationException.read(mIprot);
                mIprot.readMessageEnd();
                throw ex;
            }
            // A mismatch means the reply belongs to another request; the rest of the message is
            // left unread.
            if (tmsg.seqid != mSeqid) {
                Log.debug(TAG, "mSeqid=" + Integer.toString(mSeqid) + " msg seqid= " + Integer.toString(tmsg.seqid) + " msg type="
                        + Integer.toString(tmsg.type));
                throw new TApplicationException(4,
                        tmsg.name + " failed: out of sequence response");
            }

            Object retval = null;
            Exception e = null;
            EndpointSerializer es = endpointSerializer();
            mIprot.readStructBegin();
            while (true) {
                TField schemeField;
                // field type 0 marks the end of the struct
                if ((schemeField = mIprot.readFieldBegin()).type == 0) {
                    break;
                }
                // Field id 0 carries the return value; any other id, or any field when the method
                // returns void, is treated as a possible declared exception.
                if ((Void.class.equals(retType) || void.class.equals(retType)) || schemeField.id != 0) {
                    // exception result or void result, just skip and look for an exception returned
                    Log.debug(TAG, "Found exception, id:" + schemeField.id);
                    // field type 12 is a struct
                    if (excids != null && excids.length > 0 && schemeField.type == 12) {
                        boolean matched = false;
                        for (int i = 0; i < excids.length; i++) {
                            // excids and excTypes are matched by index, so the exception ids must
                            // follow the order of the declared throws clause.
                            if (schemeField.id == excids[i]) {
                                // build the exception
                                e = (Exception) MarshalHelper.readElement(mIprot, schemeField.type, excTypes[i], es);
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            // Unmatched or non-struct fields are skipped so the stream stays
                            // aligned for the next field.
                            TProtocolUtil.skip(mIprot, schemeField.type);
                        }
                    } else {
                        TProtocolUtil.skip(mIprot, schemeField.type);
                    }
                } else {
                    Log.debug(TAG, "Found successful result, type:" + schemeField.type + " resultType:" + retType);
                    retval = MarshalHelper.readElement(mIprot, schemeField.type, retType, es);
                }
                mIprot.readFieldEnd();
            }
            mIprot.readStructEnd();
            mIprot.readMessageEnd();
            // A non-null return value wins over a decoded exception when both appear.
            if (retval != null) {
                return retval;
            }
            if (e != null) {
                throw e;
            }
            return null;
        }

        @Override
        public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            boolean stillQuack = false;

            // Allow client defined methods pass through
            if (name.equals("setClientProtocol_") && args != null && args.length == 3) {
                setClientProtocol(args);
                return null;
            } else if (name.equals("setConnection") && args != null && args.length == 1) {
                Object conn;
                if ((conn = args[0]) instanceof ConnectionV2) {
                    mConnection = (ConnectionV2<T>) conn;
                    return null;
                }
            } else if (name.equals("getConnection") && (args == null || args.length == 0)) {
                return mConnection;
            } else if (name.equals("close") && (args == null || args.length == 0)) {
                // close falls through: a close method declared on the service interface is sent as
                // a call, otherwise the connection is closed directly.
                stillQuack = true; // if no specific method definition, we have a fallback close implementation to call
            } else if (name.equals("getInputProtocol") && (args == null || args.length == 0)) {
                return mIprot;
            } else if (name.equals("getOutputProtocol") && (args == null || args.length == 0)) {
                return mOprot;
            }

            // translate the invocation
            Method methodCopy;
            try {
                // Uses the interface given to setClientProtocol_; a client that was never
                // configured fails here with a NullPointerException.
                methodCopy = mClientIface.getMethod(name, method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                if (stillQuack) { // if no specific method definition, we have a fallback close implementation to call
                    closeConnection();
                    return null;
                }
                Log.debug(TAG, "Calling non-defined name on service - delegating to default handler.  Method:" + name);
                return super.invoke(proxy, method, args);
            }

            // A closed connection is reopened before anything is written.
            if (mConnection != null && mConnection.isClosed()) {
                Log.debug(TAG, "Connecion was closed. Trying to reconnect.");
                mConnection.reconnect();
            }

            Log.debug(TAG, "writing argument data for method: " + name);
            // check thrift annotations
            TFunctionMetadata tFunctionMetadata = methodCopy.getAnnotation(TFunctionMetadata.class);
            if (tFunctionMetadata == null) {
                if (stillQuack) { // if no specific method definition, we have a fallback close implementation to call
                    closeConnection();
                }
                Log.info(TAG, "Metadata not found for method " + name + ", delegating to default handler, see WP-6464");
                return super.invoke(proxy, method, args);
            } else {
                if (mConnection != null) {
                    // The connection is marked in use only while writing and, separately, while
                    // reading; between the two it is briefly not in use.
                    mConnection.setInUse(true);
                }
                try {
                    writeInvokationData(method, tFunctionMetadata, args);
                } finally {
                    if (mConnection != null) {
                        mConnection.setInUse(false);
                    }
                }
            }

            // Oneway calls return right after the write, with no reply read.
            if (tFunctionMetadata.oneway()) {
                Log.debug(TAG, "OneWay method called, not waiting for return");
                if (stillQuack)  // if no specific method definition, we have a fallback close implementation to call
                {
                    closeConnection();
                }
                return null;
            }

            // need to clear connection in use after read
            if (mConnection != null) {
                mConnection.setInUse(true);
            }
            Object retval = null;
            Type retType = method.getGenericReturnType();
            try {
                retval = readResult(retType, method.getExceptionTypes(), tFunctionMetadata.exceptionIds());
            } finally {
                if (mConnection != null) {
                    mConnection.setInUse(false);
                }

                //if no specific method definition, we have a fallback close implementation to call
                if (stillQuack) {
                    // Runs even if reading fails, so a fallback close always closes the
                    // connection.
                    closeConnection();
                }
            }

            // A null result is accepted only for void methods; otherwise the reply held neither a
            // value nor a known exception.
            if (retval != null || Void.class.equals(retType) || void.class.equals(retType)) {
                Log.debug(TAG, name + " method returning normally");
                return retval;
            }
            throw new TApplicationException(5, name + " failed: unknown result");
        }
    }

    /**
     * Invocation handler for ClientFactory dynamic proxy.
     *
     * @param <T> client class type param
     */
    @SuppressWarnings("unchecked")
    public static class FactoryInvocationHandler<T> implements InvocationHandler {
        Class<T> mClientClass;

        /**
         * Creates a handler that produces clients for the given service interface.
         *
         * @param clientIface service interface class
         */
        public FactoryInvocationHandler(Class<T> clientIface) {
            mClientClass = clientIface;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();

            // Any other method, or getClient with other than one or two arguments, returns null;
            // args is assumed non-null.
            if (!name.equals("getClient") || (args.length != 1 && args.length != 2)) {
                // nothing to do here
                return null;
            }

            Log.debug(TAG, "getClient called on synthetic Factory for " + mClientClass);
            // make the requested Client Proxy on demand
            T cli = createClient(mClientClass);
            // With one argument the same protocol is used for both input and output.
            if (args.length == 1) {
                ((Client) cli).setClientProtocol_(mClientClass, (TProtocol) args[0], (TProtocol) args[0]);
            } else {
                ((Client) cli).setClientProtocol_(mClientClass, (TProtocol) args[0], (TProtocol) args[1]);
            }

            return cli;
        }
    }

    /**
     * Client interface declareation to satisfy setClientProtocol method on generated Service Client type.
     */
    public interface Client {
        void setClientProtocol_(Class<?> iface, TProtocol iprot, TProtocol oprot);
    }

    /**
     * Additional methods for synthentic client.
     *
     * @param <T> ClientClass param for Client
     */
    public interface Connectable<T> extends Closeable {
        ConnectionV2<T> getConnection();

        void setConnection(ConnectionV2<T> connection);
    }
}
