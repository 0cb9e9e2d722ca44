/*
 * Implements a Thrift remote-call contract with four operations, each taking a publisher
 * Description, an optional list of Property values and a source Device, and each answering with a
 * ResultCode. On the calling side, Client writes a call message holding an *_args struct, flushes
 * it, then blocks until it reads the matching *_result struct or an exception reply. On the
 * serving side, Processor reads the message header, picks the operation by its name string,
 * decodes the matching *_args, calls the Iface it was given and writes back a reply under the
 * caller's sequence id. The method names, field ids and type codes in both halves must match what
 * the peer uses, or fields are silently skipped.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

import org.apache.thrift.TApplicationException;
import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;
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
 * Groups the service contract, both protocol endpoints and the per-operation wire structs, so
 * every name and field id the client writes is read back by the same class on the server.
 */
public class PropertyBroker {

    /**
     * Implemented by Client, which forwards each call over the wire, and by the local object
     * handed to Processor, which does the real work; a null return from the server-side
     * implementation reaches the client as an "unknown result" exception.
     */
    public interface Iface {

        ResultCode registerProperties(Description publisher, List<Property> properties,
                Device sourceDevice) throws TException;

        ResultCode registerExtendedProperties(Description publisher, List<Property> properties,
                Device sourceDevice) throws TException;

        ResultCode deregisterAllProperties(Description publisher, Device sourceDevice)
                throws TException;

        ResultCode publisherPropertiesChanged(Description publisher,
                List<Property> changedProperties, Device sourceDevice) throws TException;

    }

    /**
     * Holds one input and one output protocol and runs one request/reply exchange per call: every
     * method writes, flushes and then reads its reply before returning.
     */
    public static class Client implements ServiceClient, Iface {
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Starts at 0 and is pre-incremented before each request, so the first call sends seqid 1,
         * the second 2, and each reply must carry the value the last request used.
         */
        protected int seqid_;

        @Override
		public TProtocol getInputProtocol()
        {
            return this.iprot_;
        }

        @Override
		public TProtocol getOutputProtocol()
        {
            return this.oprot_;
        }

        /**
         * The two protocols may be the same object, as the Factory's one-argument method passes.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        @Override
		public ResultCode registerProperties(Description publisher, List<Property> properties,
                Device sourceDevice) throws TException {
            // Message type 1 is Thrift's call type; the incremented seqid_ is both sent and kept
            // for checking the reply.
            oprot_.writeMessageBegin(new TMessage("registerProperties", (byte) 1, ++seqid_));
            registerProperties_args args = new registerProperties_args(publisher, properties,
                    sourceDevice);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            // Without this flush the request could stay buffered in the transport while the read
            // below waits for a reply that the server never received.
            oprot_.getTransport().flush();

            // Blocks until the server's reply header arrives; its type tells an exception reply
            // from a normal one.
            TMessage msg = iprot_.readMessageBegin();
            // message type 3: the server answered with an exception
            if (msg.type == 3) {
                // Reads the server's exception body and finishes the message so the stream sits at
                // the next message boundary, then surfaces it to the caller as a TException.
                TApplicationException x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // Guards against reading a reply meant for another request: with seqid_ at 3, a reply
            // tagged 2 throws here before any result body is read.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4,
                        "registerProperties failed: out of sequence response");
            }
            // A fresh result struct starts with success null, so only a field 0 of type i32 in the
            // reply can set it.
            registerProperties_result result = new registerProperties_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // success stays null when the reply omitted field 0 or sent it with another type; that
            // case ends in the "unknown result" exception below.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(5,
                    "registerProperties failed: unknown result");
        }

        @Override
		public ResultCode registerExtendedProperties(Description publisher,
                List<Property> properties, Device sourceDevice) throws TException {
            // Same exchange as registerProperties, under its own method name and sequence number;
            // the server dispatches on this exact string.
            oprot_.writeMessageBegin(new TMessage("registerExtendedProperties", (byte) 1,
                    ++seqid_));
            registerExtendedProperties_args args = new registerExtendedProperties_args(publisher,
                    properties, sourceDevice);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4,
                        "registerExtendedProperties failed: out of sequence response");
            }
            // Decoded with the result struct for this method, whose layout holds just the field 0
            // ResultCode.
            registerExtendedProperties_result result = new registerExtendedProperties_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(5,
                    "registerExtendedProperties failed: unknown result");
        }

        @Override
		public ResultCode deregisterAllProperties(Description publisher, Device sourceDevice)
                throws TException {
            // Same exchange pattern; the argument struct carries only the publisher and the source
            // device.
            oprot_.writeMessageBegin(new TMessage("deregisterAllProperties", (byte) 1,
                    ++seqid_));
            deregisterAllProperties_args args = new deregisterAllProperties_args(publisher,
                    sourceDevice);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            // An exception reply is handled before the seqid check, so a server exception is
            // thrown even if its seqid differs.
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4,
                        "deregisterAllProperties failed: out of sequence response");
            }
            deregisterAllProperties_result result = new deregisterAllProperties_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(5,
                    "deregisterAllProperties failed: unknown result");
        }

        @Override
		public ResultCode publisherPropertiesChanged(Description publisher,
                List<Property> changedProperties, Device sourceDevice) throws TException {
            // Same exchange pattern; the list sent is named changedProperties on the wire, field
            // id 2.
            oprot_.writeMessageBegin(new TMessage("publisherPropertiesChanged", (byte) 1,
                    ++seqid_));
            publisherPropertiesChanged_args args = new publisherPropertiesChanged_args(publisher,
                    changedProperties, sourceDevice);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4,
                        "publisherPropertiesChanged failed: out of sequence response");
            }
            publisherPropertiesChanged_result result = new publisherPropertiesChanged_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            // Reached when the reply carried no usable ResultCode, including when the server-side
            // implementation returned null.
            throw new TApplicationException(5,
                    "publisherPropertiesChanged failed: unknown result");
        }

        /**
         * Builds Client instances for code that only holds a protocol, implementing the
         * ClientFactory2 contract.
         */
        public static class Factory implements ClientFactory2<Client> {
            @Override
            public Client getClient(TProtocol prot) {
                // One protocol serves both directions, so requests and replies share one
                // transport.
                return new Client(prot, prot);
            }
            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

    }

    /**
     * Decodes one incoming call per process invocation, runs it on the wrapped implementation and
     * writes the reply; it keeps no state between calls besides iface_.
     */
    public static class Processor<I extends Iface> implements TProcessor {

        public Processor(Iface iface) {
            iface_ = iface;
        }

        /**
         * The object every decoded call is forwarded to; it is set once in the constructor.
         */
        private Iface iface_;

        @Override
		public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            // Passing null makes the three-argument form read the message header from iprot
            // itself.
            return process(iprot, oprot, null);
        }

		/**
		 * A caller that has already consumed the message header passes it as in, so it is not read
		 * a second time from the stream.
		 */
		public boolean process(TProtocol iprot, TProtocol oprot, TMessage in)
                throws TException {
            TMessage msg = (in != null) ? in : iprot.readMessageBegin();
            // Saved so the reply, or an exception reply from the catch below, carries the same
            // seqid the client is waiting for.
            int seqid = msg.seqid;
            try {
                // Dispatch is by exact, case-sensitive name; a name matching none of the four
                // branches falls to the unknown-method branch.
                if (msg.name.equals("registerProperties")) {
                    registerProperties_args args = new registerProperties_args();
                    // The whole argument struct and message end are read before the implementation
                    // runs, so the input stream is at the next message when the reply is written.
                    args.read(iprot);
                    iprot.readMessageEnd();
                    registerProperties_result result = new registerProperties_result();
                    // Fields the client left out arrive here as null, because the args struct
                    // leaves unread fields untouched.
                    result.success = iface_.registerProperties(args.publisher, args.properties,
                            args.sourceDevice);
                    // Message type 2 is Thrift's reply type, echoing the request's seqid so the
                    // client's sequence check passes.
                    oprot.writeMessageBegin(new TMessage("registerProperties",
                            (byte) 2, seqid));
                    // If the implementation returned null, the result struct writes no field 0 and
                    // the client reports an unknown result.
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    // Flushing after each reply pushes it out even when the transport buffers
                    // output.
                    oprot.getTransport().flush();
                } else if (msg.name.equals("registerExtendedProperties")) {
                    registerExtendedProperties_args args = new registerExtendedProperties_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    registerExtendedProperties_result result = new registerExtendedProperties_result();
                    // Same steps as registerProperties; only the struct types and the method
                    // called differ.
                    result.success = iface_.registerExtendedProperties(args.publisher,
                            args.properties, args.sourceDevice);
                    oprot.writeMessageBegin(new TMessage("registerExtendedProperties",
                            (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("deregisterAllProperties")) {
                    deregisterAllProperties_args args = new deregisterAllProperties_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    deregisterAllProperties_result result = new deregisterAllProperties_result();
                    // This operation passes no property list; its arguments are just the publisher
                    // and the device.
                    result.success = iface_.deregisterAllProperties(args.publisher,
                            args.sourceDevice);
                    oprot.writeMessageBegin(new TMessage("deregisterAllProperties",
                            (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("publisherPropertiesChanged")) {
                    publisherPropertiesChanged_args args = new publisherPropertiesChanged_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    publisherPropertiesChanged_result result = new publisherPropertiesChanged_result();
                    // The decoded changedProperties list goes to the implementation as its second
                    // argument.
                    result.success = iface_.publisherPropertiesChanged(args.publisher,
                            args.changedProperties, args.sourceDevice);
                    oprot.writeMessageBegin(new TMessage("publisherPropertiesChanged",
                            (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // unknown method: skip its arguments and answer with an exception
                    TProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    // The text includes the unknown name, e.g. "Invalid method name: 'foo'", and
                    // the method still returns true after sending it.
                    TApplicationException x = new TApplicationException(1,
                            "Invalid method name: '" + msg.name + "'");
                    // Type 3 marks an exception reply, which the client's type check turns into a
                    // thrown TApplicationException.
                    oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3,
                            msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
            } catch (TProtocolException e) {
                // Only protocol decoding errors are caught here; other exceptions, including those
                // the implementation throws, leave process unhandled.
                iprot.readMessageEnd();
                // The decoder's own message becomes the exception text sent back to the client.
                TApplicationException x = new TApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // False tells the caller this exchange failed to decode, after the client has
                // already been sent an exception reply.
                return false;
            }
            // Reached after a normal reply or an unknown-method reply.
            return true;
        }

    }

    /**
     * Wire struct for registerProperties arguments; fields are public and any of them may be null.
     */
    public static final class registerProperties_args implements Serializable {

        public Description publisher;

        public List<Property> properties;

        public Device sourceDevice;

        public registerProperties_args() {
        }

        public registerProperties_args(Description publisher, List<Property> properties,
                Device sourceDevice) {
            this.publisher = publisher;
            this.properties = properties;
            this.sourceDevice = sourceDevice;
        }

        /**
         * Field ids 1, 2 and 3 with types 12 (struct) and 15 (list) must match the ids and types
         * the read method accepts.
         */
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher",
                (byte) 12, (short) 1);

        private static final TField PROPERTIES_FIELD_DESC = new TField("properties",
                (byte) 15, (short) 2);

        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice",
                (byte) 12, (short) 3);

        /**
         * Reads fields until the stop marker, filling only those whose id and type match and
         * skipping the rest, so extra or mistyped fields leave the matching members null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                // Type 0 is the stop marker written after the last field.
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                case 1:
                    // A publisher sent under any type other than struct is skipped and publisher
                    // stays null.
                    if (field.type == 12) {
                        publisher = new Description();
                        publisher.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 15) {
                        TList list = iprot.readListBegin();
                        // A new list replaces any earlier value; a list header of size 2 reads
                        // exactly two Property structs, and size 0 yields an empty list rather
                        // than null.
                        properties = new ArrayList<Property>();
                        for (int i = 0; i < list.size; i++) {
                            Property property;
                            property = new Property();
                            property.read(iprot);
                            properties.add(property);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 12) {
                        sourceDevice = new Device();
                        sourceDevice.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped whole, so a peer sending extra fields still decodes.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes only the non-null fields, so a null member is absent on the wire and reads back
         * as null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerProperties_args"));

            if (publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (properties != null) {
                oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
                // The list header records the element type 12 and the count, e.g. two properties
                // give size 2 followed by two Property structs.
                oprot.writeListBegin(new TList((byte) 12, properties.size()));
                for (Property property : properties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }

            // The stop field marks the end of the struct for the reader's loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply struct for registerProperties; success is the only field and null means no value was
     * sent.
     */
    public static final class registerProperties_result implements Serializable {

        public ResultCode success;

        public registerProperties_result() {
        }

        public registerProperties_result(ResultCode success) {
            this.success = success;
        }

        /**
         * Field 0 of type 8, a 32-bit integer holding the ResultCode's numeric value.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success",
                (byte) 8, (short) 0);

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                case 0:
                    if (field.type == 8) {
                        // The integer is mapped back to a ResultCode by its value, mirroring
                        // getValue on the writing side.
                        success = ResultCode.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerProperties_result"));

            // A null success writes no field at all, leaving an empty struct that the client
            // treats as an unknown result.
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(success.getValue());
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Wire struct for registerExtendedProperties arguments, with the same three field ids and
     * types as registerProperties_args.
     */
    public static final class registerExtendedProperties_args implements Serializable {

        public Description publisher;

        public List<Property> properties;

        public Device sourceDevice;

        public registerExtendedProperties_args() {
        }

        public registerExtendedProperties_args(Description publisher,
                List<Property> properties, Device sourceDevice) {
            this.publisher = publisher;
            this.properties = properties;
            this.sourceDevice = sourceDevice;
        }

        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher",
                (byte) 12, (short) 1);

        private static final TField PROPERTIES_FIELD_DESC = new TField("properties",
                (byte) 15, (short) 2);

        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice",
                (byte) 12, (short) 3);

        /**
         * Same decoding rules as registerProperties_args: mismatched types and unknown ids are
         * skipped and leave members null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                case 1:
                    if (field.type == 12) {
                        publisher = new Description();
                        publisher.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 15) {
                        TList list = iprot.readListBegin();
                        // Each list field read builds a fresh ArrayList sized by the incoming
                        // header.
                        properties = new ArrayList<Property>();
                        for (int i = 0; i < list.size; i++) {
                            Property property;
                            property = new Property();
                            property.read(iprot);
                            properties.add(property);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 12) {
                        sourceDevice = new Device();
                        sourceDevice.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * The struct name differs from registerProperties_args, but the fields are written in the
         * same order and layout.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerExtendedProperties_args"));

            if (publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (properties != null) {
                oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, properties.size()));
                for (Property property : properties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply struct for registerExtendedProperties, holding one optional ResultCode in field 0.
     */
    public static final class registerExtendedProperties_result implements Serializable {

        public ResultCode success;

        public registerExtendedProperties_result() {
        }

        public registerExtendedProperties_result(ResultCode success) {
            this.success = success;
        }

        private static final TField SUCCESS_FIELD_DESC = new TField("success",
                (byte) 8, (short) 0);

        /**
         * Any field other than id 0 with type i32 is skipped, so success may remain null after
         * reading.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                case 0:
                    if (field.type == 8) {
                        success = ResultCode.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerExtendedProperties_result"));

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(success.getValue());
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Wire struct for deregisterAllProperties arguments; it has no property list.
     */
    public static final class deregisterAllProperties_args implements Serializable {

        public Description publisher;

        public Device sourceDevice;

        public deregisterAllProperties_args() {
        }

        public deregisterAllProperties_args(Description publisher, Device sourceDevice) {
            this.publisher = publisher;
            this.sourceDevice = sourceDevice;
        }

        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher",
                (byte) 12, (short) 1);

        /**
         * Unlike the other argument structs, sourceDevice here uses field id 2, because there is
         * no list field.
         */
        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice",
                (byte) 12, (short) 2);

        /**
         * Accepts field 1 and field 2 only as structs; anything else is skipped.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                case 1:
                    if (field.type == 12) {
                        publisher = new Description();
                        publisher.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 12) {
                        sourceDevice = new Device();
                        sourceDevice.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Either member may be null and is then left off the wire.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterAllProperties_args"));

            if (publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply struct for deregisterAllProperties, holding one optional ResultCode in field 0.
     */
    public static final class deregisterAllProperties_result implements Serializable {

        public ResultCode success;

        public deregisterAllProperties_result() {
        }

        public deregisterAllProperties_result(ResultCode success) {
            this.success = success;
        }

        private static final TField SUCCESS_FIELD_DESC = new TField("success",
                (byte) 8, (short) 0);

        /**
         * The same decoding as the other result structs: only an i32 under id 0 sets success.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                case 0:
                    if (field.type == 8) {
                        success = ResultCode.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes field 0 only when success is set, then the stop marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterAllProperties_result"));

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(success.getValue());
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Wire struct for publisherPropertiesChanged arguments; the list member is named
     * changedProperties but shares id 2 and type list with the register structs.
     */
    public static final class publisherPropertiesChanged_args implements Serializable {

        public Description publisher;

        public List<Property> changedProperties;

        public Device sourceDevice;

        public publisherPropertiesChanged_args() {
        }

        public publisherPropertiesChanged_args(Description publisher,
                List<Property> changedProperties, Device sourceDevice) {
            this.publisher = publisher;
            this.changedProperties = changedProperties;
            this.sourceDevice = sourceDevice;
        }

        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher",
                (byte) 12, (short) 1);

        /**
         * The field name written here is changedProperties, while readers match on id 2 and type
         * 15.
         */
        private static final TField CHANGED_PROPERTIES_FIELD_DESC = new TField("changedProperties",
                (byte) 15, (short) 2);

        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice",
                (byte) 12, (short) 3);

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                case 1:
                    if (field.type == 12) {
                        publisher = new Description();
                        publisher.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    // A list sent under another type is skipped whole, leaving changedProperties
                    // null for the implementation.
                    if (field.type == 15) {
                        TList list = iprot.readListBegin();
                        changedProperties = new ArrayList<Property>();
                        for (int i = 0; i < list.size; i++) {
                            Property property;
                            property = new Property();
                            property.read(iprot);
                            changedProperties.add(property);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 12) {
                        sourceDevice = new Device();
                        sourceDevice.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * The fields are written in id order 1, 2, 3, each only when non-null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("publisherPropertiesChanged_args"));

            if (publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (changedProperties != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTIES_FIELD_DESC);
                // Each element is written as a struct under a header counting
                // changedProperties.size() entries.
                oprot.writeListBegin(new TList((byte) 12, changedProperties.size()));
                for (Property property : changedProperties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply struct for publisherPropertiesChanged, holding one optional ResultCode in field 0.
     */
    public static final class publisherPropertiesChanged_result implements Serializable {

        public ResultCode success;

        public publisherPropertiesChanged_result() {
        }

        public publisherPropertiesChanged_result(ResultCode success) {
            this.success = success;
        }

        private static final TField SUCCESS_FIELD_DESC = new TField("success",
                (byte) 8, (short) 0);

        /**
         * The read loop ends at the stop marker; fields other than an i32 under id 0 are skipped.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                case 0:
                    if (field.type == 8) {
                        success = ResultCode.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Mirrors read: an i32 under id 0 when success is set, then the stop marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("publisherPropertiesChanged_result"));

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(success.getValue());
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

}
