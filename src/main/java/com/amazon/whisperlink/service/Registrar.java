/*
 * Lets a program call a registry of services and devices across a Thrift connection, and serve
 * those calls from the other side. Each operation has two nested structs: one holds its arguments
 * and one holds its reply, and each struct reads and writes itself field by field through a
 * TProtocol. Client turns a Java call into a CALL message carrying the args struct, flushes it,
 * then blocks to read the reply and unpack the result struct. Processor does the reverse on the
 * serving side: it reads the message name, decodes the matching args struct, calls the Iface
 * handler and writes the result struct back under the caller's sequence id. Both ends must agree
 * on the field ids and wire types in each struct's TField constants.
 */
package com.amazon.whisperlink.service;

import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;
import org.apache.thrift.TApplicationException;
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
 * Holds no state of its own. It only groups the Iface contract, one args and one result struct per
 * operation, the calling Client and the dispatching Processor. Renaming an operation means
 * changing the Iface method, both struct names written by write, the message name in Client, and
 * the matching branch in Processor together.
 */
public class Registrar {

    /**
     * Operations both implemented by the server-side handler and exposed by Client. Every method
     * may throw TException on transport or decoding failure.
     */
    public interface Iface {
        /**
         * Client treats a reply with no success field as an error and throws, so a handler served
         * through Processor should return a non-null Description. A null return is sent as an
         * empty result struct and reaches the caller as a missing-result exception, not as null.
         */
        Description registerService(Description description, List<String> internalTransportsSupported) throws TException;

        void deregisterService(Description description) throws TException;

        /**
         * The five parameters travel as fields 1 to 5 of registerCallback_args, in this order. The
         * three numeric ones are always written, so a Client can never leave them out. A server
         * reading a request from another peer sees 0 for any it did not send.
         */
        DeviceCallback registerCallback(String cbIdPrefix, String internalTransport, int accessLevel, short version, int security) throws TException;

        void deregisterCallback(DeviceCallback deviceCallback) throws TException;

        /**
         * On the Client side, this and every other list-returning operation throws rather than
         * return null when the reply holds no list. An empty list crosses the wire as a list
         * header with count 0 and comes back as an empty list.
         */
        List<Description> getLocalRegisteredServices() throws TException;

        /**
         * A void operation: its reply carries no fields. The Client call returns only after the
         * server's handler has finished and the empty result has been read back.
         */
        void search(Description description, List<String> list) throws TException;

        /**
         * accountOnly is field 3 of searchAll_args and a boolean. Client always writes it; a
         * server facing a peer that omits it reads the Java default, false.
         */
        void searchAll(Description description, List<String> list, boolean accountOnly) throws TException;

        void cancelSearch(List<String> list) throws TException;

        void addRegistrarListener(DeviceCallback deviceCallback) throws TException;

        void removeRegistrarListener(DeviceCallback deviceCallback) throws TException;

        List<Device> getKnownDevices(DescriptionFilter descriptionFilter) throws TException;

        /**
         * The reply is an empty struct, so nothing about the checked devices comes back through
         * this call's return path.
         */
        void verifyConnectivity(List<Device> list) throws TException;

        List<Description> getFilteredServices(DescriptionFilter descriptionFilter) throws TException;

        List<DeviceServices> getAllServices() throws TException;

        List<Description> getServicesByDevice(Device device) throws TException;

        Device getDevice(String uuid) throws TException;

        List<DeviceServices> getDevicesAndAllExplorerRoutes() throws TException;

        ConnectionInfo getConnectionInfo(String uuid) throws TException;

        /**
         * Same argument and reply shapes as getConnectionInfo. The two travel under different
         * message names, and Processor routes them to different handler methods by that name
         * alone.
         */
        ConnectionInfo getConnectionInfo2(String uuid) throws TException;

        void clearDiscoveredCache() throws TException;

        List<String> getAvailableExplorers() throws TException;

        /**
         * isDiscoverable and timeout are always written, as fields 1 and 2. The list is field 3
         * and is left out when null; the server then receives null rather than an empty list.
         */
        void setDiscoverable(boolean isDiscoverable, int timeout, List<String> list) throws TException;

        void registerDataExporter(Description description, List<String> list) throws TException;

        void deregisterDataExporter(Description description) throws TException;

        void whisperlinkConsumerInit(String id) throws TException;

        /**
         * Returns a plain string as field 0 of getAppId_result. An empty string still counts as a
         * result; only a missing field makes the Client throw.
         */
        String getAppId(String sid) throws TException;
    }

    /**
     * Wire form of registerService's arguments: a Description struct as field 1 and a list of
     * strings as field 2. Processor decodes it with the no-arg constructor plus read. Client
     * encodes it with the two-arg constructor plus write.
     */
    public static final class registerService_args implements Serializable {
        /**
         * Field 1 has Thrift wire type 12, a struct. read checks for this same id and type before
         * decoding, so changing either here without changing read would make the server skip the
         * field.
         */
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", (byte) 12, (short) 1);
        /**
         * Field 2 has type 15, a list. The element type, 11 for a string, is given separately in
         * the list header that write emits.
         */
        private static final TField INTERNAL_TRANSPORTS_SUPPORTED_FIELD_DESC = new TField("internalTransportsSupported", (byte) 15, (short) 2);
        public Description description;
        public List<String> internalTransportsSupported;

        public registerService_args() {
        }

        public registerService_args(Description description, List<String> internalTransportsSupported) {
            this.description = description;
            this.internalTransportsSupported = internalTransportsSupported;
        }

        /**
         * Reads one struct from iprot, looping over field headers until the STOP header. Fields
         * may come in any order. A field with an unknown id or an unexpected type is skipped
         * whole, so the stream stays aligned for what follows. A field that never arrives keeps
         * its old value, which is null after the no-arg constructor. A repeated field is decoded
         * again, and the later copy replaces the earlier one.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                // Type 0 is STOP, the end of the struct. readStructEnd must come before returning,
                // so the protocol's nesting state matches the writer's.
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            // A new Description is built for each decode. Reading the same args
                            // object twice therefore never mixes nested fields from two messages.
                            this.description = new Description();
                            this.description.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 2:
                        if (field.type == 15) {
                            // The list header gives an element count, and exactly that many
                            // strings are read next. A count of 0 gives an empty, non-null list,
                            // which a handler can tell apart from an absent field (null).
                            TList list = iprot.readListBegin();
                            this.internalTransportsSupported = new ArrayList(list.size);
                            for (int i = 0; i < list.size; i++) {
                                this.internalTransportsSupported.add(iprot.readString());
                            }
                            iprot.readListEnd();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    default:
                        // Unknown field ids are skipped rather than rejected, so a peer that sends
                        // an extra field, for example id 3, is still understood.
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // Every field header is closed here before the next one is read, whether its value
                // was decoded or skipped.
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes the non-null fields, then a STOP. A null object field is left out entirely rather
         * than written empty, so the reader sees it as absent and keeps null. Fields go out in id
         * order, 1 then 2, although read does not depend on that order.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerService_args"));
            if (this.description != null) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.internalTransportsSupported != null) {
                oprot.writeFieldBegin(INTERNAL_TRANSPORTS_SUPPORTED_FIELD_DESC);
                // The list header records element type 11 and the Java list's current size. The
                // loop must then write exactly that many strings, so the list must not change size
                // while it is being written.
                oprot.writeListBegin(new TList((byte) 11, this.internalTransportsSupported.size()));
                for (String item : this.internalTransportsSupported) {
                    oprot.writeString(item);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            // Without this STOP field, the reader's loop would go on reading into the bytes that
            // follow the struct.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for registerService. The return value travels as field 0 with type 12; read
     * accepts it only under that id and type. If success is null, write sends only STOP, and the
     * Client reading that reply throws a missing-result error.
     */
    public static final class registerService_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public Description success;

        public registerService_result() {
        }

        public registerService_result(Description success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // Only id 0 with struct type is accepted. For example, a field with id 0 but type
                // 11 is skipped, so success stays null and Client reports an unknown result.
                if (field.id != 0 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.success = new Description();
                    this.success.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerService_result"));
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
     * Carries the Description to remove, as field 1. There is no other argument, so the whole
     * request body is this one nested struct followed by STOP.
     */
    public static final class deregisterService_args implements Serializable {
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", (byte) 12, (short) 1);
        public Description description;

        public deregisterService_args() {
        }

        public deregisterService_args(Description description) {
            this.description = description;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // A mismatched id or type is skipped rather than rejected. A malformed argument
                // therefore reaches the handler as a null description instead of raising a
                // protocol error.
                if (field.id != 1 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.description = new Description();
                    this.description.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterService_args"));
            if (this.description != null) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for a void operation. write sends only STOP. read throws away any field it
     * finds, so extra fields from another peer are consumed and ignored.
     */
    public static final class deregisterService_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // No field is expected here. skip reads past each one according to its type,
                // including nested structs and lists, and the loop ends at STOP.
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterService_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments for registerCallback: two strings as fields 1 and 2, then accessLevel (i32, field
     * 3), version (i16, field 4) and security (i32, field 5). The three primitive fields cannot
     * hold null, so whether they were set is tracked in __isset_vector instead.
     */
    public static final class registerCallback_args implements Serializable {
        /**
         * Index into __isset_vector. The indices follow field order, 0 for accessLevel, 1 for
         * version and 2 for security, even though the constants are declared in a different order.
         */
        private static final int __ACCESSLEVEL_ISSET_ID = 0;
        private static final int __SECURITY_ISSET_ID = 2;
        private static final int __VERSION_ISSET_ID = 1;
        private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", (byte) 8, (short) 3);
        private static final TField CB_ID_PREFIX_FIELD_DESC = new TField("cbIdPrefix", (byte) 11, (short) 1);
        private static final TField INTERNAL_TRANSPORT_FIELD_DESC = new TField("internalTransport", (byte) 11, (short) 2);
        private static final TField SECURITY_FIELD_DESC = new TField("security", (byte) 8, (short) 5);
        /**
         * version has type 6, a 16-bit integer, matching the Java short. read accepts only type 6
         * for id 4, so a peer that sends it as i32 (type 8) has it skipped.
         */
        private static final TField VERSION_FIELD_DESC = new TField("version", (byte) 6, (short) 4);
        public int accessLevel;
        public String cbIdPrefix;
        /**
         * One flag per primitive field. A flag is set true when the full constructor assigns the
         * field or read decodes it. A fresh no-arg instance starts with all three false, and read
         * sets only those that arrive with the right type.
         */
        private boolean[] __isset_vector;
        public String internalTransport;
        public int security;
        public short version;

        public registerCallback_args() {
            this.__isset_vector = new boolean[3];
        }

        /**
         * Sets all three flags, because every primitive is given a value here, even zero; an
         * accessLevel of 0 still counts as set.
         */
        public registerCallback_args(String cbIdPrefix, String internalTransport, int accessLevel, short version, int security) {
            this.__isset_vector = new boolean[3];
            this.cbIdPrefix = cbIdPrefix;
            this.internalTransport = internalTransport;
            this.accessLevel = accessLevel;
            this.__isset_vector[0] = true;
            this.version = version;
            this.__isset_vector[1] = true;
            this.security = security;
            this.__isset_vector[2] = true;
        }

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
                        if (field.type == 11) {
                            // Field 1 must have string type 11. Otherwise it is skipped and
                            // cbIdPrefix keeps its previous value, null after the no-arg
                            // constructor.
                            this.cbIdPrefix = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 2:
                        if (field.type == 11) {
                            this.internalTransport = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 3:
                        // Type 8 is i32. If a peer sends accessLevel with another type, it is
                        // skipped, so the field stays 0 and its flag stays false.
                        if (field.type == 8) {
                            this.accessLevel = iprot.readI32();
                            this.__isset_vector[0] = true;
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 4:
                        if (field.type == 6) {
                            this.version = iprot.readI16();
                            this.__isset_vector[1] = true;
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 5:
                        if (field.type == 8) {
                            // security is also i32. Its flag is at index 2, the value of
                            // __SECURITY_ISSET_ID.
                            this.security = iprot.readI32();
                            this.__isset_vector[2] = true;
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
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
         * The strings are written only when non-null, but accessLevel, version and security are
         * always written, whatever the flags say. An args object built with the no-arg constructor
         * and written without being filled in therefore sends zeros for all three.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerCallback_args"));
            if (this.cbIdPrefix != null) {
                oprot.writeFieldBegin(CB_ID_PREFIX_FIELD_DESC);
                oprot.writeString(this.cbIdPrefix);
                oprot.writeFieldEnd();
            }
            if (this.internalTransport != null) {
                oprot.writeFieldBegin(INTERNAL_TRANSPORT_FIELD_DESC);
                oprot.writeString(this.internalTransport);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
            oprot.writeI32(this.accessLevel);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(VERSION_FIELD_DESC);
            oprot.writeI16(this.version);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(SECURITY_FIELD_DESC);
            oprot.writeI32(this.security);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for registerCallback: a DeviceCallback struct as field 0. A null success gives an
     * empty reply, which Client turns into a missing-result exception.
     */
    public static final class registerCallback_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public DeviceCallback success;

        public registerCallback_result() {
        }

        public registerCallback_result(DeviceCallback success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // Decodes the nested DeviceCallback only for id 0 with struct type. Anything else
                // is skipped, which leaves success null.
                if (field.id != 0 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.success = new DeviceCallback();
                    this.success.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerCallback_result"));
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
     * Wraps the DeviceCallback to remove, as field 1. The wire name is cb, not the Iface parameter
     * name, but read matches fields only by id and type, so the name does not affect decoding.
     */
    public static final class deregisterCallback_args implements Serializable {
        private static final TField CB_FIELD_DESC = new TField("cb", (byte) 12, (short) 1);
        public DeviceCallback cb;

        public deregisterCallback_args() {
        }

        public deregisterCallback_args(DeviceCallback cb) {
            this.cb = cb;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    // A new DeviceCallback is created and fills itself from the stream. Its read
                    // consumes the nested struct up to its own STOP before this loop goes on.
                    this.cb = new DeviceCallback();
                    this.cb.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterCallback_args"));
            if (this.cb != null) {
                oprot.writeFieldBegin(CB_FIELD_DESC);
                this.cb.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply. Client reads it only to consume the message body before calling readMessageEnd.
     */
    public static final class deregisterCallback_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterCallback_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * The operation takes no arguments, so this struct has no fields. Processor still reads it, so
     * any stray fields the caller sent are consumed before readMessageEnd.
     */
    public static final class getLocalRegisteredServices_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getLocalRegisteredServices_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries a list of Description structs as field 0. Each element is decoded into its own new
     * Description in wire order, so the list the caller gets keeps the order the server wrote.
     */
    public static final class getLocalRegisteredServices_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short) 0);
        public List<Description> success;

        public getLocalRegisteredServices_result() {
        }

        public getLocalRegisteredServices_result(List<Description> success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 0 || field.type != 15) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    TList list = iprot.readListBegin();
                    // The list is sized from the wire count. A header of 3, for example, gives
                    // capacity 3, and the loop reads three nested structs, each through
                    // Description.read.
                    this.success = new ArrayList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        Description elem = new Description();
                        elem.read(iprot);
                        this.success.add(elem);
                    }
                    iprot.readListEnd();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getLocalRegisteredServices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The list header gives element type 12 (struct) and the list's size; each element
                // then writes its own struct. Elements must be non-null, since each is written by
                // calling its own write.
                oprot.writeListBegin(new TList((byte) 12, this.success.size()));
                for (Description item : this.success) {
                    item.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments for search: the Description sd as field 1 and explorerIds, a list of strings, as
     * field 2. The fields are declared in a different order from their ids, but read looks fields
     * up by id and write sends id 1 first.
     */
    public static final class search_args implements Serializable {
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", (byte) 15, (short) 2);
        private static final TField SD_FIELD_DESC = new TField("sd", (byte) 12, (short) 1);
        public List<String> explorerIds;
        public Description sd;

        public search_args() {
        }

        public search_args(Description sd, List<String> explorerIds) {
            this.sd = sd;
            this.explorerIds = explorerIds;
        }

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
                        if (field.type == 12) {
                            this.sd = new Description();
                            // sd is decoded through Description.read. A nested struct with unknown
                            // fields is handled by that class, not by this loop.
                            this.sd.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 2:
                        if (field.type == 15) {
                            TList list = iprot.readListBegin();
                            // explorerIds is rebuilt on every read, with capacity from the list
                            // header. An empty list on the wire gives an empty list here; an
                            // absent field leaves the previous value.
                            this.explorerIds = new ArrayList(list.size);
                            for (int i = 0; i < list.size; i++) {
                                this.explorerIds.add(iprot.readString());
                            }
                            iprot.readListEnd();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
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
            oprot.writeStructBegin(new TStruct("search_args"));
            if (this.sd != null) {
                oprot.writeFieldBegin(SD_FIELD_DESC);
                this.sd.write(oprot);
                oprot.writeFieldEnd();
            }
            // A null explorerIds is not written at all, so the receiving handler gets null, not an
            // empty list. Callers that want to send an explicitly empty selection must pass an
            // empty list.
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, this.explorerIds.size()));
                for (String item : this.explorerIds) {
                    oprot.writeString(item);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply. Getting it means Processor ran the handler to completion, since the reply is
     * written only after the handler returns.
     */
    public static final class search_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("search_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Has the same first two fields as search_args, plus accountOnly, a boolean (type 2), as field
     * 3. Whether accountOnly arrived is recorded at __isset_vector index 0.
     */
    public static final class searchAll_args implements Serializable {
        private static final int __ACCOUNTONLY_ISSET_ID = 0;
        private static final TField ACCOUNT_ONLY_FIELD_DESC = new TField("accountOnly", (byte) 2, (short) 3);
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", (byte) 15, (short) 2);
        private static final TField SD_FIELD_DESC = new TField("sd", (byte) 12, (short) 1);
        public boolean accountOnly;
        private boolean[] __isset_vector;
        public List<String> explorerIds;
        public Description sd;

        public searchAll_args() {
            this.__isset_vector = new boolean[1];
        }

        /**
         * The constructor marks accountOnly as set even when it is false, because the caller
         * passed a value explicitly.
         */
        public searchAll_args(Description sd, List<String> explorerIds, boolean accountOnly) {
            this.__isset_vector = new boolean[1];
            this.sd = sd;
            this.explorerIds = explorerIds;
            this.accountOnly = accountOnly;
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
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.sd = new Description();
                            this.sd.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 2:
                        if (field.type == 15) {
                            TList list = iprot.readListBegin();
                            this.explorerIds = new ArrayList(list.size);
                            for (int i = 0; i < list.size; i++) {
                                this.explorerIds.add(iprot.readString());
                            }
                            iprot.readListEnd();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 3:
                        // A boolean must arrive with type 2. If a peer sends it as an integer, it
                        // is skipped, accountOnly stays false and its flag stays unset.
                        if (field.type == 2) {
                            this.accountOnly = iprot.readBool();
                            this.__isset_vector[0] = true;
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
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
            oprot.writeStructBegin(new TStruct("searchAll_args"));
            if (this.sd != null) {
                oprot.writeFieldBegin(SD_FIELD_DESC);
                this.sd.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, this.explorerIds.size()));
                for (String item : this.explorerIds) {
                    oprot.writeString(item);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            // accountOnly is written on every call, so a Client always sends an explicit true or
            // false. A server is left with the default false and an unset flag only when a peer
            // omits the field.
            oprot.writeFieldBegin(ACCOUNT_ONLY_FIELD_DESC);
            oprot.writeBool(this.accountOnly);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for searchAll. read consumes whatever fields come before STOP and keeps none.
     */
    public static final class searchAll_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("searchAll_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * One-field struct: explorerIds, a string list, as field 1. A null list is left out on write
     * and stays null on read.
     */
    public static final class cancelSearch_args implements Serializable {
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", (byte) 15, (short) 1);
        public List<String> explorerIds;

        public cancelSearch_args() {
        }

        public cancelSearch_args(List<String> explorerIds) {
            this.explorerIds = explorerIds;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // Any field other than id 1 with list type is skipped. For example, explorerIds
                // sent as a single string (type 11) is dropped, and the handler receives null.
                if (field.id != 1 || field.type != 15) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    TList list = iprot.readListBegin();
                    this.explorerIds = new ArrayList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        this.explorerIds.add(iprot.readString());
                    }
                    iprot.readListEnd();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("cancelSearch_args"));
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, this.explorerIds.size()));
                for (String item : this.explorerIds) {
                    oprot.writeString(item);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for cancelSearch. It only confirms that the handler returned.
     */
    public static final class cancelSearch_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("cancelSearch_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries a DeviceCallback as field 1. It has the same shape as removeRegistrarListener_args
     * and deregisterCallback_args; only the struct name that write emits differs.
     */
    public static final class addRegistrarListener_args implements Serializable {
        private static final TField LISTENER_FIELD_DESC = new TField("listener", (byte) 12, (short) 1);
        public DeviceCallback listener;

        public addRegistrarListener_args() {
        }

        public addRegistrarListener_args(DeviceCallback listener) {
            this.listener = listener;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    // The listener is decoded into a new DeviceCallback, so each request gets its
                    // own object and the handler may keep a reference to it.
                    this.listener = new DeviceCallback();
                    this.listener.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("addRegistrarListener_args"));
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
     * Empty reply for addRegistrarListener.
     */
    public static final class addRegistrarListener_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("addRegistrarListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the DeviceCallback to remove, as field 1. Processor passes the decoded object to the
     * handler, so any matching against earlier registrations depends on what the handler compares,
     * not on object identity across calls.
     */
    public static final class removeRegistrarListener_args implements Serializable {
        private static final TField LISTENER_FIELD_DESC = new TField("listener", (byte) 12, (short) 1);
        public DeviceCallback listener;

        public removeRegistrarListener_args() {
        }

        public removeRegistrarListener_args(DeviceCallback listener) {
            this.listener = listener;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.listener = new DeviceCallback();
                    this.listener.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("removeRegistrarListener_args"));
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
     * Empty reply for removeRegistrarListener.
     */
    public static final class removeRegistrarListener_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("removeRegistrarListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries an optional DescriptionFilter as field 1. A null filter is not written, and the
     * server's handler then receives null.
     */
    public static final class getKnownDevices_args implements Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 12, (short) 1);
        public DescriptionFilter filter;

        public getKnownDevices_args() {
        }

        public getKnownDevices_args(DescriptionFilter filter) {
            this.filter = filter;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    // The filter is decoded only when field 1 arrives as a struct. Any other form
                    // leaves filter null, just as if none had been sent.
                    this.filter = new DescriptionFilter();
                    this.filter.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getKnownDevices_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * A list of Device structs as field 0. Client needs the list to be present, though it may be
     * empty: a count of 0 returns an empty list, and an absent field throws.
     */
    public static final class getKnownDevices_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short) 0);
        public List<Device> success;

        public getKnownDevices_result() {
        }

        public getKnownDevices_result(List<Device> success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 0 || field.type != 15) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    TList list = iprot.readListBegin();
                    // Capacity comes from the wire count. Each of the count elements is a new
                    // Device filled by its own read, and elements are added in the order received.
                    this.success = new ArrayList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        Device elem = new Device();
                        elem.read(iprot);
                        this.success.add(elem);
                    }
                    iprot.readListEnd();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getKnownDevices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // Element type 12 with the list's size. The reader stops after exactly that many
                // Device structs, so size and iteration must agree.
                oprot.writeListBegin(new TList((byte) 12, this.success.size()));
                for (Device item : this.success) {
                    item.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Sends a list of Device structs as field 1 and nothing else. The reply is empty, so no
     * per-device outcome travels back through this call.
     */
    public static final class verifyConnectivity_args implements Serializable {
        private static final TField DEVICES_FIELD_DESC = new TField("devices", (byte) 15, (short) 1);
        public List<Device> devices;

        public verifyConnectivity_args() {
        }

        public verifyConnectivity_args(List<Device> devices) {
            this.devices = devices;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 15) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    TList list = iprot.readListBegin();
                    // The list is sized from the header. With a count of 2, two Device structs are
                    // read and the handler receives a two-element list in wire order.
                    this.devices = new ArrayList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        Device elem = new Device();
                        elem.read(iprot);
                        this.devices.add(elem);
                    }
                    iprot.readListEnd();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("verifyConnectivity_args"));
            if (this.devices != null) {
                oprot.writeFieldBegin(DEVICES_FIELD_DESC);
                // Writes the header, then each Device. Elements must be non-null, because each
                // writes itself.
                oprot.writeListBegin(new TList((byte) 12, this.devices.size()));
                for (Device item : this.devices) {
                    item.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for verifyConnectivity.
     */
    public static final class verifyConnectivity_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("verifyConnectivity_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries a DescriptionFilter as field 1, with the same shape and null handling as
     * getKnownDevices_args, but under its own struct name.
     */
    public static final class getFilteredServices_args implements Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 12, (short) 1);
        public DescriptionFilter filter;

        public getFilteredServices_args() {
        }

        public getFilteredServices_args(DescriptionFilter filter) {
            this.filter = filter;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.filter = new DescriptionFilter();
                    this.filter.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getFilteredServices_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * A list of Description structs as field 0. The Client accepts an empty list but throws when
     * the field is missing.
     */
    public static final class getFilteredServices_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short) 0);
        public List<Description> success;

        public getFilteredServices_result() {
        }

        public getFilteredServices_result(List<Description> success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 0 || field.type != 15) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    TList list = iprot.readListBegin();
                    // Each element is a new Description decoded in wire order; a count of 0 gives
                    // an empty list that the Client returns as is.
                    this.success = new ArrayList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        Description elem = new Description();
                        elem.read(iprot);
                        this.success.add(elem);
                    }
                    iprot.readListEnd();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getFilteredServices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, this.success.size()));
                for (Description item : this.success) {
                    item.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty argument struct for getAllServices. It exists so the request body still has the
     * struct-and-STOP form that Processor reads.
     */
    public static final class getAllServices_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getAllServices_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * A list of DeviceServices structs as field 0. Each element is decoded by DeviceServices.read,
     * so whatever pairs a device with its services is defined there.
     */
    public static final class getAllServices_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short) 0);
        public List<DeviceServices> success;

        public getAllServices_result() {
        }

        public getAllServices_result(List<DeviceServices> success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 0 || field.type != 15) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    TList list = iprot.readListBegin();
                    // Capacity comes from the wire count; the loop reads exactly that many
                    // DeviceServices structs before readListEnd.
                    this.success = new ArrayList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        DeviceServices elem = new DeviceServices();
                        elem.read(iprot);
                        this.success.add(elem);
                    }
                    iprot.readListEnd();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getAllServices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // Element type 12 and the list's size go in the header. Each DeviceServices then
                // writes itself, so a null element cannot be sent.
                oprot.writeListBegin(new TList((byte) 12, this.success.size()));
                for (DeviceServices item : this.success) {
                    item.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries one Device struct as field 1. A null device is left out, and the handler then
     * receives null.
     */
    public static final class getServicesByDevice_args implements Serializable {
        private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
        public Device device;

        public getServicesByDevice_args() {
        }

        public getServicesByDevice_args(Device device) {
            this.device = device;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    // A new Device is built and filled from the stream. Fields inside it that
                    // Device.read does not recognise are that class's concern.
                    this.device = new Device();
                    this.device.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getServicesByDevice_args"));
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * A list of Description structs as field 0, read and written the same way as in
     * getFilteredServices_result.
     */
    public static final class getServicesByDevice_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short) 0);
        public List<Description> success;

        public getServicesByDevice_result() {
        }

        public getServicesByDevice_result(List<Description> success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 0 || field.type != 15) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    TList list = iprot.readListBegin();
                    this.success = new ArrayList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        Description elem = new Description();
                        elem.read(iprot);
                        this.success.add(elem);
                    }
                    iprot.readListEnd();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getServicesByDevice_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, this.success.size()));
                for (Description item : this.success) {
                    item.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the string uuid as field 1 (type 11). A null uuid is not written; an empty string is
     * written and arrives as an empty string.
     */
    public static final class getDevice_args implements Serializable {
        private static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short) 1);
        public String uuid;

        public getDevice_args() {
        }

        public getDevice_args(String uuid) {
            this.uuid = uuid;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // Only id 1 with string type sets uuid. Any other field, such as a uuid sent under
                // id 2, is skipped, and the handler receives null.
                if (field.id != 1 || field.type != 11) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.uuid = iprot.readString();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDevice_args"));
            if (this.uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * A single Device struct as field 0. A handler returning null gives a reply with only STOP,
     * and Client turns that into a missing-result exception rather than returning null.
     */
    public static final class getDevice_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public Device success;

        public getDevice_result() {
        }

        public getDevice_result(Device success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 0 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.success = new Device();
                    this.success.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDevice_result"));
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
     * Empty argument struct for getDevicesAndAllExplorerRoutes. It is still read and written, so
     * both ends keep the same message framing.
     */
    public static final class getDevicesAndAllExplorerRoutes_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDevicesAndAllExplorerRoutes_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * A list of DeviceServices structs as field 0, handled the same way as getAllServices_result
     * but under its own struct name.
     */
    public static final class getDevicesAndAllExplorerRoutes_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short) 0);
        public List<DeviceServices> success;

        public getDevicesAndAllExplorerRoutes_result() {
        }

        public getDevicesAndAllExplorerRoutes_result(List<DeviceServices> success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 0 || field.type != 15) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    TList list = iprot.readListBegin();
                    // Elements are read one by one into new DeviceServices objects; a header count
                    // of 0 gives an empty list.
                    this.success = new ArrayList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        DeviceServices elem = new DeviceServices();
                        elem.read(iprot);
                        this.success.add(elem);
                    }
                    iprot.readListEnd();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDevicesAndAllExplorerRoutes_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, this.success.size()));
                for (DeviceServices item : this.success) {
                    item.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the uuid string as field 1 for getConnectionInfo. It has the same layout as
     * getDevice_args, but a reader matches only its own struct's fields, so the two are not
     * interchangeable by name.
     */
    public static final class getConnectionInfo_args implements Serializable {
        private static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short) 1);
        public String uuid;

        public getConnectionInfo_args() {
        }

        public getConnectionInfo_args(String uuid) {
            this.uuid = uuid;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 11) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.uuid = iprot.readString();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getConnectionInfo_args"));
            if (this.uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * A ConnectionInfo struct as field 0. The nested struct decodes itself through
     * ConnectionInfo.read.
     */
    public static final class getConnectionInfo_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public ConnectionInfo success;

        public getConnectionInfo_result() {
        }

        public getConnectionInfo_result(ConnectionInfo success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // Decodes success only for id 0 with type 12. Anything else is skipped, so a reply
                // shaped for a different operation leaves success null.
                if (field.id != 0 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.success = new ConnectionInfo();
                    this.success.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getConnectionInfo_result"));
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
     * Same single uuid field as getConnectionInfo_args. On the wire the two requests differ only
     * in the message name that Client writes.
     */
    public static final class getConnectionInfo2_args implements Serializable {
        private static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short) 1);
        public String uuid;

        public getConnectionInfo2_args() {
        }

        public getConnectionInfo2_args(String uuid) {
            this.uuid = uuid;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 11) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.uuid = iprot.readString();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getConnectionInfo2_args"));
            if (this.uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * A ConnectionInfo struct as field 0, read and written the same way as in
     * getConnectionInfo_result.
     */
    public static final class getConnectionInfo2_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public ConnectionInfo success;

        public getConnectionInfo2_result() {
        }

        public getConnectionInfo2_result(ConnectionInfo success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 0 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.success = new ConnectionInfo();
                    this.success.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getConnectionInfo2_result"));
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
     * Empty argument struct for clearDiscoveredCache.
     */
    public static final class clearDiscoveredCache_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("clearDiscoveredCache_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for clearDiscoveredCache. Once Client has read it, the handler has returned.
     */
    public static final class clearDiscoveredCache_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("clearDiscoveredCache_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty argument struct for getAvailableExplorers.
     */
    public static final class getAvailableExplorers_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getAvailableExplorers_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * A list of strings as field 0, element type 11. Unlike the struct lists above, each element
     * is read with readString, not through a nested read.
     */
    public static final class getAvailableExplorers_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short) 0);
        public List<String> success;

        public getAvailableExplorers_result() {
        }

        public getAvailableExplorers_result(List<String> success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 0 || field.type != 15) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    TList list = iprot.readListBegin();
                    // Capacity comes from the header; exactly that many strings are read. An empty
                    // list on the wire gives an empty, non-null list, which Client returns.
                    this.success = new ArrayList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        this.success.add(iprot.readString());
                    }
                    iprot.readListEnd();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getAvailableExplorers_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, this.success.size()));
                for (String item : this.success) {
                    oprot.writeString(item);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments for setDiscoverable: isDiscoverable (bool, field 1), timeout (i32, field 2) and
     * explorerIds (string list, field 3). Only the two primitives have presence flags; the list's
     * presence shows as null or non-null.
     */
    public static final class setDiscoverable_args implements Serializable {
        private static final int __ISDISCOVERABLE_ISSET_ID = 0;
        private static final int __TIMEOUT_ISSET_ID = 1;
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", (byte) 15, (short) 3);
        private static final TField IS_DISCOVERABLE_FIELD_DESC = new TField("isDiscoverable", (byte) 2, (short) 1);
        private static final TField TIMEOUT_FIELD_DESC = new TField("timeout", (byte) 8, (short) 2);
        public List<String> explorerIds;
        public boolean isDiscoverable;
        private boolean[] __isset_vector;
        public int timeout;

        /**
         * Two flags, index 0 for isDiscoverable and index 1 for timeout, both false until
         * assigned.
         */
        public setDiscoverable_args() {
            this.__isset_vector = new boolean[2];
        }

        /**
         * Sets both flags because both primitives get explicit values. explorerIds has no flag;
         * null simply means absent.
         */
        public setDiscoverable_args(boolean isDiscoverable, int timeout, List<String> explorerIds) {
            this.__isset_vector = new boolean[2];
            this.isDiscoverable = isDiscoverable;
            this.__isset_vector[0] = true;
            this.timeout = timeout;
            this.__isset_vector[1] = true;
            this.explorerIds = explorerIds;
        }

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
                        if (field.type == 2) {
                            // A boolean must arrive as type 2 under id 1. Otherwise it is skipped,
                            // and the handler sees false.
                            this.isDiscoverable = iprot.readBool();
                            this.__isset_vector[0] = true;
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 2:
                        if (field.type == 8) {
                            // timeout is taken as a 32-bit int exactly as sent; no range check is
                            // made here, so 0 or negative values reach the handler unchanged.
                            this.timeout = iprot.readI32();
                            this.__isset_vector[1] = true;
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 3:
                        if (field.type == 15) {
                            TList list = iprot.readListBegin();
                            this.explorerIds = new ArrayList(list.size);
                            for (int i = 0; i < list.size; i++) {
                                this.explorerIds.add(iprot.readString());
                            }
                            iprot.readListEnd();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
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
         * The primitives are written first and unconditionally, because their ids 1 and 2 come
         * before the list's id 3. The list follows only when non-null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setDiscoverable_args"));
            oprot.writeFieldBegin(IS_DISCOVERABLE_FIELD_DESC);
            oprot.writeBool(this.isDiscoverable);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(TIMEOUT_FIELD_DESC);
            oprot.writeI32(this.timeout);
            oprot.writeFieldEnd();
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, this.explorerIds.size()));
                for (String item : this.explorerIds) {
                    oprot.writeString(item);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for setDiscoverable.
     */
    public static final class setDiscoverable_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setDiscoverable_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries a Description named dataExporter as field 1 and supportedServices, a string list, as
     * field 2. Each is left out when null.
     */
    public static final class registerDataExporter_args implements Serializable {
        private static final TField DATA_EXPORTER_FIELD_DESC = new TField("dataExporter", (byte) 12, (short) 1);
        private static final TField SUPPORTED_SERVICES_FIELD_DESC = new TField("supportedServices", (byte) 15, (short) 2);
        public Description dataExporter;
        public List<String> supportedServices;

        public registerDataExporter_args() {
        }

        public registerDataExporter_args(Description dataExporter, List<String> supportedServices) {
            this.dataExporter = dataExporter;
            this.supportedServices = supportedServices;
        }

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
                        if (field.type == 12) {
                            this.dataExporter = new Description();
                            this.dataExporter.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 2:
                        if (field.type == 15) {
                            TList list = iprot.readListBegin();
                            // supportedServices is rebuilt with capacity from the header. A count
                            // of 0 gives an empty list, which differs from the null a missing
                            // field leaves.
                            this.supportedServices = new ArrayList(list.size);
                            for (int i = 0; i < list.size; i++) {
                                this.supportedServices.add(iprot.readString());
                            }
                            iprot.readListEnd();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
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
            oprot.writeStructBegin(new TStruct("registerDataExporter_args"));
            if (this.dataExporter != null) {
                oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
                this.dataExporter.write(oprot);
                oprot.writeFieldEnd();
            }
            // The header declares element type 11 and the list's size, then each string is
            // written. The list must stay the same size until the loop ends.
            if (this.supportedServices != null) {
                oprot.writeFieldBegin(SUPPORTED_SERVICES_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, this.supportedServices.size()));
                for (String item : this.supportedServices) {
                    oprot.writeString(item);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for registerDataExporter.
     */
    public static final class registerDataExporter_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerDataExporter_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries only the dataExporter Description, as field 1. Unlike registerDataExporter_args, no
     * service list travels with it.
     */
    public static final class deregisterDataExporter_args implements Serializable {
        private static final TField DATA_EXPORTER_FIELD_DESC = new TField("dataExporter", (byte) 12, (short) 1);
        public Description dataExporter;

        public deregisterDataExporter_args() {
        }

        public deregisterDataExporter_args(Description dataExporter) {
            this.dataExporter = dataExporter;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 12) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.dataExporter = new Description();
                    this.dataExporter.read(iprot);
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterDataExporter_args"));
            if (this.dataExporter != null) {
                oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
                this.dataExporter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for deregisterDataExporter.
     */
    public static final class deregisterDataExporter_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterDataExporter_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries a single string id as field 1. Null is left out on write, and the handler then gets
     * null.
     */
    public static final class whisperlinkConsumerInit_args implements Serializable {
        private static final TField ID_FIELD_DESC = new TField("id", (byte) 11, (short) 1);
        public String id;

        public whisperlinkConsumerInit_args() {
        }

        public whisperlinkConsumerInit_args(String id) {
            this.id = id;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 11) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.id = iprot.readString();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("whisperlinkConsumerInit_args"));
            if (this.id != null) {
                oprot.writeFieldBegin(ID_FIELD_DESC);
                oprot.writeString(this.id);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for whisperlinkConsumerInit.
     */
    public static final class whisperlinkConsumerInit_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("whisperlinkConsumerInit_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the string sid as field 1, with type 11. Any other id or type is skipped.
     */
    public static final class getAppId_args implements Serializable {
        private static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 1);
        public String sid;

        public getAppId_args() {
        }

        public getAppId_args(String sid) {
            this.sid = sid;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                if (field.id != 1 || field.type != 11) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.sid = iprot.readString();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getAppId_args"));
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
     * The reply is a bare string as field 0 (type 11), read with readString rather than a nested
     * struct.
     */
    public static final class getAppId_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 11, (short) 0);
        public String success;

        public getAppId_result() {
        }

        public getAppId_result(String success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // Only id 0 with string type sets success. A reply without it leaves success null,
                // which Client reports as a missing result; an empty string is a valid result.
                if (field.id != 0 || field.type != 11) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.success = iprot.readString();
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getAppId_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeString(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Blocking, caller-side implementation of Iface. Every method follows one fixed sequence:
     * increment seqid_, write a CALL message with the method name and that id, write the args
     * struct, end the message and flush. It then reads the reply from iprot_ and checks it in
     * order for an EXCEPTION message, a wrong sequence id, and a missing result. Each call writes
     * and then reads to completion on the shared protocols, so calls on one instance must not
     * overlap.
     */
    public static class Client implements ServiceClient, Iface {
        /**
         * Protocol replies are read from. The one-argument Factory method passes the same object
         * as oprot_, for a connection that carries both directions.
         */
        protected TProtocol iprot_;
        /**
         * Protocol requests are written to. Its transport is flushed after every request, before
         * the reply is awaited.
         */
        protected TProtocol oprot_;
        /**
         * Id of the most recent request. It starts at 0, so the first call sends 1. Replies are
         * compared with this value, so it must not change between sending a request and reading
         * its reply.
         */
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
        public Description registerService(Description description, List<String> internalTransportsSupported) throws TException {
            // Incremented before use, so after n calls seqid_ is n. Int addition wraps past
            // Integer.MAX_VALUE to a negative id; the check below only compares for equality.
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            // Message type 1 is CALL. The name must exactly match a branch in Processor.process;
            // otherwise the server answers with an unknown-method exception.
            this.oprot_.writeMessageBegin(new TMessage("registerService", (byte) 1, i));
            new registerService_args(description, internalTransportsSupported).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // Flushing sends the buffered request before the blocking read. Without it, a
            // buffering transport could hold the request while this thread waits for the reply.
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            // Message type 3 is EXCEPTION. Its body is a TApplicationException, decoded and thrown
            // after readMessageEnd, so the input is left at the next message boundary.
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "registerService failed: out of sequence response");
            } else {
                registerService_result result = new registerService_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // A reply without field 0 leaves success null. That becomes error code 5,
                // MISSING_RESULT, rather than a null return, so callers never receive null from
                // this method.
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "registerService failed: unknown result");
            }
        }

        @Override
        public void deregisterService(Description description) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("deregisterService", (byte) 1, i));
            new deregisterService_args(description).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "deregisterService failed: out of sequence response");
            } else {
                new deregisterService_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public DeviceCallback registerCallback(String cbIdPrefix, String internalTransport, int accessLevel, short version, int security) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("registerCallback", (byte) 1, i));
            new registerCallback_args(cbIdPrefix, internalTransport, accessLevel, version, security).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "registerCallback failed: out of sequence response");
            } else {
                registerCallback_result result = new registerCallback_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // The DeviceCallback returned is the one decoded from the reply: a new object
                // built by registerCallback_result.read, not any object the caller passed in.
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "registerCallback failed: unknown result");
            }
        }

        @Override
        public void deregisterCallback(DeviceCallback cb) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("deregisterCallback", (byte) 1, i));
            new deregisterCallback_args(cb).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "deregisterCallback failed: out of sequence response");
            } else {
                new deregisterCallback_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public List<Description> getLocalRegisteredServices() throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("getLocalRegisteredServices", (byte) 1, i));
            // The args struct has no fields, but it is still written as a struct with STOP,
            // because Processor reads one before calling the handler.
            new getLocalRegisteredServices_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "getLocalRegisteredServices failed: out of sequence response");
            } else {
                getLocalRegisteredServices_result result = new getLocalRegisteredServices_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                // Reached when the reply decoded cleanly but had no list in field 0; an empty list
                // would have been returned instead.
                throw new TApplicationException(5, "getLocalRegisteredServices failed: unknown result");
            }
        }

        @Override
        public void search(Description sd, List<String> explorerIds) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("search", (byte) 1, i));
            // sd and explorerIds are written only when non-null. A search with a null list
            // therefore differs on the wire from one with an empty list.
            new search_args(sd, explorerIds).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "search failed: out of sequence response");
            } else {
                new search_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public void searchAll(Description sd, List<String> explorerIds, boolean accountOnly) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("searchAll", (byte) 1, i));
            // accountOnly is always sent, even when false, so the server can rely on the value
            // being present in requests from this Client.
            new searchAll_args(sd, explorerIds, accountOnly).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "searchAll failed: out of sequence response");
            } else {
                new searchAll_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public void cancelSearch(List<String> explorerIds) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("cancelSearch", (byte) 1, i));
            // The explorer ids are sent as given, or left out when null. The empty reply is read
            // afterwards only to confirm completion.
            new cancelSearch_args(explorerIds).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "cancelSearch failed: out of sequence response");
            } else {
                new cancelSearch_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public void addRegistrarListener(DeviceCallback listener) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("addRegistrarListener", (byte) 1, i));
            // The listener is serialized by value; the server sees a decoded copy, not this Java
            // object.
            new addRegistrarListener_args(listener).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "addRegistrarListener failed: out of sequence response");
            } else {
                new addRegistrarListener_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public void removeRegistrarListener(DeviceCallback listener) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("removeRegistrarListener", (byte) 1, i));
            // Sends the listener to remove. The reply is empty, so whether anything was actually
            // removed is not reported through this call.
            new removeRegistrarListener_args(listener).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "removeRegistrarListener failed: out of sequence response");
            } else {
                new removeRegistrarListener_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public List<Device> getKnownDevices(DescriptionFilter filter) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("getKnownDevices", (byte) 1, i));
            // A null filter is allowed on this side: it is simply left out of the request. What
            // the server does with a missing filter depends on its handler.
            new getKnownDevices_args(filter).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "getKnownDevices failed: out of sequence response");
            } else {
                getKnownDevices_result result = new getKnownDevices_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    // Returns the freshly decoded list. The caller owns it, and changing it does
                    // not affect the server.
                    return result.success;
                }
                throw new TApplicationException(5, "getKnownDevices failed: unknown result");
            }
        }

        @Override
        public void verifyConnectivity(List<Device> devices) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("verifyConnectivity", (byte) 1, i));
            // The device list is written element by element. A null list sends no field 1 at all,
            // while an empty list sends a header with count 0.
            new verifyConnectivity_args(devices).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "verifyConnectivity failed: out of sequence response");
            } else {
                new verifyConnectivity_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public List<Description> getFilteredServices(DescriptionFilter filter) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("getFilteredServices", (byte) 1, i));
            // Encodes the filter as field 1 of getFilteredServices_args. The reply is checked the
            // same way as getKnownDevices, but for a Description list.
            new getFilteredServices_args(filter).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "getFilteredServices failed: out of sequence response");
            } else {
                getFilteredServices_result result = new getFilteredServices_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getFilteredServices failed: unknown result");
            }
        }

        @Override
        public List<DeviceServices> getAllServices() throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("getAllServices", (byte) 1, i));
            // No arguments: the request body is just an empty struct.
            new getAllServices_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "getAllServices failed: out of sequence response");
            } else {
                getAllServices_result result = new getAllServices_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getAllServices failed: unknown result");
            }
        }

        @Override
        public List<Description> getServicesByDevice(Device device) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("getServicesByDevice", (byte) 1, i));
            // A null device is left out; the reply must still carry a list, or this method throws
            // a missing-result error.
            new getServicesByDevice_args(device).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "getServicesByDevice failed: out of sequence response");
            } else {
                getServicesByDevice_result result = new getServicesByDevice_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getServicesByDevice failed: unknown result");
            }
        }

        @Override
        public Device getDevice(String uuid) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("getDevice", (byte) 1, i));
            // uuid is sent as field 1. A null uuid sends no field, and the server's handler gets
            // null.
            new getDevice_args(uuid).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "getDevice failed: out of sequence response");
            } else {
                getDevice_result result = new getDevice_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                // Thrown when the server's handler returned null: Processor then writes a result
                // without field 0, so a missing device surfaces here as code 5, not as a null
                // return.
                throw new TApplicationException(5, "getDevice failed: unknown result");
            }
        }

        @Override
        public List<DeviceServices> getDevicesAndAllExplorerRoutes() throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("getDevicesAndAllExplorerRoutes", (byte) 1, i));
            // No arguments; the reply is a DeviceServices list decoded the same way as in
            // getAllServices.
            new getDevicesAndAllExplorerRoutes_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "getDevicesAndAllExplorerRoutes failed: out of sequence response");
            } else {
                getDevicesAndAllExplorerRoutes_result result = new getDevicesAndAllExplorerRoutes_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getDevicesAndAllExplorerRoutes failed: unknown result");
            }
        }

        @Override
        public ConnectionInfo getConnectionInfo(String uuid) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("getConnectionInfo", (byte) 1, i));
            // Writes the uuid and waits for a ConnectionInfo reply under the name
            // getConnectionInfo.
            new getConnectionInfo_args(uuid).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "getConnectionInfo failed: out of sequence response");
            } else {
                getConnectionInfo_result result = new getConnectionInfo_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getConnectionInfo failed: unknown result");
            }
        }

        @Override
        public ConnectionInfo getConnectionInfo2(String uuid) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            // Identical to getConnectionInfo except for the message name, which selects a
            // different server handler method.
            this.oprot_.writeMessageBegin(new TMessage("getConnectionInfo2", (byte) 1, i));
            new getConnectionInfo2_args(uuid).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "getConnectionInfo2 failed: out of sequence response");
            } else {
                getConnectionInfo2_result result = new getConnectionInfo2_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getConnectionInfo2 failed: unknown result");
            }
        }

        @Override
        public void clearDiscoveredCache() throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("clearDiscoveredCache", (byte) 1, i));
            // No arguments and no result; returning normally means the server's handler completed.
            new clearDiscoveredCache_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "clearDiscoveredCache failed: out of sequence response");
            } else {
                new clearDiscoveredCache_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public List<String> getAvailableExplorers() throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("getAvailableExplorers", (byte) 1, i));
            // The reply list comes back as strings, element type 11. An empty list is returned as
            // is.
            new getAvailableExplorers_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "getAvailableExplorers failed: out of sequence response");
            } else {
                getAvailableExplorers_result result = new getAvailableExplorers_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getAvailableExplorers failed: unknown result");
            }
        }

        @Override
        public void setDiscoverable(boolean isDiscoverable, int timeout, List<String> explorerIds) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("setDiscoverable", (byte) 1, i));
            // The full constructor marks both primitives as set, and write sends them before the
            // optional explorer list.
            new setDiscoverable_args(isDiscoverable, timeout, explorerIds).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "setDiscoverable failed: out of sequence response");
            } else {
                new setDiscoverable_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public void registerDataExporter(Description dataExporter, List<String> supportedServices) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("registerDataExporter", (byte) 1, i));
            // Sends the exporter description and the service names; both are left out when null.
            new registerDataExporter_args(dataExporter, supportedServices).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "registerDataExporter failed: out of sequence response");
            } else {
                new registerDataExporter_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public void deregisterDataExporter(Description dataExporter) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("deregisterDataExporter", (byte) 1, i));
            // Sends only the exporter description; the empty reply confirms the handler ran.
            new deregisterDataExporter_args(dataExporter).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "deregisterDataExporter failed: out of sequence response");
            } else {
                new deregisterDataExporter_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public void whisperlinkConsumerInit(String id) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("whisperlinkConsumerInit", (byte) 1, i));
            // Sends the id string and waits for an empty reply.
            new whisperlinkConsumerInit_args(id).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "whisperlinkConsumerInit failed: out of sequence response");
            } else {
                new whisperlinkConsumerInit_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public String getAppId(String sid) throws TException {
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new TMessage("getAppId", (byte) 1, i));
            new getAppId_args(sid).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage _rseqid = this.iprot_.readMessageBegin();
            if (_rseqid.type == 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (_rseqid.seqid != this.seqid_) {
                throw new TApplicationException(4, "getAppId failed: out of sequence response");
            } else {
                getAppId_result result = new getAppId_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // Any non-null string returns here, including an empty one; only an absent field
                // reaches the exception below.
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getAppId failed: unknown result");
            }
        }

        /**
         * Creates Clients for ClientFactory2 callers. The single-protocol form uses one TProtocol
         * for both directions, so requests and replies share one connection; the two-protocol form
         * keeps them separate.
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
     * Serving-side dispatcher. Each process call decodes one request and hands it to the Iface
     * given at construction. The method is chosen by comparing the message name against each
     * operation name in turn, so adding an operation needs a new branch here as well as new
     * structs.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The handler that every decoded request is forwarded to. It is set once in the
         * constructor and used for every request.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            // Passes null for msg, so the three-argument form reads the message header itself.
            return process(iprot, oprot, null);
        }

        /**
         * msg lets a caller that has already read the header, for example to choose among several
         * processors, pass it in; when it is null the header is read here. Every branch follows
         * the same order: read the args struct, call readMessageEnd, call the handler, write a
         * REPLY (type 2) with the request's seqid, and flush. Returns true once a reply or
         * unknown-method error has been sent, and false after a protocol error.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            TTransport trans;
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // The id is copied before dispatch, so every reply, including an error reply, echoes
            // the request's id, which Client compares with its own seqid_.
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("registerService")) {
                    registerService_args args = new registerService_args();
                    args.read(iprot);
                    // readMessageEnd must come after the args read and before the handler call, so
                    // the request is fully consumed before any reply bytes are written on a
                    // transport that may be shared.
                    iprot.readMessageEnd();
                    registerService_result result = new registerService_result();
                    // A null return is stored as is. result.write then leaves out field 0, and
                    // Client raises a missing-result error instead of seeing null.
                    result.success = this.iface_.registerService(args.description, args.internalTransportsSupported);
                    // Message type 2 is REPLY. The name and seqid mirror the request, which is
                    // what Client checks.
                    oprot.writeMessageBegin(new TMessage("registerService", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("deregisterService")) {
                    deregisterService_args args = new deregisterService_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    deregisterService_result result = new deregisterService_result();
                    // For void operations the empty result is written only after the handler
                    // returns. A TException thrown here, other than TProtocolException, is not
                    // caught below and leaves process without any reply being written.
                    this.iface_.deregisterService(args.description);
                    oprot.writeMessageBegin(new TMessage("deregisterService", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("registerCallback")) {
                    registerCallback_args args = new registerCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    registerCallback_result result = new registerCallback_result();
                    // The primitive arguments go straight to the handler; if the caller left them
                    // out they are 0 here, the defaults read leaves.
                    result.success = this.iface_.registerCallback(args.cbIdPrefix, args.internalTransport, args.accessLevel, args.version, args.security);
                    oprot.writeMessageBegin(new TMessage("registerCallback", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("deregisterCallback")) {
                    deregisterCallback_args args = new deregisterCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    deregisterCallback_result result = new deregisterCallback_result();
                    this.iface_.deregisterCallback(args.cb);
                    oprot.writeMessageBegin(new TMessage("deregisterCallback", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("getLocalRegisteredServices")) {
                    // The request has no arguments but is still parsed as a struct, so its STOP
                    // and any unexpected fields are consumed.
                    new getLocalRegisteredServices_args().read(iprot);
                    iprot.readMessageEnd();
                    getLocalRegisteredServices_result result = new getLocalRegisteredServices_result();
                    result.success = this.iface_.getLocalRegisteredServices();
                    oprot.writeMessageBegin(new TMessage("getLocalRegisteredServices", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("search")) {
                    search_args args = new search_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    search_result result = new search_result();
                    // sd and explorerIds may each be null if the caller left them out; they go to
                    // the handler unchecked.
                    this.iface_.search(args.sd, args.explorerIds);
                    oprot.writeMessageBegin(new TMessage("search", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("searchAll")) {
                    searchAll_args args = new searchAll_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    searchAll_result result = new searchAll_result();
                    // accountOnly arrives as false when the request does not contain it.
                    this.iface_.searchAll(args.sd, args.explorerIds, args.accountOnly);
                    oprot.writeMessageBegin(new TMessage("searchAll", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("cancelSearch")) {
                    cancelSearch_args args = new cancelSearch_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    cancelSearch_result result = new cancelSearch_result();
                    // explorerIds is null when not sent, and empty when sent with count 0.
                    this.iface_.cancelSearch(args.explorerIds);
                    oprot.writeMessageBegin(new TMessage("cancelSearch", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("addRegistrarListener")) {
                    addRegistrarListener_args args = new addRegistrarListener_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    addRegistrarListener_result result = new addRegistrarListener_result();
                    // The handler receives a newly decoded DeviceCallback for each request.
                    this.iface_.addRegistrarListener(args.listener);
                    oprot.writeMessageBegin(new TMessage("addRegistrarListener", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("removeRegistrarListener")) {
                    removeRegistrarListener_args args = new removeRegistrarListener_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    removeRegistrarListener_result result = new removeRegistrarListener_result();
                    this.iface_.removeRegistrarListener(args.listener);
                    oprot.writeMessageBegin(new TMessage("removeRegistrarListener", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("getKnownDevices")) {
                    getKnownDevices_args args = new getKnownDevices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getKnownDevices_result result = new getKnownDevices_result();
                    // filter is null when the request left it out; the handler receives it
                    // unchanged.
                    result.success = this.iface_.getKnownDevices(args.filter);
                    oprot.writeMessageBegin(new TMessage("getKnownDevices", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("verifyConnectivity")) {
                    verifyConnectivity_args args = new verifyConnectivity_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    verifyConnectivity_result result = new verifyConnectivity_result();
                    // The decoded Device list goes to the handler, and the empty reply is sent
                    // only after it returns.
                    this.iface_.verifyConnectivity(args.devices);
                    oprot.writeMessageBegin(new TMessage("verifyConnectivity", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("getFilteredServices")) {
                    getFilteredServices_args args = new getFilteredServices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getFilteredServices_result result = new getFilteredServices_result();
                    // As with every result-bearing branch, whatever list the handler returns is
                    // written element by element; a null list is left out.
                    result.success = this.iface_.getFilteredServices(args.filter);
                    oprot.writeMessageBegin(new TMessage("getFilteredServices", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("getAllServices")) {
                    new getAllServices_args().read(iprot);
                    iprot.readMessageEnd();
                    getAllServices_result result = new getAllServices_result();
                    // No arguments; whatever list the handler returns is written, and a null list
                    // reaches the caller as a missing-result error.
                    result.success = this.iface_.getAllServices();
                    oprot.writeMessageBegin(new TMessage("getAllServices", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("getServicesByDevice")) {
                    getServicesByDevice_args args = new getServicesByDevice_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getServicesByDevice_result result = new getServicesByDevice_result();
                    // device is null if the request left it out.
                    result.success = this.iface_.getServicesByDevice(args.device);
                    oprot.writeMessageBegin(new TMessage("getServicesByDevice", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("getDevice")) {
                    getDevice_args args = new getDevice_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDevice_result result = new getDevice_result();
                    // uuid may be null if the field was missing or had the wrong type.
                    result.success = this.iface_.getDevice(args.uuid);
                    oprot.writeMessageBegin(new TMessage("getDevice", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("getDevicesAndAllExplorerRoutes")) {
                    new getDevicesAndAllExplorerRoutes_args().read(iprot);
                    iprot.readMessageEnd();
                    getDevicesAndAllExplorerRoutes_result result = new getDevicesAndAllExplorerRoutes_result();
                    result.success = this.iface_.getDevicesAndAllExplorerRoutes();
                    oprot.writeMessageBegin(new TMessage("getDevicesAndAllExplorerRoutes", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("getConnectionInfo")) {
                    getConnectionInfo_args args = new getConnectionInfo_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getConnectionInfo_result result = new getConnectionInfo_result();
                    result.success = this.iface_.getConnectionInfo(args.uuid);
                    oprot.writeMessageBegin(new TMessage("getConnectionInfo", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("getConnectionInfo2")) {
                    getConnectionInfo2_args args = new getConnectionInfo2_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getConnectionInfo2_result result = new getConnectionInfo2_result();
                    // Routed separately from getConnectionInfo by name alone; the argument and
                    // result shapes are the same.
                    result.success = this.iface_.getConnectionInfo2(args.uuid);
                    oprot.writeMessageBegin(new TMessage("getConnectionInfo2", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("clearDiscoveredCache")) {
                    new clearDiscoveredCache_args().read(iprot);
                    iprot.readMessageEnd();
                    clearDiscoveredCache_result result = new clearDiscoveredCache_result();
                    // Runs the handler; the reply says nothing beyond completion.
                    this.iface_.clearDiscoveredCache();
                    oprot.writeMessageBegin(new TMessage("clearDiscoveredCache", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("getAvailableExplorers")) {
                    new getAvailableExplorers_args().read(iprot);
                    iprot.readMessageEnd();
                    getAvailableExplorers_result result = new getAvailableExplorers_result();
                    // The returned names are written as a string list; a null return is left out
                    // and the Client then throws.
                    result.success = this.iface_.getAvailableExplorers();
                    oprot.writeMessageBegin(new TMessage("getAvailableExplorers", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("setDiscoverable")) {
                    setDiscoverable_args args = new setDiscoverable_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setDiscoverable_result result = new setDiscoverable_result();
                    // isDiscoverable and timeout default to false and 0 when the request does not
                    // contain them.
                    this.iface_.setDiscoverable(args.isDiscoverable, args.timeout, args.explorerIds);
                    oprot.writeMessageBegin(new TMessage("setDiscoverable", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("registerDataExporter")) {
                    registerDataExporter_args args = new registerDataExporter_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    registerDataExporter_result result = new registerDataExporter_result();
                    // Either argument may be null if the request left it out.
                    this.iface_.registerDataExporter(args.dataExporter, args.supportedServices);
                    oprot.writeMessageBegin(new TMessage("registerDataExporter", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("deregisterDataExporter")) {
                    deregisterDataExporter_args args = new deregisterDataExporter_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    deregisterDataExporter_result result = new deregisterDataExporter_result();
                    // dataExporter is null if field 1 was missing.
                    this.iface_.deregisterDataExporter(args.dataExporter);
                    oprot.writeMessageBegin(new TMessage("deregisterDataExporter", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("whisperlinkConsumerInit")) {
                    whisperlinkConsumerInit_args args = new whisperlinkConsumerInit_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    whisperlinkConsumerInit_result result = new whisperlinkConsumerInit_result();
                    // id is null when the request did not contain it.
                    this.iface_.whisperlinkConsumerInit(args.id);
                    oprot.writeMessageBegin(new TMessage("whisperlinkConsumerInit", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else if (msg.name.equals("getAppId")) {
                    getAppId_args args = new getAppId_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getAppId_result result = new getAppId_result();
                    // A null return leaves the reply without field 0; an empty string is sent as a
                    // normal result.
                    result.success = this.iface_.getAppId(args.sid);
                    oprot.writeMessageBegin(new TMessage("getAppId", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                } else {
                    // Unknown name: the body is skipped as a generic struct (type 12), so the
                    // input ends on a message boundary. Then an EXCEPTION message with code 1,
                    // UNKNOWN_METHOD, is sent under the request's seqid. This path still returns
                    // true.
                    TProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    trans = oprot.getTransport();
                    trans.flush();
                    return true;
                }
            } catch (TProtocolException e) {
                // A TProtocolException raised while decoding or by the handler ends up here.
                // readMessageEnd is called, then an EXCEPTION reply (type 3) with code 7,
                // PROTOCOL_ERROR, and the exception's message is sent. Returning false tells the
                // caller the exchange failed.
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
}
