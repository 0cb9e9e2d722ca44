/*
 * Defines a Thrift RPC service with three calls, each taking a string-to-string filter map and a
 * DeviceCallback: two return nothing, and refresh returns a boolean. Client encodes a call as an
 * args struct on its output protocol and flushes it. It then blocks on its input protocol for the
 * reply, checks the reply's type and sequence number, and decodes the result struct. Processor
 * does the reverse on the serving side: it reads the method name, decodes the matching args
 * struct, calls the Iface implementation and writes a reply that carries the caller's sequence
 * number. The args and result classes hold the wire layout used by both sides, so their field ids
 * and type codes must agree between client and server.
 */
package com.amazon.whisperlink.service;

import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TProcessor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransport;

public class EndpointDiscovery {
    /**
     * Operations that a server implementation provides and that Client forwards over the wire; on
     * the client side a remote error reaches the caller as a TApplicationException, which is a
     * TException.
     */
    public interface Iface {
        void addServiceFilter(Map<String, String> map, DeviceCallback deviceCallback) throws TException;

        void removeServiceFilter(Map<String, String> map, DeviceCallback deviceCallback) throws TException;

        /**
         * The boolean must come back in the reply; Client raises an error rather than inventing a
         * value when it is absent.
         */
        boolean refresh(Map<String, String> map, DeviceCallback deviceCallback) throws TException;
    }

    public static class Client implements ServiceClient, Iface {
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Sequence number of the last call sent. Each call increments it before writing and then
         * compares the reply's seqid against it. It starts at 0, so the first call sends 1, and
         * int addition wraps past Integer.MAX_VALUE.
         */
        protected int seqid_;

        /**
         * The one-protocol variant passes the same protocol as both input and output, for
         * transports that carry both directions on one channel.
         */
        public static class Factory implements ClientFactory2<Client> {
            @Override
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        @Override
        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        @Override
        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        @Override
        public void addServiceFilter(Map<String, String> filter, DeviceCallback callback) throws TException {
            TProtocol protocol = this.oprot_;
            // Incrementing first gives the request and the later check the same number; for
            // example, after two calls seqid_ is 2, so the third call sends 3 and expects 3 back.
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            // Message type 1 is Thrift's CALL; the server answers with REPLY (2) or EXCEPTION (3).
            protocol.writeMessageBegin(new TMessage("addServiceFilter", (byte) 1, i));
            new addServiceFilter_args(filter, callback).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // The flush pushes the buffered request to the peer; on a buffered transport the
            // request could otherwise sit unsent while the next line waits for a reply.
            this.oprot_.getTransport().flush();
            // This blocks for the next message on iprot_, so the call expects its own reply to
            // arrive before any other call reuses these protocols.
            TMessage msg = this.iprot_.readMessageBegin();
            // Type 3 is a Thrift exception message. Its body is a TApplicationException rather than a
            // result struct, so it is decoded and rethrown in place of reading a result.
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                // Code 4 is Thrift's BAD_SEQUENCE_ID: the reply belongs to some other request than
                // the one just sent.
                throw new TApplicationException(4, "addServiceFilter failed: out of sequence response");
            } else {
                // The result struct has no fields; reading it only consumes the reply body so the
                // stream lines up with the next message.
                new addServiceFilter_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public void removeServiceFilter(Map<String, String> filter, DeviceCallback callback) throws TException {
            // This follows the same request and reply sequence as addServiceFilter, with its own
            // method name on the wire, which is what the server dispatches on.
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("removeServiceFilter", (byte) 1, i));
            new removeServiceFilter_args(filter, callback).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "removeServiceFilter failed: out of sequence response");
            } else {
                new removeServiceFilter_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public boolean refresh(Map<String, String> filter, DeviceCallback callback) throws TException {
            // This is the same exchange as the other calls, except that the reply carries a
            // boolean that must be present.
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("refresh", (byte) 1, i));
            new refresh_args(filter, callback).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "refresh failed: out of sequence response");
            } else {
                refresh_result result = new refresh_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // The flag shows that the server sent field 0; a false value is still returned,
                // because the flag marks presence and the value does not.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                // Code 5 is MISSING_RESULT: the reply decoded cleanly but had no boolean field 0,
                // for example a result written with its flag unset.
                throw new TApplicationException(5, "refresh failed: unknown result");
            }
        }
    }

    /**
     * Server-side dispatcher. Each process call handles exactly one incoming message: it decodes
     * the arguments, invokes iface_ and writes the reply to oprot.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            // Passing null makes the three-argument overload read the message header itself.
            return process(iprot, oprot, null);
        }

        /**
         * A caller that has already read the header can pass it in; iprot must then be positioned
         * at the start of the args struct.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            TMessage msg2 = msg;
            // The reply reuses the request's seqid so that the client's out-of-sequence check
            // passes.
            int msgSeqid = msg2.seqid;
            TTransport transport;
            try {
                if (msg2.name.equals("addServiceFilter")) {
                    addServiceFilter_args _args = new addServiceFilter_args();
                    _args.read(iprot);
                    // The whole request is consumed before the implementation runs, so the input
                    // stream is already at the next message boundary.
                    iprot.readMessageEnd();
                    addServiceFilter_result result = new addServiceFilter_result();
                    // A TException other than TProtocolException thrown by the implementation
                    // propagates out of process, and no reply is written for this call.
                    this.iface_.addServiceFilter(_args.filter, _args.callback);
                    // Type 2 is REPLY; the empty result struct is still sent so that the waiting
                    // client receives an answer.
                    oprot.writeMessageBegin(new TMessage("addServiceFilter", (byte) 2, msgSeqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    transport = oprot.getTransport();
                } else {
                    if (msg2.name.equals("removeServiceFilter")) {
                        removeServiceFilter_args _args2 = new removeServiceFilter_args();
                        _args2.read(iprot);
                        iprot.readMessageEnd();
                        removeServiceFilter_result result2 = new removeServiceFilter_result();
                        this.iface_.removeServiceFilter(_args2.filter, _args2.callback);
                        oprot.writeMessageBegin(new TMessage("removeServiceFilter", (byte) 2, msgSeqid));
                        result2.write(oprot);
                        oprot.writeMessageEnd();
                        transport = oprot.getTransport();
                    } else {
                        if (msg2.name.equals("refresh")) {
                            refresh_args _args3 = new refresh_args();
                            _args3.read(iprot);
                            iprot.readMessageEnd();
                            refresh_result result3 = new refresh_result();
                            result3.success = this.iface_.refresh(_args3.filter, _args3.callback);
                            // Setting the flag makes write include field 0 even when the value is
                            // false; without it the client would throw code 5 for an unknown
                            // result.
                            result3.__isset_vector[0] = true;
                            oprot.writeMessageBegin(new TMessage("refresh", (byte) 2, msgSeqid));
                            result3.write(oprot);
                            oprot.writeMessageEnd();
                            transport = oprot.getTransport();
                        } else {
                            // Type 12 is STRUCT, so skipping one struct discards the unknown
                            // call's arguments and keeps readMessageEnd and the next message
                            // aligned.
                            TProtocolUtil.skip(iprot, (byte) 12);
                            iprot.readMessageEnd();
                            // Code 1 is UNKNOWN_METHOD. The error goes back as an EXCEPTION
                            // message (type 3) with the caller's seqid, and process still returns
                            // true because the stream stayed consistent.
                            TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg2.name + "'");
                            oprot.writeMessageBegin(new TMessage(msg2.name, (byte) 3, msg2.seqid));
                            x.write(oprot);
                            oprot.writeMessageEnd();
                            transport = oprot.getTransport();
                        }
                    }
                }
                // One flush covers whichever branch ran; each branch assigns transport from oprot.
                transport.flush();
                return true;
            } catch (TProtocolException pf) {
                iprot.readMessageEnd();
                TApplicationException x2 = new TApplicationException(7, pf.getMessage());
                oprot.writeMessageBegin(new TMessage(msg2.name, (byte) 3, msgSeqid));
                x2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Wire form of addServiceFilter's parameters: field 1 is a string-to-string map and field 2 is
     * a DeviceCallback struct. The constructor or read fills the public fields, and write consumes
     * them.
     */
    public static final class addServiceFilter_args implements Serializable {
        /**
         * Type 12 is STRUCT and type 13 is MAP; the ids 2 and 1 must match what read accepts.
         */
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", (byte) 12, (short) 2);
        private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 13, (short) 1);
        public DeviceCallback callback;
        public Map<String, String> filter;

        public addServiceFilter_args() {}

        public addServiceFilter_args(Map<String, String> filter, DeviceCallback callback) {
            this.filter = filter;
            this.callback = callback;
        }

        /**
         * Reads fields in any order until a STOP field (type 0). A field with an unknown id or the
         * wrong type is skipped, which leaves the matching member null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 13) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TMap map = iprot.readMapBegin();
                        // The capacity is twice the entry count, which keeps the load under
                        // HashMap's default 0.75; for example, 3 entries ask for 6, rounded up to
                        // 8 buckets. Java evaluates put's arguments left to right, so the first
                        // readString is the key, and a repeated key keeps the later value.
                        this.filter = new HashMap(map.size * 2);
                        for (int i = 0; i < map.size; i++) {
                            this.filter.put(iprot.readString(), iprot.readString());
                        }
                        iprot.readMapEnd();
                        break;
                    case (short) 2:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // DeviceCallback decodes its own nested struct, consuming it up to and
                        // including its STOP field.
                        this.callback = new DeviceCallback();
                        this.callback.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Null members are left out instead of being written empty, and a reader then leaves them
         * null. Fields go out as filter and then callback, followed by STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("addServiceFilter_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                // Type 11 is STRING for both keys and values. The declared size must equal the
                // number of pairs written below, because readers loop by that count.
                oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.filter.size()));
                Iterator iterator = this.filter.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = (Entry) iterator.next();
                    oprot.writeString((String) entry.getKey());
                    oprot.writeString((String) entry.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            if (this.callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result of a call with no return value, so it has no fields: read skips whatever fields
     * arrive until STOP, and write emits only STOP.
     */
    public static final class addServiceFilter_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            TField field;
            while ((field = iprot.readFieldBegin()).type != (byte) 0) {
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("addServiceFilter_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same field ids, types and null handling as addServiceFilter_args, with refresh_args as the
     * struct name.
     */
    public static final class refresh_args implements Serializable {
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", (byte) 12, (short) 2);
        private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 13, (short) 1);
        public DeviceCallback callback;
        public Map<String, String> filter;

        public refresh_args() {}

        public refresh_args(Map<String, String> filter, DeviceCallback callback) {
            this.filter = filter;
            this.callback = callback;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 13) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TMap map = iprot.readMapBegin();
                        // A map header of size 0 yields an empty, non-null filter, unlike an
                        // absent field, which leaves filter null.
                        this.filter = new HashMap(map.size * 2);
                        for (int i = 0; i < map.size; i++) {
                            this.filter.put(iprot.readString(), iprot.readString());
                        }
                        iprot.readMapEnd();
                        break;
                    case (short) 2:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.callback = new DeviceCallback();
                        this.callback.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("refresh_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.filter.size()));
                Iterator iterator = this.filter.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = (Entry) iterator.next();
                    oprot.writeString((String) entry.getKey());
                    oprot.writeString((String) entry.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            if (this.callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries refresh's boolean in field 0 (type 2, BOOL). Because a primitive boolean cannot be
     * null, __isset_vector[0] records whether the value was set or received.
     */
    public static final class refresh_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 0);
        /**
         * Index of success's flag in __isset_vector; the methods below index the array with the
         * literal 0.
         */
        private static final int __SUCCESS_ISSET_ID = 0;
        private boolean[] __isset_vector;
        public boolean success;

        public refresh_result() {
            this.__isset_vector = new boolean[1];
        }

        /**
         * This constructor sets the flag as well, so a result built this way writes field 0.
         */
        public refresh_result(boolean success) {
            this.__isset_vector = new boolean[1];
            this.success = success;
            this.__isset_vector[0] = true;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        // A field 0 of any type other than BOOL is skipped and the flag stays
                        // false, which Client then reports as an unknown result.
                        if (field.type != (byte) 2) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = iprot.readBool();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("refresh_result"));
            // Without the flag, field 0 is left out entirely; for example, a result from the
            // no-argument constructor writes only STOP.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same field ids, types and null handling as addServiceFilter_args, with
     * removeServiceFilter_args as the struct name.
     */
    public static final class removeServiceFilter_args implements Serializable {
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", (byte) 12, (short) 2);
        private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 13, (short) 1);
        public DeviceCallback callback;
        public Map<String, String> filter;

        public removeServiceFilter_args() {}

        public removeServiceFilter_args(Map<String, String> filter, DeviceCallback callback) {
            this.filter = filter;
            this.callback = callback;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 13) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TMap map = iprot.readMapBegin();
                        // As in the other args readers, a wire map of n entries asks for capacity
                        // 2n, and an absent or mistyped field 1 leaves filter null.
                        this.filter = new HashMap(map.size * 2);
                        for (int i = 0; i < map.size; i++) {
                            this.filter.put(iprot.readString(), iprot.readString());
                        }
                        iprot.readMapEnd();
                        break;
                    case (short) 2:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.callback = new DeviceCallback();
                        this.callback.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("removeServiceFilter_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.filter.size()));
                Iterator iterator = this.filter.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = (Entry) iterator.next();
                    oprot.writeString((String) entry.getKey());
                    oprot.writeString((String) entry.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            if (this.callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result of removeServiceFilter, which returns nothing; it mirrors addServiceFilter_result.
     */
    public static final class removeServiceFilter_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            TField field;
            // Every field is skipped by its type, so a reply carrying extra fields still decodes
            // and the stream stays aligned.
            while ((field = iprot.readFieldBegin()).type != (byte) 0) {
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("removeServiceFilter_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
