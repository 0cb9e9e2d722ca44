/*
 * Carries a device-manager remote interface over Apache Thrift. The same Iface is implemented by
 * Client, which turns each call into a request message and waits for the reply, and is consumed by
 * Processor, which decodes requests and forwards them to a local Iface implementation. Each
 * operation has an _args struct for its parameters and a _result struct for its return value, and
 * both ends use the same read and write code, so the wire layout matches. A call runs Client
 * method, args.write, flush, Processor.process, args.read, handler, result.write, then Client
 * result.read. Client keeps a running sequence id that Processor echoes so each reply can be
 * matched to its waiting call, and null values are left out of the stream and come back as null.
 */
package com.amazon.whisperlink.service;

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
import org.apache.thrift.transport.TTransport;

/**
 * Holds no state of its own; it only groups the interface, the client, the processor and the
 * per-operation structs, which are all static nested types and can be used without an instance of
 * this class.
 */
public class DeviceManager {

    /**
     * Contract shared by both ends of the connection: Client implements it by sending each call to
     * the peer, and Processor takes a local implementation and invokes it for each decoded
     * request. Every method may throw TException, which on the client side covers transport and
     * protocol failures as well as error replies from the server.
     */
    public interface Iface {
        Device getFullDeviceInfo() throws TException;

        void registerUserListener(DeviceCallback listener, boolean returnUserInfo) throws TException;

        void deregisterUserListener(DeviceCallback listener) throws TException;

        UserInfo getCurrentUserInfo(boolean returnUserinfo) throws TException;

        Description getLocalService(String sid) throws TException;

        DeviceServices getDeviceServices() throws TException;

        DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String explorerId) throws TException;

        DeviceServices getDeviceServicesBySid(String sid) throws TException;

        /**
         * The list may be null, in which case its field is left out of the request and the handler
         * receives null; an empty list is sent as a zero-length list and arrives as an empty,
         * non-null list.
         */
        void remoteServicesFound(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) throws TException;

        void remoteServicesLost(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) throws TException;

        DeviceCallback getDataExporterFor(String dataProvider) throws TException;
    }

    /**
     * Blocking proxy: each method writes one request, flushes it, then reads the reply from iprot_
     * before returning, so there is at most one call in flight per Client. seqid_ and the two
     * protocols are plain fields with no locking, so a single Client has to be used by one thread
     * at a time, or one caller may read the reply meant for another and fail with an
     * out-of-sequence error.
     */
    public static class Client implements ServiceClient, Iface {
        /**
         * iprot_ is only read from and oprot_ only written to; Factory.getClient(prot) passes the
         * same protocol for both, which works when one transport carries both directions.
         */
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Starts at 0 and is raised by one before each request, so the first call sends 1, the
         * second 2, and so on. After Integer.MAX_VALUE it wraps to a negative value, which causes
         * no mismatch because replies are checked only for equality with the current value.
         */
        protected int seqid_;

        /**
         * Builds Client instances through the ClientFactory2 interface, so code that works with
         * any ServiceClient can obtain one without naming this type.
         */
        public static class Factory implements ClientFactory2<Client> {
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }

            /**
             * Uses one protocol for both directions, for a transport that both sends requests and
             * receives replies.
             */
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }
        }

        /**
         * Only stores the protocols; nothing is opened, written or read here, so the underlying
         * transport has to be ready before the first remote call is made.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        /**
         * Sends a request with no arguments and returns the Device from the reply. Three outcomes
         * are possible: a message of type 3 is thrown as the server's TApplicationException, a
         * reply carrying the current seqid is decoded, and any other seqid raises an
         * out-of-sequence error without reading that message's body.
         */
        public Device getFullDeviceInfo() throws TException {
            TProtocol protocol = this.oprot_;
            // The counter is incremented and stored before anything is written, so even a request
            // that fails part-way uses up a sequence number; the check on the reply compares
            // against the stored field, which equals i here.
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            // Message type 1 is Thrift's CALL. The name has to match exactly the string Processor
            // compares against, otherwise the server answers with an invalid-method error.
            protocol.writeMessageBegin(new TMessage("getFullDeviceInfo", (byte) 1, i));
            // An args struct is written even though there are no arguments, because Processor
            // reads one struct per call; here it holds only the stop marker.
            new getFullDeviceInfo_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // The flush pushes a possibly buffered request onto the wire; without it the read
            // below could wait for a reply to a request the server never received.
            this.oprot_.getTransport().flush();
            // Blocks until the reply header arrives on the input side.
            TMessage msg = this.iprot_.readMessageBegin();
            // Type 3 means the server sent a TApplicationException instead of a result. It is read
            // and closed off before it is thrown, so the input stream stays aligned for the next
            // call.
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                // The result struct is read and the message closed before success is checked, so
                // the input is positioned at the next message even when this call ends by
                // throwing.
                getFullDeviceInfo_result result = new getFullDeviceInfo_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // success is null when field 0 was absent or had an unexpected type and was
                // skipped, for instance when the server's handler returned null, since the
                // result's write leaves out a null field.
                if (result.success != null) {
                    return result.success;
                }
                // Code 5 is Thrift's MISSING_RESULT: a reply arrived but carried no return value.
                throw new TApplicationException(5, "getFullDeviceInfo failed: unknown result");
            } else {
                // Code 4 is Thrift's BAD_SEQUENCE_ID. The body of the mismatched message is not
                // consumed here, so the input still holds its remaining bytes.
                throw new TApplicationException(4, "getFullDeviceInfo failed: out of sequence response");
            }
        }

        /**
         * Returns nothing, but still waits for the server's reply, so it returns only after the
         * handler has run on the other side. returnUserInfo is sent even when false, because
         * registerUserListener_args writes its bool field unconditionally.
         */
        public void registerUserListener(DeviceCallback listener, boolean returnUserInfo) throws TException {
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("registerUserListener", (byte) 1, i));
            new registerUserListener_args(listener, returnUserInfo).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                // The empty result is read only to consume the message body;
                // registerUserListener_result.read skips any field it meets, so a reply carrying
                // extra fields is still accepted.
                new registerUserListener_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            } else {
                throw new TApplicationException(4, "registerUserListener failed: out of sequence response");
            }
        }

        /**
         * Follows the same request and reply steps as registerUserListener; a null listener is
         * left out of the args and reaches the handler as null.
         */
        public void deregisterUserListener(DeviceCallback listener) throws TException {
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("deregisterUserListener", (byte) 1, i));
            new deregisterUserListener_args(listener).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                new deregisterUserListener_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            } else {
                throw new TApplicationException(4, "deregisterUserListener failed: out of sequence response");
            }
        }

        /**
         * returnUserinfo travels as field 1 of the args. A null UserInfo from the handler does not
         * reach the caller as null: the reply carries no field 0 and this method throws code 5
         * instead.
         */
        public UserInfo getCurrentUserInfo(boolean returnUserinfo) throws TException {
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("getCurrentUserInfo", (byte) 1, i));
            new getCurrentUserInfo_args(returnUserinfo).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                getCurrentUserInfo_result result = new getCurrentUserInfo_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getCurrentUserInfo failed: unknown result");
            } else {
                throw new TApplicationException(4, "getCurrentUserInfo failed: out of sequence response");
            }
        }

        /**
         * Worked case: if the handler returns null for some sid, getLocalService_result.write
         * emits only the stop marker, read here leaves success null, and the call throws a
         * TApplicationException with code 5 and the text "getLocalService failed: unknown result".
         */
        public Description getLocalService(String sid) throws TException {
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("getLocalService", (byte) 1, i));
            new getLocalService_args(sid).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                getLocalService_result result = new getLocalService_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getLocalService failed: unknown result");
            } else {
                throw new TApplicationException(4, "getLocalService failed: out of sequence response");
            }
        }

        /**
         * Takes no arguments; as with getFullDeviceInfo, an empty args struct is still sent so the
         * server has a struct to read.
         */
        public DeviceServices getDeviceServices() throws TException {
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("getDeviceServices", (byte) 1, i));
            new getDeviceServices_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                getDeviceServices_result result = new getDeviceServices_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getDeviceServices failed: unknown result");
            } else {
                throw new TApplicationException(4, "getDeviceServices failed: out of sequence response");
            }
        }

        /**
         * Sends this side's DeviceServices together with explorerId in one request and returns the
         * DeviceServices from the reply. Either argument may be null and is then omitted from the
         * request, arriving at the handler as null.
         */
        public DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String explorerId) throws TException {
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("exchangeDeviceServices", (byte) 1, i));
            new exchangeDeviceServices_args(deviceServices, explorerId).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                exchangeDeviceServices_result result = new exchangeDeviceServices_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "exchangeDeviceServices failed: unknown result");
            } else {
                throw new TApplicationException(4, "exchangeDeviceServices failed: out of sequence response");
            }
        }

        /**
         * Same shape as getLocalService on the wire, with a sid string as field 1, but the reply
         * is decoded as DeviceServices rather than Description.
         */
        public DeviceServices getDeviceServicesBySid(String sid) throws TException {
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("getDeviceServicesBySid", (byte) 1, i));
            new getDeviceServicesBySid_args(sid).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                getDeviceServicesBySid_result result = new getDeviceServicesBySid_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getDeviceServicesBySid failed: unknown result");
            } else {
                throw new TApplicationException(4, "getDeviceServicesBySid failed: out of sequence response");
            }
        }

        /**
         * Sends the device, the list and explorerId, and waits for an empty reply before
         * returning. The list is written from its current contents, so it must not be changed by
         * another thread during the call.
         */
        public void remoteServicesFound(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) throws TException {
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("remoteServicesFound", (byte) 1, i));
            new remoteServicesFound_args(remoteDevice, serviceDescriptions, explorerId).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                new remoteServicesFound_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            } else {
                throw new TApplicationException(4, "remoteServicesFound failed: out of sequence response");
            }
        }

        /**
         * Mirrors remoteServicesFound with the same argument layout and an empty reply; only the
         * message name differs, which is what routes it to a different handler method.
         */
        public void remoteServicesLost(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) throws TException {
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("remoteServicesLost", (byte) 1, i));
            new remoteServicesLost_args(remoteDevice, serviceDescriptions, explorerId).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                new remoteServicesLost_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            } else {
                throw new TApplicationException(4, "remoteServicesLost failed: out of sequence response");
            }
        }

        /**
         * dataProvider is sent as field 1 when non-null, and the reply is decoded into a new
         * DeviceCallback struct; a null result from the handler surfaces here as code 5.
         */
        public DeviceCallback getDataExporterFor(String dataProvider) throws TException {
            TProtocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new TMessage("getDataExporterFor", (byte) 1, i));
            new getDataExporterFor_args(dataProvider).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                getDataExporterFor_result result = new getDataExporterFor_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getDataExporterFor failed: unknown result");
            } else {
                throw new TApplicationException(4, "getDataExporterFor failed: out of sequence response");
            }
        }
    }

    /**
     * Server-side dispatcher: decodes one request from the input protocol, calls the matching
     * method of the handler, and writes the reply under the request's name and seqid. The reply is
     * sent with message type 2, Thrift's REPLY, for every known method, including those that
     * return nothing.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * Processor keeps no other state, so whether process may run on several threads at once
         * depends on this handler and on each thread using its own pair of protocols.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        /**
         * Passes null so that process reads the message header itself.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            return process(iprot, oprot, null);
        }

        /**
         * msg may be a header the caller has already read from iprot; when null it is read here.
         * Returns true after a reply is written, including the invalid-method error reply, and
         * false after a TProtocolException. Other exceptions, such as a TException thrown by the
         * handler, leave this method before any reply is written for that request.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            TMessage header = msg;
            // Kept so every reply, error replies included, echoes the request's seqid; the Client
            // rejects a reply whose seqid differs from its own counter.
            int seqid = header.seqid;
            try {
                TTransport trans;
                // Names are tested one after another with equals; each branch reads its args,
                // closes the incoming message, calls the handler, then writes the reply and
                // flushes it.
                if (msg.name.equals("getFullDeviceInfo")) {
                    new getFullDeviceInfo_args().read(iprot);
                    // The incoming message is fully consumed before the handler runs, so the input
                    // is already at the next message while the handler works.
                    iprot.readMessageEnd();
                    getFullDeviceInfo_result result = new getFullDeviceInfo_result();
                    // A null return is stored as is; result.write then omits field 0 and the
                    // Client turns that into a missing-result error.
                    result.success = this.iface_.getFullDeviceInfo();
                    oprot.writeMessageBegin(new TMessage("getFullDeviceInfo", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                } else {
                    if (msg.name.equals("registerUserListener")) {
                        registerUserListener_args args = new registerUserListener_args();
                        args.read(iprot);
                        iprot.readMessageEnd();
                        registerUserListener_result result2 = new registerUserListener_result();
                        // If the request lacked a field, the handler gets the default left by
                        // read: null for listener, false for returnUserInfo.
                        this.iface_.registerUserListener(args.listener, args.returnUserInfo);
                        // Even though this method returns nothing, an empty result is written so
                        // the Client's blocking read of the reply can complete.
                        oprot.writeMessageBegin(new TMessage("registerUserListener", (byte) 2, seqid));
                        result2.write(oprot);
                        oprot.writeMessageEnd();
                        trans = oprot.getTransport();
                        trans.flush();
                    } else {
                        if (msg.name.equals("deregisterUserListener")) {
                            deregisterUserListener_args args2 = new deregisterUserListener_args();
                            args2.read(iprot);
                            iprot.readMessageEnd();
                            deregisterUserListener_result result3 = new deregisterUserListener_result();
                            // listener is null here if the request carried no listener field or
                            // carried it with a type other than struct.
                            this.iface_.deregisterUserListener(args2.listener);
                            oprot.writeMessageBegin(new TMessage("deregisterUserListener", (byte) 2, seqid));
                            result3.write(oprot);
                            oprot.writeMessageEnd();
                            trans = oprot.getTransport();
                            trans.flush();
                        } else {
                            if (msg.name.equals("getCurrentUserInfo")) {
                                getCurrentUserInfo_args args3 = new getCurrentUserInfo_args();
                                args3.read(iprot);
                                iprot.readMessageEnd();
                                getCurrentUserInfo_result result4 = new getCurrentUserInfo_result();
                                // returnUserinfo is false when field 1 was absent from the
                                // request.
                                result4.success = this.iface_.getCurrentUserInfo(args3.returnUserinfo);
                                oprot.writeMessageBegin(new TMessage("getCurrentUserInfo", (byte) 2, seqid));
                                result4.write(oprot);
                                oprot.writeMessageEnd();
                                trans = oprot.getTransport();
                                trans.flush();
                            } else {
                                if (msg.name.equals("getLocalService")) {
                                    getLocalService_args args4 = new getLocalService_args();
                                    args4.read(iprot);
                                    iprot.readMessageEnd();
                                    getLocalService_result result5 = new getLocalService_result();
                                    // sid is null if the request omitted it or sent it with a
                                    // non-string type.
                                    result5.success = this.iface_.getLocalService(args4.sid);
                                    oprot.writeMessageBegin(new TMessage("getLocalService", (byte) 2, seqid));
                                    result5.write(oprot);
                                    oprot.writeMessageEnd();
                                    trans = oprot.getTransport();
                                    trans.flush();
                                } else {
                                    if (msg.name.equals("getDeviceServices")) {
                                        new getDeviceServices_args().read(iprot);
                                        iprot.readMessageEnd();
                                        getDeviceServices_result result6 = new getDeviceServices_result();
                                        // Like getFullDeviceInfo, the args struct is read only to
                                        // reach its stop marker before the handler is called.
                                        result6.success = this.iface_.getDeviceServices();
                                        oprot.writeMessageBegin(new TMessage("getDeviceServices", (byte) 2, seqid));
                                        result6.write(oprot);
                                        oprot.writeMessageEnd();
                                        trans = oprot.getTransport();
                                        trans.flush();
                                    } else {
                                        if (msg.name.equals("exchangeDeviceServices")) {
                                            exchangeDeviceServices_args args5 = new exchangeDeviceServices_args();
                                            args5.read(iprot);
                                            iprot.readMessageEnd();
                                            exchangeDeviceServices_result result7 = new exchangeDeviceServices_result();
                                            // Both values come straight from the decoded args; an
                                            // absent field arrives as null.
                                            result7.success = this.iface_.exchangeDeviceServices(args5.deviceServices, args5.explorerId);
                                            oprot.writeMessageBegin(new TMessage("exchangeDeviceServices", (byte) 2, seqid));
                                            result7.write(oprot);
                                            oprot.writeMessageEnd();
                                            trans = oprot.getTransport();
                                            trans.flush();
                                        } else {
                                            if (msg.name.equals("getDeviceServicesBySid")) {
                                                getDeviceServicesBySid_args args6 = new getDeviceServicesBySid_args();
                                                args6.read(iprot);
                                                iprot.readMessageEnd();
                                                getDeviceServicesBySid_result result8 = new getDeviceServicesBySid_result();
                                                // sid comes from field 1 of
                                                // getDeviceServicesBySid_args; the reply is encoded
                                                // as DeviceServices.
                                                result8.success = this.iface_.getDeviceServicesBySid(args6.sid);
                                                oprot.writeMessageBegin(new TMessage("getDeviceServicesBySid", (byte) 2, seqid));
                                                result8.write(oprot);
                                                oprot.writeMessageEnd();
                                                trans = oprot.getTransport();
                                                trans.flush();
                                            } else {
                                                if (msg.name.equals("remoteServicesFound")) {
                                                    remoteServicesFound_args args7 = new remoteServicesFound_args();
                                                    args7.read(iprot);
                                                    iprot.readMessageEnd();
                                                    remoteServicesFound_result result9 = new remoteServicesFound_result();
                                                    // serviceDescriptions is the ArrayList built by
                                                    // remoteServicesFound_args.read, or null if the
                                                    // field was absent or had the wrong type.
                                                    this.iface_.remoteServicesFound(args7.remoteDevice, args7.serviceDescriptions, args7.explorerId);
                                                    oprot.writeMessageBegin(new TMessage("remoteServicesFound", (byte) 2, seqid));
                                                    result9.write(oprot);
                                                    oprot.writeMessageEnd();
                                                    trans = oprot.getTransport();
                                                    trans.flush();
                                                } else {
                                                    if (msg.name.equals("remoteServicesLost")) {
                                                        remoteServicesLost_args args8 = new remoteServicesLost_args();
                                                        args8.read(iprot);
                                                        iprot.readMessageEnd();
                                                        remoteServicesLost_result result10 = new remoteServicesLost_result();
                                                        // The handler receives the same decoded shapes as
                                                        // remoteServicesFound; the reply carries no fields.
                                                        this.iface_.remoteServicesLost(args8.remoteDevice, args8.serviceDescriptions, args8.explorerId);
                                                        oprot.writeMessageBegin(new TMessage("remoteServicesLost", (byte) 2, seqid));
                                                        result10.write(oprot);
                                                        oprot.writeMessageEnd();
                                                        trans = oprot.getTransport();
                                                        trans.flush();
                                                    } else {
                                                        if (msg.name.equals("getDataExporterFor")) {
                                                            getDataExporterFor_args args9 = new getDataExporterFor_args();
                                                            args9.read(iprot);
                                                            iprot.readMessageEnd();
                                                            getDataExporterFor_result result11 = new getDataExporterFor_result();
                                                            // A null DeviceCallback from the handler produces a
                                                            // reply without field 0, which the Client reports as
                                                            // a missing result.
                                                            result11.success = this.iface_.getDataExporterFor(args9.dataProvider);
                                                            oprot.writeMessageBegin(new TMessage("getDataExporterFor", (byte) 2, seqid));
                                                            result11.write(oprot);
                                                            oprot.writeMessageEnd();
                                                            trans = oprot.getTransport();
                                                            trans.flush();
                                                        } else {
                                                            // Type 12 is Thrift's STRUCT: the unknown call's
                                                            // args are skipped as one struct, whatever fields
                                                            // they hold, so the input reaches the message end
                                                            // before the error reply is written.
                                                            TProtocolUtil.skip(iprot, (byte) 12);
                                                            iprot.readMessageEnd();
                                                            // Code 1 is Thrift's UNKNOWN_METHOD. Worked case: a
                                                            // request named foo gets back a message named foo,
                                                            // of type 3, with the same seqid, carrying the text
                                                            // "Invalid method name: 'foo'".
                                                            TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
                                                            // The error reply reuses the caller's method name
                                                            // and seqid and has message type 3, the Thrift
                                                            // exception type. The client then raises it as an
                                                            // TApplicationException instead of reading a result
                                                            // struct.
                                                            oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
                                                            x.write(oprot);
                                                            oprot.writeMessageEnd();
                                                            trans = oprot.getTransport();
                                                            trans.flush();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached after whichever branch ran has written and flushed its reply.
                return true;
            } catch (TProtocolException pf) {
                // On a TProtocolException the incoming message end is read, then a reply of type 3
                // carrying code 7, Thrift's PROTOCOL_ERROR, and the exception's text is written
                // under the request's name and seqid.
                iprot.readMessageEnd();
                TApplicationException x2 = new TApplicationException(7, pf.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, seqid));
                x2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // false tells the caller of process that the request could not be handled, even
                // though an error reply has been sent.
                return false;
            }
        }
    }

    /**
     * Parameter holder for getDataExporterFor: the Client fills it through the one-argument
     * constructor and writes it, while Processor creates it empty and fills it by reading.
     */
    public static final class getDataExporterFor_args implements Serializable {
        /**
         * Field 1 of type 11, Thrift's STRING; read checks the same id and type, so a change here
         * must be matched by the peer.
         */
        private static final TField DATA_PROVIDER_FIELD_DESC = new TField("dataProvider", (byte) 11, (short) 1);
        public String dataProvider;

        public getDataExporterFor_args() {
        }

        public getDataExporterFor_args(String dataProvider) {
            this.dataProvider = dataProvider;
        }

        /**
         * Reads fields until the stop marker, type 0. Field 1 of type 11 sets dataProvider; field
         * 1 with any other type, and every other id, is skipped with TProtocolUtil.skip, so extra
         * or retyped fields from a peer do not break decoding. If field 1 never appears,
         * dataProvider keeps its current value, null on a fresh instance.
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
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.dataProvider = iprot.readString();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // readFieldEnd runs after every field, handled or skipped, to pair with the
                // readFieldBegin at the top of the loop.
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes field 1 only when dataProvider is non-null, then the stop marker; a null argument
         * therefore reaches the handler as null, not as an empty string.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDataExporterFor_args"));
            if (this.dataProvider != null) {
                oprot.writeFieldBegin(DATA_PROVIDER_FIELD_DESC);
                oprot.writeString(this.dataProvider);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holder: success uses field id 0, the id Thrift gives a method's return value, with
     * type 12, a struct.
     */
    public static final class getDataExporterFor_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public DeviceCallback success;

        public getDataExporterFor_result() {
        }

        public getDataExporterFor_result(DeviceCallback success) {
            this.success = success;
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
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // A new DeviceCallback is created and filled from the stream; if field 0
                        // were sent twice, the later one replaces the earlier.
                        this.success = new DeviceCallback();
                        this.success.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Leaves success out when it is null, so the reply holds only the stop marker and the
         * Client reports a missing result.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDataExporterFor_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * The field constants are declared out of id order, but write emits the fields in id order 1,
     * 2, 3, and read accepts them in any order.
     */
    public static final class remoteServicesLost_args implements Serializable {
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 3);
        private static final TField REMOTE_DEVICE_FIELD_DESC = new TField("remoteDevice", (byte) 12, (short) 1);
        /**
         * Type 15 is Thrift's LIST; the element type is given separately in the list header
         * written below.
         */
        private static final TField SERVICE_DESCRIPTIONS_FIELD_DESC = new TField("serviceDescriptions", (byte) 15, (short) 2);
        public String explorerId;
        public Device remoteDevice;
        public List<Description> serviceDescriptions;

        public remoteServicesLost_args() {
        }

        public remoteServicesLost_args(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) {
            this.remoteDevice = remoteDevice;
            this.serviceDescriptions = serviceDescriptions;
            this.explorerId = explorerId;
        }

        /**
         * Field 1 must be a struct, field 2 a list and field 3 a string; a field with the right id
         * but a different type is skipped and leaves its member at its previous value.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                TList _list;
                int _i;
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.remoteDevice = new Device();
                        this.remoteDevice.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != (byte) 15) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The list header gives the element count; the ArrayList is sized to it
                        // and filled with exactly that many Description structs. Worked case: a
                        // header with size 2 leads to two Description.read calls and a list of
                        // two; size 0 gives an empty, non-null list.
                        _list = iprot.readListBegin();
                        this.serviceDescriptions = new ArrayList<>(_list.size);
                        for (_i = 0; _i < _list.size; _i++) {
                            Description _elem1 = new Description();
                            _elem1.read(iprot);
                            this.serviceDescriptions.add(_elem1);
                        }
                        // Closes the list before the outer readFieldEnd, matching the writeListEnd
                        // on the sending side.
                        iprot.readListEnd();
                        break;
                    case (short) 3:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.explorerId = iprot.readString();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Fields are written in id order, each only when non-null, followed by the stop marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesLost_args"));
            if (this.remoteDevice != null) {
                oprot.writeFieldBegin(REMOTE_DEVICE_FIELD_DESC);
                this.remoteDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.serviceDescriptions != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTIONS_FIELD_DESC);
                // The header records element type 12 and the list's current size, and the loop
                // must then write exactly that many elements; a null element would throw
                // NullPointerException at its write call.
                oprot.writeListBegin(new TList((byte) 12, this.serviceDescriptions.size()));
                for (Description _iter3 : this.serviceDescriptions) {
                    _iter3.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply struct for a method that returns nothing. read skips any field it meets until
     * the stop marker, and write sends only the marker; Processor still sends it so the Client's
     * wait can finish.
     */
    public static final class remoteServicesLost_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesLost_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Shares field ids and types with remoteServicesLost_args: 1 is the device struct, 2 the list
     * of Description structs, 3 the explorerId string. Only the struct name given to
     * writeStructBegin differs.
     */
    public static final class remoteServicesFound_args implements Serializable {
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 3);
        private static final TField REMOTE_DEVICE_FIELD_DESC = new TField("remoteDevice", (byte) 12, (short) 1);
        private static final TField SERVICE_DESCRIPTIONS_FIELD_DESC = new TField("serviceDescriptions", (byte) 15, (short) 2);
        public String explorerId;
        public Device remoteDevice;
        public List<Description> serviceDescriptions;

        public remoteServicesFound_args() {
        }

        public remoteServicesFound_args(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) {
            this.remoteDevice = remoteDevice;
            this.serviceDescriptions = serviceDescriptions;
            this.explorerId = explorerId;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                TList _list;
                int _i;
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.remoteDevice = new Device();
                        this.remoteDevice.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != (byte) 15) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // As in remoteServicesLost_args, the ArrayList is presized from the
                        // header's count and each element is read as a new Description.
                        _list = iprot.readListBegin();
                        this.serviceDescriptions = new ArrayList<>(_list.size);
                        for (_i = 0; _i < _list.size; _i++) {
                            Description _elem1 = new Description();
                            _elem1.read(iprot);
                            this.serviceDescriptions.add(_elem1);
                        }
                        iprot.readListEnd();
                        break;
                    // explorerId is set only when field 3 arrives with type 11; otherwise the
                    // field is skipped.
                    case (short) 3:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.explorerId = iprot.readString();
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes in id order, omitting any null member, so the handler sees null for each argument
         * the caller passed as null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesFound_args"));
            if (this.remoteDevice != null) {
                oprot.writeFieldBegin(REMOTE_DEVICE_FIELD_DESC);
                this.remoteDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.serviceDescriptions != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTIONS_FIELD_DESC);
                // Element type 12 with the current size; the list must not change while this loop
                // writes its elements.
                oprot.writeListBegin(new TList((byte) 12, this.serviceDescriptions.size()));
                for (Description _iter5 : this.serviceDescriptions) {
                    _iter5.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for remoteServicesFound; reading it only consumes the message body up to the
     * stop marker.
     */
    public static final class remoteServicesFound_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesFound_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * deviceServices is field 1, a struct, and explorerId is field 2, a string; explorerId carries
     * id 2 here but id 3 in the remoteServices args, so ids are per struct.
     */
    public static final class exchangeDeviceServices_args implements Serializable {
        private static final TField DEVICE_SERVICES_FIELD_DESC = new TField("deviceServices", (byte) 12, (short) 1);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 2);
        public DeviceServices deviceServices;
        public String explorerId;

        public exchangeDeviceServices_args() {
        }

        public exchangeDeviceServices_args(DeviceServices deviceServices, String explorerId) {
            this.deviceServices = deviceServices;
            this.explorerId = explorerId;
        }

        /**
         * Field 1 must be type 12 and field 2 type 11; anything else is skipped and leaves the
         * member at its prior value, null on a fresh instance.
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
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // A fresh DeviceServices is built for each occurrence of field 1, and its
                        // own read consumes the nested struct.
                        this.deviceServices = new DeviceServices();
                        this.deviceServices.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.explorerId = iprot.readString();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes deviceServices then explorerId, each only when non-null, then the stop marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("exchangeDeviceServices_args"));
            if (this.deviceServices != null) {
                oprot.writeFieldBegin(DEVICE_SERVICES_FIELD_DESC);
                this.deviceServices.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holder whose only field, id 0, carries the DeviceServices returned by
     * exchangeDeviceServices.
     */
    public static final class exchangeDeviceServices_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public DeviceServices success;

        public exchangeDeviceServices_result() {
        }

        public exchangeDeviceServices_result(DeviceServices success) {
            this.success = success;
        }

        /**
         * Only field 0 of type 12 fills success; a different type under id 0, or any other id, is
         * skipped, leaving success null and making the Client report a missing result.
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
                    case (short) 0:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new DeviceServices();
                        this.success.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Omits success when null, which the Client turns into code 5 rather than a null return.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("exchangeDeviceServices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameter holder with a single string field, sid, as id 1.
     */
    public static final class getDeviceServicesBySid_args implements Serializable {
        private static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 1);
        public String sid;

        public getDeviceServicesBySid_args() {
        }

        public getDeviceServicesBySid_args(String sid) {
            this.sid = sid;
        }

        /**
         * Field 1 must be type 11 to set sid; any other id or type is skipped.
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
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.sid = iprot.readString();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * sid is written only when non-null; a null sid reaches the handler as null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServicesBySid_args"));
            if (this.sid != null) {
                oprot.writeFieldBegin(SID_FIELD_DESC);
                oprot.writeString(this.sid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holder whose field 0 carries the DeviceServices returned for a sid.
     */
    public static final class getDeviceServicesBySid_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public DeviceServices success;

        public getDeviceServicesBySid_result() {
        }

        public getDeviceServicesBySid_result(DeviceServices success) {
            this.success = success;
        }

        /**
         * Reads a DeviceServices into success from field 0 and skips everything else up to the
         * stop marker.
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
                    case (short) 0:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new DeviceServices();
                        this.success.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes success as field 0 only when it is non-null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServicesBySid_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * No parameters: read still walks to the stop marker, skipping any field a peer might send,
     * and write emits only the marker.
     */
    public static final class getDeviceServices_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServices_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holder for getDeviceServices, with the same field 0 layout as
     * getDeviceServicesBySid_result.
     */
    public static final class getDeviceServices_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public DeviceServices success;

        public getDeviceServices_result() {
        }

        public getDeviceServices_result(DeviceServices success) {
            this.success = success;
        }

        /**
         * Fills success from field 0 when it has type 12; every other field is skipped.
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
                    case (short) 0:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new DeviceServices();
                        this.success.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * A null success produces a reply with only the stop marker, which the Client reports as a
         * missing result.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same layout as getDeviceServicesBySid_args, with sid as string field 1.
     */
    public static final class getLocalService_args implements Serializable {
        private static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 1);
        public String sid;

        public getLocalService_args() {
        }

        public getLocalService_args(String sid) {
            this.sid = sid;
        }

        /**
         * Sets sid only from field 1 of type 11; other fields are skipped.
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
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.sid = iprot.readString();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes sid when non-null, then the stop marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getLocalService_args"));
            if (this.sid != null) {
                oprot.writeFieldBegin(SID_FIELD_DESC);
                oprot.writeString(this.sid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holder whose field 0 carries a Description rather than DeviceServices.
     */
    public static final class getLocalService_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public Description success;

        public getLocalService_result() {
        }

        public getLocalService_result(Description success) {
            this.success = success;
        }

        /**
         * A new Description is read from field 0 when its type is 12; everything else is skipped.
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
                    case (short) 0:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new Description();
                        this.success.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Leaves success out when null; the Client then throws code 5 instead of returning null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getLocalService_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameter holder with a single bool field; type 2 is Thrift's BOOL.
     */
    public static final class getCurrentUserInfo_args implements Serializable {
        private static final TField RETURN_USERINFO_FIELD_DESC = new TField("returnUserinfo", (byte) 2, (short) 1);
        /**
         * Index of the returnUserinfo flag in __isset_vector; the code below indexes the array
         * with the literal 0, which has the same value.
         */
        private static final int __RETURNUSERINFO_ISSET_ID = 0;
        /**
         * Records whether returnUserinfo was set by the one-argument constructor or read from the
         * stream. write does not consult it and sends the bool in every case.
         */
        private boolean[] __isset_vector;
        public boolean returnUserinfo;

        /**
         * A fresh instance has returnUserinfo false and its flag false until read finds field 1.
         */
        public getCurrentUserInfo_args() {
            this.__isset_vector = new boolean[1];
        }

        public getCurrentUserInfo_args(boolean returnUserinfo) {
            this.__isset_vector = new boolean[1];
            this.returnUserinfo = returnUserinfo;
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
                    case (short) 1:
                        if (field.type != (byte) 2) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // The flag is set only when field 1 arrives with type 2, so an absent
                            // or retyped field leaves both the value and the flag false.
                            this.returnUserinfo = iprot.readBool();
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

        /**
         * The bool is written unconditionally, so a request built by Client always carries field 1
         * and the server-side read always sets the flag.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getCurrentUserInfo_args"));
            oprot.writeFieldBegin(RETURN_USERINFO_FIELD_DESC);
            oprot.writeBool(this.returnUserinfo);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holder whose field 0 carries the UserInfo struct.
     */
    public static final class getCurrentUserInfo_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public UserInfo success;

        public getCurrentUserInfo_result() {
        }

        public getCurrentUserInfo_result(UserInfo success) {
            this.success = success;
        }

        /**
         * Fills success with a new UserInfo when field 0 has type 12; other fields are skipped.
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
                    case (short) 0:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new UserInfo();
                        this.success.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Omits success when null, which the Client reports as a missing result.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getCurrentUserInfo_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameter holder with the listener as struct field 1; its presence is shown only by whether
     * the member is null.
     */
    public static final class deregisterUserListener_args implements Serializable {
        private static final TField LISTENER_FIELD_DESC = new TField("listener", (byte) 12, (short) 1);
        public DeviceCallback listener;

        public deregisterUserListener_args() {
        }

        public deregisterUserListener_args(DeviceCallback listener) {
            this.listener = listener;
        }

        /**
         * A new DeviceCallback is read when field 1 has type 12; any other field is skipped.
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
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.listener = new DeviceCallback();
                        this.listener.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes the listener only when non-null; a null listener produces an args struct with
         * just the stop marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterUserListener_args"));
            if (this.listener != null) {
                oprot.writeFieldBegin(LISTENER_FIELD_DESC);
                this.listener.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for deregisterUserListener; read consumes fields up to the stop marker and write
     * sends only that marker.
     */
    public static final class deregisterUserListener_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterUserListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Holds a struct listener as field 1 and a bool returnUserInfo as field 2; the isset flag
     * tracks only the bool, while the listener's presence is shown by null.
     */
    public static final class registerUserListener_args implements Serializable {
        private static final TField LISTENER_FIELD_DESC = new TField("listener", (byte) 12, (short) 1);
        private static final TField RETURN_USER_INFO_FIELD_DESC = new TField("returnUserInfo", (byte) 2, (short) 2);
        private static final int __RETURNUSERINFO_ISSET_ID = 0;
        private boolean[] __isset_vector;
        public DeviceCallback listener;
        public boolean returnUserInfo;

        public registerUserListener_args() {
            this.__isset_vector = new boolean[1];
        }

        public registerUserListener_args(DeviceCallback listener, boolean returnUserInfo) {
            this.__isset_vector = new boolean[1];
            this.listener = listener;
            this.returnUserInfo = returnUserInfo;
            this.__isset_vector[0] = true;
        }

        /**
         * Field 1 must be a struct and field 2 a bool; mismatched types and unknown ids are
         * skipped, leaving the defaults of null and false.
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
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.listener = new DeviceCallback();
                        this.listener.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != (byte) 2) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // Reading the bool also sets its flag, matching what the two-argument
                            // constructor does.
                            this.returnUserInfo = iprot.readBool();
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

        /**
         * The listener is written only when non-null, but the bool is written every time, so false
         * is sent explicitly.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerUserListener_args"));
            if (this.listener != null) {
                oprot.writeFieldBegin(LISTENER_FIELD_DESC);
                this.listener.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(RETURN_USER_INFO_FIELD_DESC);
            oprot.writeBool(this.returnUserInfo);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for registerUserListener; it exists so the Client has a message to wait for.
     */
    public static final class registerUserListener_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerUserListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * No parameters: read skips whatever fields arrive until the stop marker, and write sends only
     * the marker.
     */
    public static final class getFullDeviceInfo_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getFullDeviceInfo_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holder whose field 0 carries the Device returned by getFullDeviceInfo.
     */
    public static final class getFullDeviceInfo_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public Device success;

        public getFullDeviceInfo_result() {
        }

        public getFullDeviceInfo_result(Device success) {
            this.success = success;
        }

        /**
         * Fills success with a new Device from field 0 when it has type 12; other fields are
         * skipped, and success stays null if field 0 is missing.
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
                    case (short) 0:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new Device();
                        this.success.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes success only when non-null; a null Device from the handler reaches the Client as
         * a missing-result error.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getFullDeviceInfo_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
