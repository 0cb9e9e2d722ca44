/*
 * Thrift struct for an activity record: a nested BasicActivityKey, two enums carried as 32-bit
 * integers and two strings. read fills fields from a protocol and skips any field it does not
 * recognise, while write emits only the non-null fields followed by a stop marker, so a round trip
 * preserves which fields were absent. compareTo orders by key alone, and toString prints every
 * field for logs.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperplay.thrift.SerializableStruct;

import org.apache.thrift.TException;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Thrift struct: an activity that a device registers, such as an application being installed,
 * with who may see it and which application and store entry it concerns. Fields are optional;
 * null means absent.
 */
public class WPActivity implements SerializableStruct, Serializable {
    /**
     * Field ids and Thrift type codes (12 struct, 8 i32, 11 string) must agree with the pairs
     * checked in read, or written data would be skipped when read back.
     */
    private static final TField KEY_FIELD_DESC = new TField("key", (byte) 12, (short) 1);
    private static final TField TYPE_FIELD_DESC = new TField("type", (byte) 8, (short) 2);
    private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", (byte) 8, (short) 3);
    private static final TField APPLICATION_ID_FIELD_DESC = new TField("applicationId", (byte) 11, (short) 4);
    private static final TField STORE_ID_FIELD_DESC = new TField("storeId", (byte) 11, (short) 5);
    /**
     * Public and mutable; any field may be null, which write treats as unset.
     */
    public BasicActivityKey key;
    public ActivityType type;
    public ActivityAccessLevel accessLevel;
    public String applicationId;
    public String storeId;

    public WPActivity() {
    }

    /**
     * Sets only key and type; accessLevel, applicationId and storeId stay null and are not
     * written.
     */
    public WPActivity(BasicActivityKey key, ActivityType type) {
        this.key = key;
        this.type = type;
    }

    /**
     * Returns the object to the state the no-argument constructor gives.
     */
    public void clear() {
        key = null;
        type = null;
        accessLevel = null;
        applicationId = null;
        storeId = null;
    }

    /**
     * Orders by key only; activities of a different class by class name.
     */
    public int compareTo(Object obj) {
        // Objects of different classes are ordered by class name, so a subclass instance never
        // compares equal to a WPActivity.
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        BasicActivityKey otherKey = ((WPActivity) obj).key;
        // A null key sorts first: this key null and the other set gives 0 - 1 = -1; both null
        // gives 0, so two keyless activities tie whatever their other fields hold.
        if (key == null || otherKey == null) {
            return (key == null ? 0 : 1) - (otherKey == null ? 0 : 1);
        }
        return key.compareTo(otherKey);
    }

    /**
     * Fields are not cleared first: one missing from the input keeps whatever the object already
     * held, so call clear before reusing an instance.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            // Each branch requires the expected type as well as the id; a known id with the wrong
            // type is skipped rather than misread.
            if (field.id == 1 && field.type == 12) {
                key = new BasicActivityKey();
                key.read(iprot);
            } else if (field.id == 2 && field.type == 8) {
                // The enum is looked up from its integer value, the inverse of the getValue used
                // in write.
                type = ActivityType.findByValue(iprot.readI32());
            } else if (field.id == 3 && field.type == 8) {
                accessLevel = ActivityAccessLevel.findByValue(iprot.readI32());
            } else if (field.id == 4 && field.type == 11) {
                applicationId = iprot.readString();
            } else if (field.id == 5 && field.type == 11) {
                storeId = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("WPActivity"));
        // The key is written inline as a nested struct, so it does not go through the helpers
        // below.
        if (key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            key.write(oprot);
            oprot.writeFieldEnd();
        }
        // Enums become their integer values; null becomes a null Integer, so writeI32 leaves the
        // field out instead of unboxing it.
        writeI32(oprot, TYPE_FIELD_DESC, type == null ? null : type.getValue());
        writeI32(oprot, ACCESS_LEVEL_FIELD_DESC, accessLevel == null ? null : accessLevel.getValue());
        writeString(oprot, APPLICATION_ID_FIELD_DESC, applicationId);
        writeString(oprot, STORE_ID_FIELD_DESC, storeId);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Writes one i32 field, or nothing when the value is null; the Integer parameter is what lets
     * absent enums pass through.
     */
    private static void writeI32(TProtocol oprot, TField field, Integer value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(field);
            oprot.writeI32(value);
            oprot.writeFieldEnd();
        }
    }

    /**
     * String counterpart of writeI32: null omits the field, while an empty string is written.
     */
    private static void writeString(TProtocol oprot, TField field, String value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(field);
            oprot.writeString(value);
            oprot.writeFieldEnd();
        }
    }

    @Override
    public String toString() {
        return "WPActivity(key:" + key + ", type:" + type + ", accessLevel:" + accessLevel + ", applicationId:"
                + applicationId + ", storeId:" + storeId + ")";
    }
}
