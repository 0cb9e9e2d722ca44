/*
 * Carries eight remote calls between a caller and a server over Apache Thrift protocols, with the
 * set of calls declared once in Iface. Client turns each Iface call into a blocking round trip: it
 * writes a call message holding an _args struct, flushes, then reads the reply, checks its type
 * and sequence id and unpacks the matching _result struct. Processor does the reverse: it reads a
 * message header, takes the branch whose name matches, decodes the _args struct, invokes the Iface
 * handler and writes the _result struct back under the same sequence id. Each _args and _result
 * pair fixes the wire layout through field ids that both sides must agree on. A Client keeps one
 * sequence counter and one protocol pair, so its calls must run one after another.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;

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

// Field types on the wire: 0 stop, 8 i32, 12 struct, 15 list.
// Message types: 1 call, 2 reply, 3 exception.
// Application error codes: 1 unknown method, 4 bad sequence id, 5 missing result, 7 protocol error.
public class ActivityRegistrar {

    /**
     * The contract that Client implements for callers and that Processor dispatches to on the
     * serving side. A server-side implementation receives arguments exactly as decoded, so any
     * argument whose field was absent on the wire arrives as null. For the four methods with a
     * return value, returning null makes the reply carry no result field, which the calling Client
     * reports as an error with code 5 rather than returning null.
     */
    public interface Iface {

        public void registerActivity(Device sourceDevice, WPActivity activity) throws TException;

        public void deregisterActivity(Device sourceDevice, BasicActivityKey key) throws TException;

        /**
         * On the wire the returned list travels as field 0 of searchActivities_result. An empty
         * list is still sent and is returned to the caller as an empty list, not treated as
         * missing.
         */
        public List<Device> searchActivities(DeviceCallback callback) throws TException;

        public ActivityRegistrarSubscription subscribeToChanges(DeviceCallback callback) throws TException;

        public ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) throws TException;

        public void cancelSubscriptions(DeviceCallback callback) throws TException;

        /**
         * The devices list is sent as field 3 of activityDevicesModified_args, one Device struct
         * per element, after sourceDevice (field 1) and activityKey (field 2).
         */
        public void activityDevicesModified(Device sourceDevice, BasicActivityKey activityKey, List<Device> devices) throws TException;

        /**
         * newAccessLevel crosses the wire as a plain integer taken from getValue(), and the
         * returned code comes back the same way, so both enum types must map their values
         * identically on the two ends.
         */
        public AccessLevelChangeCode changeActivityAccessLevel(Device origin, Device sourceDevice, BasicActivityKey key, ActivityAccessLevel newAccessLevel) throws TException;

    }

    /**
     * A blocking client whose every method writes the request, flushes the output transport and
     * then waits for the reply on the input protocol before returning. Nothing buffers or matches
     * replies out of order, so each call assumes the next message on iprot_ is the reply to the
     * request it just sent.
     */
    public static class Client implements ServiceClient, Iface {
        /**
         * Builds Clients from protocols, either a single protocol shared by both directions or
         * separate input and output protocols.
         */
        public static class Factory implements ClientFactory2<Client> {
            @Override
            public Client getClient(TProtocol prot) {
                // The same protocol object serves as both input and output, which suits a single
                // two-way transport.
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * The counter starts at 0, so the first call on a new client is sent with sequence id 1.
         */
        public Client(TProtocol iprot, TProtocol oprot)
        {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        protected TProtocol iprot_;
        protected TProtocol oprot_;

        /**
         * Pre-incremented by every call and compared by equality with the reply's id. Because int
         * arithmetic wraps, a call made after id Integer.MAX_VALUE is sent as Integer.MIN_VALUE,
         * and the equality check still works since both sides carry the same value.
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

        @Override
        public void registerActivity(Device sourceDevice, WPActivity activity) throws TException
        {
            // The counter is bumped before the header is written, and seqid_ keeps that value
            // until the reply has been checked against it below.
            oprot_.writeMessageBegin(new TMessage("registerActivity", (byte) 1, ++seqid_));
            registerActivity_args args = new registerActivity_args();
            args.sourceDevice = sourceDevice;
            args.activity = activity;
            // Null arguments are left out of the struct entirely, so the server sees those fields
            // as absent and hands null to its handler.
            args.write(oprot_);
            oprot_.writeMessageEnd();
            // Flushing pushes the buffered request onto the transport; without it the blocking
            // read that follows could wait for a reply to a request the server never received.
            oprot_.getTransport().flush();

            // Blocks until a reply header arrives on the input protocol.
            TMessage msg = iprot_.readMessageBegin();
            // An exception reply carries an application error instead of a result struct. Its body
            // and the message end are consumed before throwing, so the input is positioned at the
            // next message if the client is used again.
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // Checked only after the exception case. If seqid_ is 5 and the reply says 4, this
            // throws code 4 before reading the reply body.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "registerActivity failed: out of sequence response");
            }
            // The result struct of a void call has no fields, but it is still read so the input is
            // consumed up to its stop field and message end.
            registerActivity_result result = new registerActivity_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        @Override
        public void deregisterActivity(Device sourceDevice, BasicActivityKey key) throws TException
        {
            // Same round trip as registerActivity; only the message name and the argument struct
            // differ, and the name is what selects the deregisterActivity branch on the server.
            oprot_.writeMessageBegin(new TMessage("deregisterActivity", (byte) 1, ++seqid_));
            deregisterActivity_args args = new deregisterActivity_args();
            args.sourceDevice = sourceDevice;
            args.key = key;
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // A mismatch means this reply is not for the request just sent, so it is rejected with
            // code 4 instead of being decoded.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "deregisterActivity failed: out of sequence response");
            }
            deregisterActivity_result result = new deregisterActivity_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        @Override
        public List<Device> searchActivities(DeviceCallback callback) throws TException
        {
            // The callback is the only argument and goes out as field 1 of searchActivities_args.
            oprot_.writeMessageBegin(new TMessage("searchActivities", (byte) 1, ++seqid_));
            searchActivities_args args = new searchActivities_args();
            args.callback = callback;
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
                throw new TApplicationException(4, "searchActivities failed: out of sequence response");
            }
            // Field 0 of the reply is decoded into result.success only when it arrives as a list;
            // a field 0 of any other type is skipped and leaves success null.
            searchActivities_result result = new searchActivities_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // A null success means field 0 was absent from the reply. A reply holding a list of
            // size 0 still gives a non-null empty list, so it returns here rather than reaching
            // the throw.
            if (result.success != null) {
                return result.success;
            }
            // Reached when the server's handler returned null, because the server's result writer
            // leaves out null fields. The caller gets code 5 instead of a null list.
            throw new TApplicationException(5, "searchActivities failed: unknown result");
        }

        @Override
        public ActivityRegistrarSubscription subscribeToChanges(DeviceCallback callback) throws TException
        {
            // Like searchActivities but the reply's field 0 is a single subscription struct rather
            // than a list.
            oprot_.writeMessageBegin(new TMessage("subscribeToChanges", (byte) 1, ++seqid_));
            subscribeToChanges_args args = new subscribeToChanges_args();
            args.callback = callback;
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
                throw new TApplicationException(4, "subscribeToChanges failed: out of sequence response");
            }
            subscribeToChanges_result result = new subscribeToChanges_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // Non-null only if the reply held field 0 as a struct.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(5, "subscribeToChanges failed: unknown result");
        }

        @Override
        public ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) throws TException
        {
            // Same argument and result shape as subscribeToChanges; the distinct message name is
            // what routes it to renewSubscriptions on the server.
            oprot_.writeMessageBegin(new TMessage("renewSubscriptions", (byte) 1, ++seqid_));
            renewSubscriptions_args args = new renewSubscriptions_args();
            args.callback = callback;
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
                throw new TApplicationException(4, "renewSubscriptions failed: out of sequence response");
            }
            renewSubscriptions_result result = new renewSubscriptions_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // A handler on the server that returns null produces a reply without field 0, which
            // ends at the code 5 throw below.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(5, "renewSubscriptions failed: unknown result");
        }

        @Override
        public void cancelSubscriptions(DeviceCallback callback) throws TException
        {
            // Void call with the callback as its only argument; it returns normally once an empty
            // result struct has been read.
            oprot_.writeMessageBegin(new TMessage("cancelSubscriptions", (byte) 1, ++seqid_));
            cancelSubscriptions_args args = new cancelSubscriptions_args();
            args.callback = callback;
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
                throw new TApplicationException(4, "cancelSubscriptions failed: out of sequence response");
            }
            cancelSubscriptions_result result = new cancelSubscriptions_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        @Override
        public void activityDevicesModified(Device sourceDevice, BasicActivityKey activityKey, List<Device> devices) throws TException
        {
            // The only call with a list argument; the three values are copied into the args struct
            // by reference and serialised in field-id order 1, 2, 3.
            oprot_.writeMessageBegin(new TMessage("activityDevicesModified", (byte) 1, ++seqid_));
            activityDevicesModified_args args = new activityDevicesModified_args();
            args.sourceDevice = sourceDevice;
            args.activityKey = activityKey;
            // A null list omits field 3 entirely, while an empty list is written as a list header
            // with count 0.
            args.devices = devices;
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
                throw new TApplicationException(4, "activityDevicesModified failed: out of sequence response");
            }
            activityDevicesModified_result result = new activityDevicesModified_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        @Override
        public AccessLevelChangeCode changeActivityAccessLevel(Device origin, Device sourceDevice, BasicActivityKey key, ActivityAccessLevel newAccessLevel) throws TException
        {
            // Four arguments: two Device structs, a key struct and the access level, which goes
            // out as an integer field.
            oprot_.writeMessageBegin(new TMessage("changeActivityAccessLevel", (byte) 1, ++seqid_));
            changeActivityAccessLevel_args args = new changeActivityAccessLevel_args();
            args.origin = origin;
            args.sourceDevice = sourceDevice;
            args.key = key;
            args.newAccessLevel = newAccessLevel;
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
                throw new TApplicationException(4, "changeActivityAccessLevel failed: out of sequence response");
            }
            changeActivityAccessLevel_result result = new changeActivityAccessLevel_result();
            // The access-level code is read back as an integer and mapped through
            // AccessLevelChangeCode.findByValue inside result.read.
            result.read(iprot_);
            iprot_.readMessageEnd();
            // Null here when the reply lacked field 0, or if findByValue produced null for the
            // integer it received.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(5, "changeActivityAccessLevel failed: unknown result");
        }

    }

    /**
     * Dispatches each incoming call message to the Iface handler it was built with and writes the
     * reply. It holds no state besides that handler.
     */
    public static class Processor<I extends ActivityRegistrar.Iface> implements TProcessor {
        private ActivityRegistrar.Iface iface_;
        public Processor(ActivityRegistrar.Iface iface)
        {
            iface_ = iface;
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException
        {
            // Passing null makes the three-argument form read the message header itself.
            return process(iprot, oprot, null);
        }

        /**
         * Accepts a header that the caller has already read from iprot; with null it reads the
         * header here. Either way the rest of the message must still be on iprot.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException
        {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Kept so that every reply, normal or error, echoes the request's id, which the
            // calling Client checks by equality.
            int seqid = msg.seqid;
            try {
                // Method names are compared exactly, including case; any name not listed falls to
                // the final else branch.
                if (msg.name.equals("registerActivity")) {
                    registerActivity_args args = new registerActivity_args();
                    args.read(iprot);
                    // The whole request is consumed before the handler runs, so a decoding problem
                    // is caught before any handler side effect.
                    iprot.readMessageEnd();
                    // For void methods this struct stays empty and is written as a bare struct,
                    // which the client reads and discards.
                    registerActivity_result result = new registerActivity_result();
                    // Only TProtocolException is caught below; any other TException from the
                    // handler leaves process without a reply being written.
                    iface_.registerActivity(args.sourceDevice, args.activity);
                    // Message type 2 marks a normal reply, and reusing the request's seqid lets
                    // the client match it.
                    oprot.writeMessageBegin(new TMessage("registerActivity", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("deregisterActivity")) {
                    deregisterActivity_args args = new deregisterActivity_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    deregisterActivity_result result = new deregisterActivity_result();
                    iface_.deregisterActivity(args.sourceDevice, args.key);
                    oprot.writeMessageBegin(new TMessage("deregisterActivity", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("searchActivities")) {
                    searchActivities_args args = new searchActivities_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    searchActivities_result result = new searchActivities_result();
                    // If the handler returns null, result.write leaves out field 0 and the client
                    // throws code 5 rather than returning null.
                    result.success = iface_.searchActivities(args.callback);
                    oprot.writeMessageBegin(new TMessage("searchActivities", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("subscribeToChanges")) {
                    subscribeToChanges_args args = new subscribeToChanges_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    subscribeToChanges_result result = new subscribeToChanges_result();
                    // The subscription returned by the handler is written as a struct in field 0
                    // of the reply.
                    result.success = iface_.subscribeToChanges(args.callback);
                    oprot.writeMessageBegin(new TMessage("subscribeToChanges", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("renewSubscriptions")) {
                    renewSubscriptions_args args = new renewSubscriptions_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    renewSubscriptions_result result = new renewSubscriptions_result();
                    // Renewal uses the same reply layout as subscribeToChanges.
                    result.success = iface_.renewSubscriptions(args.callback);
                    oprot.writeMessageBegin(new TMessage("renewSubscriptions", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("cancelSubscriptions")) {
                    cancelSubscriptions_args args = new cancelSubscriptions_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    cancelSubscriptions_result result = new cancelSubscriptions_result();
                    // Void handler: the reply is sent only after the handler returns normally.
                    iface_.cancelSubscriptions(args.callback);
                    oprot.writeMessageBegin(new TMessage("cancelSubscriptions", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("activityDevicesModified")) {
                    activityDevicesModified_args args = new activityDevicesModified_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    activityDevicesModified_result result = new activityDevicesModified_result();
                    // The handler receives the device list as an ArrayList built during decoding,
                    // or null if field 3 was absent or not a list.
                    iface_.activityDevicesModified(args.sourceDevice, args.activityKey, args.devices);
                    oprot.writeMessageBegin(new TMessage("activityDevicesModified", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("changeActivityAccessLevel")) {
                    changeActivityAccessLevel_args args = new changeActivityAccessLevel_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    changeActivityAccessLevel_result result = new changeActivityAccessLevel_result();
                    // The handler's returned enum is written as an integer; a null return leaves
                    // the reply without field 0.
                    result.success = iface_.changeActivityAccessLevel(args.origin, args.sourceDevice, args.key, args.newAccessLevel);
                    oprot.writeMessageBegin(new TMessage("changeActivityAccessLevel", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The arguments of an unknown method cannot be decoded, so the whole argument
                    // struct is skipped to keep the input aligned before replying.
                    TProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    // Code 1 tells the client the method name was not recognised; the message
                    // quotes the received name.
                    TApplicationException x = new TApplicationException(1, "Invalid method name: '"+msg.name+"'");
                    // The error reply reuses the request's name and id, so the client reaches its
                    // exception branch rather than failing the sequence check.
                    oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                // Returned both for handled calls and for the unknown-name case, since both send a
                // well-formed reply.
                return true;
            } catch (TProtocolException e) {
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }

    }

    /**
     * Holds the two registerActivity arguments as public fields; read fills them from a struct and
     * write emits them, with field ids that must match on client and server.
     */
    public static final class registerActivity_args implements Serializable
    {

        public registerActivity_args() {}

        public registerActivity_args(Device sourceDevice, WPActivity activity) {
            this.sourceDevice = sourceDevice;
            this.activity = activity;
        }

        public Device sourceDevice;
        public WPActivity activity;


        /**
         * Reads field headers until the stop marker. A field is kept only when both its id and its
         * type match; a known id with the wrong type and any unknown id are skipped, so extra or
         * changed fields do not break decoding. Fields absent from the input keep their previous
         * values, which are null on a freshly constructed instance.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 1:
                    if (fld.type == 12) {
                        // A new Device is created for each occurrence, so a repeated field 1
                        // replaces rather than merges the earlier value.
                        sourceDevice = new Device();
                        sourceDevice.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                case 2:
                    if (fld.type == 12) {
                        activity = new WPActivity();
                        activity.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                // Closes each field before the next header is read, including fields that were
                // skipped.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes non-null fields in id order and closes with a stop marker; a null field is
         * omitted, and the reader then leaves it null.
         */
        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("registerActivity_args"));
            if (sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (activity != null) {
                oprot.writeFieldBegin(ACTIVITY_FIELD_DESC);
                activity.write(oprot);
                oprot.writeFieldEnd();
            }
            // The stop marker is what ends the read loop on the receiving side; without it the
            // reader would keep taking field headers.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * The ids here must equal the case labels in read, or the receiver would skip the field as
         * unknown.
         */
        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice", (byte) 12, (short)1);
        private static final TField ACTIVITY_FIELD_DESC = new TField("activity", (byte) 12, (short)2);

    }

    /**
     * Result of a void call: it carries no fields, so the reply body is an empty struct.
     */
    public static final class registerActivity_result implements Serializable
    {

        public registerActivity_result() {}




        /**
         * Every field is skipped; the loop only consumes input up to the stop marker.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes an empty struct: just the struct frame and a stop marker.
         */
        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("registerActivity_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }


    }

    /**
     * Holds the deregisterActivity arguments: the device in field 1 and the activity key in field
     * 2.
     */
    public static final class deregisterActivity_args implements Serializable
    {

        public deregisterActivity_args() {}

        public deregisterActivity_args(Device sourceDevice, BasicActivityKey key) {
            this.sourceDevice = sourceDevice;
            this.key = key;
        }

        public Device sourceDevice;
        public BasicActivityKey key;


        /**
         * Same decoding rules as registerActivity_args; a field 2 that is not a struct leaves key
         * unset.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 1:
                    if (fld.type == 12) {
                        sourceDevice = new Device();
                        sourceDevice.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                case 2:
                    if (fld.type == 12) {
                        key = new BasicActivityKey();
                        key.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Null arguments are omitted, so a server handler can receive a null key.
         */
        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("deregisterActivity_args"));
            if (sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (key != null) {
                oprot.writeFieldBegin(KEY_FIELD_DESC);
                key.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice", (byte) 12, (short)1);
        private static final TField KEY_FIELD_DESC = new TField("key", (byte) 12, (short)2);

    }

    /**
     * Empty result for the void deregisterActivity call.
     */
    public static final class deregisterActivity_result implements Serializable
    {

        public deregisterActivity_result() {}




        /**
         * Skips any field present and stops at the stop marker.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("deregisterActivity_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }


    }

    /**
     * Holds the single callback argument used by searchActivities.
     */
    public static final class searchActivities_args implements Serializable
    {

        public searchActivities_args() {}

        public searchActivities_args(DeviceCallback callback) {
            this.callback = callback;
        }

        public DeviceCallback callback;


        /**
         * Only field 1 as a struct sets callback; anything else is skipped.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 1:
                    if (fld.type == 12) {
                        callback = new DeviceCallback();
                        callback.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("searchActivities_args"));
            if (callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField CALLBACK_FIELD_DESC = new TField("callback", (byte) 12, (short)1);

    }

    /**
     * Reply body for searchActivities; the device list is carried as field 0, the id used by every
     * result struct here for a return value.
     */
    public static final class searchActivities_result implements Serializable
    {

        public searchActivities_result() {}

        public searchActivities_result(List<Device> success) {
            this.success = success;
        }

        public List<Device> success;


        /**
         * Leaves success null unless field 0 arrives as a list, which lets the client tell a
         * missing result from an empty one.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 0:
                    if (fld.type == 15) {
                        // The element count comes from the list header on the wire. A header of
                        // size 3 leads to three Device reads; size 0 creates an empty list and
                        // reads none.
                        TList list = iprot.readListBegin();
                        success = new ArrayList<Device>();
                        for (int i = 0; i < list.size; ++i)
                        {
                            Device element;
                            // Each element gets a fresh Device before decoding, so list entries
                            // never share an instance.
                            element = new Device();
                            element.read(iprot);
                            success.add(element);
                        }
                        iprot.readListEnd();
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("searchActivities_result"));
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The count written in the header is success.size(), and the loop must write
                // exactly that many structs for the reader's count-driven loop to stay aligned.
                oprot.writeListBegin(new TList((byte) 12, success.size()));
                for (Device device : success)
                {
                    device.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * Declared as a list with id 0, matching the case in read.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short)0);

    }

    /**
     * Holds the callback argument for subscribeToChanges, laid out like searchActivities_args.
     */
    public static final class subscribeToChanges_args implements Serializable
    {

        public subscribeToChanges_args() {}

        public subscribeToChanges_args(DeviceCallback callback) {
            this.callback = callback;
        }

        public DeviceCallback callback;


        /**
         * Field 1 as a struct becomes a new DeviceCallback; other fields are skipped.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 1:
                    if (fld.type == 12) {
                        callback = new DeviceCallback();
                        callback.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("subscribeToChanges_args"));
            if (callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField CALLBACK_FIELD_DESC = new TField("callback", (byte) 12, (short)1);

    }

    /**
     * Reply body for subscribeToChanges, carrying the subscription struct as field 0.
     */
    public static final class subscribeToChanges_result implements Serializable
    {

        public subscribeToChanges_result() {}

        public subscribeToChanges_result(ActivityRegistrarSubscription success) {
            this.success = success;
        }

        public ActivityRegistrarSubscription success;


        /**
         * Sets success only for field 0 of struct type; otherwise success stays null and the
         * client throws code 5.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 0:
                    if (fld.type == 12) {
                        success = new ActivityRegistrarSubscription();
                        success.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * A null success is omitted, which the client reads as a missing result.
         */
        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("subscribeToChanges_result"));
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short)0);

    }

    /**
     * Holds the callback argument for renewSubscriptions, with the same layout as the subscribe
     * arguments.
     */
    public static final class renewSubscriptions_args implements Serializable
    {

        public renewSubscriptions_args() {}

        public renewSubscriptions_args(DeviceCallback callback) {
            this.callback = callback;
        }

        public DeviceCallback callback;


        /**
         * Decodes field 1 into a new DeviceCallback and skips everything else.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 1:
                    if (fld.type == 12) {
                        callback = new DeviceCallback();
                        callback.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("renewSubscriptions_args"));
            if (callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField CALLBACK_FIELD_DESC = new TField("callback", (byte) 12, (short)1);

    }

    /**
     * Reply body for renewSubscriptions; field 0 holds the renewed subscription struct.
     */
    public static final class renewSubscriptions_result implements Serializable
    {

        public renewSubscriptions_result() {}

        public renewSubscriptions_result(ActivityRegistrarSubscription success) {
            this.success = success;
        }

        public ActivityRegistrarSubscription success;


        /**
         * As in subscribeToChanges_result, only field 0 of struct type fills success.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 0:
                    if (fld.type == 12) {
                        success = new ActivityRegistrarSubscription();
                        success.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("renewSubscriptions_result"));
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short)0);

    }

    /**
     * Holds the callback argument for cancelSubscriptions.
     */
    public static final class cancelSubscriptions_args implements Serializable
    {

        public cancelSubscriptions_args() {}

        public cancelSubscriptions_args(DeviceCallback callback) {
            this.callback = callback;
        }

        public DeviceCallback callback;


        /**
         * Decodes field 1 into a new DeviceCallback and skips any other field.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 1:
                    if (fld.type == 12) {
                        callback = new DeviceCallback();
                        callback.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("cancelSubscriptions_args"));
            if (callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField CALLBACK_FIELD_DESC = new TField("callback", (byte) 12, (short)1);

    }

    /**
     * Empty result for the void cancelSubscriptions call.
     */
    public static final class cancelSubscriptions_result implements Serializable
    {

        public cancelSubscriptions_result() {}




        /**
         * Consumes and discards any fields until the stop marker.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("cancelSubscriptions_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }


    }

    /**
     * Holds the activityDevicesModified arguments: a device in field 1, an activity key in field 2
     * and a device list in field 3.
     */
    public static final class activityDevicesModified_args implements Serializable
    {

        public activityDevicesModified_args() {}

        public activityDevicesModified_args(Device sourceDevice, BasicActivityKey activityKey, List<Device> devices) {
            this.sourceDevice = sourceDevice;
            this.activityKey = activityKey;
            this.devices = devices;
        }

        public Device sourceDevice;
        public BasicActivityKey activityKey;
        public List<Device> devices;


        /**
         * Each of the three fields is kept only if its type matches, a struct for ids 1 and 2 and
         * a list for id 3; mismatches and unknown ids are skipped.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 1:
                    if (fld.type == 12) {
                        sourceDevice = new Device();
                        sourceDevice.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                case 2:
                    if (fld.type == 12) {
                        activityKey = new BasicActivityKey();
                        activityKey.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                case 3:
                    if (fld.type == 15) {
                        // Reads as many Device structs as the list header announces; a count of 0
                        // still sets devices to an empty list rather than null.
                        TList list = iprot.readListBegin();
                        devices = new ArrayList<Device>();
                        for (int i = 0; i < list.size; ++i)
                        {
                            Device element;
                            element = new Device();
                            element.read(iprot);
                            devices.add(element);
                        }
                        iprot.readListEnd();
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Fields are written in id order, and a null list is omitted rather than written with a
         * count of 0.
         */
        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("activityDevicesModified_args"));
            if (sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (activityKey != null) {
                oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
                activityKey.write(oprot);
                oprot.writeFieldEnd();
            }
            if (devices != null) {
                oprot.writeFieldBegin(DEVICES_FIELD_DESC);
                // The header's count must match the number of devices the loop then writes.
                oprot.writeListBegin(new TList((byte) 12, devices.size()));
                for (Device device : devices)
                {
                    device.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice", (byte) 12, (short)1);
        private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", (byte) 12, (short)2);
        /**
         * The list descriptor uses id 3, matching the list case in read.
         */
        private static final TField DEVICES_FIELD_DESC = new TField("devices", (byte) 15, (short)3);

    }

    /**
     * Empty result for the void activityDevicesModified call.
     */
    public static final class activityDevicesModified_result implements Serializable
    {

        public activityDevicesModified_result() {}




        /**
         * Reads nothing but the stop marker, skipping any stray fields.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("activityDevicesModified_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }


    }

    /**
     * Holds the four changeActivityAccessLevel arguments: origin in field 1, sourceDevice in field
     * 2, key in field 3 and the access level in field 4.
     */
    public static final class changeActivityAccessLevel_args implements Serializable
    {

        public changeActivityAccessLevel_args() {}

        public changeActivityAccessLevel_args(Device origin, Device sourceDevice, BasicActivityKey key, ActivityAccessLevel newAccessLevel) {
            this.origin = origin;
            this.sourceDevice = sourceDevice;
            this.key = key;
            this.newAccessLevel = newAccessLevel;
        }

        public Device origin;
        public Device sourceDevice;
        public BasicActivityKey key;
        public ActivityAccessLevel newAccessLevel;


        /**
         * Fields 1 to 3 are decoded as structs and field 4 as an integer; each needs the matching
         * type or it is skipped.
         */
        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 1:
                    if (fld.type == 12) {
                        origin = new Device();
                        origin.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                case 2:
                    if (fld.type == 12) {
                        sourceDevice = new Device();
                        sourceDevice.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                case 3:
                    if (fld.type == 12) {
                        key = new BasicActivityKey();
                        key.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                case 4:
                    if (fld.type == 8) {
                        // The access level arrives as a plain integer, and
                        // ActivityAccessLevel.findByValue turns it back into an enum constant.
                        int value = iprot.readI32();
                        newAccessLevel = ActivityAccessLevel.findByValue(value);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("changeActivityAccessLevel_args"));
            if (origin != null) {
                oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
                origin.write(oprot);
                oprot.writeFieldEnd();
            }
            if (sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (key != null) {
                oprot.writeFieldBegin(KEY_FIELD_DESC);
                key.write(oprot);
                oprot.writeFieldEnd();
            }
            // A null level is omitted, so the server's handler receives null for it.
            if (newAccessLevel != null) {
                oprot.writeFieldBegin(NEW_ACCESS_LEVEL_FIELD_DESC);
                // Only the integer from getValue() is sent; the receiver rebuilds the enum through
                // findByValue.
                oprot.writeI32(newAccessLevel.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField ORIGIN_FIELD_DESC = new TField("origin", (byte) 12, (short)1);
        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice", (byte) 12, (short)2);
        private static final TField KEY_FIELD_DESC = new TField("key", (byte) 12, (short)3);
        /**
         * Declared as an integer field with id 4, matching the integer case in read.
         */
        private static final TField NEW_ACCESS_LEVEL_FIELD_DESC = new TField("newAccessLevel", (byte) 8, (short)4);

    }

    /**
     * Reply body for changeActivityAccessLevel, carrying the outcome code as an integer in field
     * 0.
     */
    public static final class changeActivityAccessLevel_result implements Serializable
    {

        public changeActivityAccessLevel_result() {}

        public changeActivityAccessLevel_result(AccessLevelChangeCode success) {
            this.success = success;
        }

        public AccessLevelChangeCode success;


        public void read(TProtocol iprot) throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField fld = iprot.readFieldBegin();
                if (fld.type == 0) {
                    break;
                }
                switch (fld.id) {
                case 0:
                    // Field 0 must arrive as an integer; any other type is skipped and leaves
                    // success null.
                    if (fld.type == 8) {
                        int value = iprot.readI32();
                        // If findByValue returns null for the received integer, success stays null
                        // and the client throws code 5.
                        success = AccessLevelChangeCode.findByValue(value);
                    } else { 
                        TProtocolUtil.skip(iprot, fld.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, fld.type);
                    break; 
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException
        {
            oprot.writeStructBegin(new TStruct("changeActivityAccessLevel_result"));
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // Writes the enum's integer value; a null success is left out and the client
                // reports a missing result.
                oprot.writeI32(success.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 8, (short)0);

    }

}
