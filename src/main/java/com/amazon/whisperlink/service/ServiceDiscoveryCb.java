/*
 * Carries two boolean-returning callbacks over Thrift, one delivering a list of service endpoints
 * and one signalling a finished refresh, each tagged with a string-to-string filter. On the
 * calling side Client writes an args struct as a CALL message, flushes, then blocks reading the
 * reply and unwraps its boolean. On the serving side Processor reads the same args struct, hands
 * it to an Iface implementation and writes the boolean back in a REPLY with the caller's sequence
 * id. The args and result classes are the wire structs both sides share, so their field ids and
 * types must agree on each end. Each Client call writes and then reads before returning, so calls
 * over one protocol pair run one at a time.
 */
package com.amazon.whisperlink.service;

import org.apache.thrift.TApplicationException;
import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;
import org.apache.thrift.TProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class ServiceDiscoveryCb {

    /**
     * Implemented by Client to send calls and by the handler that Processor forwards decoded calls
     * to.
     */
    public interface Iface {
        boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList) throws TException;
        boolean refreshComplete(Map<String, String> filter) throws TException;
    }

    public static class Client implements ServiceClient, Iface {
        protected TProtocol iprot_;
        protected TProtocol oprot_;

        /**
         * Starts at 0 and is pre-incremented per call, so the first request carries 1; on overflow
         * it wraps negative, but the request and the check both use the same updated value, so
         * they still match.
         */
        protected int seqid_;

        /**
         * The two protocols may be the same object, as Factory's one-argument getClient shows.
         */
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

        public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList) throws TException {
            // Message type 1 is a CALL in Thrift's message-type numbering; the reply is read from
            // iprot_ right after.
            oprot_.writeMessageBegin(new TMessage("servicesUpdate", (byte) 1, ++seqid_));
            servicesUpdate_args servicesUpdate_args_ = new servicesUpdate_args(filter, serviceEndpointList);
            servicesUpdate_args_.write(oprot_);
            oprot_.writeMessageEnd();
            // Flushing before readMessageBegin is required: an unflushed request could stay
            // buffered while the read waits for a reply that never comes.
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            // message type 3 carries an exception instead of a result
            if (msg.type == 3) {
                TApplicationException ex = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw ex;
            } else if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "servicesUpdate failed: out of sequence response");
            } else {
                servicesUpdate_result result = new servicesUpdate_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // The flag is set only when the reply held field 0 as a bool; a reply with no such
                // field ends in code 5 (missing result) instead of a default false.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                throw new TApplicationException(5, "servicesUpdate failed: unknown result");
            }
        }

        /**
         * Follows the same write, flush, read and check steps as servicesUpdate, sending only the
         * filter.
         */
        public boolean refreshComplete(Map<String, String> filter) throws TException {
            oprot_.writeMessageBegin(new TMessage("refreshComplete", (byte) 1, ++seqid_));
            refreshComplete_args refreshComplete_args_ = new refreshComplete_args(filter);
            refreshComplete_args_.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                TApplicationException ex = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw ex;
            } else if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "refreshComplete failed: out of sequence response");
            } else {
                refreshComplete_result result = new refreshComplete_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                throw new TApplicationException(5, "refreshComplete failed: unknown result");
            }
        }

        /**
         * Builds Clients either over one shared protocol or over separate input and output
         * protocols.
         */
        public static class Factory implements ClientFactory2<Client> {
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }
    }

    /**
     * Decodes one incoming call per process invocation and dispatches it by method name to the
     * wrapped handler.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            return process(iprot, oprot, null);
        }

        /**
         * A caller that already read the message header can pass it in; with null the header is
         * read here first.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            TMessage msg2 = msg;
            // The request's sequence id is kept so the reply echoes it, which the Client's
            // sequence check relies on.
            int seqid_ = msg2.seqid;
            try {
                if (msg2.name.equals("servicesUpdate")) {
                    servicesUpdate_args args = new servicesUpdate_args();
                    args.read(iprot);
                    // The request is fully consumed before the handler runs, so the input stream
                    // sits at the next message afterwards.
                    iprot.readMessageEnd();
                    servicesUpdate_result result = new servicesUpdate_result();
                    // A TException from the handler that is not a TProtocolException is not caught
                    // here and leaves process without any reply being written.
                    result.success = iface_.servicesUpdate(args.filter, args.serviceEndpointList);
                    // Marking success as set makes result.write emit field 0; without it the
                    // Client would see no result and throw code 5.
                    result.__isset_vector[0] = true;
                    // Message type 2 is a REPLY.
                    oprot.writeMessageBegin(new TMessage("servicesUpdate", (byte) 2, seqid_));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("refreshComplete")) {
                    refreshComplete_args args2 = new refreshComplete_args();
                    args2.read(iprot);
                    iprot.readMessageEnd();
                    refreshComplete_result result2 = new refreshComplete_result();
                    result2.success = iface_.refreshComplete(args2.filter);
                    result2.__isset_vector[0] = true;
                    oprot.writeMessageBegin(new TMessage("refreshComplete", (byte) 2, seqid_));
                    result2.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unrecognized call's argument struct (type 12) is skipped so the input
                    // stays aligned, then an EXCEPTION message (type 3) with code 1, unknown
                    // method, is sent back; this still returns true.
                    TProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                return true;
            } catch (TProtocolException pre) {
                iprot.readMessageEnd();
                TApplicationException x2 = new TApplicationException(7, pre.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, seqid_));
                x2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Wire form of servicesUpdate's arguments: field 1 is the filter map (type 13) and field 2 the
     * endpoint list (type 15).
     */
    public static final class servicesUpdate_args implements Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 13, (short) 1);
        private static final TField SERVICE_ENDPOINT_LIST_FIELD_DESC = new TField("serviceEndpointList", (byte) 15, (short) 2);
        public Map<String, String> filter;
        public List<ServiceEndpointData> serviceEndpointList;

        public servicesUpdate_args() {
        }

        public servicesUpdate_args(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList) {
            this.filter = filter;
            this.serviceEndpointList = serviceEndpointList;
        }

        /**
         * Reads fields until the STOP marker (type 0); a field that never arrives leaves its
         * member null, and a null filter or list is what reaches the handler.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 1:
                        // A field 1 with a type other than map is skipped rather than failing the
                        // read.
                        if (field.type == 13) {
                            TMap _map = iprot.readMapBegin();
                            // Twice the entry count leaves room below the default 0.75 load
                            // factor: 3 entries ask for 6, HashMap rounds that up to 8 with a
                            // resize threshold of 6, so the 3 puts never resize; 0 entries gives
                            // an empty map.
                            this.filter = new HashMap<>(_map.size * 2);
                            for (int _i = 0; _i < _map.size; _i++) {
                                // Java evaluates the arguments left to right, so the key string is
                                // read before its value; a repeated key keeps the last value read.
                                this.filter.put(iprot.readString(), iprot.readString());
                            }
                            iprot.readMapEnd();
                            break;
                        }
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    case 2:
                        if (field.type == 15) {
                            TList _list = iprot.readListBegin();
                            this.serviceEndpointList = new ArrayList<>(_list.size);
                            for (int _i2 = 0; _i2 < _list.size; _i2++) {
                                // Each element decodes its own struct from the stream in list
                                // order.
                                ServiceEndpointData _elem = new ServiceEndpointData();
                                _elem.read(iprot);
                                this.serviceEndpointList.add(_elem);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    default:
                        // Fields with unknown ids are skipped, so a peer that sends extra fields
                        // can still be read.
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * A null filter or list is left out of the output entirely, while an empty one is written
         * with size 0, so the reader sees null and empty differently.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("servicesUpdate_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                // Keys and values are both written as strings (type 11), matching the readString
                // pairs in read.
                oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.filter.size()));
                for (Map.Entry<String, String> _iter : this.filter.entrySet()) {
                    oprot.writeString(_iter.getKey());
                    oprot.writeString(_iter.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            if (this.serviceEndpointList != null) {
                oprot.writeFieldBegin(SERVICE_ENDPOINT_LIST_FIELD_DESC);
                // Elements are declared as structs (type 12), and each one writes itself in turn.
                oprot.writeListBegin(new TList((byte) 12, this.serviceEndpointList.size()));
                for (ServiceEndpointData _iter2 : this.serviceEndpointList) {
                    _iter2.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            // The STOP marker ends the field loop in read; without it the reader would go on
            // reading into the next data.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Wire form of servicesUpdate's return value, field 0 as a bool.
     */
    public static final class servicesUpdate_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        /**
         * One flag per optional field; index 0 tells a received or assigned false apart from a
         * success field that is missing.
         */
        private boolean[] __isset_vector;
        public boolean success;

        public servicesUpdate_result() {
            this.__isset_vector = new boolean[1];
        }

        /**
         * Builds a result that already counts as set, so write will emit the success field.
         */
        public servicesUpdate_result(boolean success) {
            this.__isset_vector = new boolean[1];
            this.success = success;
            this.__isset_vector[0] = true;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // Only field 0 with bool type (2) is taken as the result; anything else is skipped
                // and leaves the flag unset.
                if (field.id == 0 && field.type == 2) {
                    this.success = iprot.readBool();
                    this.__isset_vector[0] = true;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("servicesUpdate_result"));
            // An unset result writes only the STOP marker, which the reading Client turns into
            // code 5.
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
     * Wire form of refreshComplete's arguments, with the filter laid out the same way as field 1
     * of servicesUpdate_args.
     */
    public static final class refreshComplete_args implements Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 13, (short) 1);
        public Map<String, String> filter;

        public refreshComplete_args() {
        }

        public refreshComplete_args(Map<String, String> filter) {
            this.filter = filter;
        }

        /**
         * Same STOP-driven field loop as servicesUpdate_args.read; a missing filter stays null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 13) {
                            TMap _map = iprot.readMapBegin();
                            // Same sizing as in servicesUpdate_args: 4 entries ask for 8, giving a
                            // resize threshold of 6, so no resize.
                            this.filter = new HashMap<>(_map.size * 2);
                            for (int _i = 0; _i < _map.size; _i++) {
                                this.filter.put(iprot.readString(), iprot.readString());
                            }
                            iprot.readMapEnd();
                            break;
                        }
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * A null filter is omitted, so the receiving side decodes null rather than an empty map.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("refreshComplete_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.filter.size()));
                for (Map.Entry<String, String> _iter : this.filter.entrySet()) {
                    oprot.writeString(_iter.getKey());
                    oprot.writeString(_iter.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Wire form of refreshComplete's return value, structured like servicesUpdate_result.
     */
    public static final class refreshComplete_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private boolean[] __isset_vector;
        public boolean success;

        public refreshComplete_result() {
            this.__isset_vector = new boolean[1];
        }

        public refreshComplete_result(boolean success) {
            this.__isset_vector = new boolean[1];
            this.success = success;
            this.__isset_vector[0] = true;
        }

        /**
         * Accepts only field 0 as a bool and sets the flag; other fields are skipped.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id == 0 && field.type == 2) {
                    this.success = iprot.readBool();
                    this.__isset_vector[0] = true;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Emits the success field only when the flag is set, then the STOP marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("refreshComplete_result"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
