/*
 * Defines the Thrift RPC surface for two extended property-change notifications, each carrying the
 * publishing device, its service description, the changed property or properties, and a device
 * callback. Client turns a call into a CALL message on its output protocol and flushes it without
 * reading any reply. Processor reads the message name, decodes the matching args struct and hands
 * its fields to the Iface implementation, passing every other name to the parent processor. The
 * two args classes are the wire form both sides share, so their field ids and type codes must stay
 * in step with the peer.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;

import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;
import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TApplicationException;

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

public class ExtendedPropertyChangeCallback {
    /**
     * Adds two notifications on top of the parent callback interface; implementations receive the
     * fields that Processor decodes from the args structs.
     */
    public interface Iface extends PropertyChangeCallback.Iface {
        void extendedPropertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperties, DeviceCallback dataSource) throws TException;

        void extendedPropertyUpdated(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource) throws TException;
    }

    /**
     * Uses the inherited seqid_ and oprot_ fields, so the extended calls and the inherited ones
     * share one sequence counter and one output protocol per client.
     */
    public static class Client extends PropertyChangeCallback.Client implements ServiceClient, Iface {
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        @Override
        public void extendedPropertyUpdated(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource) throws TException {
            // Incremented before the message is built so each outgoing message carries a new id;
            // on the receiving side this id is echoed back only in an error reply.
            this.seqid_ += 1;
            // Message type 1 is Thrift's CALL; the method name string is what Processor.process
            // matches on, so it must equal the literal used there.
            TMessage message = new TMessage("extendedPropertyUpdated", (byte)1, this.seqid_);
            this.oprot_.writeMessageBegin(message);
            extendedPropertyUpdated_args args = new extendedPropertyUpdated_args(publishingDevice, publisher, changedProperty, dataSource);
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // Flushing pushes the buffered bytes onto the transport; no reply is read, so the call
            // returns as soon as the message is sent.
            this.oprot_.getTransport().flush();
        }

        @Override
        public void extendedPropertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperties, DeviceCallback dataSource) throws TException {
            this.seqid_ += 1;
            TMessage message = new TMessage("extendedPropertiesUpdated", (byte)1, this.seqid_);
            this.oprot_.writeMessageBegin(message);
            extendedPropertiesUpdated_args args = new extendedPropertiesUpdated_args(publishingDevice, publisher, changedProperties, dataSource);
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        /**
         * The single-protocol overload uses one protocol for both reading and writing.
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
    }

    /**
     * Handles the two extended method names itself and delegates any other name to the parent
     * processor, which is given the same iface.
     */
    public static class Processor<I extends Iface> extends PropertyChangeCallback.Processor
            implements TProcessor {
        /**
         * Kept with the extended Iface type so the extended methods can be invoked directly.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            super(iface);
            this.iface_ = iface;
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot)
                throws TException {
            // Passing null makes the three-argument overload read the message header itself.
            return process(iprot, oprot, null);
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg)
                throws TException {
            // A caller that has already consumed the header passes it in; otherwise it is read
            // here, so the header is consumed exactly once.
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Captured before the try so the error reply can reuse the request's sequence id.
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("extendedPropertyUpdated")) {
                    extendedPropertyUpdated_args args = new extendedPropertyUpdated_args();
                    // The whole args struct and the message end are read before the handler runs;
                    // a malformed body throws TProtocolException and reaches the catch below
                    // without the handler being invoked.
                    args.read(iprot);
                    iprot.readMessageEnd();
                    // Nothing is written back on success; exceptions thrown by the handler other
                    // than TProtocolException propagate out of process.
                    this.iface_.extendedPropertyUpdated(args.publishingDevice, args.publisher, args.changedProperty, args.dataSource);
                    return true;
                }
                if (msg.name.equals("extendedPropertiesUpdated")) {
                    extendedPropertiesUpdated_args args = new extendedPropertiesUpdated_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    this.iface_.extendedPropertiesUpdated(args.publishingDevice, args.publisher, args.changedProperties, args.dataSource);
                    return true;
                }
                // Unmatched names, including the parent's own methods, go to the parent together
                // with the already-read header so it is not read twice.
                return super.process(iprot, oprot, msg);
            } catch (TProtocolException e) {
                // Finishes the inbound message before writing the reply so the input stays
                // positioned at the next message.
                iprot.readMessageEnd();
                // 7 is the protocol error type
                TApplicationException exception = new TApplicationException(7, e.getMessage());
                // Message type 3 is Thrift's EXCEPTION; the reply reuses the request's name and
                // seqid so the caller can match it, and returning false reports the failure to
                // whoever called process.
                oprot.writeMessageBegin(new TMessage(msg.name, (byte)3, seqid));
                exception.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Wire struct for extendedPropertyUpdated; all four fields are structs (type code 12) with ids
     * 1 to 4, and a null field is omitted on write and left null on read.
     */
    public static final class extendedPropertyUpdated_args implements Serializable {
        private static final TField PUBLISHING_DEVICE_FIELD_DESC = new TField("publishingDevice", (byte)12, (short)1);
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", (byte)12, (short)2);
        private static final TField CHANGED_PROPERTY_FIELD_DESC = new TField("changedProperty", (byte)12, (short)3);
        private static final TField DATA_SOURCE_FIELD_DESC = new TField("dataSource", (byte)12, (short)4);

        public Device publishingDevice;
        public Description publisher;
        public Property changedProperty;
        public DeviceCallback dataSource;

        public extendedPropertyUpdated_args() {
        }

        public extendedPropertyUpdated_args(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource){
            this();
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.changedProperty = changedProperty;
            this.dataSource = dataSource;
        }

        /**
         * Loops over fields until the stop field (type 0). A known id with the wrong type, or an
         * unknown id, is skipped, so a peer that adds fields or changes a type does not break
         * decoding; such fields stay null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while(true) {
                TField __field = iprot.readFieldBegin();
                if ( __field.type == (byte)0) {
                    iprot.readStructEnd();
                    return;
                }
                switch(__field.id) {
                    case 1:
                        if ( __field.type == (byte)12) {
                            this.publishingDevice = new Device();
                            this.publishingDevice.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot,  __field.type);
                            break;
                        }
                    case 2:
                        if ( __field.type == (byte)12) {
                            this.publisher = new Description();
                            this.publisher.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot,  __field.type);
                            break;
                        }
                    case 3:
                        if ( __field.type == (byte)12) {
                            this.changedProperty = new Property();
                            this.changedProperty.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot,  __field.type);
                            break;
                        }
                    case 4:
                        if ( __field.type == (byte)12) {
                            this.dataSource = new DeviceCallback();
                            this.dataSource.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot,  __field.type);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot,  __field.type);
                }

                // Runs after every field, skipped ones included, to pair with readFieldBegin.
                iprot.readFieldEnd();
            }
        }

        /**
         * Fields go out in id order and only when non-null, followed by the stop field that read
         * waits for.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("extendedPropertyUpdated_args");
            oprot.writeStructBegin(struct);
            if (this.publishingDevice != null) {
                oprot.writeFieldBegin(PUBLISHING_DEVICE_FIELD_DESC);
                this.publishingDevice.write(oprot);
                oprot.writeFieldEnd();
            }

            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }

            if (this.changedProperty != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTY_FIELD_DESC);
                this.changedProperty.write(oprot);
                oprot.writeFieldEnd();
            }

            if (this.dataSource != null) {
                oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
                this.dataSource.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same layout as extendedPropertyUpdated_args except field 3, which is a list (type code 15)
     * of Property structs.
     */
    public static final class extendedPropertiesUpdated_args implements Serializable {
        private static final TField PUBLISHING_DEVICE_FIELD_DESC = new TField("publishingDevice", (byte)12, (short)1);
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", (byte)12, (short)2);
        private static final TField CHANGED_PROPERTIES_FIELD_DESC = new TField("changedProperties", (byte)15, (short)3);
        private static final TField DATA_SOURCE_FIELD_DESC = new TField("dataSource", (byte)12, (short)4);

        public Device publishingDevice;
        public Description publisher;
        public List<Property> changedProperties;
        public DeviceCallback dataSource;

        public extendedPropertiesUpdated_args() {
        }

        public extendedPropertiesUpdated_args(Device publishingDevice, Description publisher, List<Property> changedProperties, DeviceCallback dataSource) {
            this();
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.changedProperties = changedProperties;
            this.dataSource = dataSource;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while(true) {
                TField __field = iprot.readFieldBegin();
                if ( __field.type == (byte)0) {
                    iprot.readStructEnd();
                    return;
                }
                switch( __field.id) {
                    case 1:
                        if ( __field.type == (byte)12) {
                            this.publishingDevice = new Device();
                            this.publishingDevice.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot,  __field.type);
                            break;
                        }
                    case 2:
                        if ( __field.type == (byte)12) {
                            this.publisher = new Description();
                            this.publisher.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot,  __field.type);
                            break;
                        }
                    case 3:
                        if ( __field.type == (byte)15) {
                            // The list header gives the element count; the ArrayList is pre-sized
                            // to it and exactly that many Property structs are read, so a count of
                            // zero yields an empty, non-null list.
                            TList list = iprot.readListBegin();
                            this.changedProperties = new ArrayList<>(list.size);

                            for(int i = 0; i < list.size; ++i) {
                                Property element = new Property();
                                element.read(iprot);
                                this.changedProperties.add(element);
                            }

                            // Closes the list before readFieldEnd so the read position matches the
                            // writer's writeListEnd.
                            iprot.readListEnd();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, __field.type);
                            break;
                        }
                    case 4:
                        if ( __field.type == (byte)12) {
                            this.dataSource = new DeviceCallback();
                            this.dataSource.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot,  __field.type);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot,  __field.type);
                }

                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("extendedPropertiesUpdated_args");
            oprot.writeStructBegin(struct);
            if (this.publishingDevice != null) {
                oprot.writeFieldBegin(PUBLISHING_DEVICE_FIELD_DESC);
                this.publishingDevice.write(oprot);
                oprot.writeFieldEnd();
            }

            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }

            if (this.changedProperties != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTIES_FIELD_DESC);
                // The header declares element type 12 (struct) and the current size; for two
                // properties it is (12, 2) followed by two Property structs, the count that read
                // then loops over.
                oprot.writeListBegin(new TList((byte)12, this.changedProperties.size()));

                for (Property property : this.changedProperties) {
                    property.write(oprot);
                }

                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }

            if (this.dataSource != null) {
                oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
                this.dataSource.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
