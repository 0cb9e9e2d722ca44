/*
 * Thrift binding of the install service. Client turns each Iface call into a request message and
 * reads back the reply. Processor does the reverse for a hosted handler. The two calls share one
 * Args shape (a single string, field 1) and one Result shape (success field 0, InstallException
 * field 1). Requests and replies are matched by sequence id, and a declared InstallException
 * travels inside the Result, while other faults travel as TApplicationException messages.
 */
package com.amazon.whisperplay.service.install;

import com.amazon.whisperplay.thrift.ClientFactory2;
import com.amazon.whisperplay.thrift.ServiceClient;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * The install service a device hosts as "amzn.wp.install": it tells the version of an installed
 * package and installs a product of the store by its id.
 */
public class InstallService {

    /**
     * Implemented by the hosted handler and by Client, so callers use the same interface on either
     * side.
     */
    public interface Iface {
        /**
         * @return the installed version, empty when the package is not installed
         */
        String getInstalledPackageVersion(String packageName) throws InstallException, TException;

        void installByProductId(String productId) throws InstallException, TException;
    }

    /**
     * Blocking client: each call writes one request, flushes it and reads the matching reply.
     */
    public static class Client implements ServiceClient, Iface {
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Incremented before each request, so the first call sends 1; the reply must echo the same
         * value.
         */
        protected int seqid_;

        public Client(TProtocol iprot, TProtocol oprot) {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        public TProtocol getInputProtocol() {
            return iprot_;
        }

        public TProtocol getOutputProtocol() {
            return oprot_;
        }

        public String getInstalledPackageVersion(String packageName) throws InstallException, TException {
            Result result = call("getInstalledPackageVersion", new Args(packageName));
            if (result.success != null) {
                return result.success;
            }
            // A reply with neither a version nor an exception ends up here as fault 5 (missing
            // result); an InstallException has already been thrown inside call.
            throw new TApplicationException(5, "getInstalledPackageVersion failed: unknown result");
        }

        public void installByProductId(String productId) throws InstallException, TException {
            // This call has no return value, so only the exceptions raised by call reach the
            // caller.
            call("installByProductId", new Args(productId));
        }

        /**
         * Sends the call and reads its result; a declared InstallException is thrown here.
         */
        private Result call(String name, Args args) throws InstallException, TException {
            // Message type 1 marks a call. The steps run in a fixed order: write, flush, then
            // block on the read.
            oprot_.writeMessageBegin(new TMessage(name, (byte) 1, ++seqid_));
            args.write(oprot_, name);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            // message type 3 carries an exception instead of a result
            if (msg.type == 3) {
                TApplicationException ex = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw ex;
            }
            // A reply carrying another sequence id, for example 2 while seqid_ is 3, is rejected
            // as fault 4 before its body is read.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, name + " failed: out of sequence response");
            }
            Result result = new Result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // The handler's exception is rethrown on the client side as if it had been thrown
            // locally.
            if (result.ex != null) {
                throw result.ex;
            }
            return result;
        }

        public static class Factory implements ClientFactory2<Client> {
            public Client getClient(TProtocol prot) {
                // With one protocol, the same object serves for both reading and writing.
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }
    }

    /**
     * Serves one incoming message per process() call and writes the result, the handler's
     * InstallException or a fault back on the output protocol.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            TMessage msg = iprot.readMessageBegin();
            // Both methods share the Args layout, so one read works before the method name is
            // checked.
            Args args = new Args(null);
            try {
                args.read(iprot);
                iprot.readMessageEnd();
            } catch (TProtocolException e) {
                // The message end is still consumed; the caller then gets fault 7 (protocol
                // error), and false is returned.
                iprot.readMessageEnd();
                reply(oprot, msg, new TApplicationException(7, e.getMessage()));
                return false;
            }
            Result result = new Result();
            try {
                if (msg.name.equals("getInstalledPackageVersion")) {
                    result.success = iface_.getInstalledPackageVersion(args.value);
                } else if (msg.name.equals("installByProductId")) {
                    iface_.installByProductId(args.value);
                } else {
                    // The arguments have already been read, so after fault 1 the stream is aligned
                    // for the next message.
                    reply(oprot, msg, new TApplicationException(1, "Invalid method name: '" + msg.name + "'"));
                    return true;
                }
            } catch (InstallException ex) {
                result.ex = ex;
            }
            // Type 2 marks a normal reply, and it echoes the caller's sequence id so the Client's
            // check passes.
            oprot.writeMessageBegin(new TMessage(msg.name, (byte) 2, msg.seqid));
            result.write(oprot, msg.name);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return true;
        }

        private static void reply(TProtocol oprot, TMessage msg, TApplicationException x) throws TException {
            // Type 3 tells the Client to read a TApplicationException instead of a Result.
            oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
        }
    }

    /**
     * Arguments of both calls: one string, field 1 (packageName or productId).
     */
    static final class Args implements Serializable {
        String value;

        Args(String value) {
            this.value = value;
        }

        void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id == 1 && field.type == 11) {
                    value = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
        }

        void write(TProtocol oprot, String name) throws TException {
            oprot.writeStructBegin(new TStruct(name + "_args"));
            if (value != null) {
                // The field name depends on the method, but only id 1 and type 11 go into the
                // match on the reading side.
                oprot.writeFieldBegin(new TField(name.equals("installByProductId") ? "productId" : "packageName", (byte) 11, (short) 1));
                oprot.writeString(value);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result of both calls: the version (field 0, getInstalledPackageVersion only) or the
     * InstallException (field 1).
     */
    static final class Result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 11, (short) 0);
        private static final TField EX_FIELD_DESC = new TField("ex", (byte) 12, (short) 1);
        String success;
        InstallException ex;

        void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // A version is a string in field 0; an exception is a struct (type 12) in field 1
                // and is decoded by InstallException.read.
                if (field.id == 0 && field.type == 11) {
                    success = iprot.readString();
                } else if (field.id == 1 && field.type == 12) {
                    ex = new InstallException();
                    ex.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
        }

        void write(TProtocol oprot, String name) throws TException {
            oprot.writeStructBegin(new TStruct(name + "_result"));
            // Success takes precedence, so at most one field is written. For installByProductId
            // success stays null, so the result holds the exception or is empty.
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeString(success);
                oprot.writeFieldEnd();
            } else if (ex != null) {
                oprot.writeFieldBegin(EX_FIELD_DESC);
                ex.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
