/*
 * Thrift service with one method, propertiesUpdated, through which a publisher's changed
 * properties reach a subscriber. Client packs the publishing device, the publisher's description
 * and the list of changed properties into a propertiesUpdated_args struct, writes it and flushes
 * without waiting for a reply. On the receiving side, Processor reads the message, decodes the
 * same args struct and hands its fields to the Iface implementation. It writes a fault back only
 * when the method name is unknown or the arguments cannot be parsed.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperplay.thrift.ServiceClient;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * The callback through which a subscriber hears that a publisher's properties changed. Calls are
 * one-way: nothing is read back.
 */
public class PropertyChangeCallback {

    public interface Iface {
        void propertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperties) throws TException;
    }

    public static class Client implements ServiceClient, Iface {
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Incremented for every call so each message carries a new sequence number, even though no
         * reply is matched against it.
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
         * Returns as soon as the flush completes; a failure on the subscriber side is not reported
         * back through this call.
         */
        public void propertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperties) throws TException {
            oprot_.writeMessageBegin(new TMessage("propertiesUpdated", (byte) 1, ++seqid_));
            // Arguments go through the args struct so the field layout matches exactly what
            // Processor reads on the other side.
            new propertiesUpdated_args(publishingDevice, publisher, changedProperties).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }
    }

    /**
     * Serves one incoming message per process() call; an unknown name gets a fault reply.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * Handler invoked with the fields of each successfully decoded call.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            // Passing null makes the three-argument form read the message header itself.
            return process(iprot, oprot, null);
        }

        /**
         * A caller that has already read the message header passes it in.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            TApplicationException x;
            try {
                // Only this method name is served; any other falls through to the fault path.
                if (msg.name.equals("propertiesUpdated")) {
                    propertiesUpdated_args args = new propertiesUpdated_args();
                    // The whole args struct and the message end are consumed before the handler
                    // runs, so the input sits at the next message even if the handler throws.
                    args.read(iprot);
                    iprot.readMessageEnd();
                    // No reply is written after a successful call; true tells the caller the
                    // message was handled.
                    iface_.propertiesUpdated(args.publishingDevice, args.publisher, args.changedProperties);
                    return true;
                }
                // The unknown call's arguments are skipped as one struct (type 12) so the next
                // message starts at a clean position.
                TProtocolUtil.skip(iprot, (byte) 12);
                iprot.readMessageEnd();
                // UNKNOWN_METHOD (1) naming the offending method, e.g. "Invalid method name:
                // 'foo'".
                x = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
            } catch (TProtocolException e) {
                iprot.readMessageEnd();
                x = new TApplicationException(7, e.getMessage());
            }
            // The fault goes out as an EXCEPTION message (type 3) with the request's name and
            // seqid, so a reader can match it to the call.
            oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            // false signals that the message was not served.
            return false;
        }
    }

    /**
     * Wire arguments for propertiesUpdated: the publishing device (1), the publisher (2) and the
     * list of changed properties (3).
     */
    public static final class propertiesUpdated_args implements Serializable {
        private static final TField PUBLISHING_DEVICE_FIELD_DESC = new TField("publishingDevice", (byte) 12, (short) 1);
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", (byte) 12, (short) 2);
        /**
         * Type 15 is a Thrift list; write declares its elements as structs (type 12).
         */
        private static final TField CHANGED_PROPERTIES_FIELD_DESC = new TField("changedProperties", (byte) 15, (short) 3);
        public Device publishingDevice;
        public Description publisher;
        public List<Property> changedProperties;

        public propertiesUpdated_args() {
        }

        public propertiesUpdated_args(Device publishingDevice, Description publisher, List<Property> changedProperties) {
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.changedProperties = changedProperties;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id == 1 && field.type == 12) {
                    publishingDevice = new Device();
                    publishingDevice.read(iprot);
                } else if (field.id == 2 && field.type == 12) {
                    publisher = new Description();
                    publisher.read(iprot);
                } else if (field.id == 3 && field.type == 15) {
                    // The list header's element count both presizes the ArrayList and bounds the
                    // loop; each element is read as a full Property struct.
                    TList list = iprot.readListBegin();
                    changedProperties = new ArrayList<Property>(list.size);
                    for (int i = 0; i < list.size; i++) {
                        Property property = new Property();
                        property.read(iprot);
                        changedProperties.add(property);
                    }
                    iprot.readListEnd();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("propertiesUpdated_args"));
            // Null arguments are left out and arrive as null at the handler; an empty list is
            // still written, with size 0, and arrives as an empty list.
            if (publishingDevice != null) {
                oprot.writeFieldBegin(PUBLISHING_DEVICE_FIELD_DESC);
                publishingDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (changedProperties != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTIES_FIELD_DESC);
                // The declared size must equal the number of Property structs written next, since
                // the reader loops exactly that many times.
                oprot.writeListBegin(new TList((byte) 12, changedProperties.size()));
                for (Property property : changedProperties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
