/*
 * Thrift struct holding an optional string key and value, used as the element type of change
 * notifications. equals, hashCode and compareTo all treat null as its own unset state, so a
 * Property with a null value differs from one with an empty value. read and write move the two
 * fields over a protocol, writing only those that are set and skipping unknown fields on the way
 * in.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.HashBuilder;
import com.amazon.whisperplay.thrift.SerializableStruct;

import org.apache.thrift.TException;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Thrift struct: a named value that a publisher announces. Both fields are optional strings; a
 * field counts as set when it is non-null.
 */
public class Property implements SerializableStruct, Serializable {
    /**
     * Both fields are Thrift type 11 (string), with ids 1 and 2; read checks the same pairs.
     */
    private static final TField KEY_FIELD_DESC = new TField("key", (byte) 11, (short) 1);
    private static final TField VALUE_FIELD_DESC = new TField("value", (byte) 11, (short) 2);
    public String key;
    public String value;

    public Property() {
    }

    public Property(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The copy shares the two String references, which cannot change because Strings are
     * immutable.
     */
    public Property(Property other) {
        this(other.key, other.value);
    }

    public void clear() {
        key = null;
        value = null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Property)) {
            return false;
        }
        Property other = (Property) o;
        // Null-aware comparison of each field, so two default-constructed properties are equal.
        return (key == null ? other.key == null : key.equals(other.key))
                && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        // The set flag is hashed before each value, keeping the hash consistent with equals: equal
        // objects have the same null pattern and the same strings.
        HashBuilder hashBuilder = new HashBuilder();
        hashBuilder.append(key != null);
        if (key != null) {
            hashBuilder.append(key);
        }
        hashBuilder.append(value != null);
        if (value != null) {
            hashBuilder.append(value);
        }
        return hashBuilder.build();
    }

    /**
     * Orders by key, then value; an unset field sorts before a set one.
     */
    public int compareTo(Object obj) {
        // Different classes are ordered by class name, so a subclass never ties with a Property.
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        Property other = (Property) obj;
        // The value decides only when keys tie: ("a","z") sorts before ("b","a") because the keys
        // already differ.
        int c = compare(key, other.key);
        return c != 0 ? c : compare(value, other.value);
    }

    private static int compare(String a, String b) {
        // The set flags are compared first; if they differ, or both strings are null, that result
        // stands, so CompareUtils.compare(a, b) only ever sees two non-null strings.
        int c = CompareUtils.compare(a != null, b != null);
        return c != 0 || a == null ? c : CompareUtils.compare(a, b);
    }

    /**
     * Fields are not reset before reading: one absent from the input keeps its previous value, so
     * call clear before reusing an instance.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            // A known id with an unexpected type falls through to skip and leaves that field
            // unchanged.
            if (field.id == 1 && field.type == 11) {
                key = iprot.readString();
            } else if (field.id == 2 && field.type == 11) {
                value = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("Property"));
        // Unset fields are left out entirely, so the reader finds them absent and they stay null
        // there.
        if (key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(key);
            oprot.writeFieldEnd();
        }
        if (value != null) {
            oprot.writeFieldBegin(VALUE_FIELD_DESC);
            oprot.writeString(value);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        return "Property(key:" + key + ", value:" + value + ")";
    }
}
