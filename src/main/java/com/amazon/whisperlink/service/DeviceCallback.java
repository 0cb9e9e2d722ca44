/*
 * Holds one callback registration record and converts it to and from the Thrift wire format, with
 * deep copies, equality, hashing, ordering and a readable dump. It carries two nested structs, a
 * device and a service description, plus two optional strings. A null field means "unset"
 * everywhere: write omits it, equals and hashCode treat two unset fields as matching, and
 * compareTo sorts on the set flag before the value. read fills fields from whatever ids arrive and
 * skips unknown ones, so the same class can read data that has more or fewer fields.
 */
package com.amazon.whisperlink.service;

import com.amazon.whisperplay.thrift.HashBuilder;
import com.amazon.whisperplay.thrift.SerializableStruct;
import com.amazon.whisperplay.thrift.CompareUtils;
import org.apache.thrift.TException;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class DeviceCallback implements SerializableStruct, Serializable {
    /**
     * Each descriptor pairs a wire name with a Thrift type code (12 is a struct, 11 is a string)
     * and a field id; write sends these, and read matches incoming fields on id and type only,
     * never on the name.
     */
    private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
    private static final TField CALLBACK_SERVICE_FIELD_DESC = new TField("callbackService", (byte) 12, (short) 2);
    private static final TField COMM_CHANNEL_ID_FIELD_DESC = new TField("commChannelId", (byte) 11, (short) 3);
    private static final TField CONN_INFO_FIELD_DESC = new TField("connInfo", (byte) 11, (short) 4);
    /**
     * Every field is public and nullable; null is the only "unset" marker, so assigning null
     * directly has the same effect as the unset methods.
     */
    public String commChannelId;
    public String connInfo;
    public Description callbackService;
    public Device device;

    public DeviceCallback() {
    }

    /**
     * Sets only the two struct fields; commChannelId and connInfo stay null, so write leaves them
     * out until they are set.
     */
    public DeviceCallback(Device device2, Description callbackService2) {
        this();
        this.device = device2;
        this.callbackService = callbackService2;
    }

    /**
     * Nested structs are rebuilt through their own copy constructors, so the copy does not share
     * them with the original; the strings are shared, which is harmless since Java strings are
     * immutable. Passing null for other throws a NullPointerException.
     */
    public DeviceCallback(DeviceCallback other) {
        if (other.device != null) {
            this.device = new Device(other.device);
        }
        if (other.callbackService != null) {
            this.callbackService = new Description(other.callbackService);
        }
        if (other.commChannelId != null) {
            this.commChannelId = other.commChannelId;
        }
        if (other.connInfo != null) {
            this.connInfo = other.connInfo;
        }
    }

    public DeviceCallback deepCopy() {
        return new DeviceCallback(this);
    }

    /**
     * Returns the object to the state of the no-argument constructor, with all four fields unset.
     */
    public void clear() {
        this.device = null;
        this.callbackService = null;
        this.commChannelId = null;
        this.connInfo = null;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device2) {
        this.device = device2;
    }

    public void unsetDevice() {
        this.device = null;
    }

    public boolean isSetDevice() {
        return this.device != null;
    }

    /**
     * Only false has an effect, clearing the field; true cannot mark a field as set without a
     * value, and the other setXIsSet methods behave the same way.
     */
    public void setDeviceIsSet(boolean z) {
        if (!z) {
            this.device = null;
        }
    }

    public Description getCallbackService() {
        return this.callbackService;
    }

    public void setCallbackService(Description callbackService2) {
        this.callbackService = callbackService2;
    }

    public void unsetCallbackService() {
        this.callbackService = null;
    }

    public boolean isSetCallbackService() {
        return this.callbackService != null;
    }

    public void setCallbackServiceIsSet(boolean z) {
        if (!z) {
            this.callbackService = null;
        }
    }

    public String getCommChannelId() {
        return this.commChannelId;
    }

    public void setCommChannelId(String str) {
        this.commChannelId = str;
    }

    public void unsetCommChannelId() {
        this.commChannelId = null;
    }

    public boolean isSetCommChannelId() {
        return this.commChannelId != null;
    }

    public void setCommChannelIdIsSet(boolean z) {
        if (!z) {
            this.commChannelId = null;
        }
    }

    public String getConnInfo() {
        return this.connInfo;
    }

    public void setConnInfo(String str) {
        this.connInfo = str;
    }

    public void unsetConnInfo() {
        this.connInfo = null;
    }

    public boolean isSetConnInfo() {
        return this.connInfo != null;
    }

    public void setConnInfoIsSet(boolean z) {
        if (!z) {
            this.connInfo = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Objects of any other type, including null, are never equal, so equality stays symmetric
        // with the typed overload below.
        if (obj instanceof DeviceCallback) {
            return equals((DeviceCallback) obj);
        }
        return false;
    }

    /**
     * Compares field by field in declaration order and returns false at the first field that
     * differs.
     */
    public boolean equals(DeviceCallback deviceCallback) {
        boolean z;
        boolean z2;
        boolean z3;
        boolean z4;
        boolean z5;
        boolean z6;
        boolean z7;
        boolean z8;
        if (deviceCallback == null) {
            return false;
        }
        Device device2 = this.device;
        if (device2 != null) {
            z = true;
        } else {
            z = false;
        }
        Device device3 = deviceCallback.device;
        if (device3 != null) {
            z2 = true;
        } else {
            z2 = false;
        }
        // The test passes when both fields are unset, or when both are set and equal. For example,
        // a null device against a set device fails because one flag is true and the other false.
        if ((z || z2) && (!z || !z2 || !device2.equals(device3))) {
            return false;
        }
        Description description = this.callbackService;
        if (description != null) {
            z3 = true;
        } else {
            z3 = false;
        }
        Description description2 = deviceCallback.callbackService;
        if (description2 != null) {
            z4 = true;
        } else {
            z4 = false;
        }
        if ((z3 || z4) && (!z3 || !z4 || !description.equals(description2))) {
            return false;
        }
        String str = this.commChannelId;
        if (str != null) {
            z5 = true;
        } else {
            z5 = false;
        }
        String str2 = deviceCallback.commChannelId;
        if (str2 != null) {
            z6 = true;
        } else {
            z6 = false;
        }
        if ((z5 || z6) && (!z5 || !z6 || !str.equals(str2))) {
            return false;
        }
        String str3 = this.connInfo;
        if (str3 != null) {
            z7 = true;
        } else {
            z7 = false;
        }
        String str4 = deviceCallback.connInfo;
        if (str4 != null) {
            z8 = true;
        } else {
            z8 = false;
        }
        if ((z7 || z8) && (!z7 || !z8 || !str3.equals(str4))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes a set flag before each value, so an unset field and a set field hash differently,
        // matching the way equals treats null.
        HashBuilder hashBuilder = new HashBuilder();
        boolean isSetDevice = isSetDevice();
        hashBuilder.append(isSetDevice);
        if (isSetDevice) {
            hashBuilder.append(this.device);
        }
        boolean isSetCallbackService = isSetCallbackService();
        hashBuilder.append(isSetCallbackService);
        if (isSetCallbackService) {
            hashBuilder.append(this.callbackService);
        }
        boolean isSetCommChannelId = isSetCommChannelId();
        hashBuilder.append(isSetCommChannelId);
        if (isSetCommChannelId) {
            hashBuilder.append(this.commChannelId);
        }
        boolean isSetConnInfo = isSetConnInfo();
        hashBuilder.append(isSetConnInfo);
        if (isSetConnInfo) {
            hashBuilder.append(this.connInfo);
        }
        return hashBuilder.toHashCode();
    }

    @Override
    public int compareTo(Object obj) {
        int compareTo;
        int compareTo2;
        int compareTo3;
        int compareTo4;
        // Objects of different classes are ordered by class name, which lets mixed collections
        // sort without a ClassCastException.
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        DeviceCallback deviceCallback = (DeviceCallback) obj;
        // For each field, the set flags are compared before the values, so two records only reach
        // the value comparison when both have that field or both lack it.
        int compare = CompareUtils.compare(isSetDevice(), deviceCallback.isSetDevice());
        if (compare != 0) {
            return compare;
        }
        if (isSetDevice() && (compareTo4 = this.device.compareTo(deviceCallback.device)) != 0) {
            return compareTo4;
        }
        int compare2 = CompareUtils.compare(isSetCallbackService(), deviceCallback.isSetCallbackService());
        if (compare2 != 0) {
            return compare2;
        }
        if (isSetCallbackService() && (compareTo3 = this.callbackService.compareTo(deviceCallback.callbackService)) != 0) {
            return compareTo3;
        }
        int compare3 = CompareUtils.compare(isSetCommChannelId(), deviceCallback.isSetCommChannelId());
        if (compare3 != 0) {
            return compare3;
        }
        if (isSetCommChannelId() && (compareTo2 = CompareUtils.compare(this.commChannelId, deviceCallback.commChannelId)) != 0) {
            return compareTo2;
        }
        int compare4 = CompareUtils.compare(isSetConnInfo(), deviceCallback.isSetConnInfo());
        if (compare4 != 0) {
            return compare4;
        }
        // The last field folds its result into the return: an unset connInfo, or equal values,
        // give 0, meaning the records compare as equal.
        if (!isSetConnInfo() || (compareTo = CompareUtils.compare(this.connInfo, deviceCallback.connInfo)) == 0) {
            return 0;
        }
        return compareTo;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads fields until the stop marker and assigns each recognised one. It never clears the
        // object first, so fields missing from the input keep the values they had before the call.
        iprot.readStructBegin();
        while (true) {
            TField readFieldBegin = iprot.readFieldBegin();
            byte b = readFieldBegin.type;
            // A type code of 0 is Thrift's stop marker, which ends the struct.
            if (b != 0) {
                short s = readFieldBegin.id;
                if (s != 1) {
                    if (s != 2) {
                        if (s != 3) {
                            if (s != 4) {
                                // An unknown field id is skipped with the protocol utility, so
                                // data from a newer struct with extra fields still parses.
                                TProtocolUtil.skip(iprot, b);
                            } else if (b == 11) {
                                this.connInfo = iprot.readString();
                            } else {
                                // A known id that arrives with the wrong type is skipped rather
                                // than rejected, and the field keeps its earlier value.
                                TProtocolUtil.skip(iprot, b);
                            }
                        } else if (b == 11) {
                            this.commChannelId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, b);
                        }
                    } else if (b == 12) {
                        Description description = new Description();
                        // The new Description is assigned before its read runs, so if that read
                        // throws, callbackService still holds the partly filled object.
                        this.callbackService = description;
                        description.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, b);
                    }
                } else if (b == 12) {
                    Device device2 = new Device();
                    this.device = device2;
                    device2.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b);
                }
                // readFieldEnd runs after every field, whether it was assigned or skipped.
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                // validate runs only after the whole struct has been consumed, so it sees the
                // final values.
                validate();
                return;
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Validation comes before any bytes are written, so a failure leaves the output untouched.
        validate();
        oprot.writeStructBegin(new TStruct("DeviceCallback"));
        // Unset fields are omitted from the output entirely; a reader then leaves its own values
        // for them untouched.
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.callbackService != null) {
            oprot.writeFieldBegin(CALLBACK_SERVICE_FIELD_DESC);
            this.callbackService.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.commChannelId != null && this.commChannelId != null) {
            oprot.writeFieldBegin(COMM_CHANNEL_ID_FIELD_DESC);
            oprot.writeString(this.commChannelId);
            oprot.writeFieldEnd();
        }
        if (this.connInfo != null && this.connInfo != null) {
            oprot.writeFieldBegin(CONN_INFO_FIELD_DESC);
            oprot.writeString(this.connInfo);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends the field loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // The two struct fields are always printed, shown as "null" when unset, while the two
        // strings appear only when set. For example: DeviceCallback(device:null,
        // callbackService:null).
        StringBuffer stringBuffer = new StringBuffer("DeviceCallback(");
        stringBuffer.append("device:");
        Device device2 = this.device;
        if (device2 == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(device2);
        }
        stringBuffer.append(", ");
        stringBuffer.append("callbackService:");
        Description description = this.callbackService;
        if (description == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(description);
        }
        // Because of this outer check, the inner null branch is never taken.
        if (this.commChannelId != null) {
            stringBuffer.append(", ");
            stringBuffer.append("commChannelId:");
            String str = this.commChannelId;
            if (str == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(str);
            }
        }
        if (this.connInfo != null) {
            stringBuffer.append(", ");
            stringBuffer.append("connInfo:");
            String str2 = this.connInfo;
            if (str2 == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(str2);
            }
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    /**
     * Has no checks, so read and write accept any combination of set and unset fields.
     */
    public void validate() throws TException {
    }
}
