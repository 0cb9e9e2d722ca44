/*
 * Holds the optional criteria of a service-description filter (a service id string, a Device and
 * an unavailable flag) and moves them to and from a Thrift protocol stream. The set-state of sid
 * and device is just whether they are non-null. The primitive unavailable flag keeps its set-state
 * in a one-slot boolean array. equals, hashCode, compareTo, toString and write all consult these
 * set-states, so a field counts only when set. read fills fields as it meets them in the stream,
 * and write emits only set fields, in field-id order 1, 2, 3.
 */
package com.amazon.whisperlink.service;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.HashBuilder;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class DescriptionFilter implements SerializableStruct, Serializable {
    /**
     * Wire descriptors used by write. Their ids (sid 1, device 2, unavailable 3) and Thrift type
     * codes (12 struct, 11 string, 2 bool) must match the ones read tests for, or written fields
     * would be skipped when read back.
     */
    private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 2);
    private static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 1);
    private static final TField UNAVAILABLE_FIELD_DESC = new TField("unavailable", (byte) 2, (short) 3);
    /**
     * Slot of __isset_vector that records whether unavailable has been set, since a primitive
     * boolean cannot be null.
     */
    private static final int __UNAVAILABLE_ISSET_ID = 0;
    public Device device;
    public String sid;
    public boolean unavailable;
    private boolean[] __isset_vector;

    /**
     * Only the flag array needs building; sid and device start null, which means unset.
     */
    public DescriptionFilter() {
        this.__isset_vector = new boolean[1];
    }

    public DescriptionFilter(String sid, Device device) {
        this();
        this.sid = sid;
        this.device = device;
    }

    /**
     * Copies the set-flags first, then sid by reference (a String is immutable), then device
     * through Device's copy constructor so the copy owns its own Device. The argument must not be
     * null. unavailable is copied even when unset, which is harmless because its flag decides
     * whether it counts.
     */
    public DescriptionFilter(DescriptionFilter descriptionFilter) {
        boolean[] isset = new boolean[1];
        this.__isset_vector = isset;
        boolean[] otherIsset = descriptionFilter.__isset_vector;
        System.arraycopy(otherIsset, 0, isset, 0, otherIsset.length);
        if (descriptionFilter.isSetSid()) {
            this.sid = descriptionFilter.sid;
        }
        if (descriptionFilter.isSetDevice()) {
            this.device = new Device(descriptionFilter.device);
        }
        this.unavailable = descriptionFilter.unavailable;
    }

    public DescriptionFilter deepCopy() {
        return new DescriptionFilter(this);
    }

    @Override // SerializableStruct
    public void clear() {
        this.sid = null;
        this.device = null;
        // Clearing the flag, not only the value, is what drops unavailable out of equals,
        // hashCode, toString and write.
        setUnavailableIsSet(false);
        this.unavailable = false;
    }

    /**
     * Passing true leaves device untouched, since its set-state is only non-null; false clears it.
     */
    public void setDeviceIsSet(boolean value) {
        if (value) {
            return;
        }
        this.device = null;
    }

    public void setSidIsSet(boolean value) {
        if (value) {
            return;
        }
        this.sid = null;
    }

    public void setUnavailableIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override // SerializableStruct
    public int compareTo(Object obj) {
        // An object of another class is ordered by class name instead of being cast.
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        DescriptionFilter descriptionFilter = (DescriptionFilter) obj;
        // Each field compares set-state before value, and compares the value only when both sides
        // have it set. sid decides first, then device, then unavailable.
        int sidSetCompare = CompareUtils.compareTo(isSetSid(), descriptionFilter.isSetSid());
        if (sidSetCompare != 0) {
            return sidSetCompare;
        }
        int sidCompare;
        if (isSetSid() && (sidCompare = CompareUtils.compareTo(this.sid, descriptionFilter.sid)) != 0) {
            return sidCompare;
        }
        int deviceSetCompare = CompareUtils.compareTo(isSetDevice(), descriptionFilter.isSetDevice());
        if (deviceSetCompare != 0) {
            return deviceSetCompare;
        }
        int deviceCompare;
        if (isSetDevice() && (deviceCompare = this.device.compareTo(descriptionFilter.device)) != 0) {
            return deviceCompare;
        }
        int unavailableSetCompare = CompareUtils.compareTo(isSetUnavailable(), descriptionFilter.isSetUnavailable());
        if (unavailableSetCompare != 0) {
            return unavailableSetCompare;
        }
        int unavailableCompare;
        // Returns 0 when unavailable is unset on both sides, whatever the raw booleans hold.
        if (!isSetUnavailable() || (unavailableCompare = CompareUtils.compareTo(this.unavailable, descriptionFilter.unavailable)) == 0) {
            return 0;
        }
        return unavailableCompare;
    }

    public boolean equals(DescriptionFilter descriptionFilter) {
        if (descriptionFilter == null) {
            return false;
        }
        boolean isSetSid = isSetSid();
        boolean isSetSid2 = descriptionFilter.isSetSid();
        // A field matches when it is unset on both sides, or set on both with equal values. For
        // example, two filters with sid "a", no device and both unavailable flags cleared are
        // equal even if one holds true and the other false.
        if ((!isSetSid && !isSetSid2) || (isSetSid && isSetSid2 && this.sid.equals(descriptionFilter.sid))) {
            boolean isSetDevice = isSetDevice();
            boolean isSetDevice2 = descriptionFilter.isSetDevice();
            if ((!isSetDevice && !isSetDevice2) || (isSetDevice && isSetDevice2 && this.device.equals(descriptionFilter.device))) {
                boolean[] isset = this.__isset_vector;
                boolean unavailableSet = isset[0];
                boolean[] otherIsset = descriptionFilter.__isset_vector;
                boolean otherUnavailableSet = otherIsset[0];
                if ((!unavailableSet && !otherUnavailableSet) || (unavailableSet && otherUnavailableSet && this.unavailable == descriptionFilter.unavailable)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Device getDevice() {
        return this.device;
    }

    public String getSid() {
        return this.sid;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Setting the value through this method also marks it set. Assigning the public field directly
     * leaves the flag as it was, and write then omits the value.
     */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
        setUnavailableIsSet(true);
    }

    public boolean isSetDevice() {
        return this.device != null;
    }

    public boolean isSetSid() {
        return this.sid != null;
    }

    public boolean isSetUnavailable() {
        return this.__isset_vector[0];
    }

    public boolean isUnavailable() {
        return this.unavailable;
    }

    public void unsetDevice() {
        this.device = null;
    }

    public void unsetSid() {
        this.sid = null;
    }

    public void unsetUnavailable() {
        this.__isset_vector[0] = false;
    }

    @Override // SerializableStruct
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Reads fields until the STOP marker (type 0). A field whose id is unknown, or whose type
        // differs from the expected one, is skipped. Fields absent from the stream keep what this
        // object already held, since nothing is cleared first.
        while (true) {
            TField readFieldBegin = iprot.readFieldBegin();
            byte fieldType = readFieldBegin.type;
            if (fieldType == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            short fieldId = readFieldBegin.id;
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId == 3 && fieldType == 2) {
                        this.unavailable = iprot.readBool();
                        setUnavailableIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, fieldType);
                    }
                } else if (fieldType == 12) {
                    Device device = new Device();
                    this.device = device;
                    device.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, fieldType);
                }
            } else if (fieldType == 11) {
                this.sid = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, fieldType);
            }
            iprot.readFieldEnd();
        }
    }

    @Override // SerializableStruct
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DescriptionFilter"));
        if (this.sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        // Unlike sid and device, unavailable is written only when its flag is set, so a false
        // value that was never set is left out of the stream.
        if (isSetUnavailable()) {
            oprot.writeFieldBegin(UNAVAILABLE_FIELD_DESC);
            oprot.writeBool(this.unavailable);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("DescriptionFilter(");
        stringBuffer.append("sid:");
        String sid = this.sid;
        if (sid == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(sid);
        }
        stringBuffer.append(", ");
        stringBuffer.append("device:");
        Device device = this.device;
        if (device == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(device);
        }
        // unavailable appears only when set, while sid and device always appear, printing null
        // when absent.
        if (isSetUnavailable()) {
            stringBuffer.append(", ");
            stringBuffer.append("unavailable:");
            stringBuffer.append(this.unavailable);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    /**
     * Empty, so the calls in read and write accept any mix of set and unset fields.
     */
    public void validate() throws TException {
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof DescriptionFilter) {
            return equals((DescriptionFilter) obj);
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Mirrors equals: each set-flag is appended, and the value only when set, so objects equal
        // by equals get the same hash.
        HashBuilder builder = new HashBuilder();
        boolean isSetSid = isSetSid();
        builder.append(isSetSid);
        if (isSetSid) {
            builder.append(this.sid);
        }
        boolean isSetDevice = isSetDevice();
        builder.append(isSetDevice);
        if (isSetDevice) {
            builder.append(this.device);
        }
        boolean isSetUnavailable = isSetUnavailable();
        builder.append(isSetUnavailable);
        if (isSetUnavailable) {
            builder.append(this.unavailable);
        }
        return builder.toHashCode();
    }
}
