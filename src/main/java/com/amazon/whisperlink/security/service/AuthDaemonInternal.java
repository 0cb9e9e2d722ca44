/*
 * Client side of a Thrift service that answers four string queries about a remote device given its
 * uuid. Each Iface method of Client hands its method name to one shared routine, which writes a
 * call message carrying the uuid, flushes it, then blocks reading the reply from the input
 * protocol. The seqid_ counter is shared by all calls and ties each reply to its request, so calls
 * on one Client are expected to run one at a time, each reply read before the next call is
 * written. The Factory builds clients over one protocol for both directions or over separate ones.
 */
package com.amazon.whisperlink.security.service;

import com.amazon.whisperplay.thrift.ClientFactory2;
import com.amazon.whisperplay.thrift.ServiceClient;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * The local authentication service ("amzn.auth.in"): what it knows of remote devices by uuid.
 * Each call takes the device uuid (field 1) and returns a string (field 0).
 */
public class AuthDaemonInternal {

    public interface Iface {
        /**
         * @return the device's key data (certificate), empty if there is none
         */
        String getKeyDataFor(String uuid) throws TException;

        /**
         * The Client sends this and getDeviceSerialNumberWithoutForceUpdateFor the same way; they
         * differ only by the method name on the wire.
         */
        String getDeviceSerialNumberFor(String uuid) throws TException;

        String getDeviceTypeFor(String uuid) throws TException;

        /**
         * @return the serial number known now, without asking the cloud for it
         */
        String getDeviceSerialNumberWithoutForceUpdateFor(String uuid) throws TException;
    }

    public static class Client implements ServiceClient, Iface {
        /**
         * Field id 1 with Thrift type 11 (string), the single argument every call sends.
         */
        private static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short) 1);
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Sequence number of the last request; it is incremented before each send and compared
         * against the reply's seqid.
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

        /**
         * Like the other three methods, this only picks the wire method name; call does all the
         * work.
         */
        public String getKeyDataFor(String uuid) throws TException {
            return call("getKeyDataFor", uuid);
        }

        public String getDeviceSerialNumberFor(String uuid) throws TException {
            return call("getDeviceSerialNumberFor", uuid);
        }

        public String getDeviceTypeFor(String uuid) throws TException {
            return call("getDeviceTypeFor", uuid);
        }

        public String getDeviceSerialNumberWithoutForceUpdateFor(String uuid) throws TException {
            return call("getDeviceSerialNumberWithoutForceUpdateFor", uuid);
        }

        /**
         * Performs one blocking round trip: the request is a Thrift CALL message (type 1) whose
         * argument struct is named after the method plus _args, e.g. getDeviceTypeFor_args.
         */
        private String call(String name, String uuid) throws TException {
            oprot_.writeMessageBegin(new TMessage(name, (byte) 1, ++seqid_));
            oprot_.writeStructBegin(new TStruct(name + "_args"));
            // A null uuid is not rejected: the field is left out and the server receives an args
            // struct with no fields.
            if (uuid != null) {
                oprot_.writeFieldBegin(UUID_FIELD_DESC);
                oprot_.writeString(uuid);
                oprot_.writeFieldEnd();
            }
            oprot_.writeFieldStop();
            oprot_.writeStructEnd();
            oprot_.writeMessageEnd();
            // Flushing before reading is required; otherwise the request could stay buffered while
            // readMessageBegin waits for a reply.
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            // Type 3 is a Thrift EXCEPTION reply: the server's fault is decoded, the message is
            // consumed, and the fault is rethrown to the caller.
            if (msg.type == 3) {
                TApplicationException ex = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw ex;
            }
            // A reply whose seqid differs from the one just sent belongs to another request and is
            // rejected as BAD_SEQUENCE_ID (4), with its body left unread.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, name + " failed: out of sequence response");
            }
            String success = null;
            iprot_.readStructBegin();
            // Field 0 of type string holds the result; any other field is skipped so the reader
            // stays aligned, and the loop ends at the stop field (type 0).
            for (TField field = iprot_.readFieldBegin(); field.type != 0; field = iprot_.readFieldBegin()) {
                if (field.id == 0 && field.type == 11) {
                    success = iprot_.readString();
                } else {
                    TProtocolUtil.skip(iprot_, field.type);
                }
                iprot_.readFieldEnd();
            }
            iprot_.readStructEnd();
            iprot_.readMessageEnd();
            // A reply without field 0 becomes MISSING_RESULT (5), so callers never get null; an
            // empty string is still returned as is.
            if (success == null) {
                throw new TApplicationException(5, name + " failed: unknown result");
            }
            return success;
        }

        /**
         * Builds Client instances for connection code that works through the ClientFactory2
         * interface.
         */
        public static class Factory implements ClientFactory2<Client> {
            public Client getClient(TProtocol prot) {
                // With a single protocol, requests and replies share it.
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }
    }
}
