/*
 * Holds one property subscription as a Thrift struct: a string key (field 1) and a nested
 * NotificationPolicy (field 2), either of which may be null. A null field counts as unset, and
 * equals, hashCode, compareTo, write and toString all check that presence before looking at
 * values. read fills the fields from a protocol stream one field at a time, and write emits only
 * the set ones. Both of them call validate.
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
 * Instances are mutable and no method is synchronized, so threads sharing one instance must
 * coordinate access themselves.
 */
public class PropertySubscriptionInfo implements SerializableStruct, Serializable {
    /**
     * Only write uses these descriptors. Thrift type 11 is STRING and 12 is STRUCT, and the ids 1
     * and 2 must match the cases in read for a round trip to land in the right fields.
     */
    private static final TField KEY_FIELD_DESC = new TField("key", (byte) 11, (short) 1);
    private static final TField NOTIFICATION_POLICY_FIELD_DESC = new TField("notificationPolicy", (byte) 12, (short) 2);
    /**
     * Both fields are public, so they can be assigned directly, bypassing the setters; null means
     * the field is unset.
     */
    public String key;
    public NotificationPolicy notificationPolicy;

    public PropertySubscriptionInfo() {
    }

    /**
     * Sets only the key; notificationPolicy stays null, so write leaves it out.
     */
    public PropertySubscriptionInfo(String key) {
        this();
        this.key = key;
    }

    /**
     * other must be non-null. The key reference is shared, which is harmless because strings are
     * immutable, while the policy is built with NotificationPolicy's copy constructor rather than
     * shared. Fields that are null in other stay null here.
     */
    public PropertySubscriptionInfo(PropertySubscriptionInfo other) {
        if (other.key != null) {
            this.key = other.key;
        }
        if (other.notificationPolicy != null) {
            this.notificationPolicy = new NotificationPolicy(other.notificationPolicy);
        }
    }

    /**
     * Returns an instance from the copy constructor, so the copy holds its own NotificationPolicy
     * object.
     */
    public PropertySubscriptionInfo deepCopy() {
        return new PropertySubscriptionInfo(this);
    }

    public void clear() {
        this.key = null;
        this.notificationPolicy = null;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void unsetKey() {
        this.key = null;
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    /**
     * Passing true does nothing, since there is no value to mark; only false clears the key.
     */
    public void setKeyIsSet(boolean value) {
        if (!value) {
            this.key = null;
        }
    }

    public NotificationPolicy getNotificationPolicy() {
        return this.notificationPolicy;
    }

    public void setNotificationPolicy(NotificationPolicy notificationPolicy) {
        this.notificationPolicy = notificationPolicy;
    }

    public void unsetNotificationPolicy() {
        this.notificationPolicy = null;
    }

    public boolean isSetNotificationPolicy() {
        return this.notificationPolicy != null;
    }

    /**
     * As with the key, true is ignored and only false clears the policy.
     */
    public void setNotificationPolicyIsSet(boolean value) {
        if (!value) {
            this.notificationPolicy = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof PropertySubscriptionInfo) {
            return equals((PropertySubscriptionInfo) that);
        }
        return false;
    }

    /**
     * A field matches when both sides are null, or both are non-null and equal; one set and one
     * null makes the objects unequal. For example, key "a" with no policy equals another key "a"
     * with no policy, but not key "a" with a policy.
     */
    public boolean equals(PropertySubscriptionInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_key;
        boolean that_present_key;
        if (this.key != null) {
            this_present_key = true;
        } else {
            this_present_key = false;
        }
        if (that.key != null) {
            that_present_key = true;
        } else {
            that_present_key = false;
        }
        // Entered only when at least one side has a key; it returns false if just one of them
        // does.
        if (this_present_key || that_present_key) {
            if (!this_present_key || !that_present_key) {
                return false;
            }
            if (!this.key.equals(that.key)) {
                return false;
            }
        }
        boolean this_present_notificationPolicy;
        boolean that_present_notificationPolicy;
        if (this.notificationPolicy != null) {
            this_present_notificationPolicy = true;
        } else {
            this_present_notificationPolicy = false;
        }
        if (that.notificationPolicy != null) {
            that_present_notificationPolicy = true;
        } else {
            that_present_notificationPolicy = false;
        }
        if (this_present_notificationPolicy || that_present_notificationPolicy) {
            if (!this_present_notificationPolicy || !that_present_notificationPolicy) {
                return false;
            }
            if (!this.notificationPolicy.equals(that.notificationPolicy)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each presence flag is appended before its value, mirroring equals, so objects that are
        // equal hash the same and an unset field still feeds a false flag into the hash.
        HashBuilder builder = new HashBuilder();
        boolean present_key;
        if (this.key != null) {
            present_key = true;
        } else {
            present_key = false;
        }
        builder.append(present_key);
        if (present_key) {
            builder.append(this.key);
        }
        boolean present_notificationPolicy;
        if (this.notificationPolicy != null) {
            present_notificationPolicy = true;
        } else {
            present_notificationPolicy = false;
        }
        builder.append(present_notificationPolicy);
        if (present_notificationPolicy) {
            builder.append(this.notificationPolicy);
        }
        return builder.toHashCode();
    }

    @Override
    public int compareTo(Object otherObject) {
        // Objects of different classes are ordered by class name rather than rejected; otherObject
        // must not be null because getClass is called on it.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        PropertySubscriptionInfo typedOther = (PropertySubscriptionInfo) otherObject;
        // With CompareUtils ordering false before true, an instance lacking the key sorts ahead
        // of one that has it, before values are compared.
        int lastComparison = CompareUtils.compare(this.key != null, typedOther.key != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.key != null) {
            lastComparison = CompareUtils.compare(this.key, typedOther.key);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = CompareUtils.compare(this.notificationPolicy != null, typedOther.notificationPolicy != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Reached only when both policies are set, because the presence check just above returned
        // otherwise, so compareTo never receives null here.
        if (this.notificationPolicy != null) {
            lastComparison = this.notificationPolicy.compareTo(typedOther.notificationPolicy);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Loops until a field of type 0, Thrift's STOP marker, ends the struct. Fields with an
        // unknown id or an unexpected wire type are skipped rather than failing, so a stream with
        // extra or differently typed fields still reads.
        while (true) {
            TField readFieldBegin = iprot.readFieldBegin();
            byte b = readFieldBegin.type;
            short s = readFieldBegin.id;
            if (b != 0) {
                switch (s) {
                    case 1:
                        if (b != (byte) 11) {
                            TProtocolUtil.skip(iprot, b);
                            break;
                        } else {
                            // A key in the stream overwrites the current value; fields absent from
                            // the stream keep whatever this object held before read.
                            this.key = iprot.readString();
                            break;
                        }
                    case 2:
                        if (b != (byte) 12) {
                            TProtocolUtil.skip(iprot, b);
                            break;
                        } else {
                            // A fresh policy is created and filled from the stream, replacing any
                            // existing object rather than merging into it.
                            this.notificationPolicy = new NotificationPolicy();
                            this.notificationPolicy.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, b);
                        break;
                }
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                validate();
                return;
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // validate runs before anything is written, so if it throws, nothing has been sent to the
        // protocol.
        validate();
        oprot.writeStructBegin(new TStruct("PropertySubscriptionInfo"));
        // Null fields are omitted rather than encoded, which is why read later sees them as unset.
        if (this.key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(this.key);
            oprot.writeFieldEnd();
        }
        if (this.notificationPolicy != null && this.notificationPolicy != null) {
            oprot.writeFieldBegin(NOTIFICATION_POLICY_FIELD_DESC);
            this.notificationPolicy.write(oprot);
            oprot.writeFieldEnd();
        }
        // This stop marker is what ends read's loop on the receiving side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // The key is always shown, as "null" when unset, while the policy appears only when it is
        // set.
        StringBuffer sb = new StringBuffer("PropertySubscriptionInfo(");
        sb.append("key:");
        if (this.key == null) {
            sb.append("null");
        } else {
            sb.append(this.key);
        }
        if (this.notificationPolicy != null) {
            sb.append(", ");
            sb.append("notificationPolicy:");
            if (this.notificationPolicy == null) {
                sb.append("null");
            } else {
                sb.append(this.notificationPolicy);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Called at the end of read and at the start of write; its body is empty, so it never throws
     * and either field may be missing.
     */
    public void validate() throws TException {
    }
}
