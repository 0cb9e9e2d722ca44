/*
 * Defines a one-way Thrift callback, onStatusChanged, that carries a device id string, a
 * SimplePlayerStatus and a position. Client sends the call by writing a CALL message with an args
 * struct and flushing it, and never reads a reply. Processor, on the receiving side, reads the
 * message, decodes the same args struct and passes its fields to an Iface implementation.
 * onStatusChanged_args is the wire format that both sides share.
 */
package com.amazon.whisperlink.service.fling.media;

import org.apache.thrift.TApplicationException;
import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;
import org.apache.thrift.TProcessor;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class SimplePlayerStatusCb {

    public interface Iface {
        void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position) throws TException;
    }

    /**
     * Keeps separate input and output protocols. In this class iprot_ is only handed out by its
     * getter and is never read from. seqid_ counts the calls that have been sent.
     */
    public static class Client implements Iface, ServiceClient {
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        protected int seqid_;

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
        public void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position) throws TException {
            TProtocol oprot = this.oprot_;
            // The sequence number is incremented before each call, so the first call sends 1. Past
            // Integer.MAX_VALUE it wraps to a negative number. Message type 1 is Thrift CALL.
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            oprot.writeMessageBegin(new TMessage("onStatusChanged", (byte) 1, i));
            new onStatusChanged_args(deviceUuid, status, position).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // Flushing pushes the buffered bytes out. Because no response is read, the method
            // returns as soon as the call is written.
            this.oprot_.getTransport().flush();
        }

        public static class Factory implements ClientFactory2<Client> {
            @Override
            public Client getClient(TProtocol prot) {
                // The single-protocol form uses the same protocol for both directions.
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }
    }

    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            TMessage msg = iprot.readMessageBegin();
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("onStatusChanged")) {
                    onStatusChanged_args args = new onStatusChanged_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    // A successful dispatch writes nothing to oprot, which matches the client
                    // never reading a reply.
                    this.iface_.onStatusChanged(args.deviceUuid, args.status, args.position);
                    return true;
                }
                // For an unknown name, the body is skipped as a struct (type 12). The reply is
                // then an EXCEPTION message (type 3) carrying a TApplicationException of type 1
                // (unknown method), with the seqid echoed back.
                TProtocolUtil.skip(iprot, (byte) 12);
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
                oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } catch (TProtocolException e) {
                // The rest of the message is ended and the reply carries a TApplicationException
                // of type 7 (protocol error) with the decoder's message, under the original seqid.
                iprot.readMessageEnd();
                TApplicationException x2 = new TApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, seqid));
                x2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    public static final class onStatusChanged_args implements Serializable {
        private static final TField DEVICE_UUID_FIELD_DESC = new TField("deviceUuid", (byte) 11, (short) 1);
        private static final TField STATUS_FIELD_DESC = new TField("status", (byte) 12, (short) 2);
        /**
         * Type codes: 11 is STRING, 12 is STRUCT and 10 is I64.
         */
        private static final TField POSITION_FIELD_DESC = new TField("position", (byte) 10, (short) 3);
        /**
         * The position flag is set by the full constructor and by read, but write sends position
         * whatever the flag holds.
         */
        private static final int __POSITION_ISSET_ID = 0;
        public String deviceUuid;
        public long position;
        private boolean[] __isset_vector;

        public SimplePlayerStatus status;

        public onStatusChanged_args() {
            this.__isset_vector = new boolean[1];
        }

        public onStatusChanged_args(String deviceUuid, SimplePlayerStatus status, long position) {
            this.__isset_vector = new boolean[1];
            this.deviceUuid = deviceUuid;
            this.status = status;
            this.position = position;
            this.__isset_vector[0] = true;
        }

        /**
         * Unlike SimplePlayerStatus.read, this method calls no validate and enforces no fields.
         * Anything missing stays null, or 0 for position.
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
                    case 1:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.deviceUuid = iprot.readString();
                        break;
                    case 2:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The nested status is decoded by SimplePlayerStatus.read, which consumes
                        // the stream up to the nested struct's own STOP marker.
                        this.status = new SimplePlayerStatus();
                        this.status.read(iprot);
                        break;
                    case 3:
                        if (field.type != (byte) 10) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.position = iprot.readI64();
                        this.__isset_vector[0] = true;
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("onStatusChanged_args"));
            // A null deviceUuid or status is left out entirely, so the receiver sees null for it.
            if (this.deviceUuid != null) {
                oprot.writeFieldBegin(DEVICE_UUID_FIELD_DESC);
                oprot.writeString(this.deviceUuid);
                oprot.writeFieldEnd();
            }
            if (this.status != null) {
                oprot.writeFieldBegin(STATUS_FIELD_DESC);
                this.status.write(oprot);
                oprot.writeFieldEnd();
            }
            // Position is always written, so an args object from the no-arg constructor sends 0.
            oprot.writeFieldBegin(POSITION_FIELD_DESC);
            oprot.writeI64(this.position);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
